/*
 * Copies the warning, error and fatal error lists of a PdscShemaChecker into new lists when
 * constructed, so items the checker adds later do not show here. It then reports the sizes and
 * contents of those copies.
 */
package com.st.components.pdscmanager.xml;

import java.util.ArrayList;
import java.util.List;

/** Snapshot of the problems a PdscShemaChecker found. */
public class PdscSchemaCheckerResult {

	private final List<String> warningList;
	private final List<String> errorList;
	private final List<String> fatalErrorList;

	public PdscSchemaCheckerResult(PdscShemaChecker checker) {
		warningList = new ArrayList<String>(checker.getWarningList());
		errorList = new ArrayList<String>(checker.getErrorList());
		fatalErrorList = new ArrayList<String>(checker.getFatalErrorList());
	}

	/** @return fatal errors + errors + warnings */
	public int getTotalErrorCount() {
		// Warnings count toward the total, so a check with 0 fatal errors, 0 errors and 2 warnings
		// still gives 2.
		return fatalErrorList.size() + errorList.size() + warningList.size();
	}

	public int getWarningCount() {
		return warningList.size();
	}

	public List<String> getWarningList() {
		return warningList;
	}

	public int getErrorCount() {
		return errorList.size();
	}

	public List<String> getErrorList() {
		return errorList;
	}

	public int getfatalErrorCount() {
		return fatalErrorList.size();
	}

	public List<String> getFatalErrorList() {
		return fatalErrorList;
	}
}
