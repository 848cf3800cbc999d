/*
 * Declares the check that decides whether a product's license file is accepted.
 */
package com.st.microxplorer.plugins.updater.gui;

import java.io.File;

public interface ILicenseAgreementAcceptance {

  public boolean isLicenseAgreementAccepted(File licenseFile, String productName, int showLicenseMode) ;

}
