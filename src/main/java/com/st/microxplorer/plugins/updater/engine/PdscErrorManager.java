/*
 * Validates the pdsc descriptor of a pack and reports the outcome to a caller-supplied listener as
 * "PdscSchemaCheckResult". pdscErrorCheck attaches that listener, and the pack as a listener of
 * packManagerSignal, only for the length of one call. A "PdscCheck_Cancel" received in
 * propertyChange therefore raises the cancel flag and is forwarded as "Cancel_Action" to the pack
 * under check. A failed schema check is still accepted when the pack is on the exception list or
 * forced validation was already disabled. Otherwise the errors are shown through the display
 * interface unless display is disabled or the check was cancelled.
 */
package com.st.microxplorer.plugins.updater.engine;

import com.st.components.pdscmanager.xml.PdscSchemaCheckerResult;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.gui.IPdscErrorDisplay;
import com.st.microxplorer.plugins.updater.util.PacksFileManager;
import com.st.microxplorer.plugins.updater.util.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.log4j.Logger;

public class PdscErrorManager implements EngineConstants, GuiConstants, PropertyChangeListener {

    private static final Logger LOGGER = Logger.getLogger(PdscErrorManager.class.getName());

    private PropertyChangeSupport parentSignal = null;

    private PropertyChangeSupport signalCaller;
    // Outgoing signals
    private PropertyChangeSupport packManagerSignal;

    private IPdscErrorDisplay pdscErrorDisplay;

    // External signal
    private volatile boolean cancelPdscCheck = false;


    public PdscErrorManager(Object parent, IPdscErrorDisplay pdscErrorDisplay) {
        this.signalCaller = new PropertyChangeSupport (this);
        this.packManagerSignal = new PropertyChangeSupport (this);
        if (parent != null) {
        	parentSignal = new PropertyChangeSupport (this);
        	parentSignal.addPropertyChangeListener((PropertyChangeListener) parent);
        }
        this.pdscErrorDisplay = pdscErrorDisplay;
        this.cancelPdscCheck  = false;
    }

    /**
     * Checks the pdsc of the pack and reports the result to the listener.
     */
    public void pdscErrorCheck(int fileInfoType, PacksFileManager packFile, PropertyChangeListener listener) {
        // Stays false for a null pack, a pack without pdsc, or a check cancelled before
        // validation.
        boolean pdscSchemaValid = false;
        LOGGER.debug("pdscErrorCheck started");
        signalCaller.addPropertyChangeListener(listener);
        if (packFile != null) {
        	packManagerSignal.addPropertyChangeListener(packFile);
	        // check pack internal pdsc
	        if (packFile.getPdscFile() != null) {
	        	if (!cancelPdscCheck) {
		            pdscSchemaValid = packFile.isPdscSchemaValid();
		            if(!pdscSchemaValid) {
		                LOGGER.debug("pdsc schema validation failed.");
		                // Check if the forced validation disabled flag can be overwrite
		                boolean savedDisabledForcedValidation = packFile.disableForcedValidation(true);
		                String packName=packFile.getFullQualifiedPackName();
		                if (Utils.isPackInExceptionList(packName) 
		                		|| savedDisabledForcedValidation) {
		                	pdscSchemaValid = true;
		                    LOGGER.debug("pdsc schema validation skipped. Pack is in exception list" + packName);
		                }
		                else {
		                	if (!packFile.isPdscErrorDisplayDisabled() && !cancelPdscCheck) {
			                    PdscSchemaCheckerResult pscr=packFile.getPschCheckResult();
			                    pdscErrorDisplay.displayPdscErrors (pscr, packName);
		                	}
			                // then restore previous value
			                packFile.disableForcedValidation(savedDisabledForcedValidation);
		                }
		            }
		            else {
		                LOGGER.debug("pdsc schema validation successful.");
		            }
		            
	        	}
	        	else {
	        		LOGGER.info ("Pdsc check cancelled");
	        	}
	        }
	        // no pdsc in the pack
	        else {
                LOGGER.error("No pdsc found");
	        	if (!packFile.isPdscErrorDisplayDisabled() && !cancelPdscCheck) {
		        	// A pack without pdsc is reported as unrecognised, using the zip file name,
		        	// under the same display and cancel conditions as schema errors.
		        	pdscErrorDisplay.displayPdscErrors(
		        			"This file is either corrupted or not a recognized package.\nOnly the following packages are supported:\n -   \"STM32Cube MCU packages\"\n -   \"STM32Cube Expansion Packages enhanced for ST Toolset\"\n -   \"CMSIS-Pack\" compliant packages",
	                        packFile.getZipFileName());
	        	}
        	}
	        packManagerSignal.removePropertyChangeListener(packFile);
        } else {
            LOGGER.error("Invalid pack");            
        }

        // An empty String old value never equals a Boolean, so the result is always delivered; the
        // listener is then removed so it receives only this call's result.
        signalCaller.firePropertyChange("PdscSchemaCheckResult", "", pdscSchemaValid);
        signalCaller.removePropertyChangeListener(listener);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        
    	switch (event.getPropertyName()) {
        case "PdscCheck_Cancel":
            LOGGER.debug("Received cancel event");
            cancelPdscCheck = true;
            // forward the cancellation to the pack manager
            packManagerSignal.firePropertyChange ("Cancel_Action", false, true);
            break;
        default:
            LOGGER.debug("Unexpected event received");
            break;
        }

    }


}
