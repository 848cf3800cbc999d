/*
 * Asks an ILicenseAgreementAcceptance whether a pack's license is accepted, tells an optional
 * parent listener when it is, and reports the outcome to a per-call listener as a
 * LicenseAgreementResult event. A LicenseCheck_Cancel event sets a flag that forces the result to
 * false and is forwarded to the pack file as Cancel_Action. The flag is reset only in the
 * constructor, so once set every later check of this instance also reports false.
 */
package com.st.microxplorer.plugins.updater.engine;

import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.gui.ILicenseAgreementAcceptance;
import com.st.microxplorer.plugins.updater.util.PacksFileManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import org.apache.log4j.Logger;

public class LicenseAgreementManager implements EngineConstants, GuiConstants, PropertyChangeListener {

    private static final Logger LOGGER = Logger.getLogger(LicenseAgreementManager.class.getName());

    private PropertyChangeSupport parentSignal = null;

    private PropertyChangeSupport signalCaller;
    // Outgoing signals
    private PropertyChangeSupport packManagerSignal;

    private ILicenseAgreementAcceptance licenseAcceptance;

    // External signal
    private volatile boolean cancelLicenseCheck = false;


    public LicenseAgreementManager(Object parent, ILicenseAgreementAcceptance licenseAcceptance) {
        this.signalCaller = new PropertyChangeSupport (this);
        this.packManagerSignal = new PropertyChangeSupport (this);
        if (parent != null) {
        	parentSignal = new PropertyChangeSupport (this);
        	// The parent must implement PropertyChangeListener or this cast throws; only a
        	// non-null parent receives LicenseAccepted notifications.
        	parentSignal.addPropertyChangeListener((PropertyChangeListener) parent);
        }
        this.licenseAcceptance = licenseAcceptance;
        this.cancelLicenseCheck = false;
    }

    /**
     * Asks the license acceptance of the pack (mode of the pack: 0 accept, 1 deny, 2 ask)
     * and reports the result to the listener.
     */
    public void licenceAcceptanceCheck(int fileInfoType, PacksFileManager packFile, PropertyChangeListener listener) {
        boolean accepted = false;
        LOGGER.debug("licenceAcceptanceCheck started");
        signalCaller.addPropertyChangeListener(listener);
        if (packFile != null) {
        	// The pack file listens only for the duration of this call, so a cancel forwarded in
        	// propertyChange reaches it only while a check is running.
        	packManagerSignal.addPropertyChangeListener(packFile);
        	if (!cancelLicenseCheck) {
        		File licenseFile = packFile.getLicenseFile();
        		// The flag is tested again before asking, so a cancel that arrives while the
        		// license file is being fetched skips the question.
        		if (!cancelLicenseCheck) {
        			accepted = licenseAcceptance.isLicenseAgreementAccepted(licenseFile,
        					packFile.getDisplayablePackName(), packFile.getLicenseAcceptMode());
        		}
        		// The parent is told only when a license file exists, with fileInfoType as the old
        		// value and the full license name as the new value.
        		if (accepted && licenseFile != null && parentSignal != null) {
        			parentSignal.firePropertyChange("LicenseAccepted", Integer.valueOf(fileInfoType), packFile.getFullLicenseName());
        		}
        	}
        	// A cancel that arrives while the acceptance call is still running overrides an
        	// accepted answer.
        	if (cancelLicenseCheck) {
        		LOGGER.info ("License check cancelled");
        		accepted = false;
        	}
        	packManagerSignal.removePropertyChangeListener(packFile);
        } else {
            LOGGER.error("Invalid pack");
        }

        // The old value "" never equals the Boolean new value, so the event always fires; the
        // listener is removed right after, so each call notifies only its own listener.
        signalCaller.firePropertyChange("LicenseAgreementResult", "", accepted);
        signalCaller.removePropertyChangeListener(listener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

    	switch (event.getPropertyName()) {
        case "LicenseCheck_Cancel":
            LOGGER.debug("Received cancel event");
            cancelLicenseCheck = true;
            // forward the cancellation to the pack manager
            packManagerSignal.firePropertyChange ("Cancel_Action", false, true);
            break;
        default:
            LOGGER.debug("Unexpected event received");
            break;
        }

    }

}
