package com.st.microxplorer.plugins.updater.util;

import com.st.components.pdscmanager.xml.PdscPackages;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Pack manager for the software upgrade zip (STM32CubeMX or updater software).<br>
 * The pdsc file (if any) sits at the zip root, its license is shown before install.
 */
public class SwUpgPacksFileManager extends PacksFileManager {
	private static final Logger LOGGER = Logger.getLogger(SwUpgPacksFileManager.class.getName());

	/** Regex used to filter entry in zip : accept pdsc files at the zip root */
	private static final String ROOT_PDSC_FILE_PATTERN = "^[^/\\\\]*\\.pdsc$";

	public SwUpgPacksFileManager(UserPreferencesManager userPreferencesManager, FileExtend zipPackFile) {
		super(userPreferencesManager, zipPackFile);
	}

	@Override
	public File getPdscFile() {
		if (pdscFileExtracted == false) {
			if ((zipPackFile != null) && zipPackFile.exists()) {
				unzipSignal.addPropertyChangeListener(zipPackFile);
				pdscFile = zipPackFile.deflatePatternEntry(ROOT_PDSC_FILE_PATTERN, tempDirPathName);
				unzipSignal.removePropertyChangeListener(zipPackFile);
			}
			if (pdscFile == null || !pdscFile.isFile() || cancelAction) {
				LOGGER.debug("No pdsc file within software upgrade zip");
				pdscFile = null;
			}
			pdscFileExtracted = true;
		}
		return pdscFile;
	}

	@Override
	public String getFullQualifiedPackName() {
		return getPackName(".");
	}

	@Override
	public String getDisplayablePackName() {
		return getPackName(" ");
	}

	@Override
	public String getFullLicenseName() {
		return getPackName(".");
	}

	/**
	 * Name from the pdsc (Vendor, Name, Version) or else from the zip file name
	 */
	private String getPackName(String separator) {
		getPdscFile();
		PdscPackages pdsc = getPdscPakage();
		if (pdsc != null) {
			return pdsc.getPackVendor() + separator + pdsc.getPackName() + separator + pdsc.getLatestReleaseVersion();
		}
		return (zipPackFile != null) ? zipPackFile.getFileNameWithoutExtension() : "";
	}
}
