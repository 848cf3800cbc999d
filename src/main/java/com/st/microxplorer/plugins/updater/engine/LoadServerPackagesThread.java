/*
 * Downloads, checks and installs the items a user picked in the updater on a background thread,
 * then reports the outcome to a parent listener. The constructor stores the caller's inputs and
 * prepares folders. run calls downloadPackageFiles, which turns each selected Firmware,
 * PackComponent, Software or DataBase into chained FileInformation entries. It then walks the
 * entries in order through a dependency check, MD5 check, HTTP download, pack schema check,
 * license acceptance, unzip and a final move. Progress goes to progressBarSignal; schema and
 * license decisions are asked of the parent through parentSignal and answered through
 * propertyChange into volatile flags, while stopLoad may be called from another thread to make
 * each stage bail out.
 */
package com.st.microxplorer.plugins.updater.engine;

import com.st.components.pdscmanager.xml.PdscXmlConstants;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.util.CmsisPacksFileManager;
import com.st.microxplorer.plugins.updater.util.FileExtend;
import com.st.microxplorer.plugins.updater.util.PacksFileManager;
import com.st.microxplorer.plugins.updater.util.SwUpgPacksFileManager;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.DataBase;
import com.st.microxplorer.plugins.updater.xml.FileInformation;
import com.st.microxplorer.plugins.updater.xml.Firmware;
import com.st.microxplorer.plugins.updater.xml.PackComponent;
import com.st.microxplorer.plugins.updater.xml.Software;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Runs as its own thread and also listens for the parent's replies; the implemented interfaces
 * supply the status, mode and GUI constants used unqualified below.
 */
public class LoadServerPackagesThread extends Thread implements GuiConstants, EngineConstants, UpdtXmlConstants, PdscXmlConstants, PropertyChangeListener {

    static final Logger log = Logger.getLogger(LoadServerPackagesThread.class.getName());
    
    /**
     * Different fields used to store parameters given by caller
     */
    private UserPreferencesManager userPreferencesMgr;
    /**
     * Created from the preferences in the constructor; performs the HTTP transfers, keeps the last
     * computed MD5 and error message, and is told to abort by stopLoad.
     */
    private ServerAccessManage serverAccess;
    /**
     * May be null, so every progress update checks it first; events carry a bar number as old
     * value (1 during the file loop, BOTTOM_PROGRESS_BAR for the summary).
     */
    private PropertyChangeSupport progressBarSignal;
    /**
     * Its one registered listener is the constructor's parent; it carries schema and license
     * requests, cancel notices, analytics events and the final state fired by run.
     */
    private PropertyChangeSupport parentSignal; // Signal to parent thread
    /**
     * Each FileExtend being hashed or unzipped is registered here only while that work runs, so
     * the Unzip_Cancel event fired by stopLoad reaches whichever file is busy.
     */
    private PropertyChangeSupport unzipSignal = null;
    private UpdaterFile serverUpdater;
    private ComputerFile computerCheck;
    /**
     * Mixed list of Firmware, PackComponent, Software and DataBase objects; other types are
     * ignored by buildFileInfoList, and list order sets processing order.
     */
    private List<Object> selectedObjectsList;
    /**
     * Filled by buildFileInfoList in dependency order; loadAllFiles writes each entry's final
     * status back, and displayResults and the cleanup thread read it afterwards.
     */
    List<FileInformation> fileInfoList;
    
    /**
     * Both flags are written by propertyChange on the parent's side and read by this thread right
     * after the matching request, hence volatile; each is reset to false before its request so a
     * missing reply counts as a refusal.
     */
    private volatile boolean licenseUserAccepted  = false;   // License agreement acceptance status 
    private volatile boolean pdscSchemaValid      = false;   // Pdsc schema validity status
    /**
     * Set only by stopLoad, from another thread; every stage of the loop re-checks it, and once
     * true the remaining entries are not processed and the result reports failure.
     */
    private volatile boolean stopDownLoad         = false;
    /**
     * Becomes true when a software archive (entry type 1) unzips and is sent as the new value of
     * the final state event; displayResults clears it again when a failed entry's name contains
     * "MX".
     */
    private Boolean         softwareDownLoaded    = false;
    /**
     * Software type from the preferences; a value of 1 turns off reuse of old embedded database
     * archives.
     */
    private int updaterType                       = 0;
    
    /**
     * Stays null when the preference path is empty.
     */
    private File repositoryFolder     = null;
    /* Two forms of the complete path to repository folder given in the preferences */
    private String repositoryPathName = ""; 
    /**
     * Prefix for database install folders; a release goes to userDbPath + release name + "/", so
     * the value is expected to end with a separator.
     */
    private String userDbPath;
    /**
     * Folder scanned for reusable database archives; entries are built by plain concatenation with
     * file names, so a non-empty value is expected to end with a separator, and an empty one means
     * no reuse.
     */
    private String oldDatabasePath = "";
    /* Storage for archive of third party pdsc file downloaded at the moment */
    private String  archivePdscPathName;	
    /* Storage for name of third party pdsc file downloaded at the moment */
    private List<String> tpPdscFileNameList = new ArrayList<>();
	
    
    /**
     * The parent must implement PropertyChangeListener, since it is cast and registered on
     * parentSignal; otherwise construction fails with ClassCastException. progressBarSignal may be
     * null. Nothing is downloaded until start() runs run on the new thread.
     */
    public LoadServerPackagesThread(Object parent,
                                    UserPreferencesManager userPreferencesManager,
                                    ComputerFile computerCheck,
                                    UpdaterFile serverUpdater,
                                    String userDbPath,
                                    List<Object> selectedObjectsList,
                                    PropertyChangeSupport progressBarSignal,
                                    String oldDatabasePath) {

        super("updater-load-server-packages");
        userPreferencesMgr = userPreferencesManager;
        this.computerCheck = computerCheck;
        this.serverUpdater = serverUpdater; 
        this.selectedObjectsList = selectedObjectsList;
        this.progressBarSignal = progressBarSignal;   
        this.userDbPath = userDbPath;
		this.oldDatabasePath = oldDatabasePath;
		
		// Sourced on this object; its only listeners are the FileExtend objects attached during
		// hashing and unzipping.
		unzipSignal = new PropertyChangeSupport(this);
		
		serverAccess = new ServerAccessManage(userPreferencesMgr);
		updaterType  = userPreferencesMgr.getSoftwareType();
        
        // Read once; with an empty preference repositoryFolder stays null and repositoryPathName
        // ends up as just "/" after the suffix added below.
        repositoryPathName = userPreferencesMgr.getRepositoryPath("");
        if (!repositoryPathName.isEmpty()) {
            repositoryFolder = new File(repositoryPathName);
        }
        
		// Backslashes become forward slashes so the home path joins cleanly with the fixed suffix.
		// This folder receives a copy of each third-party pack's pdsc after a successful unzip and
		// is created here if missing; a failed mkdirs is not reported.
		String homeDir =  System.getProperty("user.home").replace("\\", "/");
		archivePdscPathName = homeDir + "/.stm32cubemx/thirdparties/pdsc/";
		File file = new File(archivePdscPathName);
		if (!file.exists()) {
			file.mkdirs();
		}
        // The trailing separator is added after repositoryFolder is built, because all later paths
        // are formed by appending names straight to repositoryPathName.
        repositoryPathName = repositoryPathName + "/";
        
        // The listener is attached at construction, so stopLoad's cancel events reach the parent
        // even before the thread starts.
        parentSignal = new PropertyChangeSupport(this);
        parentSignal.addPropertyChangeListener((PropertyChangeListener) parent);
    }
	
	/**
	 * Callable from any thread. It raises the stop flag first so stages started afterwards are
	 * skipped, then aborts the current HTTP read, cancels any hash or unzip through unzipSignal
	 * and tells the parent to close pending schema and license dialogs. Old and new values differ,
	 * so PropertyChangeSupport delivers each event.
	 */
	public void stopLoad() {
        log.debug("stop download requested.");
		stopDownLoad = true;
		serverAccess.stopReadHttpFile();
		unzipSignal.firePropertyChange("Unzip_Cancel", false, true);
		parentSignal.firePropertyChange("PdscSchemaCheckCancel", false, true);
		parentSignal.firePropertyChange("LicenseAgreementCancel", false, true);
	}
		
    /**
     * Second part of the main algorithm.
     * -- Load to the server-side Zip list the files that have to be downloaded (selected by user)
     * -- Display the result of the download.
     */
    public void run() {
        // Any exception from the download is caught here, so the parent gets the reset event
        // instead of a state event and the thread ends normally.
        try {
            boolean errStatus;
            log.debug("Start of LoadServerPackages Thread");
            long dateStart = new Date().getTime();
        
            // Download and unzip all selected files
            errStatus = downloadPackageFiles();
        
            // Store the status of download and unzip operation for the parent
            tpPdscFileNameList.add(0,String.valueOf(errStatus));
            // Index 0 now holds "true" or "false", and any further entries are third-party pack
            // folders added during unzip. A size above 1 therefore means at least one third-party
            // pack was installed, and the parent gets the third-party variant of the state event.
            // Example: one third-party pack installed and all OK gives ["true", its folder path].
            if (tpPdscFileNameList.size() > 1) {
                parentSignal.firePropertyChange("LoadNewThirdPatiesState", tpPdscFileNameList, 
												softwareDownLoaded);
            } else {
                parentSignal.firePropertyChange("LoadFilesState", tpPdscFileNameList, 
												softwareDownLoaded);
			}
            if (log.isDebugEnabled()) {
                long dateStop = new Date().getTime();
                log.debug("LoadServerPackages execution time : " + (dateStop - dateStart)+ " ms.");
            }
            log.info("End of LoadServerPackages Thread");
        } catch (Exception ex) {
            // Logged, reported to the parent as a reset, and printed; neither state event above is
            // sent in this case.
            log.error("Unexpected exception LoadServerPackages Thread: "+ex.getMessage());
            // Reset the parent state if an exception occurs
            parentSignal.firePropertyChange("LoarServerPackagesResetState", false, true);
            ex.printStackTrace();
        }
    }
	
	/*
	 * Event management
	 * - Receive response to PDSC file check request from the parent
	 * - Receive end of license agreement from the parent
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
        // Runs on the thread the parent fires from; a new value that is not a Boolean, including
        // null, counts as a refusal.
        String propertyName = event.getPropertyName();
        switch (propertyName) {
            case "PdscSchemaCheckResult":
				if (event.getNewValue() instanceof Boolean) {
                    log.debug("Pdsc schema check result : "+event.getNewValue());
					pdscSchemaValid = (Boolean) event.getNewValue();
				} else {
					pdscSchemaValid = false;
				}
				break;
            case "LicenseAgreementResult":
				if (event.getNewValue() instanceof Boolean) {
                    log.debug("License agreement status : "+ event.getNewValue());
					licenseUserAccepted = (Boolean) event.getNewValue();
				} else {
					licenseUserAccepted = false;
				}
				break;
			
			default:
                log.trace("Unexpected event received "+ propertyName);
				break;
		}
	}

    // -----------------
    // PRIVATE FUNCTIONS
    // -----------------	

    /**
     * Main download and unzip function
     * 
     * @return True if all selected files are downloaded and unzipped correctly
     */
    private boolean downloadPackageFiles() {
        // Build, load, report and cleanup run in this order, and cleanup runs even after a stop.
        // The cancel button is offered only while entries are built and loaded and is withdrawn
        // before cleanup.
        boolean retStatus = true;		
        Integer finalResult = 0;

        softwareDownLoaded = false;
        progressBarEnableCancel(true);

        // 1. Generate all file information to load
        buildFileInfoList();
		
        // 2. Load all required files from http servers
        if (!stopDownLoad) {
            // Skipped when a stop came during the build, leaving finalResult at 0.
            finalResult = loadAllFiles();
        }
        
        // 3. Display the result of file loadings
        if (!stopDownLoad) {
            retStatus = displayResults(finalResult);
        } else {
            // A stop yields failure and no software flag, whatever the loop had counted.
            retStatus = false;
            softwareDownLoaded = false;
        }
        
        progressBarEnableCancel(false);
        // Starts a background thread and returns at once, so temporary folders may still be
        // deleting when run reports the result.
        cleanupTmpDirectories();

        return retStatus;
    }
	
    /**
     * Display results of the different download depending on the result of upgrade operation
     * - All download completed correctly
     * - At least one of the download has not been done.
     * 
     * @param installCount
     * @return 
     */
    private boolean displayResults(int installCount)
    {
        // Success needs the number of entries loadAllFiles finished to equal the list size. An
        // empty list gives 0 == 0 and counts as success. When the counts differ the list is
        // non-empty, so get(0) below cannot fail.
        boolean retStatus = true;
        boolean localFileSentence = false;
        StringBuilder sentence = new StringBuilder();
        
        // Verify all operation have been completed
        if (installCount == fileInfoList.size()) {
            if (progressBarSignal != null) {
                progressBarSignal.firePropertyChange("Dialog_SetText", BOTTOM_PROGRESS_BAR, "Download and Unzip selected Files OK");
            }
            retStatus = true;
        } else {
            // Handles the case where nothing installed and the first entry could not be reached.
            // It probes a fixed server file: if that file's size can be read, the server is
            // reachable and the error message is dropped so the per-file list below is built.
            // Otherwise the sentence stays the access manager's error message.
            if (installCount == 0 && fileInfoList.get(0).getDownloadStatus() == DownloadStatus_CannotAccessCte && !stopDownLoad) {
                // Load error on first file
                if (progressBarSignal != null) {
                    progressBarSignal.firePropertyChange("Dialog_SetProgress", BOTTOM_PROGRESS_BAR, 0);
                }
                sentence = new StringBuilder(serverAccess.getErrorMessage());
                String fileName = "http://packs.example/packs/resource/utility/updaters.zip";
                if (serverAccess.getHttpFileSize(fileName) != -1) {
                    sentence = new StringBuilder();
                }
                if (progressBarSignal != null) {
                    progressBarSignal.firePropertyChange("Dialog_SetProgress", BOTTOM_PROGRESS_BAR, 100);
                }
            }
            if (sentence.length() == 0) {
                for (FileInformation fileInfoLoop : fileInfoList) {
                    Integer result = fileInfoLoop.getDownloadStatus();
                    // Status values above DownloadStatus_FinishCte are the error codes, and each
                    // one indexes DownLoadSentenceListCte for its text; entries at Finish or below
                    // add nothing. Example: a file with status BadMD5 contributes its name
                    // followed by the BadMD5 sentence.
                    if (result > DownloadStatus_FinishCte) {
                        sentence.append(fileInfoLoop.getFileName());
                        sentence.append(DownLoadSentenceListCte[result]);
                        sentence.append("\n");
                        if (softwareDownLoaded && fileInfoLoop.getName().contains("MX")) {
                            softwareDownLoaded = false;
                        }
                        // Any unreachable file appends the hint about loading it manually from a
                        // local copy.
                        if (result == DownloadStatus_CannotAccessCte) { // local file sentence
                            localFileSentence = true;
                        }
                    }
                }
                // display detailed error list
                sentence.insert(0,"Error downloading the following files: \n");
                if (localFileSentence) {
                    sentence.append("\nFor unavailable files, you can load them manually with the 'From Local' button.\n");
                }
            }
            if (progressBarSignal != null && !stopDownLoad) {
                progressBarSignal.firePropertyChange("Dialog_SetErrorText", BOTTOM_PROGRESS_BAR, "Problem during Download and/or Unzip of selected Files");
                // The detailed per-file list is shown as a dialog only when the first entry's
                // license mode is 2; otherwise only the short error text reaches the bar.
                if (!fileInfoList.isEmpty() && 
                    fileInfoList.get(0).getLicenseAcceptMode() == 2) {
                    progressBarSignal.firePropertyChange("Dialog_SetErrorDialog", "Problem during Download and/or Unzip of selected Files", sentence.toString());
                }
            }
            retStatus = false;
        }
        return retStatus;
    }

    /**
     * Generate the list of files to download and unzip.
     */
    private void buildFileInfoList() {
        /* Check un-zip folder and existence of old databases */
        List<String> knownZippedDataBaseFileNameList = buildEmbeddedOldDatabaseList();        
        // The repository folder is created before any temporary folder is made inside it. The
        // old-database list is computed once and shared by every Firmware and DataBase item.
        File baseRepository = new File(repositoryPathName);
        if (baseRepository != null && !baseRepository.exists()) {
            baseRepository.mkdirs();
        }
        // Passed to buildFirmwareInfoList so each firmware's temporary unzip folder is created
        // inside the repository, keeping the later rename within one folder tree.
        Path baseRepositoryPath = FileSystems.getDefault().getPath(repositoryPathName);
        
        fileInfoList = new ArrayList<>();
        // Each object yields zero or more entries appended in order; a stop request ends the build
        // early and leaves later selections out of fileInfoList.
        for (Object loopObj : selectedObjectsList) {
            // Stop process if requested by user interaction with "stop" button
            if (stopDownLoad) {
                break;
            }
			
            // Firmware object
            if (loopObj instanceof Firmware) {
                Firmware firmware = (Firmware) loopObj;
                fileInfoList.addAll(buildFirmwareInfoList(firmware, knownZippedDataBaseFileNameList, baseRepositoryPath));
            }
            
            // Pack component object
            if (loopObj instanceof PackComponent) {
                PackComponent packComponent = (PackComponent) loopObj;
                fileInfoList.addAll(buildPackComponentInfoList(packComponent));
            }
            
            // Software Object
            if (loopObj instanceof Software) {
                Software softConfig = (Software) loopObj;
                fileInfoList.addAll(buildSoftwareInfoList(softConfig));
            }
            
            // Database Object
            if (loopObj instanceof DataBase) {
                DataBase dataBase = (DataBase) loopObj;
                fileInfoList.addAll(buildDatabaseInfoList(dataBase, knownZippedDataBaseFileNameList));
            }
        }
    }

    /**
     * Get the list of old embedded database that can be reuse
     * 
     * @return 
     */
    private List<String> buildEmbeddedOldDatabaseList() {
        // Returns bare names, not paths, of regular .tar.bz2 or .zip files in oldDatabasePath. The
        // list is empty when updaterType is 1, the path is empty, or listFiles returns null
        // because the path is not a readable folder.
        List<String> knownZippedDataBaseFileNameList = new ArrayList<>();
        if (updaterType != 1) {
            File[] dataBaseFileList;
            if (oldDatabasePath.isEmpty()) {
                dataBaseFileList = null;
            } else {
                dataBaseFileList = 
                    new File(oldDatabasePath).listFiles(EMBEDDED_OLD_DB_FILTER);
            }
            if (dataBaseFileList != null) {
                for (File loopFile : dataBaseFileList) {
                    knownZippedDataBaseFileNameList.add(loopFile.getName());
                }
            }
        }
        return knownZippedDataBaseFileNameList;
    }
    
    /**
     * Builds up to three chained entries for one firmware: an optional database, then the release
     * archive, then the patch archive, the last two selected by bits 1 and 2 of getDownLoadType.
     * Each entry names the previous one as its dependency and the previous one points back through
     * setChildFileInfo, so the last firmware entry of the chain knows it must move the unzipped
     * folder. All entries of one firmware share the same temporary folder.
     */
    private List<FileInformation> buildFirmwareInfoList(Firmware firmware, 
                                                        List<String> knownZippedDataBaseFileNameList, 
                                                        Path baseRepositoryPath) {
        boolean oldDownloadMode = false;
        FileInformation previousFileInfo = null;
        List<FileInformation> firmwareFileInfoList = new ArrayList<>();

        int licenseAcceptMode = firmware.getLicenseAcceptMode();
        
        String tmpDirName;
        try {
            // A fresh TMPUPD_ folder per firmware is created inside the repository; its path gets
            // a trailing "/" so it can be used directly as unzip target.
            Path tmpDir = Files.createTempDirectory(baseRepositoryPath, "TMPUPD_");
            tmpDirName = tmpDir.toString() + "/";
        } catch (IOException e) {
            // no temporary folder: unzip directly in the repository, which the tmp cleanup never removes
            tmpDirName = "";
            log.error("Fail to create temp directory");
        }
        
        // Verify presence of Data base compatible with element
        // If not, load new data base
        if (computerCheck.sizeOfDataBaseList() != 0) {
            // A database entry is added only when some database is installed, the firmware does
            // not accept the default release, and the release it requires is not installed.
            // Example: required release missing locally but found as "<release>.zip" among old
            // archives queues an unzip-only entry.
            String dataBaseRelease = computerCheck.getDefaultDataBaseRelease();
            if (!firmware.isOnDataBaseList(dataBaseRelease)) {
                dataBaseRelease = firmware.getDataBaseRelease();
                DataBase dataBase = computerCheck.getDataBase(dataBaseRelease);
                if (dataBase == null) {
                    int index = -1;
                    if (!knownZippedDataBaseFileNameList.isEmpty()) {
                        // The .tar.bz2 archive is preferred when both forms exist.
                        index = knownZippedDataBaseFileNameList.indexOf(dataBaseRelease +".tar.bz2");
                        if (index == -1) {
                            index = knownZippedDataBaseFileNameList.indexOf(dataBaseRelease +".zip");
                        }
                    }
                    if (index != -1) {
                        FileInformation fileInfo = new FileInformation(dataBaseRelease);
                        // For this local case the server URL field holds the archive's local path;
                        // loadAllFiles reads it from there because the status is UnZipOnly, and
                        // skips the download and MD5 steps.
                        fileInfo.setServerUrl(oldDatabasePath + knownZippedDataBaseFileNameList.get(index));
                        fileInfo.setFileName(knownZippedDataBaseFileNameList.get(index));
                        fileInfo.setComputerPath(userDbPath + dataBaseRelease +"/");
                        fileInfo.setDownloadStatus(DownloadStatus_UnZipOnlyCte);
                        fileInfo.setDependencyFileInfo(null);
                        fileInfo.setFileInfoType(3);
                        fileInfo.setLicenseAcceptMode(licenseAcceptMode);
                        fileInfo.setDisplayableName("");
                        firmwareFileInfoList.add(fileInfo);
                        previousFileInfo = fileInfo;
                    } else {
                        // Falls back to the server copy; if the server does not list the release
                        // either, no database entry is added and the firmware entries get no
                        // dependency.
                        dataBase = serverUpdater.getDataBase(dataBaseRelease);
                        if (dataBase != null) {
                            FileInformation fileInfo = dataBase.getReleaseFileInformation();
                            fileInfo.setServerUrl(serverUpdater.getDataBasePath());
                            fileInfo.setFileName(dataBase.getReleaseFileName());
                            fileInfo.setComputerPath(userDbPath + dataBase.getReleaseName() +"/");
                            fileInfo.setDownloadStatus(DownloadStatus_NoneCte);
                            fileInfo.setDependencyFileInfo(null);
                            fileInfo.setFileInfoType(3);
                            fileInfo.setLicenseAcceptMode(licenseAcceptMode);
                            fileInfo.setDisplayableName(dataBase.getDisplayableName());
                            firmwareFileInfoList.add(fileInfo);
                            previousFileInfo = fileInfo;
                        }
                    }
                }
            }
        }
        
         // Bit 1 of the download type requests the release archive.
         if ((firmware.getDownLoadType() & 1) == 1) {
             FileInformation fileInfo = firmware.getReleaseFileInformation();
             fileInfo.setServerUrl(serverUpdater.getFirmwarePath());
             fileInfo.setFileName(firmware.getReleaseFileName());
             fileInfo.setComputerPath(repositoryPathName);
             fileInfo.setDownloadStatus(DownloadStatus_NoneCte);
             fileInfo.setDependencyFileInfo(previousFileInfo);
             fileInfo.setUnzipFolderName(tmpDirName);
             // Firmware supporting DB.4.0.161 uses the older layout: its archive unzips straight
             // into the repository, and the root folder name is computed for that mode. Other
             // firmware unzips into the temporary folder and is moved afterwards.
             oldDownloadMode = firmware.isOnSupportedDataBaseList("DB.4.0.161");
             fileInfo.setRootFolderName(firmware.getSubPathFolderName(oldDownloadMode));
             if (oldDownloadMode) {
                 fileInfo.setDownloadMode(DownLoadMode_NoDir); // Unzip directly in repository folder
             } else {
                 fileInfo.setDownloadMode(DownLoadMode_NewDir); // Unzip in temporary folder then move
             }
             fileInfo.setFileInfoType(2);
             fileInfo.setDisplayableName(firmware.getDisplayableName());
             fileInfo.setLicenseAcceptMode(licenseAcceptMode);
             firmwareFileInfoList.add(fileInfo);
             if (previousFileInfo != null) {
                 previousFileInfo.setChildFileInfo(fileInfo);
             }
             previousFileInfo = fileInfo;
         }
         
         // Bit 2 requests the patch archive. It depends on the release entry when both are
         // selected, or on the database entry otherwise; a null patch description adds nothing.
         if ((firmware.getDownLoadType() & 2) == 2) {
             FileInformation fileInfo = firmware.getPatchFileInformation();
             if (fileInfo != null) {
                 fileInfo.setServerUrl(serverUpdater.getFirmwarePath());
                 fileInfo.setFileName(firmware.getPatchFileName());
                 fileInfo.setComputerPath(repositoryPathName);
                 fileInfo.setDownloadStatus(DownloadStatus_NoneCte);
                 fileInfo.setDependencyFileInfo(previousFileInfo);
                 fileInfo.setFileInfoType(2);
                 fileInfo.setDisplayableName(firmware.getDisplayableName());
                 fileInfo.setLicenseAcceptMode(licenseAcceptMode);
                 firmwareFileInfoList.add(fileInfo);
                 fileInfo.setUnzipFolderName(tmpDirName);
                 if (previousFileInfo != null) {
                     previousFileInfo.setChildFileInfo(fileInfo);
                    // When the patch follows a firmware release, the release's display name is
                    // blanked so only the patch reports the firmware name, as in the analytics
                    // event fired by loadAllFiles.
                    if (previousFileInfo.getFileInfoType() == 2) {
                        previousFileInfo.setDisplayableName("");
                    }
                 }
                 oldDownloadMode = firmware.isOnSupportedDataBaseList("DB.4.0.161");
                 fileInfo.setRootFolderName(firmware.getSubPathFolderName(oldDownloadMode));
                 if (oldDownloadMode) {
                     fileInfo.setDownloadMode(DownLoadMode_NoDir); // Unzip directly in repository folder
                 } else {
                     fileInfo.setDownloadMode(DownLoadMode_NewDir); // Unzip in temporary folder then move
                 }
             }
         }
         return firmwareFileInfoList;
    }
    
    /**
     * Adds at most one entry, and only when the release is not already installed; a local old
     * archive is preferred to the server copy, with the same .tar.bz2-then-.zip selection as the
     * firmware path.
     */
    private List<FileInformation> buildDatabaseInfoList(DataBase dataBase, List<String> knownZippedDataBaseFileNameList) {
        int index = -1;
        List<FileInformation> databaseFileInfoList = new ArrayList<>();
        int licenseAcceptMode = dataBase.getLicenseAcceptMode();
        String dataBaseRelease = dataBase.getReleaseName();
        if (computerCheck.getDataBase(dataBaseRelease) == null) {
            FileInformation fileInfo = dataBase.getReleaseFileInformation();
            if (!knownZippedDataBaseFileNameList.isEmpty()) {
                index = knownZippedDataBaseFileNameList.indexOf(dataBaseRelease +".tar.bz2");
                if (index == -1) {
                    index = knownZippedDataBaseFileNameList.indexOf(dataBaseRelease +".zip");
                }
            }
            if (index != -1) { // Load local database
                fileInfo = new FileInformation(dataBaseRelease);
                fileInfo.setServerUrl(oldDatabasePath + knownZippedDataBaseFileNameList.get(index));
                fileInfo.setFileName(knownZippedDataBaseFileNameList.get(index));
                fileInfo.setComputerPath(userDbPath + dataBaseRelease +"/");
                fileInfo.setDownloadStatus(DownloadStatus_UnZipOnlyCte);
                fileInfo.setDependencyFileInfo(null);
                fileInfo.setFileInfoType(3);
                fileInfo.setDisplayableName("");
                fileInfo.setLicenseAcceptMode(licenseAcceptMode);
                databaseFileInfoList.add(fileInfo);
            } else { // Load database from server
				// The parameter is replaced by the server's DataBase for the same release, so file
				// name and display name come from the server listing; null means nothing is
				// queued.
				dataBase = serverUpdater.getDataBase(dataBaseRelease);
				if (dataBase != null) {
                    fileInfo = dataBase.getReleaseFileInformation();
                    fileInfo.setServerUrl(serverUpdater.getDataBasePath());
                    fileInfo.setFileName(dataBase.getReleaseFileName());
                    fileInfo.setComputerPath(userDbPath + dataBase.getReleaseName() +"/");
                    fileInfo.setDownloadStatus(DownloadStatus_NoneCte);
                    fileInfo.setDependencyFileInfo(null);
                    fileInfo.setFileInfoType(3);
                    fileInfo.setDisplayableName(dataBase.getDisplayableName());
                    fileInfo.setLicenseAcceptMode(licenseAcceptMode);
                    databaseFileInfoList.add(fileInfo);
				}
            }
        }
        return databaseFileInfoList;
    }
    
    /**
     * Builds the release entry and optional patch entry for an updater software item, both of type
     * 1 and stored under the updater path's loadedSoftware folder. The patch depends on the
     * release when both are selected; no child link is set.
     */
    private List<FileInformation> buildSoftwareInfoList(Software softConfig) {
        FileInformation previousFileInfo = null;
        // Archives stored here are deleted again after a successful unzip in loadAllFiles.
        String updateSoftPathName = userPreferencesMgr.getUpdaterPath("") + "/loadedSoftware/";
        List<FileInformation> softwareFileInfoList = new ArrayList<>();
        int licenseAcceptMode = softConfig.getLicenseAcceptMode();
         
        if ((softConfig.getDownLoadType() & 1) == 1) {
            FileInformation fileInfo = softConfig.getReleaseFileInformation();
            fileInfo.setServerUrl(serverUpdater.getSoftwarePath());
            fileInfo.setFileName(softConfig.getReleaseFileName());
            fileInfo.setComputerPath(updateSoftPathName);
            fileInfo.setDownloadStatus(DownloadStatus_NoneCte);
            fileInfo.setDependencyFileInfo(null);
            fileInfo.setSoftwareFile(true);
            fileInfo.setFileInfoType(1);
            fileInfo.setDisplayableName(softConfig.getDisplayableName());
            fileInfo.setLicenseAcceptMode(licenseAcceptMode);
            softwareFileInfoList.add(fileInfo);
            previousFileInfo = fileInfo;
        }

        if ((softConfig.getDownLoadType() & 2) == 2) {
            FileInformation fileInfo = softConfig.getPatchFileInformation();
            if (fileInfo != null) {
                fileInfo.setServerUrl(serverUpdater.getSoftwarePath());
                fileInfo.setFileName(softConfig.getPatchFileName());
                fileInfo.setComputerPath(updateSoftPathName);
                fileInfo.setDownloadStatus(DownloadStatus_NoneCte);
                fileInfo.setDependencyFileInfo(previousFileInfo);
                fileInfo.setSoftwareFile(true);
                fileInfo.setFileInfoType(1);
                fileInfo.setDisplayableName(softConfig.getDisplayableName());
                fileInfo.setLicenseAcceptMode(licenseAcceptMode);
                softwareFileInfoList.add(fileInfo);
            }
        }
        return softwareFileInfoList;
    }
    
    /**
     * Third-party ("TP") packs get type 4 and unzip into a per-vendor, per-pack, per-version
     * folder under the repository's Packs folder, so each version stays separate. Every other pack
     * type gets type 5 and unzips into the repository root. The patch entry uses the patch version
     * for its folder and depends on the release entry when both are selected.
     */
    private List<FileInformation> buildPackComponentInfoList(PackComponent packComponent) {
        String tempPath = "";
        FileInformation previousFileInfo = null;
        List<FileInformation> packComponentFileInfoList = new ArrayList<>();
        
        int licenseAcceptMode = packComponent.getLicenseAcceptMode();
        
        String repositoryTpPathName = repositoryPathName + "Packs" + "/" + "/";

        if (packComponent.getPackageType().equals("TP")) {
            tempPath = repositoryTpPathName +packComponent.getPackVendor() +"/" +packComponent.getPackName() +"/";
        }
        
        if ((packComponent.getDownLoadType() & 1) == 1) {
            FileInformation fileInfo = packComponent.getReleaseFileInformation();
            fileInfo.setServerUrl(serverUpdater.getSnippetPath());
            fileInfo.setFileName(packComponent.getReleaseFileName());
            if (!packComponent.getPackageType().equals("TP")) {
                fileInfo.setComputerPath(repositoryPathName);
                fileInfo.setFileInfoType(5);
            } else {
                fileInfo.setComputerPath(tempPath +packComponent.getReleaseVersion() +"/");
                fileInfo.setFileInfoType(4);
            }
            fileInfo.setDisplayableName(packComponent.getDisplayableName());
            fileInfo.setDownloadStatus(DownloadStatus_NoneCte);
            fileInfo.setDependencyFileInfo(previousFileInfo);
            fileInfo.setLicenseAcceptMode(licenseAcceptMode);
            packComponentFileInfoList.add(fileInfo);
            previousFileInfo = fileInfo;
        }

        if ((packComponent.getDownLoadType() & 2) == 2) {
            FileInformation fileInfo = packComponent.getPatchFileInformation();
            if (fileInfo != null) {
                fileInfo.setServerUrl(serverUpdater.getSnippetPath());
                fileInfo.setFileName(packComponent.getPatchFileName());
                if (!packComponent.getPackageType().equals("TP")) {
                    fileInfo.setComputerPath(repositoryPathName);
                    fileInfo.setFileInfoType(5);
                } else {
                    fileInfo.setComputerPath(tempPath +packComponent.getPatchVersion() + "/");
                    fileInfo.setFileInfoType(4);
                }
                fileInfo.setDisplayableName(packComponent.getDisplayableName());
                fileInfo.setDownloadStatus(DownloadStatus_NoneCte);
                fileInfo.setDependencyFileInfo(previousFileInfo);
                fileInfo.setLicenseAcceptMode(licenseAcceptMode);
                packComponentFileInfoList.add(fileInfo);
            }
        }
        return packComponentFileInfoList;
    }
    
    /**
     * Check that the file this one depends on has been downloaded correctly
     * 
     * @param fileInformation
     * @return 
     */
    private boolean isDependencyDownloaded(FileInformation fileInformation) {
        // No dependency counts as satisfied. Builders add a dependency before its dependent, and
        // loadAllFiles sets an entry's status at the end of its iteration, so the dependency's
        // final status is known here; any status other than Finish blocks the dependent, which
        // then keeps NoDependency as its result.
        boolean dependencyOk = true;
        if (fileInformation.getDependencyFileInfo() != null &&
            fileInformation.getDependencyFileInfo().getDownloadStatus() != DownloadStatus_FinishCte) {
            dependencyOk = false;
        }
        return dependencyOk;
    }
    
    /**
     * Creates the whole target folder chain; a failed mkdirs is not reported here and shows up
     * later as a write error from the download.
     */
    private void createBaseDirectories(FileInformation fileInformation) {
        File computerPathTest = new File(fileInformation.getComputerPath());
        if (!computerPathTest.exists()) {
            computerPathTest.mkdirs();
        }
    }
    
    /**
     * Lets an earlier download be reused: a file already at the target path whose MD5 matches
     * returns DownLoadDone, which skips the download and MD5 stages of loadAllFiles. A missing
     * file, an empty expected MD5, a mismatch or a stop return None, so the file is fetched again.
     */
    private int checkExistingMD5(FileInformation fileInformation) {
        int status = DownloadStatus_NoneCte;
        FileExtend fileToCheck = new FileExtend(fileInformation.getComputerPathFileName());
        if (fileToCheck.exists() && 
            fileToCheck.isFile()) {
            String expectedMD5 = fileInformation.getMD5();                        
            // While hashing, the file listens on unzipSignal so stopLoad's cancel event reaches
            // it; it is removed afterwards so later cancels do not target it.
            if (!expectedMD5.isEmpty()) {
                // Check the conformity of the downloaded file 
                // Verify MD5 checking of file if exists
                unzipSignal.addPropertyChangeListener(fileToCheck);
                if (!stopDownLoad) {
                    String computedMd5 = fileToCheck.getMD5();
                    if (computedMd5.equals(expectedMD5)) {
                        status = DownloadStatus_DownLoadDoneCte;
                    }
                }
                unzipSignal.removePropertyChangeListener(fileToCheck);
            }
        }
        return status;
    }
    
    /**
     * The expected hash is compared with the one the access manager computed during its last read,
     * so this must run right after readHttpFile for the same entry. An empty expected MD5, or a
     * transfer where hashing was not possible, passes.
     */
    private boolean verifyDownloadedFileMD5(FileInformation fileInformation, boolean deleteIfMd5Fail) {
        boolean isMD5Ok = true;
        // Check the conformity of the downloaded file
        if (!fileInformation.getMD5().isEmpty() && 
            serverAccess.getHashPossible()) {
            isMD5Ok = fileInformation.getMD5().equals(serverAccess.getLastMD5());
			if (!isMD5Ok) {
                log.error("Invalid MD5 verification.");
				if (deleteIfMd5Fail) {
					cleanupDowloadedFile(fileInformation);
				}
			}
        }
        return isMD5Ok;
    }
    
    /**
     * Deletes the local archive only for entries whose stored status is still None. Statuses are
     * written only at the end of each loop iteration, so during processing this selects the
     * entries meant for download; unzip-only database entries, which point at old archives, are
     * never deleted.
     */
    private void cleanupDowloadedFile(FileInformation fileInformation) {
        if (fileInformation.getDownloadStatus() == DownloadStatus_NoneCte) {
            File filetoDelete = new File(fileInformation.getComputerPathFileName());
            if (filetoDelete.exists() && filetoDelete.isFile()) {
                filetoDelete.delete();
            }
        }
    }
    
    /**
     *
     * Loop on all file to load
     *
     * @return Number of element correctly download and unzipped
     */
    private int loadAllFiles() {
        // Processes fileInfoList in order and returns how many entries ended as Finish. errstatus
        // says whether to continue, result holds the status recorded if the entry stops at the
        // current stage, and currentStatus picks the stages: None needs download and MD5 check,
        // DownLoadDone and UnZipOnly skip them, Finish also skips validation, license and unzip.
        String filePath = "";        
        boolean errstatus;
        int step = 50;
        Integer progress = 0;
        Integer progressBarNumber = 1;
        Integer finalResult = 0;
        List<Object> packChecker = new ArrayList<>();
                
        if (!fileInfoList.isEmpty()) {
            // Integer division gives two equal increments per entry. Example: 3 entries give 100 /
            // 3 = 33, then 33 / 2 = 16, so the bar ends at 96; more than 50 entries give a step of
            // 0.
            step = 100 / fileInfoList.size() / 2;
        }
                
        if (progressBarSignal != null) {
            progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", progressBarNumber, true);
            progressBarSignal.firePropertyChange("Dialog_SetProgress", progressBarNumber, progress);
            progressBarSignal.firePropertyChange("Dialog_SetText", progressBarNumber, "Download and Unzip selected Files");
        }
                
        for (FileInformation fileInfoLoop : fileInfoList) {
            // Entries without a file name are skipped with no status change or progress, yet still
            // count in the total compared by displayResults.
            if (fileInfoLoop.getFileName().isEmpty()) {
                continue;
            }

            String tmpUnzipFolderName = "";            
            File tmpUnzipFolder = null;
            errstatus = true;		// Continue process flag
            boolean isTrusted = false;
            packChecker.clear();
            PacksFileManager packFileManager = null;
            
            // Assume unexpected error as result by default in case of exit of process
            Integer result = DownloadStatus_NoDependencyCte;
                    
            // The builder's status: None for files to download, UnZipOnly for local database
            // archives.
            int currentStatus = fileInfoLoop.getDownloadStatus();
                    
            // -----------------------------
            // 1. Check dependencies for the current file
            //  - Verify that the parent has been download without error
            // -----------------------------
            errstatus = isDependencyDownloaded(fileInfoLoop);
                    
            // -----------------------------
            // 2. Verify directory structure of repository
            // -----------------------------
            if (errstatus && 
                currentStatus == DownloadStatus_NoneCte) {
                // Create directories on path repository if they do not already exist
                createBaseDirectories(fileInfoLoop);
            }
                    
            // ------------------------------
            // 3. Verify presence of file on computer, if is the case verify MD5.
            // -----------------------------
            if (errstatus && 
                currentStatus == DownloadStatus_NoneCte) {
                // A matching local copy turns None into DownLoadDone, which skips the download and
                // the MD5 check below.
                currentStatus = checkExistingMD5(fileInfoLoop);
            }
                    
            // ------------------------------
            // 4. Check if file is present on the server
            // -----------------------------
            if (!stopDownLoad && errstatus && 
                currentStatus == DownloadStatus_NoneCte) {
                // Verify not possible if file already loaded
                // Assume file not available
                result = DownloadStatus_CannotAccessCte;
                        
                // Check if file exits on server with size comparison, and load on client if present
                int downloadStatus = 
                    serverAccess.readHttpFile(fileInfoLoop.getServerUrlFileName(), 
                                              fileInfoLoop.getComputerPathFileName(), 
                                              fileInfoLoop.getSizeBytes(),
                                              progressBarSignal);

                // Only 10 is treated as a successful transfer; any other code, or a stop during
                // the transfer, ends this entry with the status mapped by checkHTTPStatus.
                if (downloadStatus != 10 || stopDownLoad) {
                    errstatus = false;
                    result = checkHTTPStatus(downloadStatus);
                }
                        
            }

            // First of the two progress increments for this entry, given whether or not the
            // download ran.
            progress = progress + step;
            if (progressBarSignal != null) {
                progressBarSignal.firePropertyChange("Dialog_SetProgress", progressBarNumber, progress);
            }
                    
            // ------------------------------
            // 5. Verify MD5 checking of file if it exists
            // ------------------------------
            if (!stopDownLoad && errstatus && 
                currentStatus == DownloadStatus_NoneCte) {
                // Verify not possible if file already loaded
                result = DownloadStatus_BadMD5Cte;
                // A hash mismatch deletes the freshly downloaded archive and leaves BadMD5 as
                // result.
                errstatus = verifyDownloadedFileMD5(fileInfoLoop, true);
            }
                    
            // -----------------------------------
            // 6. Pdsc file schema validation
            // -----------------------------------
            if (!stopDownLoad && errstatus) {
                // Runs for every entry that got this far, including already-downloaded and
                // unzip-only ones; stages 6, 6b and 7 each first set result to their own failure
                // status so a failure there is reported with it.
                result = DownloadStatus_PdscCkeckFailed;
                isTrusted = isTrustedZipType(fileInfoLoop.getFileInfoType());
                filePath = fileInfoLoop.getComputerPath();

                int fileInfoType = fileInfoLoop.getFileInfoType();
                int licenseAcceptMode = fileInfoLoop.getLicenseAcceptMode();
                // Reset before asking, so a parent that does not answer leaves the check failed.
                pdscSchemaValid = false;
                log.debug("PDSC validation phase");
                if (currentStatus != DownloadStatus_FinishCte) {
                    FileExtend fileExtend;
                    // Downloaded or locally found archives are read from the computer path;
                    // unzip-only entries read the local archive path stored in the server URL
                    // field.
                    if (currentStatus == DownloadStatus_NoneCte || 
                        currentStatus == DownloadStatus_DownLoadDoneCte) {
                        fileExtend = new FileExtend(fileInfoLoop.getComputerPathFileName(), isTrusted);
                    } else {
                        fileExtend = new FileExtend(fileInfoLoop.getServerUrl(), isTrusted);
                    }
                    
                    // Package manager compatible with file type
                    switch (fileInfoType) {
                        // Only third-party packs (type 4) and software (type 1) get a pack manager
                        // and thus a schema check and license step; other types pass both stages
                        // directly.
                        case 4:
                            packFileManager = new CmsisPacksFileManager(userPreferencesMgr, fileExtend);
                            break;
                        case 1:
                            packFileManager = new SwUpgPacksFileManager(userPreferencesMgr, fileExtend);
                            packFileManager.disableForcedValidation(true);
                            break;
						default:
                            log.debug("Unsupported pack file type.");
							packFileManager = null;
                            break;
                    }
                    
                    if (packFileManager != null) {
                        packFileManager.setLicenseAcceptMode(licenseAcceptMode);
                        boolean disablePdscErrorDisplay = (licenseAcceptMode != 2);
                        packFileManager.disablePdscErrorDisplay(disablePdscErrorDisplay);
                        packChecker.add(fileInfoType);
                        packChecker.add(packFileManager);
                        // The parent receives [file type, pack manager] with this thread as new
                        // value. PropertyChangeSupport calls it synchronously, so pdscSchemaValid
                        // is read below only after the parent's handler returns; a reply delivered
                        // through propertyChange after that point is not seen for this entry.
                        parentSignal.firePropertyChange("PdscSchemaCheckRequest", packChecker, this);
                    } else {
                        pdscSchemaValid = true;
                    }
                    
                    // A failed check deletes a downloaded archive and leaves PdscCkeckFailed as
                    // result.
                    if (!pdscSchemaValid) {
                        errstatus = false;
                        cleanupDowloadedFile(fileInfoLoop);
                    }
                }
                        
                // --------------------------------------
                // 6b. Display and manage license agreement
                // -------------------------------------
                if (!stopDownLoad && errstatus) {
                    // Same pattern as the schema stage: the flag is reset, the same packChecker
                    // list goes to the parent, and a refusal or missing reply deletes a downloaded
                    // archive and records LicenseAgreementDenied.
                    result = DownloadStatus_LicenseAgreementDeniedCte;
                    isTrusted = isTrustedZipType(fileInfoLoop.getFileInfoType());
                    filePath = fileInfoLoop.getComputerPath();
                    licenseUserAccepted = false;
                    log.debug("License acceptance phase");

                    if (currentStatus != DownloadStatus_FinishCte) {
                        // Verify if there are license agreement on zip file
                        if (packFileManager != null) {
                            parentSignal.firePropertyChange("LicenseAgreementRequest", packChecker, this);
                        } else {
                            licenseUserAccepted = true;
                        }
                                
                        if (!licenseUserAccepted) {
                            errstatus = false;
                            cleanupDowloadedFile(fileInfoLoop);
                        }
                    }
                }
                        
                // -------------------------------------
                // 7. Unzip file on computer side
                // -------------------------------------
                if (!stopDownLoad && errstatus) {
                    // The unzip target is the computer path, unless the entry has a temporary
                    // folder and is not in NoDir mode, in which case it unzips into the temporary
                    // folder first.
                    result = DownloadStatus_BadUnZipCte;
                    isTrusted = isTrustedZipType(fileInfoLoop.getFileInfoType());
                    filePath = fileInfoLoop.getComputerPath();
                            
                    if (currentStatus != DownloadStatus_FinishCte) {
                        FileExtend fileToUnzip;
                        if (currentStatus == DownloadStatus_NoneCte || 
                            currentStatus == DownloadStatus_DownLoadDoneCte) {
                            fileToUnzip = new FileExtend(fileInfoLoop.getComputerPathFileName(), isTrusted);
                        } else {
                            fileToUnzip = new FileExtend(fileInfoLoop.getServerUrl(), isTrusted);
                        }
                        // Registered so that stopLoad can cancel the unzip in progress.
                        unzipSignal.addPropertyChangeListener(fileToUnzip);
                                
                        // tmpUnzipFolder keeps the folder even in NoDir mode, while the name is
                        // cleared below; the cleared name both picks the direct target and rules
                        // out the final move.
                        tmpUnzipFolderName = fileInfoLoop.getUnzipFolderName();
                        if (!tmpUnzipFolderName.isEmpty()) {
                            tmpUnzipFolder = new File(tmpUnzipFolderName);
                        }
                    
                        if (fileInfoLoop.getDownLoadMode() == DownLoadMode_NoDir) {
                            tmpUnzipFolderName = "";
                        }
                    
                        if (tmpUnzipFolderName.isEmpty()) {
                            errstatus = fileToUnzip.unzip(filePath, progressBarSignal);
                        } else {
                            errstatus = fileToUnzip.unzip(tmpUnzipFolderName, progressBarSignal);
                        }

                        unzipSignal.removePropertyChangeListener(fileToUnzip);
                                
                        // Unzip error 3 maps to UnzipWriteOut, 4 to UserCancel, and anything else
                        // to BadUnZip.
                        if (!errstatus) {
                            switch (fileToUnzip.getLastError()) {
                                case 3:
                                    result = DownloadStatus_UnzipWriteOutCte;
                                    break;
                                case 4:
                                    result = DownloadStatus_UserCancelCte;
                                    break;
                                default:
                                    result = DownloadStatus_BadUnZipCte;
                                    break;
                            }
                            // A failed unzip straight into the final folder removes that folder,
                            // except for firmware entries (type 2), whose final folder is the
                            // repository itself.
                            if (tmpUnzipFolderName.isEmpty() && fileInfoLoop.getFileInfoType() != 2) {
                                log.debug("Remove final unzip folder after error during unzip.");
                                cleanupFolder(filePath);
                            }
                        }
                    }
                    
                    // After a good unzip, software archives are deleted, and each third-party pack
                    // folder is recorded for the parent's state event and its pdsc copied into the
                    // archive folder.
                    if (errstatus) {
                        if (fileInfoLoop.getFileInfoType() == 1) {
                            softwareDownLoaded = true;
                            cleanupDowloadedFile(fileInfoLoop);
                        }
                        if (fileInfoLoop.getFileInfoType() == 4) {
                            tpPdscFileNameList.add(filePath);
                            Utils.archivePackPdsc(filePath, archivePdscPathName);
                        }
                    } 
                    
                        
                    // ------------------------------------------------
                    // * Last unzip operation:
                    // *    Verify that the parent directory is not un-zip
                    // *    folder and both are present, only in this case 
                    // *    move files
                    // *-----------------------------------------------   
                    if (fileInfoLoop.getChildFileInfo() == null && errstatus && 
                        !tmpUnzipFolderName.isEmpty() &&
                        fileInfoLoop.getDownLoadMode() == DownLoadMode_NewDir) {
                        // Only the last entry of a firmware chain moves the result, so a release
                        // followed by a patch unzips into the same temporary folder and is moved
                        // once. The move happens only when that folder holds exactly one
                        // subfolder; otherwise the entry still finishes and the content stays
                        // where cleanupTmpDirectories deletes it.
                        String nameInRepository = fileInfoLoop.getRootFolderName();
                        // Search only for folders
                        if (tmpUnzipFolder != null && tmpUnzipFolder.exists() && tmpUnzipFolder.isDirectory()) {
                            File[] tmpUnzipFoldersList = tmpUnzipFolder.listFiles(Utils.FOLDER_FILTER);
                            if (tmpUnzipFoldersList != null && tmpUnzipFoldersList.length == 1) {
                                errstatus = moveFwPackFolderInRepository(tmpUnzipFoldersList[0], nameInRepository);
                                if (!errstatus) {
                                    result = DownloadStatus_BadRenameCte;
                                }
                            }
                        }
                    }
                
                    // Reaching here with errstatus true makes the entry Finish, adds it to the
                    // count returned to displayResults, and reports its type and display name to
                    // the parent.
                    if (errstatus) {
                        result = DownloadStatus_FinishCte;
                        finalResult++;	// Count the number of successful operations
                        parentSignal.firePropertyChange("AnalyticsDownloadPackRequest",
                                                        fileInfoLoop.getFileInfoType(),
                                                        fileInfoLoop.getDisplayableName());
                    }
                }
            }
                    
            // ----------------------------------------------------
            // 8. Update the progress bar
            // ----------------------------------------------------
            progress = progress + step;
            if (progressBarSignal != null) {
                progressBarSignal.firePropertyChange("Dialog_SetProgress", progressBarNumber, progress);
            }
            
            // A stop overrides whatever this entry reached, so it is recorded as UserCancel and
            // the loop ends after cleanup; later entries keep their builder status.
            if (stopDownLoad) {
                result = DownloadStatus_UserCancelCte;
            }
            
            // Written only now, so isDependencyDownloaded on the following entries and
            // displayResults see this final value.
            fileInfoLoop.setDownloadStatus(result);
            
            // The pack manager's temporary files are removed whichever stage ended the entry.
            if (packFileManager != null) {
                packFileManager.removeTemporaryDirectory();
            }
            
            if (stopDownLoad) {
                break;
            }
                    
        } // end for loopFile
                
        return finalResult;
    }

    /**
     * Called after a failed unzip: pack and pdsc files are removed on this thread, then the folder
     * tree is deleted on a separate thread so the loop does not wait. An empty name or a path that
     * is not an existing folder is left alone.
     */
    private void cleanupFolder(String folderNameToBeDelete) {
        Runnable cleanupFolderThread = new Runnable() {
            private String folderNameToDelete = folderNameToBeDelete;

            @Override
            public void run() {
            if (!folderNameToDelete.isEmpty()) {
                File folderToDelete = new File(folderNameToDelete);
                if (folderToDelete.exists() && folderToDelete.isDirectory()) {
                    Utils.deleteRecursiveFolder(folderToDelete);
				}
            }
            }
       };
        removePackageAndPdscFiles (folderNameToBeDelete);
        new Thread(cleanupFolderThread).start();
    }

	/**
	 * Remove package and pdsc files from the downloaded folder
	 *
	 * @param removeFromFolder - folder name to remove the files
	 */
	private void removePackageAndPdscFiles(String removeFromFolder) {
		// Removes at most one file per filter (pdsc, pdsc package, package) from the top level of
		// the folder.
		if (!removeFromFolder.isEmpty()) {
			File folderToDelete = new File(removeFromFolder);
			if (folderToDelete.exists() && folderToDelete.isDirectory()) {
				removeFileFromFolder(folderToDelete, Utils.PDSC_FILTER);
				removeFileFromFolder(folderToDelete, Utils.PDSC_PACKAGE_FILTER);
				removeFileFromFolder(folderToDelete, Utils.PACKAGE_FILTER);
			}
		}
	}

    /**
	 * Remove the first file matching the filter from the folder given as input parameter
     *
     * @param folderToDeleteFrom - folder to remove the file from
     * @param filenameFilter - pattern matches the file name (like extension)
     */
	private void removeFileFromFolder(File folderToDeleteFrom, FilenameFilter filenameFilter) {
		// listFiles gives no defined order, so which match is deleted when several exist is not
		// fixed; null means the folder could not be listed.
		File[] fileList = folderToDeleteFrom.listFiles(filenameFilter);
		if (fileList != null && fileList.length != 0) {
			fileList[0].delete();
		}
	}
	
    /**
     * Deletes every entry's temporary unzip folder on a background thread; entries of one firmware
     * share a folder, so after the first deletion the existence check skips it. It reads
     * fileInfoList only after loadAllFiles has finished writing statuses.
     */
    private void cleanupTmpDirectories() {
        Runnable cleanupTempoDirThread;
        cleanupTempoDirThread = new Runnable() {
            public void run() {
                log.debug("Start cleanning tmp directories");
                for (FileInformation fileInfoLoop : fileInfoList) {
                    String tmpUnzipFolderName = fileInfoLoop.getUnzipFolderName();
                    if (!tmpUnzipFolderName.isEmpty()) {
                        log.debug("Cleanup tmp directory: "+ tmpUnzipFolderName);
                        File tmpUnzipFolder = new File(tmpUnzipFolderName);
                        if (tmpUnzipFolder.exists() && 
                            tmpUnzipFolder.isDirectory()) {
                            Utils.deleteRecursiveFolder(tmpUnzipFolder);
                            // The folder itself is deleted explicitly after its contents.
                            tmpUnzipFolder.delete();
                        }
                    }
                }
                log.debug("Done cleanning tmp directories");
            }
        };
        new Thread(cleanupTempoDirThread).start();
    }
    
    /**
     * Create Firmware package name from version name. Used to set pack version
     * to use in repository.
     * 
     * Convert version ending with "x" digit to version ending with 0
     * Size of version "main.major.minor[-RCx]"
     * Examples :
     *      DB.1.0.2    => DB.1.0.0
     *      DB.4.0.5-RC1  => DB.4.0.0-RC1
     * 
     * @param version Version coming from pack infos
     * @return 
     */
    private String generatetFirmwarePackageSubPath(String version) {
        // Replaces the last character before any "RC" suffix with "0" and keeps the suffix.
        // Example: "DB.5.1.3RC2" has no "-RC", so "RC" is found at index 8, the suffix is "RC2",
        // the character at 7 is '3', giving "DB.5.1.0RC2". A version whose last such character is
        // already '0' is returned unchanged.
        String pathRC  = "";
        String subPath = version;
        int patchIndex = version.indexOf("-RC");
        if (patchIndex == -1) {
            patchIndex = version.indexOf("RC");
        }
        if (patchIndex != -1) {
            pathRC = version.substring(patchIndex);
        } else {
            patchIndex = version.length();
        }
        
        // Steps back from the suffix start, or from the end, to the last version character.
        patchIndex--;
        if (version.charAt(patchIndex) != '0') {
            subPath = version.substring(0, patchIndex) + "0" + pathRC;
        }
        
        return subPath;
    }

    /**
     * Renames the single unzipped top folder to repositoryPathName + nameInRepository. An existing
     * target is never overwritten: the method returns false and the entry is recorded as
     * BadRename. The temporary folder lies inside the repository, so the rename stays within one
     * folder tree.
     */
    private boolean moveFwPackFolderInRepository(File folder, String nameInRepository) {
        boolean retStatus = false;
        if (folder.exists() && folder.isDirectory()) {
            String tmpFolderName = repositoryPathName + nameInRepository;
            File tmpFile = new File(tmpFolderName);
            // Move only if final folder does not already exist
            if (!tmpFile.exists()) {
                retStatus =  folder.renameTo(tmpFile);
            } else {
                log.info("An existing file/foder with this name already exists in Repository.");
            }
        }
        return retStatus;
    }

    /**
     * Disable or enable the 'Cancel" button on the progress bar
     */
    private void progressBarEnableCancel(boolean state) {
        // The old value is the negation of the new one, so the two always differ and
        // PropertyChangeSupport never drops the event.
        if (progressBarSignal != null) {
            // set button visibility in contrary to state
            progressBarSignal.firePropertyChange("Dialog_SetCancelButton", !state, state);
        }
    }
	
    /**
     * Used to list reusable old database archives; folders are excluded even when their names
     * match.
     */
    private static final FileFilter EMBEDDED_OLD_DB_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isFile() && (file.getName().endsWith(".tar.bz2") ||
                                     file.getName().endsWith(".zip"));
        }
    };
    
    /**
     * Types 1 to 3 are the software, firmware and database entries built above; third-party (4)
     * and other pack (5) entries are opened as untrusted by FileExtend.
     */
    private static boolean isTrustedZipType(int fileInfoType) {
        boolean isTrusted;
        
        switch (fileInfoType) {
            case 1:
            case 2:
            case 3:
                isTrusted = true;
                break;
            default:
                isTrusted = false;
                break;
        }
        return isTrusted;
    }
    
	/**
	 * Maps the code from readHttpFile to a download status; 10 never arrives here since the loop
	 * treats it as success, and any unlisted code becomes BadLoad. Several codes share a status;
	 * for example 8, 15 and 16 all give Timeout.
	 */
	private static int checkHTTPStatus(int httpStatus) {
        int result;
        
        switch (httpStatus) {
            case 1:
                result = DownloadStatus_UrlNotFoundCte;
                break;
            case 2:
                result = DownloadStatus_ProxyAuthCte;
                break;
            case 4:
            case 5:
            case 7:
                result = DownloadStatus_InvalidUrlCte;
                break;
            case 6:
                result = DownloadStatus_UnknownHostCte;
                break;
            case 8:
            case 15:
            case 16:
                result = DownloadStatus_TimeoutCte;
                break;
            case 9:
                result = DownloadStatus_UserCancelCte;
                break;
            case 11:
                result = DownloadStatus_CannotAccessCte;
                break;
            case 12:
                result = DownloadStatus_WriteErrorCte;
                break;
            case 13:
                result = DownloadStatus_UnavailableCte;
                break;
            case 14:
                result = DownloadStatus_GatewayErrorCte;
                break;
            case 17:
                result = DownloadStatus_AccessForbiddenCte;
                break;
            default:
                result = DownloadStatus_BadLoadCte;
                break;
        }
        return result;
    }

}
