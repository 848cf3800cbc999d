package com.st.microxplorer.plugins.updater.engine;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.PdscXmlConstants;
import com.st.components.pdscmanager.xml.common.Release;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.util.CmsisPacksFileManager;
import com.st.microxplorer.plugins.updater.util.FileExtend;
import com.st.microxplorer.plugins.updater.util.PacksFileManager;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.Firmware;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;
import com.st.microxplorer.plugins.updater.xml.packcontrol.PackControlFlags;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs one local install of a selected .zip or .pack file on its own thread. A file whose MD5
 * matches a known Cube firmware or patch in the server list goes through the firmware path. Any
 * other archive is treated as a CMSIS pack.
 */
public class LoadLocalFilesThread extends Thread implements GuiConstants, EngineConstants, UpdtXmlConstants, PdscXmlConstants, PropertyChangeListener {
    static final Logger log = Logger.getLogger(LoadLocalFilesThread.class.getName());	
	/** Dialog Confirmation new line for multi line text */
	private static final String DLG_CONFIRM_NEW_LINE = "\n\r";
	/** Dialog Confirmation dash for file names */
	private static final String DLG_CONFIRM_DASH = " - ";	
	/**
	 * Supplies the repository root. Firmware folders go directly under it, and CMSIS packs under
	 * its Packs/ subfolder.
	 */
	private UserPreferencesManager userPreferencesMgr;
	private PropertyChangeSupport progressBarSignal;
	/** Change support used to return the status of the load thread */
	private PropertyChangeSupport parentSignal ;
	/** Change support used to communicate between this class and FileExtend class. */
	private PropertyChangeSupport unzipSignal = null;
	/** Change support used to communicate between this class and PacksFileManager class. */
	private PropertyChangeSupport packFileManagerSignal = null;
	/** Information on all available Updates */
	private UpdaterFile serverUpdater;
	/**
	 * Answers whether a firmware or third-party pack release is already installed, and whether
	 * firmware prerequisites are met.
	 */
	private ComputerFile computerCheck;
	/**
	 * May be null, in which case no pack is treated as denied.
	 */
	private PackControlFlags packControlFlags;
	/** Current Firmware selected */
	private Firmware selectedFirmware = null;
	/** Flag to indicate that current selected firmware represent a patch */
	private boolean patchSelected = false;
	/** Computed MD5 for a firmware  */
	private MessageDigest messageMD5;
	/** Target repository absolute pathName */
	private String repositoryPathName = "";
	/** Target CMSIS pack repository absolute pathName */
	private String repositoryTpPathName = "";
	/** Archive pdsc repository absolute pathName */
	private final String archivePdscPathName;
	/**
	 * Set by stopLoad from another thread and polled between steps, so it must stay volatile.
	 */
	private volatile boolean stopLocalInstall = false; 
	private String selectedFilePath;
	/**
	 * Lowercase hex MD5 of the selected file, 32 characters. It is set only when hashing was not
	 * cancelled.
	 */
	private String selectedMD5 ;
	private FileExtend zipFile = null;
	
	/**
	 * Taken from the pdsc file name and checked against the pdsc content. They are used later for
	 * the denied check, the repository check, and the install path.
	 */
	private String packVendor ;
	private String packName ;
	private String packVersion ;
	/**
	 * Mode 2 is the manual install. Only in that mode are pdsc errors displayed and the error text
	 * sent back for a pop-up.
	 */
	private int licenseAcceptMode = 2;
	/**
	 * Written by propertyChange while the parent answers a request, then read by this thread.
	 */
	private volatile boolean licenseUserAccepted = false;
	private volatile boolean pdscSchemaValid = false;
	/**
	 * True means no error so far. Each step clears it on failure, so its sense is the opposite of
	 * its name.
	 */
	private volatile boolean errStatus = false;
	/** Load status followed by the installed pack paths, sent back to the parent */
	private List<String> tpPdscFileNameList = new ArrayList<>();
	
	/**
	 * The numeric order of these states is not the execution order. installCmsisPack sets each
	 * next state explicitly, running schema check, then name check, then license, then unzip.
	 */
	private final static int GET_ROOT_PDSC					 =	0;
	private final static int PARSE_ROOT_PDSC                 =  1;
	private final static int VERIFY_CMSISPACK_DENIED         =  2;
	private final static int VERIFY_CMSISPACK_REPOSITORY_STATE =  3;
	private final static int PERFORM_LICENSE_ACCEPTANCE		 =  4;
	private final static int PERFORM_PDSC_SCHEMA_CHECK       =  5;
	private final static int UNZIP_CMSISPACK                 =  6;
	private final static int MOVE_CMSISPACK_REPOSITORY       =  7;
	private final static int PERFORM_PACK_NAME_CHECK         =  8;
	private final static int ARCHIVE_PACK_PDSC               =  9;
	private final static int NOTIFY_ANALYTICS_CMSISPACK_INSTALL = 10;
	private final static int INSTALL_CMSISPACK_ENDED         = 11;
	/**
	 * Constructor for pack local load
	 */
	public LoadLocalFilesThread(Object parent,
			                    UserPreferencesManager userPreferencesManager,
			                    ComputerFile computerCheck, 
								UpdaterFile serverUpdater,
								PackControlFlags packControlFlag,
			                    String selectedFilePath,
			                    int licenseAcceptMode,
			                    PropertyChangeSupport progressBarSignal) {
		super("updater-load-local-files");
		userPreferencesMgr = userPreferencesManager;
		this.computerCheck = computerCheck;
		packControlFlags = packControlFlag;
		this.serverUpdater = serverUpdater;
		this.selectedFilePath = selectedFilePath;
		this.progressBarSignal = progressBarSignal;
		this.licenseAcceptMode = licenseAcceptMode;
		// The parent can only cancel the unzip and the pack manager through these private
		// supports, so stopLoad can reach them.
		unzipSignal = new PropertyChangeSupport(this);
		packFileManagerSignal = new PropertyChangeSupport(this);
		// The trailing "/" lets later code append folder names directly, as in repositoryPathName
		// + folder.getName().
		repositoryPathName = userPreferencesMgr.getRepositoryPath("") + "/";
		repositoryTpPathName = repositoryPathName + "Packs/";
 
		// Backslashes are turned into "/" so every path built here uses one separator.
		String homeDir = System.getProperty("user.home").replace("\\", "/");
		this.archivePdscPathName = homeDir + "/.stm32cubemx/thirdparties/pdsc/";
		File file = new File(archivePdscPathName);
		if (!file.exists()) {
			file.mkdirs();
		}
		zipFile = null;
		packVendor = "";
		packName = "";
		packVersion = "";
		parentSignal = new PropertyChangeSupport(this);
	    // The parent must implement PropertyChangeListener, or this cast throws and the thread is
	    // never built.
	    parentSignal.addPropertyChangeListener((PropertyChangeListener) parent);
	}
	
	/**
	  * Stop the local install.
	  */
	public void stopLoad() {
		log.debug("stop local install requested.");
		stopLocalInstall = true;
		// Old false and new true always differ, so PropertyChangeSupport always delivers these
		// cancel events.
		unzipSignal.  firePropertyChange("Unzip_Cancel",	  false, true);
		parentSignal. firePropertyChange("PdscSchemaCheckCancel",  false, true);
		parentSignal. firePropertyChange("LicenseAgreementCancel",  false, true);
		packFileManagerSignal.firePropertyChange("Cancel_Action",  false, true);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {       
	    String propertyName = event.getPropertyName();
	    switch(propertyName) {
	    case "LicenseAgreementResult":
	    	// A missing or non-Boolean answer counts as a refusal.
	    	if (event.getNewValue() instanceof Boolean) {
	    		log.debug("License agreement status : "+event.getNewValue());
	    		licenseUserAccepted = (Boolean) (event.getNewValue());
	    	} else {
	    		licenseUserAccepted = false;
	    	}
	    	break;
	    case "PdscSchemaCheckResult" :
	    	// A missing or non-Boolean answer counts as an invalid schema.
	    	if (event.getNewValue() instanceof Boolean) {
	    		log.debug("Pdsc schema check result : "+event.getNewValue());
	    		pdscSchemaValid = (Boolean) (event.getNewValue());
	    	} else {
	    		pdscSchemaValid = false;
	    	}
	    	break;
	    default:
	    	log.trace("Unexpected event received "+propertyName);
	    }
	}
	
	@Override
	public void run() {
		String errorMessage = "";
		errStatus   = false;
		// Discard if no file selected for Load
		if (!selectedFilePath.isEmpty()) {
			// Show and initialize the progress dialog
			if (progressBarSignal != null) {
				progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", BOTTOM_PROGRESS_BAR, true);
				progressBarSignal.firePropertyChange("Dialog_SetText", BOTTOM_PROGRESS_BAR, "Load selected Files");
				progressBarSignal.firePropertyChange("Dialog_SetVisible", false, true);
				progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Check File type");
				progressBarSetBottomProgress(0);
				progressBarEnableCancel(true);
			}
			// Assume success here. performCommonChecks and the install steps only ever clear this
			// flag.
			errStatus    = true;
			zipFile = new FileExtend( selectedFilePath );
			errorMessage = performCommonChecks();
			// Perform installation depending upon the file type
			if (errStatus) {
				if (isKnownCubeFirmware()) {
					log.debug("File is a Cube Firmware");
					errorMessage = installCubeFirmware();
				} else {
					log.debug("File is a potential cmsis pack");
					errorMessage = installCmsisPack();
				}
			}
			progressBarEnableCancel(false);

			// A cancelled run gets no final progress or error display, and is always reported as
			// failed.
			if (!stopLocalInstall) {
				if (progressBarSignal != null) {
					progressBarSetTopProgress(100);
					progressBarSetBottomProgress(100);
					if (errStatus) {
						progressBarSignal.firePropertyChange("Dialog_SetText", BOTTOM_PROGRESS_BAR, "Load selected File OK");
					} else if (!errorMessage.isEmpty()) {
						progressBarSignal.firePropertyChange("Dialog_SetErrorText", 
								                             BOTTOM_PROGRESS_BAR, 
								                             "Problem during load of selected File");
						// When user requested manual install, the UI must get back the error message.
						// so that it can be displayed in a pop-up Dialog.
						if (licenseAcceptMode == 2) {
							progressBarSignal.firePropertyChange("Dialog_SetErrorDialog", 
			                                                     "Problem during load of selected File",
			                                                     errorMessage);
						}
					}
				}
			} else {
				errStatus = false;
			}
			// Index 0 holds the status as "true" or "false", and the installed pack paths follow
			// it. Receivers depend on this order.
			tpPdscFileNameList.add( 0, String.valueOf(errStatus));
			// A list and Boolean.FALSE never compare equal, so the event is always fired. No
			// message reaches the parent when the selected path is empty.
			parentSignal.firePropertyChange("ManualLoadFilesState", tpPdscFileNameList, false );
		} 
		log.info("End of Local Load Thread");
	}
	
	/**
	 * Runs the pack checks as a state machine. Any failure jumps to INSTALL_CMSISPACK_ENDED with a
	 * message, and cancellation leaves the loop between steps. Before each step the bottom bar
	 * shows the earlier increments added up: 0, 10, 15, 20, 25, 35, 40, 55, 95.
	 */
	private String installCmsisPack() {
		String errorMessage = "";
		String tmpPath      =  "";
		String installPath  =  "";
		File   pdscFile     = null;
		int    percentProgress = 0;
		errStatus =  true;
		int state = GET_ROOT_PDSC;
		PacksFileManager packFileManager = new CmsisPacksFileManager(userPreferencesMgr, zipFile);
		packFileManager.setLicenseAcceptMode(licenseAcceptMode);
		packFileManager.setPackNameCompliant(false);
		// Pdsc error pop-ups are shown only in manual mode 2.
		packFileManager.disablePdscErrorDisplay(licenseAcceptMode == 2 ? false : true);
		// Scan through the different state of the File verification.
		while (state !=INSTALL_CMSISPACK_ENDED && !stopLocalInstall) {
			switch (state) {
				case GET_ROOT_PDSC:
					progressBarSetTopText("Search pdsc within CMSIS Pack.");
					progressBarSetBottomProgress(percentProgress);
					pdscFile = getRootPdsc(packFileManager);
					if (pdscFile != null) {
						state = PARSE_ROOT_PDSC;
						log.debug("Cmsis pack pdsc name ok");
						percentProgress = percentProgress + 10;
					} else {
						errStatus    = false;
						errorMessage = "This file is either corrupted or not a recognized package.\n" +
					                   "Only the following packages are supported:\n" +
							           " -   \"STM32Cube MCU packages\"\n" +
					                   " -   \"STM32Cube Expansion Packages enhanced for ST Toolset\"\n" +
							           " -   \"CMSIS-Pack\" compliant packages";
						state = INSTALL_CMSISPACK_ENDED;
						log.error("Cmsis pack invalid or pdsc file is missing.");
					}
					break;

				case PARSE_ROOT_PDSC: 
					progressBarSetTopText("Verify CMSIS Pack content.");
					progressBarSetBottomProgress(percentProgress);
					errStatus = parseRootPdsc(packFileManager);
					if (errStatus) {
						state = VERIFY_CMSISPACK_DENIED;
						log.debug("Cmsis pack name is OK.");
						percentProgress = percentProgress + 5;
					} else {
						errorMessage = "Invalid PDSC file name within pack.\n";
						state = INSTALL_CMSISPACK_ENDED;
						log.error("Invalid pdsc file name.");
					}
					break;
				case VERIFY_CMSISPACK_DENIED:
					progressBarSetTopText("Verify CMSIS Pack is enabled.");
					progressBarSetBottomProgress(percentProgress);
					errStatus = !isCmsisPackDenied();
					if (errStatus) {
						state = VERIFY_CMSISPACK_REPOSITORY_STATE;
						log.debug("Cmsis pack is not in denied list");
						percentProgress = percentProgress + 5;
					} else {
						errorMessage = "This Package is not supported by STM32CubeMX.";
						state = INSTALL_CMSISPACK_ENDED;
						log.error("Cmsis pack is denied.");
					}
					break;
				case VERIFY_CMSISPACK_REPOSITORY_STATE:
					progressBarSetTopText("Verify CMSIS Pack presence in repository.");
					progressBarSetBottomProgress(percentProgress);
					errStatus = verifyCmsisPackRepository();
					if (errStatus) {
						state = PERFORM_PDSC_SCHEMA_CHECK;
						log.debug("Cmsis pack is not in repository");
						percentProgress = percentProgress + 5;
					} else {
						errorMessage = "This Package version is already "+
					                    "available on Current STM32CubeMX Repository.";
						state = INSTALL_CMSISPACK_ENDED;
						log.error("Cmsis pack is already in repository");
					}
					break;
				case PERFORM_PDSC_SCHEMA_CHECK:
					progressBarSetTopText("Verify CMSIS Pack Pdsc integrity.");
					progressBarSetBottomProgress(percentProgress);
					errStatus = performPdscSchemaCheck(packFileManager);
					if (errStatus) {
						state = PERFORM_PACK_NAME_CHECK;
						log.debug("Pdsc schema checked successfully");
						percentProgress = percentProgress + 10;
					} else {
						errorMessage = "Pack pdsc schema check failed.";
						state = INSTALL_CMSISPACK_ENDED;
						log.error("Pdsc schema check failed");
					}
					break;
				case PERFORM_PACK_NAME_CHECK:
					progressBarSetTopText("Verify CMSIS Pack Name integrity.");
					progressBarSetBottomProgress(percentProgress);
					errStatus = verifyCmsisPackNameIntegrity(packFileManager);
					if (errStatus) {
						state = PERFORM_LICENSE_ACCEPTANCE;
						log.debug("Cmsis pack name is valid.");
						percentProgress = percentProgress + 5;
					} else {
						errorMessage = "Pack name is invalid or not matching the PDSC defined values.\n"+
									   "Pack name must follow naming rules. (pack_vendor.pack_name.pack_version.pack).";
						state = INSTALL_CMSISPACK_ENDED;
						log.info("Cmsis pack name is invalid or not matching naming PDSC definitions");
					}
					break;
				case PERFORM_LICENSE_ACCEPTANCE: 
					progressBarSetTopText("Verify CMSIS Pack license.");
					progressBarSetBottomProgress(percentProgress);
					errStatus = performLicenseApproval(packFileManager);
					if (errStatus) {
						state = UNZIP_CMSISPACK;
						log.debug("Cmsis pack license accepted");
						percentProgress = percentProgress + 15;
					} else {
						errorMessage = "License agreement not accepted.";
						state = INSTALL_CMSISPACK_ENDED;
						log.info("Cmsis pack license not accepted");
					}
					break;
				case UNZIP_CMSISPACK:
					progressBarSetTopText("Unzip CMSIS Pack.");
					progressBarSetBottomProgress(percentProgress);
					tmpPath = unzipCmsisPack();
					if (tmpPath.isEmpty()) {
						// Error 3: unzip attempted beyond the target path
						if(zipFile.getLastError() == 3) {
						  errorMessage = "Unzip attempted beyond top-level directory.";
						} else {
							errorMessage = "Problem during Unzip of File."; 
						}
						errStatus    = false;
						state = INSTALL_CMSISPACK_ENDED;
						log.error("Failure while unzip CMSIS pack.");
					} else {
						state = MOVE_CMSISPACK_REPOSITORY;
						log.debug("Cmsis pack unzip successfull");
						percentProgress = percentProgress + 40;
					}
					break;

				case MOVE_CMSISPACK_REPOSITORY: 
					progressBarSetTopText("Install CMSIS Pack in repository.");
					progressBarSetBottomProgress(percentProgress);
					installPath = moveCmsisPackRepository(tmpPath);
					if (!installPath.isEmpty()) {
						tpPdscFileNameList.add( installPath );
						// The pdsc is archived before the analytics notice, so the notice is sent
						// only for a pack that was actually moved in.
						state = ARCHIVE_PACK_PDSC;
						log.debug("Cmsis pack successfully installed into "+installPath);
						percentProgress = percentProgress + 10;
					} else {
						errStatus    = false;
						state = INSTALL_CMSISPACK_ENDED;
						errorMessage =  "Pack installation failed. The installation directory may be write locked.";
						log.error("Cmsis pack install failed (cannot move installdir)");
					}
					break;
					
				// Code 4 marks a CMSIS pack, and installCubeFirmware sends 2 for Cube firmware.
				// The payload is vendor.name.version.
				case NOTIFY_ANALYTICS_CMSISPACK_INSTALL:
					parentSignal.firePropertyChange("AnalyticsDownloadPackRequest", 
							                         4, packVendor+"."+packName+"."+packVersion);
					state = INSTALL_CMSISPACK_ENDED;
					break;
				case ARCHIVE_PACK_PDSC:
					progressBarSetTopText("Archiving pdsc file.");
					progressBarSetBottomProgress(percentProgress);
					// The step shows the earlier sum on the bar, then pins the total to 100.
					percentProgress = 100;
					// Archive the pdsc file
					Utils.archivePackPdsc(installPath, archivePdscPathName);
					state = NOTIFY_ANALYTICS_CMSISPACK_INSTALL;
					break;
				default: 
					log.error("Unexpected install phase: "+state);
					errStatus    = false;
					state = INSTALL_CMSISPACK_ENDED;
					errorMessage =  "Internal error.";
					break;
			}
		}
		// This runs on every exit, including cancel. After a successful move nothing is left at
		// tmpPath, so the delete thread finds no directory and does nothing.
		packFileManager.removeTemporaryDirectory();
		if (!tmpPath.isEmpty()) {
			deleteTemporaryUnzipPackPath(tmpPath);
		}
		return errorMessage;
	}
	
	/**
	 * Install a new Cube Firmware from a Zip file. Performs the following steps:
	 * - Verify if Firmware present in local repository
	 * - Unzip in repository folder
	 * @return an error message or empty if no problem detected.
	 */
	private String installCubeFirmware() {
		// The first 30% is taken to cover the type check and MD5 pass that came before.
		int percentProgress = 30;
		String errorMessage = "";
		progressBarSetTopText("Verify Cube Firmware presence in repository.");
		progressBarSetTopProgress(0);
		progressBarSetBottomProgress(percentProgress);
		// 0 means not installed, 1 or 2 means already present, 3 means a missing prerequisite, and
		// 4 means cancelled. 4 falls into the default case.
		switch(verifyRepository()) {
			case 0 :
				log.debug("Cube Firmware not present in repsository"); 
				percentProgress = percentProgress + 10;
				break;
			case 1 :
			case 2 : 
				errStatus =  false;
				errorMessage = "This Package version is already "+
			                    "available on Current STM32CubeMX Repository.";
			    break;
		    case 3 : 
		    	errStatus =  false;
		    	errorMessage = "Missing dependency for this package.";
				// Collect missing dependencies 
				String firmwareName;
				if (selectedFirmware != null) { 
					firmwareName = selectedFirmware.getPatchName();
				} else {
					firmwareName = "";
				}
				// Dependency details are added only when the selection has a patch name. The
				// patch's release name is then listed on its own line after " - ".
				if(!firmwareName.isEmpty()) {
					if (selectedFirmware != null) { 
						firmwareName = selectedFirmware.getReleaseFwName();
					}
					if(!firmwareName.isEmpty()) {
						errorMessage = errorMessage+DLG_CONFIRM_NEW_LINE+DLG_CONFIRM_DASH+firmwareName;
					}
				}
				break;
			default :  
				errStatus =  false;
				errorMessage = "This Package version is already "+
			                    "available on Current STM32CubeMX Repository.";
		}
		
		if (errStatus && !stopLocalInstall) {
			progressBarSetTopText("Unzip Cube Firmware.");
			progressBarSetBottomProgress(percentProgress);
			unzipSignal.addPropertyChangeListener(zipFile);
			// The temp folder is created inside the repository so the later renameTo stays on the
			// same file system. File.renameTo may fail across file systems.
			String tempUnzipDir = createTemporaryDirectory(repositoryPathName) ;
			if (!tempUnzipDir.isEmpty()) {
				// Request uncompress of File
				zipFile.setTrusted(true);
				errStatus = zipFile.unzip(tempUnzipDir, progressBarSignal);
				// Release Property Change Support
				unzipSignal.removePropertyChangeListener(zipFile);
				
				if(!errStatus) {
					// Error 3: unzip attempted beyond the target path
					if(zipFile.getLastError() == 3) {
						errorMessage = "Unzip attempted beyond top-level directory.";
					} else {
						errorMessage = "Problem during Unzip of File."; 
					}
				} else {
					percentProgress = percentProgress + 50;
					progressBarSetTopText("Install Cube Firmware in repository.");
					progressBarSetBottomProgress(percentProgress);
					errorMessage = moveTempUnzipedFirmwareIntoRepository(tempUnzipDir);
				}
				// The temp folder is removed on a background thread, so it may still exist when
				// this method returns.
				cleanupFolder(tempUnzipDir);
				if (errStatus) {
					// Send Analytics message indicating the Cube fw has been manually installed
					parentSignal.firePropertyChange("AnalyticsDownloadPackRequest", 
                            2, selectedFirmware.getDisplayableName());
				}
			} else {
			    errorMessage = "Problem during Unzip of File."; 
			    errStatus = false;
			}
		} 
		return errorMessage;
	}
	
	/**
	 * Cleanup temporary folder containing a zipped firmware.
	 * @param folderNameToBeDelete
	 */
	private void cleanupFolder(String folderNameToBeDelete) {
		// Deletes the folder asynchronously. Only a path that is an existing directory is removed.
		Runnable cleanupFolderThread = new Runnable(){		
			private String folderNameToDelete = folderNameToBeDelete;
			/*
			 * Delete Thread
			 */
			@Override
			public void run() {
				if (!folderNameToDelete.isEmpty()) {
					File folderToDelete = new File(folderNameToDelete);
					if (folderToDelete.exists() && folderToDelete.isDirectory()) {
						Utils.deleteRecursiveFolder(folderToDelete);
						folderToDelete.delete();
					}
				}
			}
		};
		new Thread(cleanupFolderThread).start();
	}
	
	/**
	 * Perform a MD5 Sum computation to verify if it matches
	 * a Cube firmware patch or released versions.
	 * @return TRUE if a known Cube Firmware. 
	 */
	private boolean isKnownCubeFirmware() {
		// A cancelled or failed hash returns false, so the file is then handled as a CMSIS pack.
		boolean isFirmware = computeFileMD5();
		if (isFirmware && !stopLocalInstall) {
			isFirmware = searchMD5();
		} 
		return isFirmware;
	}
	
	/**
	 * Move a Firmware from the temporary unzip structure into the repository
	 * @param temporaryFirmwareDirectory pathName to the temporary Firmware Directory
	 * @return an error message or an empty string
	 */ 
	private String moveTempUnzipedFirmwareIntoRepository(String temporaryFirmwareDirectory) {
		String errorMessage = "";
		File tmpFolder = new File(temporaryFirmwareDirectory);
		if (tmpFolder.exists() && tmpFolder.isDirectory()) {
			File[] tmpUnzipFoldersList = tmpFolder.listFiles( Utils.FOLDER_FILTER );
			// Expect only one folder 
			if ((tmpUnzipFoldersList != null) && (tmpUnzipFoldersList.length == 1)) {
				errStatus = moveFwPackFolderInRepository(tmpUnzipFoldersList[0]);
				if (!errStatus) {
					errorMessage = "Cube Firmware cannot be installed into repository.\n"+
					               "( A file or directory with same name already exist)";
				}
			}
		}
		return errorMessage;
	}
	
	/**
	 * Move a Firmware pack folder into personal repository.
	 * @param folder Folder containing a firmware
	 * @return TRUE if successfully moved.
	 */
	private boolean moveFwPackFolderInRepository(File folder) {
		boolean retStatus = false;
		if (folder.exists() && folder.isDirectory()) {
			String destFolderName = repositoryPathName+folder.getName();
			File   destFile       = new File(destFolderName);
			// An existing file or folder is never overwritten, and the move is refused instead.
			if (!destFile.exists()) {
				retStatus = folder.renameTo(destFile);
			} else {
				log.info("An existing file/foder with this name already exists in Repository.");
			}
		}
		return retStatus;
	}
	
	/**
	 * Compute MD5 sum of a file with a bufferized scheme.
	 * @return true if the MD5 sum has been computed
	 */
	private boolean computeFileMD5() {
		byte[] byteBuffer = new byte[8192];
		boolean retStatus = false;
		int     count = 0;
		int     percent = 0;
		int     previousPercent = 0;
		float   fTotalCount = 0;
		if (progressBarSignal != null) {
			progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, percent);
		}
		try {
			messageMD5 = MessageDigest.getInstance("MD5");
			File fileToCheckMD5 = new File(selectedFilePath);
			if (fileToCheckMD5.exists()) {
				// An empty file ends at the first read, so nothing is ever divided by a zero size.
				float fTotalSize = fileToCheckMD5.length();
				try ( BufferedInputStream bufferRead = new BufferedInputStream(new FileInputStream(fileToCheckMD5)); )  {	
	                do {
	                	count = bufferRead.read(byteBuffer);
	                    if (count != -1) {
	                    	messageMD5.update(byteBuffer, 0, count);
	                    	if (progressBarSignal != null) {
	                    		fTotalCount += count;
	                    		// For example, 8192 bytes read of 819200 gives 1. The event fires
	                    		// only when the whole percent changes, so there are at most about
	                    		// 100 of them.
	                    		percent = (int) (fTotalCount*100/fTotalSize);
	                    		if (percent != previousPercent) {
	                    			progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, percent);
	                    			previousPercent = percent;
	                    		}
	                    	}
	                    }
	                } while (count != -1 && !stopLocalInstall);
				}
			}
			// A cancelled hash leaves selectedMD5 unchanged and returns false.
			if (!stopLocalInstall) {
				retStatus = true;
				selectedMD5 = convertMD5ToString( messageMD5.digest());
				if (progressBarSignal != null) {
					progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, 100);
				}
			}
		} catch (NoSuchAlgorithmException exception) {
			log.error("MD5 Calculation is not possible.");
		} catch (Exception exception) {
			log.error("Error during verification of File "+selectedFilePath+".");
		}
		return retStatus;
	}
	
	/**
	 * Convert bytes MD5 code into a string version 
	 * @param md5ByteHashCode byte array holding MD5 code
	 * @return string representation of MD5 hashcode
	 */
	private String convertMD5ToString( byte[] md5ByteHashCode)  {
		StringBuilder computedMD5 = new StringBuilder();
		String hexaStr;
		for (int count = 0; count <  md5ByteHashCode.length; count++) {
			// Negative bytes sign-extend. For example, (byte) 0xAB gives "ffffffab", and the last
			// two characters "ab" are kept. A single digit such as "5" is padded to "05".
			hexaStr =  Integer.toHexString(md5ByteHashCode[count]);
			if (hexaStr.length() ==   1) {
			   computedMD5.append('0');
			   computedMD5.append(hexaStr);
			} else {
				computedMD5.append(hexaStr.substring(hexaStr.length() - 2));
			}
		}
		return computedMD5.toString();
	}
	
	/**
	 * Compare target MD5 with STM32 known MD5 sums (Patchs or Complete firmwares updates).
	 * @return true if MD5 is found.
	 */
	private boolean searchMD5() {
		boolean found = false;
		int index = 0;
		Firmware firmware;
		patchSelected = false;

		while (!stopLocalInstall && !found && index < serverUpdater.getFirmwareList().size()) {
			firmware = serverUpdater.getFirmware(index++);
			
			String patchMD5 = firmware.getPatchMD5();
			// A patch match wins and ends the search at once.
			if (selectedMD5.equals(patchMD5)) {
				patchSelected = true;
				selectedFirmware = firmware;
				found = true;
				continue;
			}
			String releaseMD5 = firmware.getReleaseMD5();
			if (selectedMD5.equals( releaseMD5 ) ) {

				// Check if old mode download is supported for this release
				boolean oldDownloadMode = firmware.isOnSupportedDataBaseList("DB.4.0.161");

				// Only keep "selectedFirmware" if it is a complete update
				//	- either Cube is on old download mode (a patch doesn't exist)
				//  - or we don't have any patch path in Firmware xml node
				if (oldDownloadMode || patchMD5.isEmpty()) {
					selectedFirmware = firmware;
					found = true;
				}
			}				
		}
		return found;
	}
	
	/**
	 * Extrac root pdsc file of current selected CMSIS pack.
	 * @param packFileManager Pdsc Pack manager (for third party ones)
	 * @return Pdsc file (null if none or not found)
	 */
	private File  getRootPdsc(PacksFileManager packFileManager) {
		File pdscFile = null;
		// The listener is attached only while the pack manager searches, so a Cancel_Action from
		// stopLoad reaches it during that time.
		packFileManagerSignal.addPropertyChangeListener(packFileManager);
		pdscFile =  packFileManager.getPdscFile();
		packFileManagerSignal.removePropertyChangeListener(packFileManager);
		return pdscFile;
	}
	
	/**
	 * Parse Pdsc file name  to determine if pack vendor and name matches
	 * pdsc Specification.
	 * @param packFileManager Pdsc Pack manager holding the pdsc file to analyse
	 * @return TRUE if Pdsc is matching specification
	 */
	private boolean parseRootPdsc(PacksFileManager packFileManager) {
		boolean parseOk = false;
		File pdscFile =  packFileManager.getPdscFile();
		if (pdscFile != null) {
			String pdscPackName   = getPackNameFromFilename(pdscFile);
			String pdscPackVendor = getPackVendorFromFilename(pdscFile);
			if (!pdscPackName.isEmpty() && !pdscPackVendor.isEmpty()) { 
				try {
					// The previous validation state is returned so it can be restored below once
					// the package has been read.
					boolean currentPdscValidationState = packFileManager.disableForcedValidation(true);
					PdscPackages pkg = packFileManager.getPdscPakage();
					if (pkg != null) {
						// The pdsc file name has to agree with the vendor and name inside the
						// pdsc. The version is taken from the latest release.
						if (pdscPackVendor.contentEquals(pkg.getPackVendor()) && pdscPackName.contentEquals(pkg.getPackName())) {
							packName = pdscPackName;
							packVendor = pdscPackVendor;
							Release currRelease = pkg.getLatestRelease();
							packVersion = currRelease.getVersion();
							parseOk = true;
						} else {
							log.error("Pdsc file name is not matching pdsc content.");
						}
					}
					packFileManager.disableForcedValidation(currentPdscValidationState);
				} catch (Exception ex) {
					log.error("Unexpected error : "+ex.getMessage());
				}
			}
		}
		return parseOk;
	}
	
	 /**
     * Extract Pack vendor name from pack filename
     * @param pdscFile File descrptor
     * @return Vendor name (empty string id not matching specification)
     */
    private static String getPackVendorFromFilename(File pdscFile) {
        String vendor = "";
        String pdscFileName = pdscFile.getName();
        // "Vendor.Name.pdsc" gives three parts, and element 0 is used. A name with any other
        // number of dots, such as "A.B.C.pdsc", gives "". The extension is not checked here.
        String[] value = pdscFileName.split("\\.");

        if (value.length == 3) {
            vendor = value[0];
        }
        return vendor ;
    }
    
    
	 /**
     * Extract Pack name from pdsc file  
     * @param pdscFile File descriptor
     * @return pack name (empty string if not matching specification)
     */
    private static String getPackNameFromFilename(File pdscFile) {
        String name = "";
        String pdscFileName = pdscFile.getName();
        // Same rule as the vendor: exactly three dot-separated parts, and element 1 is used.
        String[] value = pdscFileName.split("\\.");
        if (value.length == 3) {
            name = value[1];
        }
        return name ;
    }
    
    /**
     * Search if current package has been flaged as 'Denied' in the pack control flags
     * @return TRUE if Denied 
     */
    private boolean isCmsisPackDenied() {
    	boolean status = false;
    	if (packControlFlags != null) {
    		status = packControlFlags.isFlagDefined(packVendor, packName, packVersion, "Denied");
    	}
    	return status;
    }
    
    /**
     * Look for a matching Cmsis pack within current repository configuration.
     * @return  TRUE if not found or repository is invalid.
     */
    private boolean verifyCmsisPackRepository() {
    	boolean notFound = true; // by defaut consider not present
    	// Any non-zero result means this vendor, name and version is already installed.
    	if (computerCheck.checkThirdPartyRelease(packVendor, packName, packVersion) != 0) {
    		notFound = false;
    	}
    	return notFound;
    }
    
   
    /**
     * Verify if file Extension is ZIP or PACK and if it is a real zip archive
     */
    private String performCommonChecks() {
		String errorMessage = "";
		if (zipFile != null) {
			// Obtain the file extension (without any leadind '.')
			String fileExtension = "."+zipFile.getFileExtension();
			if (fileExtension.equalsIgnoreCase(".pack") || 
				fileExtension.equalsIgnoreCase(".zip")) {
				if (!zipFile.isValidZipFile()) {
					errStatus     = false;
					errorMessage  = "Invalid file.\n This is not a valid archive ";
				}
			} else {
				errStatus     = false;
				errorMessage  = "Invalid file extension.\n Extension must be of type .zip or .pack";
			}
		} else {
			errStatus     = false;
			errorMessage  = "Invalid file.\n This is not a valid archive ";
		}
		return errorMessage;
	}
    
   /**
    * Perform a check on psdc attached to cmsis pack  
    * @return TRUE if schema is valid (no error)
    */
    private boolean performPdscSchemaCheck(PacksFileManager packFileManager) {
    	// Request the schema check from the parent, which answers through propertyChange
    	pdscSchemaValid = false;
    	List<Object> pdscToCheck = new ArrayList<>(); 
    	// Receivers read this list by position: the number 4 first, then the pack manager.
    	pdscToCheck.add(4);
		pdscToCheck.add(packFileManager);
		// The result is read as soon as this fire returns, so the parent must answer through
		// propertyChange during the call. A later answer does not count, and the reset above makes
		// it read as a failure.
		parentSignal.firePropertyChange("PdscSchemaCheckRequest",
                pdscToCheck,
                this );
		return pdscSchemaValid;
    }
	
	/**
	 * Perform a user license agreement, requested from the parent which answers through propertyChange.
	 * @param packFileManager Pdsc Pack manager of the pack to approve
	 * @return TRUE if the license has been accepted
	 */
	private boolean performLicenseApproval(PacksFileManager packFileManager) {
		boolean licenseApproved = true;
		licenseUserAccepted = false;
		List<Object> licenseToCheck = new ArrayList<>(); 
    	licenseToCheck.add(4);
		licenseToCheck.add(packFileManager);
		// The same synchronous contract as the schema check: an answer that has not arrived by the
		// time the call returns reads as a refusal.
		parentSignal.firePropertyChange("LicenseAgreementRequest",
                licenseToCheck,
                this );
		if (!licenseUserAccepted) {
			licenseApproved = false;
		}
		return licenseApproved;
	}
	
	/*
	 * Unzip a Pack to a temporary directory.
	 */
	private String unzipCmsisPack() {
		String tmpDirName = "";
		String tempRootTpPathName = getTemporaryTPRoot();
		boolean success = ! tempRootTpPathName.isEmpty();
		if (success ) {
			Path baseRepositoryPath = FileSystems.getDefault().getPath(tempRootTpPathName);
			try {
				// Each call gets a fresh uniquely named TMPUPD_ folder under Packs/.LocalPack, so
				// concurrent or leftover unzips never collide.
				Path tmpDir = Files.createTempDirectory(baseRepositoryPath, "TMPUPD_");
				tmpDirName = tmpDir.toString()+"/";
	        } catch (IOException e) {
	        	log.error("Fail to create temp directory : "+e.getMessage());
	        	if (log.isTraceEnabled()) {
	        	   e.printStackTrace();
	        	}
	        	success = false;
		    }
		}
		if (success) {
			// Listening only during the unzip lets stopLoad's Unzip_Cancel interrupt it.
			unzipSignal.addPropertyChangeListener( zipFile);
			if (zipFile.unzip(tmpDirName, progressBarSignal)) {
				log.debug("Successfull unzip");
			} else {
				log.error("Fail to unzip pack file");
				success = false;
				deleteTemporaryUnzipPackPath(tmpDirName);
			}
			unzipSignal.removePropertyChangeListener(zipFile);
		}
		if (!success){
			tmpDirName = "";
		}
		return tmpDirName;
	}
	
	/**
     * Verify if package version in pdsc is same as the one in file name.
     * @return  TRUE if same.
     */
    private boolean verifyCmsisPackNameIntegrity(PacksFileManager packFileManager) {
    	// Vendor, name and version from the file name must all still match the pdsc's latest
    	// release.
    	boolean packOK = false;
    	if (packFileManager != null) {
    		PdscPackages pkg = packFileManager.getPdscPakage();
    		if (pkg != null) {
    			if (packVendor.contentEquals(pkg.getPackVendor()) && packName.contentEquals(pkg.getPackName())) {
    				Release currRelease = pkg.getLatestRelease();
    				packOK = packVersion.contentEquals(currRelease.getVersion());
    			} 
    		}
    	}
    	return packOK;
    }
    
    /**
	 * Move currently installed Cmsis pack to third party repository (current repository). 
	 * @return installed pack pathname, empty if the move failed. 
	 */
	private String moveCmsisPackRepository(String tmpPath) {
		boolean success = true;
		// The pack goes to Packs/<vendor>/<name>/<version>. The vendor and name folders are
		// created when missing.
		String targetPath = repositoryTpPathName + "/"+
						packVendor + "/"+
						packName;
		try {
			File targetDir = new File(targetPath);
			if (!targetDir.exists()) { 
				if (!targetDir.mkdirs()) {
					log.error("Unable to create pack directory.");
					success = false;
				}
			} 
			targetPath = targetPath + "/"+
					     packVersion;
			targetDir = new File(targetPath);
			// An existing version folder is moved aside to a .tmpN name instead of being deleted.
			// If that rename fails, the install stops.
			if (targetDir.exists()) {
				log.warn("Unexpected pack directory found in repository "+targetPath);  
				String renamedPath = renameFileToTemp(targetDir);
				if (renamedPath.isEmpty()) {
					success = false;
				} else {
					log.warn("renamed into : "+renamedPath);  
				}
			}
			if (success) {
				File tmpDir = new File(tmpPath);
				if (tmpDir.exists() && tmpDir.isDirectory()) {
					// The whole unzip folder becomes the version folder in one rename, with no
					// copy.
					success = tmpDir.renameTo(targetDir);
					if (!success) {
						log.error("Failed to rename temporaty pack directory");
					}
				} else {
					success = false;
					log.error("Temporary pack directory does not exist : "+tmpPath);
				}
			}
		} catch (Exception ex) {
			log.error("Unable to rename pack directory."+ex.getMessage());
			success = false;
			if (log.isTraceEnabled()) {
				ex.printStackTrace();
			}
		}
		
		if (!success) {
			targetPath = "";
		}
		return targetPath;
	}
	
	/**
	 * Verify if current STM32 file category number and version already installed in
	 * current repository (same version or higher).
	 * @return 0 if FW FileCategory number not found (not installed)
     *         1 or 2 if already present in the repository
     *         3 if a prerequisite is missing
     *         4 if the install has been canceled
	 */
	private int verifyRepository() {
		String versionName = "";
		boolean isOk = false;
		int retStatus = 0;
		if (patchSelected) {
			versionName = selectedFirmware.getPatchName();
		}
		else {
			versionName = selectedFirmware.getReleaseName();
		}
		// Check if old mode download is supported for this release
		boolean oldDownloadMode = selectedFirmware.isOnSupportedDataBaseList("DB.4.0.161");			
		// The firmware release check runs only when not cancelled, and the prerequisite check only
		// when that check returned 0.
		if (!stopLocalInstall) {
			// - verify if same Fw version is already installed, and "forbid" user update to a same Firmware
			// - new file is supposed to be strictly more recent, corresponding to the latest available Fw Release (or a patch of it)
			//     Note: selectedFirmwareName matches "computed" or "expected" directory name, not the true name (Release.Name)
			retStatus = computerCheck.checkFirmwareRelease(versionName,oldDownloadMode);
			if (!stopLocalInstall && retStatus == 0) {
				// - verify if firmware supports the needed prerequisites for installation
				// Note: current implementation is not able to verify prerequites for a patch when supported Database is not null
				//       this is due to the fact that xml does not list prereq for Patch (only for Release)
				//       so when downloading a Patch file, we do not consider it as valid. (user must first install needed Release Fw and Patch).

				if (patchSelected && !oldDownloadMode) {
					// If Cube is on new mode : patch selected and not supported
					retStatus = 3;
				} else {
					// If Cube is on old mode or Release : check if prereqs are supported / installed
					isOk = computerCheck.checkFirmwarePrereqRelease(versionName);
					if (!isOk) {
						retStatus = 3;
					}
				}
			}
		} else {
			retStatus = 4;
		}
		return retStatus;		
	}

	/**
	 * Delete cmsis pack temporary folder if it has been created in repository.
	 * Perfomed in a new thread.
	 * @param atmpCmsisPackPath Temporary directory
	 */
	private void deleteTemporaryUnzipPackPath(String atmpCmsisPackPath) {
		Runnable deleteTemporaryDirThread = new Runnable(){		
			private String tmpFolderToDelete = atmpCmsisPackPath;
			/*
			 * Delete Thread
			 */
			@Override
			public void run() {
				try {
					log.debug("Deleting temporary directory : "+tmpFolderToDelete);
					String tmpRootPathName = getTemporaryTPRoot();
					Path tmpRootPath  = Paths.get(tmpRootPathName);
					Path tmpCmsisPath = Paths.get(tmpFolderToDelete);
					// Check that tmpFolder to be deleted is inside the repository TP tmp directory 
					if (!tmpRootPathName.isEmpty() && !tmpFolderToDelete.isEmpty() 
							                      && tmpCmsisPath.startsWith(tmpRootPath)) {
						File tempThirdPartyPack = new File(tmpFolderToDelete);
						if (tempThirdPartyPack.exists() && tempThirdPartyPack.isDirectory()) {
							Utils.deleteRecursiveFolder(tempThirdPartyPack);
							tempThirdPartyPack.delete();
						}
					}
				} catch (Exception ex) {
					log.error("Failed to cleanup temporary files from repository "+ex.getMessage());
					if (log.isTraceEnabled()) {
						ex.printStackTrace();
					}
				}
			}
		};
		new Thread(deleteTemporaryDirThread).start();
	}
	
	/**
	 * Get the root directory for temporary unzipped packs.
	 * Safe operation function, always return a non null string.
	 * @return String path containing expected result (empty if error)
	 */
	private String getTemporaryTPRoot() {
		boolean success = true;
		// Hidden staging area for pack unzips. It lives under Packs/ so the final rename stays on
		// the same file system.
		String tempRootTpPathName = repositoryTpPathName + ".LocalPack";
		try {
			File tmpRootPackDir = new File(tempRootTpPathName );
			if (!tmpRootPackDir.exists()) {
				if (!tmpRootPackDir.mkdirs()) {
					log.error("Fail to create temp directory ");
					success = false;
				}
			} else if (!tmpRootPackDir.isDirectory()) {
				log.error("Temporary directory is not a directory. ");
				success = false;
			}
		} catch (Exception ex) {
			log.error("Fail to create temp directory : "+ex.getMessage());
			if (log.isTraceEnabled()) {
				ex.printStackTrace();
			}
			success = false;
		}
		if (!success) {
			tempRootTpPathName = "";
		}
		return tempRootTpPathName;
	}

	/**
	 * Rename a file with a new name that is not existing in the same directory.
	 * @param fileToRename File to rename
	 * @return new file name pathname
	 */
	private String renameFileToTemp(File fileToRename) {
		String tmpFileName = "";
		boolean statusOK = false;
		int i = 0;
		try {
			if (fileToRename != null && fileToRename.exists()) {
				// Tries "<path>.tmp1" up to "<path>.tmp20", taking the first name that is free and
				// whose rename succeeds. Returns "" if all 20 fail.
				while (i < 20 && !statusOK) {
					i++;
					StringBuilder buildFilename = new StringBuilder(fileToRename.getAbsolutePath());
					buildFilename.append(".tmp");
					buildFilename.append(i);
					tmpFileName = buildFilename.toString();
					File tmpFile = new File(tmpFileName);
					if (!tmpFile.exists()) {
						statusOK = fileToRename.renameTo(tmpFile );
					} 
				}
			} 
		} catch (Exception ex) {
			log.error("Rename exception : "+ex.getMessage());
			if (log.isTraceEnabled()) {
				ex.printStackTrace();
			}
		}
		if (!statusOK) {
			log.error("Cannot rename : "+fileToRename);
			tmpFileName = "";
		}
		return tmpFileName;
	}

	/**
	 * create a temporary file directory starting with TMPUPD_ in current repository local folder.
	 * @return an empty string if an error occurs, temporary directory pathname if success
	 */
	private String createTemporaryDirectory(String rootPathName) {
		String tmpDirName;
		File rootDirectory = new File(rootPathName);
		if (!rootDirectory.exists()) {
			// The mkdirs result is ignored. If the root is still missing, createTempDirectory
			// throws and "" is returned.
			rootDirectory.mkdirs();
		}
		try   {
			Path baseRepositoryPath = FileSystems.getDefault().getPath(rootPathName);
			Path tmpDir = Files.createTempDirectory(baseRepositoryPath, "TMPUPD_");
			tmpDirName = tmpDir.toString()+"/";
        } catch (IOException e) {
        	tmpDirName = "";
        	log.error("Fail to create temp directory : "+e.getMessage());
        	if (log.isTraceEnabled()) {
        	   e.printStackTrace();
        	}
	    }
		return tmpDirName;
	}
	
	
	/**
	 * Malke Cancel operation button visible and enabled.
	 */
	private void progressBarEnableCancel(boolean state) {
		if (progressBarSignal != null) {
			// Old and new values are always opposite, so the event always fires.
			progressBarSignal.firePropertyChange("Dialog_SetCancelButton",
                    !state, 
                    state);
		}
	}
	
	/**
	 * Command Progress bar TOP to set its state to specified value
	 * @param percentProgress Expected state in percents
	 */
	private void progressBarSetTopProgress(int percentProgress) {
		progressBarSetProgress(TOP_PROGRESS_BAR, percentProgress);
	}
	
	/**
	 * Command Progress bar BOTTOM to set its state to specified value
	 * @param percentProgress Expected state in percents
	 */
	private void progressBarSetBottomProgress(int percentProgress) {
		progressBarSetProgress(BOTTOM_PROGRESS_BAR, percentProgress);
	}
	
	/**
	 * Command Progress bar to set its state to specified value
	 * @param progressBar Progress bar target
	 * @param percentProgress Expected state in percents
	 */
	private void progressBarSetProgress(int progressBar, int percentProgress) {
		if (progressBarSignal != null) {
			 progressBarSignal.firePropertyChange("Dialog_SetProgress",
                     progressBar,
                     percentProgress);
		}
	}
	
	/**
	 * Set progress bar Top Text
	 * @param topLabel new text value
	 */
	private void progressBarSetTopText(String topLabel) {
		if (progressBarSignal != null) {
			progressBarSignal.firePropertyChange("Dialog_SetText",
                    TOP_PROGRESS_BAR,
                    topLabel);
		}
	}
	
	/**
	 * True means the last load succeeded. This value is also sent at index 0 of the parent's list.
	 */
	public boolean getErrorStatus() {
		return errStatus;
	}
}
