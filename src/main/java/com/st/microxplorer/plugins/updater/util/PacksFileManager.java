package com.st.microxplorer.plugins.updater.util;

import com.st.components.pdscmanager.xml.PackXsdList;
import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.PdscSchemaCheckerResult;
import com.st.microxplorer.plugins.updater.engine.EngineConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Logger;

/**
 * Abstract class managing the zip withe pdsc file
 *
 */
public abstract class PacksFileManager implements EngineConstants, PropertyChangeListener
{
	/** Used for the logging */
	private final static Logger LOGGER = Logger.getLogger (PacksFileManager.class.getName ());

	/** Temporary main directory use by updater for its current operation */
	private Path updatertempPath;

	/** Contains the Zipped Pack file */
	protected FileExtend zipPackFile = null;
	/** Zipped Pack content extracting point */
	protected String tempDirPathName = null;

	/** true when pdsc file deflated */
	protected boolean pdscFileExtracted = false;

	/** Describe the pdsc file */
	protected File pdscFile = null;
	/** Describe the pack license file */
	protected File licenseFile = null;

	/** true when content of pdsc file is compliant with the xsd */
	private boolean pdscValid = false;
	/** true when pscd file has been validated against all referenced xsd */
	private boolean pdscValidated = false;

	/** boolean possibly used to force pdsc checking disabling */
	private boolean disableForcedValidation = false;
	/** boolean possibly used to force pdsc error display disabling */
	private boolean disablePdscErrorDisplay = false;

	/** Checker for pdsc file content */
	private PdscPackages pdscChecker = new PdscPackages();

	/**
	 * Content of the PDSC file information
	 */
	private PdscPackages pdscPackage = null;

	/** Accept and or install mode selected for the pack */
	private int licenseAcceptMode = 2;

	/** Events listener for pack unzipping */
	protected PropertyChangeSupport unzipSignal = new PropertyChangeSupport (this);

	/** Flag used by the user to abort long treatments that are currently running by the manager */
	protected volatile boolean cancelAction = false;

	/** Enable some treatment when working with pack from CMSIS region */
	protected boolean packNameCompliant = true;

	/** Prefix string of temporary directory copy */
	private static final String TEMP_PREFIX_DIR = "TMP_PCK";

	/**
	 * Basic manager for pdsc, license files checking.<br>
	 * Creates a temporary working directory for the pack under the updater temporary folder.
	 */
	public PacksFileManager (UserPreferencesManager userPreferencesManager, FileExtend zipPackFile)
	{
		String updaterTempDirPathName = userPreferencesManager.getUpdaterPath ("");
		updaterTempDirPathName += "temp/";

		File file = new File (updaterTempDirPathName);
		if (file != null)
		{
			file.mkdirs ();
		}
		// Must be set before createTempDirectory, which creates the pack folder under it. If
		// mkdirs failed, that creation fails too and tempDirPathName stays null.
		updatertempPath = FileSystems.getDefault ().getPath (updaterTempDirPathName);

		this.zipPackFile = zipPackFile;
		/* Create a temporary folder under updater temporary folder */
		createTempDirectory ();
	}

	/**
	 * Return the managed zip pack file reference
	 * 
	 * @return Reference on the Zip file associated, null if no reference was retrieving
	 */
	public FileExtend getZipFile ()
	{
		return zipPackFile;
	}

	/**
	 * Return the managed zip pack file name
	 * 
	 * @return name of the Zip file associated, empty string if none
	 */
	public String getZipFileName ()
	{
		String zipFileName = "";
		if (this.zipPackFile != null)
		{
			zipFileName = zipPackFile.getName ();
		}
		return zipFileName;
	}

	/**
	 * Get the pdsc file from the Zip pack file
	 * 
	 * @return File pdsc file of the pack
	 */
	public abstract File getPdscFile ();

	/**
	 * Get the full qualified pack name from the zip file
	 * 
	 * @return pack name as Vendor.Pack.Version or empty string
	 */
	public abstract String getFullQualifiedPackName ();

	/**
	 * {@link PacksFileManager}
	 * 
	 * @return a displayable name for the pack
	 */
	public abstract String getDisplayablePackName ();

	/**
	 * Get the full license name of the pack
	 * 
	 * @return license name
	 */
	public abstract String getFullLicenseName ();

	/**
	 * Get the license file from the Zip file
	 * <p>
	 * 
	 * @return File license file, possibly null if none
	 */
	public File getLicenseFile ()
	{
		LOGGER.debug ("Get license file");

		// The license file is extracted once and then reused. While none has been found, each call
		// looks again.
		if (licenseFile == null)
		{
			// The package is read only after the pdsc has passed isPdscSchemaValid, or when forced
			// validation is disabled and pdscFile is set. Without either, this yields null and no
			// license is looked for.
			PdscPackages pdscPack = getPdscPakage ();

			if (pdscPack != null)
			{
				String pdscLicensePath = pdscPack.getPackLicense ();

				if (pdscLicensePath != null && !pdscLicensePath.isEmpty ())
				{
					/* Request to extract the license file */
					unzipSignal.addPropertyChangeListener (zipPackFile);
					LOGGER.debug ("Added listener on zipPackFile");
					// zipPackFile listens on unzipSignal only while this entry is extracted, so a
					// Cancel_Action received meanwhile reaches it as Unzip_Cancel. Later cancels
					// are not forwarded to it.
					licenseFile = zipPackFile.deflateEntry (pdscLicensePath, tempDirPathName);
					unzipSignal.removePropertyChangeListener (zipPackFile);
					LOGGER.debug ("Removed listener on zipPackFile");
				}
			}
		}
		return licenseFile;
	}

	/**
	 * Set the license accept mode
	 * 
	 * @param licenseAcceptMode Integer definition of the mode to set
	 */
	public void setLicenseAcceptMode (int licenseAcceptMode)
	{

		this.licenseAcceptMode = licenseAcceptMode;

	}

	/**
	 * Return the accept mode selected for the pack
	 * 
	 * @return the license accept mode
	 */
	public int getLicenseAcceptMode ()
	{
		return licenseAcceptMode;
	}

	/**
	 * Flag test to enable or disable control of PACK name.
	 * Keep cation this flag is related to CMSIS region,
	 * the pack name should be checked by updater user.
	 * 
	 * @param packNameCompliant new value
	 */
	public void setPackNameCompliant (boolean packNameCompliant)
	{
		this.packNameCompliant = packNameCompliant;
	}

	/**
	 * Set the flag disabling the pdsc error display<br>
	 * 
	 * @return old value of the flag
	 */
	public boolean disablePdscErrorDisplay (boolean disablePdscErrorDisplay)
	{
		// Returns the previous value so the caller can restore it afterwards.
		boolean retStatus = this.disablePdscErrorDisplay;

		this.disablePdscErrorDisplay = disablePdscErrorDisplay;

		return retStatus;

	}

	/**
	 * Get the flag disabling the pdsc error display
	 * 
	 * @return the flag status
	 */
	public boolean isPdscErrorDisplayDisabled ()
	{
		return disablePdscErrorDisplay;
	}

	/**
	 * Set the flag disabling the forced pdsc validation<br>
	 *
	 * @param disableForcedValidation
	 * 
	 * @return old value of the flag
	 */
	public boolean disableForcedValidation (boolean disableForcedValidation)
	{
		boolean retStatus = this.disableForcedValidation;

		this.disableForcedValidation = disableForcedValidation;

		return retStatus;

	}

	/**
	 * Get the flag disabling the forced pdsc validation
	 * 
	 * @return the flag status
	 */
	public boolean isForcedValidationDisabled ()
	{
		return disableForcedValidation;
	}

	/**
	 * Check the schema validity of the pdsc file.
	 * the validation is done only one time
	 * 
	 * Use {@link PackXsdList#MX_SUPPORTED} as default xsd version
	 * 
	 * @return true when compliant with all referenced xsd version
	 */
	public boolean isPdscSchemaValid ()
	{
		return isPdscSchemaValid (PackXsdList.MX_SUPPORTED);
	}

	/**
	 * Check the schema validity of the pdsc file.
	 * the validation is done only one time
	 * 
	 * @param packXsdVersion select xsd list to check
	 * 
	 * @return true when compliant with all referenced xsd version
	 */
	public boolean isPdscSchemaValid (PackXsdList packXsdVersion)
	{
		// Validation runs only once per manager. Later calls return the cached result even when
		// given another packXsdVersion. A missing file or a cancel also counts as validated, so
		// nothing is retried.
		if (!pdscValidated)
		{
			if (!pdscFileExtracted)
			{
				getPdscFile ();
			}

			if (pdscFile != null && pdscFile.exists () && pdscFile.isFile () && !cancelAction)
			{
				pdscValid = pdscChecker.checkPdscSchema (pdscFile.getAbsolutePath (), packXsdVersion);

				pdscValidated = true;
			}
			else
			{
				LOGGER.error ("Invalid or unknown CMSIS pack PDSC file");
				pdscValidated = true;
			}
		}

		return pdscValid;

	}

	/**
	 * Retrieve the pdsc checker result
	 * 
	 * @return null if pdsc not yet analyzed, error report otherwise
	 */
	public PdscSchemaCheckerResult getPschCheckResult ()
	{
		PdscSchemaCheckerResult checkResult = null;

		// Before validation this returns null. If validation found no pdsc file, the checker never
		// ran and its result is returned as it stands.
		if (pdscValidated)
		{
			checkResult = pdscChecker.getPdscCheckerResult ();
		}

		return checkResult;
	}

	/**
	 * Return the pdsc file content
	 * 
	 * @return null if no or bad pdsc file
	 */
	public PdscPackages getPdscPakage ()
	{
		// A read failure leaves pdscPackage null, so each later call tries to read the file again.
		// After a cancel, whatever was read before is returned.
		if ((pdscPackage == null) && !cancelAction)
		{

			if (pdscValid || (disableForcedValidation && pdscFile != null))
			{
				pdscPackage = new PdscPackages ();

				if (pdscPackage.readFile (pdscFile.getAbsolutePath (), 1))
				{
					LOGGER.debug ("pdsc file successully loaded.");
				}
				else
				{
					LOGGER.error ("Error reading CMSIS pack PDSC file");
					pdscPackage = null;
				}
			}
			else
			{
				LOGGER.error ("Invalid or unknown CMSIS pack PDSC file");
				pdscPackage = null;
			}

		}

		return pdscPackage;

	}

	/**
	 * Create the managed pack temporary directory
	 */
	private void createTempDirectory ()
	{

		try
		{
			// Each manager gets its own uniquely named folder starting with TMP_PCK, so packs
			// handled side by side do not share extracted files.
			Path tmpDir = Files.createTempDirectory (updatertempPath, TEMP_PREFIX_DIR);

			this.tempDirPathName = tmpDir.toString () + "/";
		}
		catch (IOException e)
		{
			// tempDirPathName stays null here, so removeTemporaryDirectory then deletes nothing.
			LOGGER.error ("Fail to create temp directory");
		}

	}

	/**
	 * Remove any temporary directory allocated during processing file
	 * Should be called when finished to use the related Pack file
	 */
	synchronized public void removeTemporaryDirectory ()
	{
		/* Delete in a background thread */

		Runnable deleteTempoDirThread = new Runnable ()
		{

			@Override
			public void run ()
			{
				LOGGER.debug ("Start cleanning pack tmp directories");

				if (tempDirPathName != null && !tempDirPathName.isEmpty ())
				{
					File folderToDelete = new File (tempDirPathName);

					if (folderToDelete.exists () && folderToDelete.isDirectory ())
					{
						Utils.deleteRecursiveFolder (folderToDelete);
						// A directory can only be deleted once empty, so the folder itself goes
						// after its content.
						folderToDelete.delete ();
					}
				}
				LOGGER.debug ("Done cleanning pack tmp directories");
			}

		};

		// The caller does not wait, so the folder may still exist when this method returns.
		new Thread (deleteTempoDirThread, "updater-remove-temporary-directory").start ();

	}

	@Override
	public void propertyChange (PropertyChangeEvent event)
	{
		/* Check received command */
		switch (event.getPropertyName ())
		{
			case "Cancel_Action" :
				LOGGER.debug ("Received cancel event");
				// Nothing in this class resets the flag, so once cancelled the manager no longer
				// validates or reads the pdsc. It is volatile so that a cancel set from another
				// thread is seen by a running treatment.
				cancelAction = true;
				unzipSignal.firePropertyChange ("Unzip_Cancel", false, true);

				break;

			default :
				LOGGER.debug ("Unexpected event received");
				break;
		}

	}

}
