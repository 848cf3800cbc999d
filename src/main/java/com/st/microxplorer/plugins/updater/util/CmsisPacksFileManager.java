/*
 * Lets the pack manager work with CMSIS packs by pulling the .pdsc descriptor out of a .pack or
 * .zip archive into the temporary directory. getPdscFile does the extraction once and caches the
 * result. The name getters build their strings from the parsed descriptor returned by the
 * inherited getPdscPakage. The extraction path depends on packNameCompliant: either the exact
 * "vendor.name.pdsc" entry is extracted, or an entry is chosen by a pattern that accepts only
 * .pdsc files at the archive root.
 */
package com.st.microxplorer.plugins.updater.util;

import com.st.components.pdscmanager.xml.PdscPackages;

import java.io.File;

import org.apache.log4j.Logger;

public class CmsisPacksFileManager  extends PacksFileManager {
	private static final Logger LOGGER = Logger.getLogger(CmsisPacksFileManager.class.getName());

	/** Regex used to filter entry in zip : accept pdsc files at the zip root */
	private static final String ROOT_PDSC_FILE_PATTERN = "^[^/\\\\]*\\.pdsc$";
	
	
	public CmsisPacksFileManager(UserPreferencesManager	userPreferencesManager, FileExtend  zipPackFile) {
		super (userPreferencesManager, zipPackFile);
	
	}

	@Override
	public File getPdscFile() {
		// The flag is set even when extraction yields null, so a failed or cancelled extraction is
		// not retried.
		if (pdscFileExtracted==false) {
			this.pdscFile = extractPdscFileFromCmsisPack();
			pdscFileExtracted = true;
		}
		return pdscFile;
	}

	@Override
	public String getFullQualifiedPackName() {
		PdscPackages pdsc = getPdscPakage();
		String fullPackName;
		if (pdsc!=null) {
			// Example: vendor "ARM", name "CMSIS", version "5.9.0" gives "ARM.CMSIS.5.9.0"; with
			// no descriptor the result is an empty string.
			fullPackName = pdsc.getPackVendor() + "." + pdsc.getPackName() + "." + pdsc.getLatestReleaseVersion();
		}else {
			fullPackName = "";
		}
		return fullPackName;
	}

	@Override
	public String getDisplayablePackName() {
		PdscPackages pdsc = getPdscPakage();
		String fullPackName;
		if (pdsc!=null) {
			// The same parts joined with spaces, for example "ARM CMSIS 5.9.0".
			fullPackName = pdsc.getPackVendor() + " " + pdsc.getPackName() + " " + pdsc.getLatestReleaseVersion();
		}else {
			fullPackName = "";
		}
		return fullPackName;
	}

	@Override
	public String getFullLicenseName() {
		PdscPackages pdsc = getPdscPakage();
		String fullLicenceName;
		if (pdsc!=null) {
			// The licence name is built exactly like the fully qualified pack name.
			fullLicenceName = pdsc.getPackVendor() + "." + pdsc.getPackName() + "." + pdsc.getLatestReleaseVersion();
		}else {
			fullLicenceName = "";
		}
		return fullLicenceName;
	}
	
	private File extractPdscFileFromCmsisPack() {
		File pdscFile = null;

		LOGGER.debug("Extracting PDSC file.");
		
		// Only an existing archive whose name ends in .pack or .zip is opened; anything else is
		// logged and yields null.
		if ((this.zipPackFile != null) && this.zipPackFile.exists() &&  ( (this.zipPackFile.getName().endsWith(".pack")) || (this.zipPackFile.getName().endsWith(".zip")) ) ) {
			
			if (packNameCompliant) {
				pdscFile = extractPdscFileFromCmsisPackUsingPackFileName();
			} else {
				pdscFile = extractPdscFileFromCmsisPackUsingPattern();
			}
			
			// A cancelled extraction also discards whatever file was produced, but it logs no
			// error.
			if ( pdscFile==null || !pdscFile.exists() || !pdscFile.isFile() || cancelAction) {
				if (!cancelAction) {
					LOGGER.error("Missing pdsc file within cmsis pack : Invalid pack file");
				}
				pdscFile = null;
			} else {
				LOGGER.debug("PDSC file extracted."); 
			}
		} else {
			LOGGER.error("Cannot extract pdsc file from cmsis pack : Invalid pack file");
		}
		
		return pdscFile;
				
	}
	
	private File extractPdscFileFromCmsisPackUsingPattern() {
		File pdscFile = null;
		
		LOGGER.debug("Extracting PDSC file using pdsc pattern.");
		
		// The archive is registered on unzipSignal only for the length of the unzip call, and
		// removed again afterwards.
		unzipSignal.addPropertyChangeListener(zipPackFile);
		pdscFile = zipPackFile.deflatePatternEntry(ROOT_PDSC_FILE_PATTERN,this.tempDirPathName);
		unzipSignal.removePropertyChangeListener(zipPackFile);
		
		return pdscFile;
		
	}
	
	private File extractPdscFileFromCmsisPackUsingPackFileName() {
		File pdscFile = null;
		
		LOGGER.debug("Extracting PDSC file using pack file name.");
		
		String packVendor = zipPackFile.getVendor();
		String packName   = zipPackFile.getPackName();
		
		// Both parts come from the archive file name; if either is empty, no extraction is tried.
		if ( !packName.isEmpty() && !packVendor.isEmpty()) {
			
			// Example: vendor "ARM" and name "CMSIS" look for the root entry "ARM.CMSIS.pdsc".
			String pdscFileName = packVendor + "." + packName + ".pdsc";
			
			unzipSignal.addPropertyChangeListener(zipPackFile);
			pdscFile = zipPackFile.deflateEntry(pdscFileName,this.tempDirPathName);
			unzipSignal.removePropertyChangeListener(zipPackFile);
		}  else {
			LOGGER.error("Missing pack vendor or name");
		}
		return pdscFile;
		
	}

}
