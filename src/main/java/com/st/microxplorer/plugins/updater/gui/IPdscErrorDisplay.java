/*
 * Declares two ways to show PDSC schema errors for a named pack: from a checker result or from a
 * plain message.
 */
package com.st.microxplorer.plugins.updater.gui;

import com.st.components.pdscmanager.xml.PdscSchemaCheckerResult;

public interface IPdscErrorDisplay {

	public void displayPdscErrors(PdscSchemaCheckerResult pdscSchemaCheckerResult, String packName);

	public void displayPdscErrors(String errorMesage, String packName);

}
