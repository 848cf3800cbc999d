package com.st.components.pdscmanager.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/** Validates a pdsc file against a pack schema and keeps its warnings, errors and fatal errors. */
public class PdscShemaChecker implements ErrorHandler {

	private static final Logger log = Logger.getLogger(PdscShemaChecker.class.getName());

	private PackXsdList packXsd = null;

	private final List<String> warningList = new ArrayList<String>();
	private final List<String> errorList = new ArrayList<String>();
	private final List<String> fatalErrorList = new ArrayList<String>();

	/** checker that has run no check: all its lists are empty */
	public PdscShemaChecker() {}

	public PdscShemaChecker(PackXsdList packXsd) {
		this.packXsd = packXsd;
	}

	/**
	 * @param pdscFilePath - pdsc file to check
	 * @return true when the file has neither errors nor fatal errors
	 */
	public boolean checkPdscShema(String pdscFilePath) {
		// The lists are cleared first so that a reused checker reports only the last file checked.
		warningList.clear();
		errorList.clear();
		fatalErrorList.clear();

		try {
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			// With the no-argument constructor packXsd is null, so the check ends in the generic
			// catch below and is reported as failed.
			Schema schema = factory.newSchema(PdscShemaChecker.class.getResource(packXsd.getXsdResource()));
			Validator validator = schema.newValidator();
			// An empty string allows no protocol, so external DTDs, entities and schemas are not
			// fetched. A document that needs one ends in a fatal error.
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			validator.setErrorHandler(this);
			validator.validate(new StreamSource(new File(pdscFilePath)));
		} catch (SAXParseException ex) {
			fatalErrorList.add(format(ex));
		} catch (Exception ex) {
			fatalErrorList.add(ex.getMessage());
		}

		if (!errorList.isEmpty() || !fatalErrorList.isEmpty()) {
			log.error("pdsc schema check failed: " + pdscFilePath);
		}

		// Warnings never make the check fail.
		return errorList.isEmpty() && fatalErrorList.isEmpty();
	}

	@Override
	public void warning(SAXParseException exception) {
		warningList.add(format(exception));
	}

	@Override
	public void error(SAXParseException exception) {
		errorList.add(format(exception));
	}

	/** stops the check: the exception is listed where it is caught */
	@Override
	public void fatalError(SAXParseException exception) throws SAXParseException {
		throw exception;
	}

	private String format(SAXParseException exception) {
		return "line " + exception.getLineNumber() + ": " + exception.getMessage();
	}

	public List<String> getWarningList() {
		return warningList;
	}

	public List<String> getErrorList() {
		return errorList;
	}

	public List<String> getFatalErrorList() {
		return fatalErrorList;
	}
}
