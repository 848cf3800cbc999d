/*
 * Holds one XML DOM per instance and binds it to a file: URL built from the path given to
 * createXml or openXml. createXml starts an empty writable document, while openXml parses an
 * existing file and never sets writeFile itself. For a written file the calls run createXml,
 * setRoot, filling the root via getRoot and getDocument, saveRoot, then closeXml, which serializes
 * the DOM back to that URL. setRoot and saveRoot do nothing unless a document exists and writeFile
 * is set.
 */
package com.st.microxplorer.plugins.updater.util;

import com.st.microxplorer.plugins.updater.engine.EngineConstants;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractXmlFileManage implements EngineConstants {

	static final Logger log = Logger.getLogger(AbstractXmlFileManage.class.getName());	
	
	private static final String FILE_PROTOCOL = "file:";

	protected Document document = null;

	protected Element root = null;
	
	private String xmlFileName;

	protected boolean writeFile = false;
	
	public AbstractXmlFileManage() {}

	public boolean createXml(String xmlName, String xmlVersion) {

		boolean retStatus = false;
		
		log.trace("Creating xml file : " + xmlName);

		if (xmlName != null) {
			
			// The URL form is kept in xmlFileName because closeXml later writes to it as a system
			// id.
			xmlFileName = changeToUrl(xmlName);
		
			log.trace("Creating xml fileToUrl : " + xmlFileName);

			try {

				DocumentBuilderFactory fabrique = DocumentBuilderFactory .newInstance();
				
				DocumentBuilder constructeur = fabrique.newDocumentBuilder();

				document = constructeur.newDocument();

				// Only this method sets writeFile, so only documents started here are written back
				// by closeXml.
				writeFile = true;
				
				retStatus = true;

			} catch (Exception excep) {
				
				log.error(excep.getMessage());
			}
		}
		
		return retStatus;

	}

	public boolean openXml(String fileName) {

		boolean retStatus = false;

		log.trace("Openxml file : " + fileName);
		
		if (fileName != null) {
			
			xmlFileName = changeToUrl(fileName);
			
			log.trace("Openxml fileToUrl : " + xmlFileName);
			
			// Existence is tested on the raw path, while parsing below uses the URL form of the
			// same path.
			File xmlFile = new File(fileName);
			
			if (xmlFile.exists()) {

				try {
					DocumentBuilderFactory fabrique = DocumentBuilderFactory.newInstance();
					
					// Do not resolve external entities while parsing
					fabrique.setFeature("http://xml.org/sax/features/external-general-entities", false);
					fabrique.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					
					DocumentBuilder constructeur = fabrique.newDocumentBuilder();
					
					// Parsing by URL string resolves the file through the file: scheme, which is
					// why spaces must already be escaped.
					document = constructeur.parse(xmlFileName);
					
					retStatus = true;
		
				} catch (Exception ex) {
					
					log.error(ex.getMessage());
				}
			}
		}

		return retStatus;

	}

	public void setRoot(String rootName, String rootComment) {
		
		// rootComment must not be null; an empty string simply adds no comment.
		if ((document != null) && writeFile){
				
			root = document.createElement(rootName);
	
			// The comment becomes the root's first child, ahead of anything callers append later.
			if (!rootComment.isEmpty())
				root.appendChild(document.createComment(rootComment));
		}
	}

	public void saveRoot() {

		if ((document != null)  && writeFile){
			
			// The root only enters the tree here, so children added after setRoot but before this
			// call are kept.
			if (root != null) document.appendChild(root);
		}
	}

	public Document getDocument() {

		return document;
	}

	public Element getRoot() {

		return root;
	}

	public boolean closeXml() {

		// A document that is open but not writable reports success without writing anything.
		boolean retStatus = true;
		
		log.trace("Closing xml fileToUrl : " + xmlFileName);

		if (document != null) {
			
			if (writeFile) {

				Source source = new DOMSource(document);
				
				Result result = new StreamResult(xmlFileName);
	
				try {
					TransformerFactory factory = TransformerFactory.newInstance();
					
					Transformer transformer = factory.newTransformer();
	
					transformer.setOutputProperty(OutputKeys.METHOD, "xml");
					transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					// This Apache-specific key sets a four-space indent, since OutputKeys.INDENT
					// alone does not fix the amount.
					transformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "4");
	
					transformer.transform(source, result);
					
				} catch (Exception ex) {
					
					log.error(ex.getMessage());
					
					retStatus = false;
				}
			}
		}		
		else{
			
			retStatus = false;
		}
		
		return retStatus;
	}
	
	private String changeToUrl(String xmlName) {
		
		String xmlUrlName = "";
		
		// Example: "C:\My Dir\a.xml" becomes "C:/My%20Dir/a.xml" here and then
		// "file:/C:/My%20Dir/a.xml"; "/tmp/a.xml" becomes "file:/tmp/a.xml". Spaces are the only
		// characters escaped.
		xmlUrlName = xmlName.replace("\\", "/");
		
		xmlUrlName = xmlUrlName.replace(" ", "%20");
		
		if (!xmlUrlName.startsWith(FILE_PROTOCOL)) {
			if (!xmlUrlName.startsWith("/")) xmlUrlName = "file:/" + xmlUrlName;
			else xmlUrlName = "file:" + xmlUrlName;
		}
		
		return xmlUrlName;
	}
}
