package com.st.microxplorer.plugins.updater.engine;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.PdscXmlConstants;
import com.st.components.pdscmanager.xml.common.Release;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.util.FileExtend;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.FileInformation;
import com.st.microxplorer.plugins.updater.xml.PackComponent;
import com.st.microxplorer.plugins.updater.xml.Software;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;
import com.st.microxplorer.plugins.updater.xml.indexes.CmsisPackIndexFile;
import com.st.microxplorer.plugins.updater.xml.indexes.pindexes.Pdsc;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * thread to perform server access for STM product updates
 * 
 */
public class LoadServerUpdatesThread extends Thread implements GuiConstants, EngineConstants, UpdtXmlConstants,
    PdscXmlConstants {
  /** log tracing manager */
  static final Logger log = Logger.getLogger(LoadServerUpdatesThread.class.getName());

  /** user preferences access manager */
  private UserPreferencesManager userPreferencesMgr;
  /** server access manager */
  private ServerAccessManage serverAccess;
  /** manager of property update to the interface */
  private PropertyChangeSupport progressBarSignal;
  /** interface manager to notify property update */
  private PropertyChangeSupport parentSignal;
  /** interface manager to write ou property update */
  private PropertyChangeSupport unzipSignal = null;
  /** list of file attributes opened in the Zip */
  List<FileInformation> fileInfoList;
  /** path name updated from server files */
  private String updaterPathName;

  /** update type */
  private int updateType = 6;
  /** debug mode interface */
  private Boolean isDebugMode;

  /** list of pdsc file names used to act on pdscFiles */
  private List<String> tpPdscFileNameList = new ArrayList<String>();
  /** list of pdsc file names loaded from local disk */
  private List<String> newlyInstalledPdscFileNameList = null;

  /** definition of third party software store the in file updaterThirdParties.xml */
  private UpdaterFile thirdPartyDefinitionFile = null;

  /** computer file access manager */
  private ComputerFile computerFile = null;

  /** flag set to stop operation */
  private volatile boolean stopLoad = false;

  /** interactive mode enabled */
  private boolean interactiveMode = true;

  /** error status */
  private boolean errStatus = false;

  /** packs control file updated */
  private boolean packControlFlagUpdated = false;

  /** sent zip download notification */
  private boolean notifySoftwareDownload = false;

  /** temporary directory */
  private String tempPathName;
  /** raw pdsc storage directory */
  private String rawPdscPathName;
  /** index files storage directory */
  private String indexDbPathName;
  /** third parties storage directory */
  private String thirdPartiesDbPathName;

  /**
   * constructor
   * @param parent interface manager to notify property update
   * @param userPreferencesManager user preferences access manager
   * @param computerFile computer file access manager
   * @param updateType update type
   * @param newlyInstalledPdscFileNameList list of pdsc file names loaded from local disk
   * @param isDebugMode debug mode interface
   * @param interactiveMode interactive mode enabled
   * @param progressBarSignal progress bar manager to set progress status
   */
  public LoadServerUpdatesThread(
      Object parent,
      UserPreferencesManager userPreferencesManager,
      ComputerFile computerFile,
      int updateType,
      List<String> newlyInstalledPdscFileNameList,
      boolean isDebugMode,
      boolean interactiveMode,
      PropertyChangeSupport progressBarSignal) {
    super("updater-load-server-updates");
    this.userPreferencesMgr = userPreferencesManager;
    this.computerFile = computerFile;
    this.progressBarSignal = progressBarSignal;
    this.isDebugMode = isDebugMode;
    this.interactiveMode = interactiveMode;
    this.newlyInstalledPdscFileNameList = newlyInstalledPdscFileNameList;
    this.updateType = updateType;
    serverAccess = new ServerAccessManage(userPreferencesMgr);
    updaterPathName = this.userPreferencesMgr.getUpdaterPath("");
    parentSignal = new PropertyChangeSupport(this);
    // parent must implement PropertyChangeListener; otherwise the cast throws ClassCastException
    // and the constructor fails.
    parentSignal.addPropertyChangeListener((PropertyChangeListener) parent);
    // Backslashes become "/" so every path built below uses one separator.
    String homeDir = System.getProperty("user.home").replace("\\", "/");
    rawPdscPathName = homeDir + "/.stm32cubemx/thirdparties/pdsc/";
    // check create directory if not yet existing
    File file = new File(rawPdscPathName);
    // The result of mkdirs is not checked here or below.
    if (!file.exists()) {
      file.mkdirs();
    }
    // Created in the constructor so stopLoad() can fire on it even before run starts.
    unzipSignal = new PropertyChangeSupport(this);

    indexDbPathName = homeDir + "/.stm32cubemx/thirdparties/index/";
    // check create directory if not yet existing
    file = new File(indexDbPathName);
    if (!file.exists()) {
      file.mkdirs();
    }

    thirdPartiesDbPathName = homeDir + "/.stm32cubemx/thirdparties/db/";
    // check create directory if not yet existing
    file = new File(thirdPartiesDbPathName);
    if (!file.exists()) {
      file.mkdirs();
    }
    // temporary files area
    tempPathName = updaterPathName + "temp/";
    file = new File(tempPathName);
    if (!file.exists()) {
      file.mkdirs();
    }
  }

  /**
   * stop thread execution
   */
  public void stopLoad() {
    log.debug("stop download requested.");
    stopLoad = true;
    // Interrupts the current HTTP read so a download in progress returns.
    serverAccess.stopReadHttpFile();
    // Fired with false and true so it is never suppressed as unchanged; it reaches a FileExtend
    // only while one is registered during extraction in downloadUpdaterFile.
    unzipSignal.firePropertyChange("Unzip_Cancel", false, true);
  }

  /**
   * get error status after thread execution
   * @return error status
   */
  public boolean getErrorStatus() {
    return errStatus;
  }

  /**
   * set notification send flag
   * @param notifySoftwareDownload notification send flag
   */
  public void setNotifySoftwareDownload(boolean notifySoftwareDownload) {
    this.notifySoftwareDownload = notifySoftwareDownload;
  }

  /**
   * perform connection check without thread creation for startup action
   * @param timeout override HTTP timeout for connection check
   * @return error status after execution
   */
  public boolean performConnectionCheckNoThread(int timeout) {
    // perform now connection check
    errStatus = false;
    long dateStart = (new Date()).getTime();
    log.debug("Start of PerformConnectionCheckNoThread");

    // override default Timeouts if not equal 0
    if (timeout != 0) {
      // Timeouts set here stay on serverAccess for every later request made by this object; 0
      // keeps the defaults.
      log.debug("Override default http timeouts : " + timeout);
      serverAccess.setHttpTimeOut(timeout, timeout);
    }
    String softVersion = userPreferencesMgr.getSoftwareVersion();
    // environnment variables to disable connection check
    String skipConnectionTest = System.getenv("MX_UPDATER_CONNECTION_SKIP");
    // The environment variable takes precedence over a system property of the same name.
    if (skipConnectionTest == null) {
      skipConnectionTest = System.getProperty("MX_UPDATER_CONNECTION_SKIP");
    }
    if (skipConnectionTest != null) {
      log.debug("Skip connectionCheck is enabled with : " + skipConnectionTest);
      skipConnectionTest = skipConnectionTest.toLowerCase();
      // Any value starting with t or y, in any case, reports the check as passed, any other value
      // as failed; either way no server is contacted. errStatus holds true on success throughout
      // this class.
      if ((skipConnectionTest.startsWith("t")) || (skipConnectionTest.startsWith("y"))) {
        errStatus = true;
      } else {
        errStatus = false;
      }
    } else {
      log.debug("Skip connectionCheck is **NOT** enabled");
      // check production server first
      errStatus = performUpdaterHttpAccessCheck(softVersion, true);
      // released version: retry on test server
      if ((!errStatus) && (!softVersion.contains("-"))) {
        errStatus = performUpdaterHttpAccessCheck(softVersion, false);
      }
    }
    // PropertyChangeSupport drops an event whose old and new values are equal and non-null;
    // passing !errStatus and errStatus makes them always differ, so the result is always delivered
    // and listeners read the new value.
    parentSignal.firePropertyChange("ConnectionCheckResult", !errStatus, errStatus);
    if (log.isDebugEnabled()) {
      long dateStop = (new Date()).getTime();
      log.debug("PerformConnectionCheckNoThread execution time : " + (dateStop - dateStart) + " ms.");
    }
    log.debug("End of PerformConnectionCheckNoThread");
    return errStatus;
  }

  /**
   * code performed during thread execution
   */
  @Override
  public void run() {
    errStatus = false;
    packControlFlagUpdated = false;
    try {
      if (log.isDebugEnabled()) {
        log.debug("Start of LoadServerUpdate Thread");
      }
      long dateStart = (new Date()).getTime();
      String softVersion = userPreferencesMgr.getSoftwareVersion();
      if (log.isDebugEnabled()) {
        log.debug("UpdateType: " + updateType);
      }
      tpPdscFileNameList.clear();
      switch (updateType) {
        case 1:
        // Both types run the same full update; type 6 also forces index and pdsc files to be
        // replaced even when not newer, through the updateType checks in updateThirdPartyPidxFile
        // and processPdscEntry.
        case 6:
          // full update
          errStatus = performFullUpdate(softVersion) && (!stopLoad);
          // set load state
          tpPdscFileNameList.add(0, String.valueOf(stopLoad));
          // set control flag file update state
          tpPdscFileNameList.add(1, String.valueOf(packControlFlagUpdated));
          // Listeners match on this exact property name string.
          parentSignal.firePropertyChange("LoadResutState", tpPdscFileNameList, errStatus);
          break;
        case 2:
          // connection check only
          errStatus = performUpdaterHttpAccessCheck(softVersion, true) && (!stopLoad);
          // released version: retry on test server
          if ((!errStatus) && (!softVersion.contains("-"))) {
            errStatus = performUpdaterHttpAccessCheck(softVersion, false) && (!stopLoad);
          }
          // set load state
          tpPdscFileNameList.add(0, String.valueOf(stopLoad));
          // set control flag file update state
          tpPdscFileNameList.add(1, String.valueOf(packControlFlagUpdated));
          parentSignal.firePropertyChange("LoadResutState", tpPdscFileNameList, errStatus);
          break;
        case 7:
          // description file update only
          errStatus = performDescriptionUpdate(softVersion) && (!stopLoad);
          // set load state
          tpPdscFileNameList.add(0, String.valueOf(stopLoad));
          // set control flag file update state
          tpPdscFileNameList.add(1, String.valueOf(packControlFlagUpdated));
          parentSignal.firePropertyChange("LoadResutState", tpPdscFileNameList, errStatus);
          break;
        case 4:
          // if not first start, update manually added files
          if (newlyInstalledPdscFileNameList.size() > 1) {
            // Cases 4 and 3 pass true, so packs are marked Manual and no server size check is
            // made; case 5 passes false, so each release is checked on the server and dropped if
            // unavailable.
            errStatus = updateNewlyInstalledThirdPartyInformations(true);
          }
          parentSignal.firePropertyChange("LoadLocalFilesState", newlyInstalledPdscFileNameList, notifySoftwareDownload);
          break;
        case 5:
          // if not first start, update manually added files
          if (newlyInstalledPdscFileNameList.size() > 1) {
            errStatus = updateNewlyInstalledThirdPartyInformations(false);
          }
          parentSignal.firePropertyChange("LoadFilesState", newlyInstalledPdscFileNameList, notifySoftwareDownload);
          break;
        case 3:
          // if not first start, update manually added files
          if (newlyInstalledPdscFileNameList.size() > 1) {
            errStatus = updateNewlyInstalledThirdPartyInformations(true);
          }
          parentSignal.firePropertyChange("CheckIntegrityResultReset", true, false);
          break;
        default:
          log.error("Unsupported CheckType action : " + updateType);
          parentSignal.firePropertyChange("LoadUpdateResetState", false, true);
          break;
      }
      if (log.isDebugEnabled()) {
        long dateStop = (new Date()).getTime();
        log.debug("LoadServerUpdate execution time : " + (dateStop - dateStart) + " ms.");
      }
      log.info("End of LoadServerUpdate Thread");
    } catch (Exception ex) {
      // Any exception ends the run with LoadUpdateResetState; errStatus keeps whatever value it
      // had reached.
      log.error("Unexpected exception LoadServerUpdate Thread" + ex.getMessage());
      parentSignal.firePropertyChange("LoadUpdateResetState", false, true);
      ex.printStackTrace();
    }
  }

  /**
   * perform description update from server
   * @param softVersion current software version
   * @return update description status
   */
  private boolean performDescriptionUpdate(String softVersion) {
    boolean retStatus = false;
    retStatus = downloadUpdaterFile(softVersion, true);
    // released version: retry on test server
    if ((!stopLoad) && (!retStatus) && (!softVersion.contains("-"))) {
      retStatus = downloadUpdaterFile(softVersion, false);
    }
    return retStatus;
  }

  /**
   * perform full update from server
   * @param softVersion current software version
   */
  private boolean performFullUpdate(String softVersion) {
    boolean retStatus = false;
    retStatus = performDescriptionUpdate(softVersion);
    // Re-enables cancel, which verifyUpdaterVersion turned off before extracting into the updater
    // folder.
    progressBarEnableCancel(true);
    if (!stopLoad && retStatus) {
      // Perform thirdParty control updater pdsc download
      updateThirdPartiesControlFile();
    }
    if (!stopLoad && retStatus) {
      retStatus = processThirdParties();
    }
    // second get third parties information to update internal list from PC local scan
    if (!stopLoad && retStatus) {
      retStatus = processUnknownInstalledThirdParties();
    }
    return retStatus;
  }

  /**
   * process installed third parties
   * @return status
   */
  private boolean processUnknownInstalledThirdParties() {
    boolean retStatus = true;
    if (computerFile != null) {
      log.debug("Check for installed undefined ThirdParty packs ");
      // in manual mode read third party definition file in case it has been not read previously ...
      if (thirdPartyDefinitionFile == null)
        readThirdPartyDefinitionFile();
      if (!stopLoad) {
        // 2nd find already installed third parties which are not defined in internet resource and try to update them ...
        newlyInstalledPdscFileNameList = computerFile.getUndefinedThirdPatiesInstallPathList(thirdPartyDefinitionFile);
        if ((newlyInstalledPdscFileNameList != null) && (!newlyInstalledPdscFileNameList.isEmpty())) {
          log.debug("Adding Manually installed undefined ThirdParty packs ");
          // set updateStatus flag but skip status update in to update packs status after internet check
          newlyInstalledPdscFileNameList.add(0, "1");
          retStatus = updateNewlyInstalledThirdPartyInformations(true);
        } else {
          log.debug("No undefined ThirdParty packs detected.");
        }
      }
    } else {
      log.debug("No installation definiton found.");
    }
    return retStatus;
  }

  /**
   * get full HTTP download path for the updaters.zip file
   * @param softVersion current software version
   * @param productionWebServer flag to select development or active web server
   * @return updaters.zip file url
   */
  private String getUpdaterFileUrl(String softVersion, boolean productionWebServer) {
    String servertUrl = "";
    String betaRootName = "";
    String rootName = "";
    // Versions containing ".99." add a Beta folder named after the part before "-", e.g.
    // "4.99.0-B2" gives "/Beta/4.99.0"; this prefix is used only in the test server URLs.
    if (softVersion.contains(".99.")) {
      // strip release version for Beta Url
      int iIndex = softVersion.indexOf("-");
      if (iIndex != -1) {
        betaRootName = "/Beta/" + softVersion.substring(0, iIndex);
      } else {
        betaRootName = "/Beta/" + softVersion;
      }
    }
    // Only a version without "-" combined with a production request selects the release server;
    // any version with "-" goes to the test server whatever the flag, which is why callers retry
    // with false only when the version has no "-".
    if ((!softVersion.contains("-")) && (productionWebServer)) {
      // release version
      rootName = "http://release-server.example/packs/resource/utility/";
    } else {
      // beta or release candidate
      if (softVersion.matches("(.*)(-[ACDEFGHIJKLMNOPQ])(.*)")) {
        rootName = "http://test-server.example" + betaRootName + "/sa/stm_test/software/utility/";
      } else {
        if (softVersion.contains("-B")) {
          rootName = "http://test-server.example" + betaRootName + "/sb/stm_test/software/utility/";
        } else {
          rootName = "http://test-server.example" + betaRootName + "/s3/stm_test/software/utility/";
        }
      }
    }
    servertUrl = rootName + "updaters.zip";
    return servertUrl;
  }

  /**
   * Perform HTTP access check with small dedicated file (do nothing on this file)
   * @param softVersion current MX software version
   * @param productionWebServer select web server for dev or active
   * @return success status
   */
  private boolean performUpdaterHttpAccessCheck(String softVersion, boolean productionWebServer) {
    boolean retStatus = false;
    // store error Message
    String errorMessage = "";
    // get file name
    String serverFilePathName = getUpdaterFileUrl(softVersion, productionWebServer);
    // set enable progress bar
    if (progressBarSignal != null) {
      progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", TOP_PROGRESS_BAR, true);
      progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, 0);
      progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Connection Check on going ...");
    }
    // check file size on server
    long size = serverAccess.getHttpFileSize(serverFilePathName);
    // Only -2 counts as unreachable; any other returned size counts as a reachable server.
    if (size != -2) {
      // server reachable
      retStatus = true;
    }
    // An error message is kept only for versions with "-" or for the test server; a failing
    // release check on the production server shows no dialog, since callers then retry on the test
    // server.
    if ((!retStatus) && ((softVersion.contains("-")) || (!productionWebServer))) {
      // informs user in case connection failure is on the non supported BETA path
      errorMessage = serverAccess.getErrorMessage();
    }
    if (progressBarSignal != null) {
      if (retStatus) {
        progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, 100);
        progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Connection Check Ok.");
      } else if ((!errorMessage.isEmpty()) && (interactiveMode)) {
        // if required error message to interface
        progressBarSignal.firePropertyChange("Dialog_SetErrorDialog", "Check Connection", errorMessage);
      }
    }
    return retStatus;
  }

  /**
   * enable/disable progress bar cancel button
   * @param state flag to enable (true) / disable (false) cancel button
   */
  private void progressBarEnableCancel(boolean state) {
    if (progressBarSignal != null) {
      // Old and new values always differ, so the event is never dropped as unchanged; listeners
      // read the new value as the wanted button state.
      progressBarSignal.firePropertyChange("Dialog_SetCancelButton", !state, state);
    }
  }

  /**
   * request updaters.zip file from internet server then unzip files into updaters folders
   * @param softVersion current software version
   * @param productionWebServer production web server to use
   * @return true in case of correct operation
   */
  private boolean downloadUpdaterFile(String softVersion, boolean productionWebServer) {
    // store error Message
    String errorMessage = "";
    boolean retStatus = false;
    boolean checkVersion = true;
    String serverFilePathName = getUpdaterFileUrl(softVersion, productionWebServer);

    String updaterFilePathName = tempPathName + "updaters.zip";
    // set enable progress bar
    if (progressBarSignal != null) {
      progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", TOP_PROGRESS_BAR, true);
      progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, 0);
      progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Check Server for updates on going ...");
    }
    // enable cancel button during download
    progressBarEnableCancel(true);
    // Only status 10 counts as a successful download.
    int downloadStatus = serverAccess.readHttpFile(serverFilePathName, updaterFilePathName, 0.0f, progressBarSignal);
    // keep separate retStatus to error status to perform next action
    retStatus = (downloadStatus == 10);

    // set end of download
    if (progressBarSignal != null) {
      progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, 50);
    }
    log.trace("status after download  " + retStatus);
    if (retStatus) {
      // unzip file locally in temp then copy file only if newer
      FileExtend zipFile = new FileExtend(updaterFilePathName, true);
      // The zip file listens on unzipSignal only while extracting, so a stopLoad() in that window
      // reaches it through Unzip_Cancel; removing it afterwards keeps it from staying registered.
      this.unzipSignal.addPropertyChangeListener(zipFile);
      // Only STMupdaters.xml is extracted to the temp folder first, so its version can be checked
      // before the whole archive is unzipped into the updater folder.
      retStatus = (zipFile.deflateEntry("STMupdaters.xml", tempPathName) != null);
      this.unzipSignal.removePropertyChangeListener(zipFile);
    }
    log.trace("status after unzip  " + retStatus);
    if ((!retStatus) && ((softVersion.contains("-")) || (!productionWebServer))) {
      // informs user in case connection failure is on the non supported BETA path
      errorMessage = serverAccess.getErrorMessage();
    }
    if (retStatus) {
      // if development or beta versions then resets checkversion value to debugmode value
      if ((softVersion.contains("-")) || (!productionWebServer)) {
        // version check disabled in debug mode
        checkVersion = !isDebugMode;
      }
      log.debug("verify updater version " + checkVersion);
      boolean retVersion = verifyUpdaterVersion(softVersion, tempPathName, checkVersion);
      log.trace("status after verify updater version  " + retVersion);
      // if production web server release & version mismatch then failure
      if ((!softVersion.contains("-")) && (productionWebServer)) {
        retStatus = retVersion;
      }
    }
    if (progressBarSignal != null) {
      if (retStatus) {
        progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, 100);
        progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Download Updater Description File OK");
      } else if ((!errorMessage.isEmpty()) && (interactiveMode) && (!stopLoad)) {
        // if required error message to interface
        progressBarSignal.firePropertyChange("Dialog_SetErrorDialog", "Download Updater File", errorMessage);
      }
    }
    return retStatus;
  }

  /**
   * verify target downloaded updater file (version must be equal or newer than current software version)
   * @param softVersion current MX software version
   * @param updaterTempPathName temporary download updaters.zip file location
   * @param checkVersion flag to perform update check
   * @return update completion status
   */
  private boolean verifyUpdaterVersion(String softVersion, String updaterTempPathName, boolean checkVersion) {
    boolean retStatus = false;
    if (checkVersion) {
      // check software version
      log.trace("Check version software version : " + softVersion);
      long currentVersion = (new Software(softVersion, "")).getReleaseNumber();
      log.trace("Check version current version : " + currentVersion);
      // open new update file and get last entry for STM32CubeMX software
      UpdaterFile updater = new UpdaterFile();
      if (updater.readFile(updaterTempPathName + "STMupdaters.xml")) {
        // get latest software file only
        Software software = updater.getSoftware(0);
        if (software != null) {
          // check that new version is greater or equal than current version
          long updaterVersion = software.getReleaseNumber();
          log.trace("Get latest software version from downloaded updater file : " + updaterVersion);
          // Equal versions pass, so a description built for the same release number still replaces
          // the local files; a lower downloaded number is refused.
          if (currentVersion <= updaterVersion) {
            retStatus = true;
            log.trace("current version < latest software version ==> Replace updater file");
          } else {
            log.trace("current version > latest software version ==> No Overwrite");
          }
        } else {
          log.trace("No latest software version ");
        }
      } else {
        log.warn("Error reading file: " + "STMupdaters.xml");
      }
    } else {
      // save anyway
      log.trace("Checkversion is off ");
      retStatus = true;
    }
    // finalize copy
    if (retStatus) {
      // unzip file into updater storage
      log.trace("extracting updaters.zip in target path");
      // The cancel button stays off from here; performFullUpdate turns it back on after the
      // description update.
      progressBarEnableCancel(false);
      FileExtend file = new FileExtend(updaterTempPathName + "updaters.zip", true);
      retStatus = file.unzip(updaterPathName, null);
    }
    return retStatus;
  }

  /**
   * read thirdparty file definition
   * @return success status
   */
  private boolean readThirdPartyDefinitionFile() {
    boolean retStatus = false;
    // create empty list not to try always to read main file if not existing
    thirdPartyDefinitionFile = new UpdaterFile();
    File file = new File(thirdPartiesDbPathName + "updaterThirdParties.xml");
    if (file.exists() && file.isFile()) {
      retStatus = thirdPartyDefinitionFile.readFile(thirdPartiesDbPathName + "updaterThirdParties.xml");
      if (!retStatus) {
        log.warn("Error reading file: " + "updaterThirdParties.xml");
        // trash already loaded lines to recreate file
        thirdPartyDefinitionFile.clear();
      }
    } else {
      log.warn("File does not exist: " + "updaterThirdParties.xml");
    }
    return retStatus;
  }

  /**
   * write third party definition file
   * @return status
   */
  private boolean writeThirdPartyDefinitionFile() {
    // Requires a prior readThirdPartyDefinitionFile; sorting before each write makes the saved
    // order independent of the order packs were added.
    thirdPartyDefinitionFile.sortThirdPartyList();
    return thirdPartyDefinitionFile.createFile(thirdPartiesDbPathName + "updaterThirdParties.xml");
  }

  /**
   * update information for requested new installation of third party software
   * @param manualMode flag to indicate manual mode for interface interaction
   * @return success status
   */
  private boolean updateNewlyInstalledThirdPartyInformations(boolean manualMode) {
    boolean retStatus = true;
    if (log.isDebugEnabled()) {
      log.debug("Updating locally loaded packs ");
    }
    if (thirdPartyDefinitionFile == null) {
      readThirdPartyDefinitionFile();
    }
    // in case of first start list contains only one "pack" (dummy element)
    int i = 1;
    File pdscDir = null;
    File[] pdscFileList = null;
    int size = newlyInstalledPdscFileNameList.size();
    while ((i < size) && (!stopLoad)) {
      String pdscpathName = newlyInstalledPdscFileNameList.get(i++);
      pdscDir = new File(pdscpathName);
      // Entries that are not existing directories are skipped without a message.
      if ((pdscDir != null) && (pdscDir.exists()) && (pdscDir.isDirectory())) {
        // check pdsc file name to filter
        pdscFileList = pdscDir.listFiles(Utils.PDSC_FILTER);
        if (pdscFileList != null && pdscFileList.length != 0) {
          if (log.isDebugEnabled()) {
            log.debug("Updating locally loaded pdsc " + pdscFileList[0].getAbsolutePath());
          }
          // only latest release
          addUpdaterFile(thirdPartyDefinitionFile, pdscFileList[0].getAbsolutePath(), false, manualMode);
        } else {
          if (log.isDebugEnabled()) {
            log.debug("No pdsc in pack");
          }
        }
      }
    }
    // retStatus is never set false in this method, so only a stop prevents the write; a stopped
    // run leaves the file on disk unchanged.
    if (retStatus && !stopLoad) {
      writeThirdPartyDefinitionFile();
    }
    return retStatus;
  }

  /**
   * read ThirdPartyIndex and download all related pdsc files
   * @return success status
   */
  private boolean processThirdParties() {
    boolean retStatus = true;
    if (!stopLoad && thirdPartyDefinitionFile == null) {
      readThirdPartyDefinitionFile();
    }
    if (!stopLoad) {
      UpdaterFile updater = new UpdaterFile();
      // Reads the description extracted into updaterPathName by verifyUpdaterVersion, not the copy
      // left in the temp folder.
      retStatus = updater.readFile(updaterPathName + "STMupdaters.xml");
      if (!stopLoad && retStatus) {
        // read index for thirdParties and process successively
        processThirdPartyUpdaterIndexUrls(updater);
        // process user Url list
        processThirdPartyUserDefinedUrls(thirdPartiesDbPathName + "userThirdParties.vidx");
      }
    }
    if (!stopLoad && retStatus) {
      writeThirdPartyDefinitionFile();
    }
    // finally close the progress bar
    if (progressBarSignal != null) {
      // The bottom bar is set to 100 even after a failure or a stop.
      progressBarSignal.firePropertyChange("Dialog_SetProgress", BOTTOM_PROGRESS_BAR, 100);
    }
    return retStatus;
  }

  /**
   * update Third Party Control file
   * @return success status
   */
  private boolean updateThirdPartiesControlFile() {
    boolean retStatus = false;
    String fullControlFileName = "";
    // open updater file locally then get control file location
    UpdaterFile updater = new UpdaterFile();
    retStatus = updater.readFile(updaterPathName + "STMupdaters.xml");
    if (retStatus) {
      String controlFileUrl = updater.getThirdPartyControlUrl();
      String controlFileName = updater.getThirdPartyControlFileName();
      // Without a control file name the method returns the read status, true, and downloads
      // nothing.
      if (!controlFileName.isEmpty()) {
        // set enable progress bar
        if (progressBarSignal != null) {
          progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", TOP_PROGRESS_BAR, true);
          progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, 0);
          progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Download Updater Control File");
        }
        // download control file to temp in updater folder
        String tmpFileName = tempPathName + controlFileName;
        int downloadStatus =
            serverAccess.readHttpFile(controlFileUrl, tmpFileName, 0.0f, progressBarSignal);
        retStatus = (downloadStatus == 10) && (!stopLoad);
        if (retStatus) {
          FileExtend tmpFile = new FileExtend(tmpFileName);
          fullControlFileName = updaterPathName + "/" + controlFileName;
          File actualFile = new File(fullControlFileName);
          if ((actualFile.exists()) && (actualFile.isFile())) {
            retStatus = true;
          }
          if (retStatus) {
            tmpFile.copy(fullControlFileName, null);
            // The flag is set whatever the copy returned; it is reported at index 1 of the
            // LoadResutState list.
            packControlFlagUpdated = true;
            log.debug("Updated pack control file " + fullControlFileName);
          }
          // finally clean temporary control file
          try {
            // The temporary file is deleted only after a successful download.
            tmpFile.delete();
          } catch (Exception ex) {
            log.warn("Cannot cleanup tmp control file ");
          }
        }
        // set end of download
        if (progressBarSignal != null) {
          progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, 100);
        }
      }
    }
    return retStatus;
  }

  /**
   * scan user Index Url list found in the user vidx file
   * @param vidxFileName user vidx file path name
   */
  private void processThirdPartyUserDefinedUrls(String vidxFileName) {
    CmsisPackIndexFile cmsisPackIndexFile = new CmsisPackIndexFile();
    boolean retStatus = false;
    boolean logDebug = log.isDebugEnabled();
    // User file might not be existing
    retStatus = cmsisPackIndexFile.readFile(vidxFileName, 65535);
    if (!stopLoad && retStatus) {
      List<String> indexUrlsList = cmsisPackIndexFile.getPackIndexUrlList();
      for (String packIndexUrl : indexUrlsList) {
        if (stopLoad) {
          break;
        }
        if (logDebug) {
          log.debug("Processing ThirdParty index url " + packIndexUrl);
        }
        // try updated or save pidx file
        String targetFileName = updateThirdPartyPidxFile(packIndexUrl, indexDbPathName);
        if (!targetFileName.isEmpty()) {
          if (logDebug) {
            log.debug("ThirdParty index url requires update");
          }
          retStatus = processPackIndexEntries(targetFileName);
        } else {
          if (logDebug) {
            log.debug("ThirdParty index url is not requiring update");
          }
        }
      }
      // process not deprecated pdsc entries listed in the user file
      List<Pdsc> pdscList = cmsisPackIndexFile.getPdscIndexList(true);
      for (Pdsc pdsc : pdscList) {
        if (stopLoad) {
          break;
        }
        String updatedPdscFileName = processPdscEntry(pdsc);
        if (!updatedPdscFileName.isEmpty()) {
          // save pdsc path name to add packs into Updater definition file
          tpPdscFileNameList.add(updatedPdscFileName);
          addUpdaterFile(thirdPartyDefinitionFile, updatedPdscFileName, true, false);
        }
      }
    }
  }

  /**
   * update third party index file
   * @param pidxFileUrl target pidx url to download
   * @param targetPath storage path for the pack index file
   * @return updated index file path name or void if not updated
   */
  private String updateThirdPartyPidxFile(String pidxFileUrl, String targetPath) {
    boolean retStatus = false;
    // return path to new file if to be updated void string if not
    String updatedFilename = "";
    // create index Storage path if needed
    retStatus = Utils.chekAndCreateFolder(targetPath);
    String indexFileName = Utils.getFilenameFromUrl(pidxFileUrl);
    if (retStatus && (!indexFileName.isEmpty())) {
      // save temporary index
      String tmpFileName = tempPathName + indexFileName;
      int downloadStatus = serverAccess.readHttpFile(pidxFileUrl, tmpFileName, 0.0f, progressBarSignal);
      retStatus = (downloadStatus == 10) && (!stopLoad);
      if (retStatus) {
        FileExtend tmpFile = new FileExtend(tmpFileName);
        // only copy if newer revision or does not exist
        updatedFilename = targetPath + "/" + indexFileName;
        // A true result lets the copy proceed; update type 6 copies in any case.
        retStatus = CmsisPackIndexFile.isOlderThan(updatedFilename, tmpFileName);
        if (!stopLoad && (retStatus || (updateType == 6))) {
          retStatus = tmpFile.copy(updatedFilename, null);
          log.debug("Updated index file " + updatedFilename);
        }
        // finally clean temporary index file
        try {
          tmpFile.delete();
        } catch (Exception ex) {
          log.warn("Cannot cleanup tmp index file ");
        }
      } else {
        log.debug("Error downloading index file");
      }
    } else {
      log.error("Invalid URL to download third party index file.");
    }
    // to normalize retStatus to void string if not updated
    if (!retStatus || stopLoad) {
      updatedFilename = "";
    }
    return updatedFilename;
  }

  /**
   * scan Index Url list found in updater and react on pdsc id may need to be update
   * @param updaterFile current updaterFile where file is located
   */
  private void processThirdPartyUpdaterIndexUrls(UpdaterFile updaterFile) {
    int index = 0;
    boolean logDebug = log.isDebugEnabled();
    if (progressBarSignal != null) {
      // open progress bar
      progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", BOTTOM_PROGRESS_BAR, true);
      progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, 1);
      progressBarSignal.firePropertyChange("Dialog_SetProgress", BOTTOM_PROGRESS_BAR, 0);
      progressBarSignal.firePropertyChange("Dialog_SetText", BOTTOM_PROGRESS_BAR, "Check Server for Packs updates on going ...");
    }
    List<String> indexUrlList = updaterFile.getThirdPartyIndexUrlList();
    int maxList = indexUrlList.size();
    for (String indexUrl : indexUrlList) {
      if (logDebug) {
        log.debug("Processing ThirdParty index url " + indexUrl);
      }
      // try updated or save pidx file
      String targetFileName = updateThirdPartyPidxFile(indexUrl, updaterPathName);
      if (!targetFileName.isEmpty()) {
        if (logDebug) {
          log.debug("ThirdParty index url requires update");
        }
        processPackIndexEntries(targetFileName);
      } else {
        if (logDebug) {
          log.debug("ThirdParty index url is not requiring update");
        }
      }
      if (progressBarSignal != null) {
        // The value is taken before the increment, so it reports completed URLs: with 4 URLs the
        // bar shows 0, 25, 50, 75; an empty list skips the loop, so maxList is never a zero
        // divisor.
        progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, index * 100 / maxList);
        index++;
      }
      if (stopLoad) {
        break;
      }
    }
  }

  /**
   * process Index File entries and perform pdsc addition or update to local repository
   * @param packIndexFileName target local index file where file is located
   * @return success status
   */
  private boolean processPackIndexEntries(String packIndexFileName) {
    boolean retStatus = true;
    boolean logDebug = log.isDebugEnabled();
    if (logDebug) {
      log.debug("Processing pidx index file: " + packIndexFileName);
    }
    CmsisPackIndexFile pidxFile = new CmsisPackIndexFile();
    retStatus = pidxFile.readFile(packIndexFileName, 65535);
    if (retStatus) {
      if (progressBarSignal != null) {
        String baseName = new File(packIndexFileName).getName();
        progressBarSignal.firePropertyChange("Dialog_SetText", BOTTOM_PROGRESS_BAR, "Check index file " + baseName);
      }
      // Only entries not marked deprecated are processed.
      List<Pdsc> notDeprecatedPdscList = pidxFile.getPdscIndexList(true);
      int pdscListSize = notDeprecatedPdscList.size();
      int currIndex = 0;
      for (Pdsc pdsc : notDeprecatedPdscList) {
        if (stopLoad) {
          break;
        }
        String updatedPdscFileName = processPdscEntry(pdsc);
        if (!updatedPdscFileName.isEmpty()) {
          // save pdsc path name to add packs into Updater definition file
          tpPdscFileNameList.add(updatedPdscFileName);
          addUpdaterFile(thirdPartyDefinitionFile, updatedPdscFileName, true, false);
        }
        if (progressBarSignal != null) {
          // raise progress bar counter
          currIndex++;
          // Incremented before dividing, so with 3 entries the bar shows 33, 66, 100; an empty
          // list never reaches the division.
          progressBarSignal.firePropertyChange("Dialog_SetProgress", BOTTOM_PROGRESS_BAR, currIndex * 100 / pdscListSize);
        }
      }
    } else {
      log.error("Error while reading indexfile : " + packIndexFileName);
    }
    return retStatus;
  }

  /**
   * process Pdsc Entry and perform download to local repository if required (new or updated)
   * @param pdscEntry target local pdsc entry to retrieve from url if required
   * @return target pdsc file name path of loaded pdscfile or void if not loaded
   */
  private String processPdscEntry(Pdsc pdscEntry) {
    String finalPdscFileName = "";
    boolean logDebug = log.isDebugEnabled();
    PdscPackages pdscPackage = new PdscPackages();
    PdscPackages pdscPackageCopy = new PdscPackages();
    // Starting true means a missing, schema-invalid or unreadable local pdsc is downloaded again.
    boolean updateRequired = true;
    String pdscFileName = pdscEntry.getPdscFilename();
    if (logDebug) {
      log.debug("Processing pdsc : " + pdscFileName);
    }
    FileExtend previousFile = new FileExtend(rawPdscPathName + pdscFileName);
    if ((previousFile.exists()) && (previousFile.isFile())) {
      // read existing pdsc and check version
      // check schema for the existing pdsc
      if (pdscPackage.checkPdscSchema(rawPdscPathName + pdscFileName)
          && (pdscPackage.readFile(rawPdscPathName + pdscFileName, 1))) {
        String pdscVersion = pdscPackage.getLatestReleaseVersion();
        // save new pdsc entry if greater than local file.
        if (!pdscEntry.isNewerThan(pdscVersion)) {
          if (logDebug) {
            log.debug("Not a newer pdsc version.");
          }
          updateRequired = false;
        }
      } else {
        if (logDebug) {
          log.debug("Existing pdsc schema invalid or error during pdsc read.");
        }
      }
    } else {
      if (logDebug) {
        log.debug("Pdsc not yet present.");
      }
    }
    // If stopped here, finalPdscFileName is still "", so nothing is reported.
    if (!stopLoad && (updateRequired || (updateType == 6))) {
      if (logDebug) {
        log.debug("Pdsc new or modified " + pdscFileName);
      }
      // download 
      String temporaryPdscFileName = tempPathName + pdscFileName;
      finalPdscFileName = rawPdscPathName + pdscFileName;
      int downloadStatus =
          serverAccess.readHttpFile(pdscEntry.getFullUrl(), temporaryPdscFileName, 0.0f, progressBarSignal);
      updateRequired = (downloadStatus == 10) && (!stopLoad);
      if (updateRequired) {
        FileExtend loadedFile = new FileExtend(temporaryPdscFileName);
        // The returned name is non-empty only when this copy succeeds; the versioned copy below
        // can fail without changing it.
        updateRequired = loadedFile.copy(finalPdscFileName, null);
        // copy also the file according to new file format
        if (pdscPackageCopy.readFile(temporaryPdscFileName, 1)) {
          // reopen a pdscpackages in charge to create packname/version format
          String copiedPdscFileName = rawPdscPathName + pdscPackageCopy.getPdscFileNameVersionned();
          if (!copiedPdscFileName.isEmpty()) {
            // if existing delete file
            File dest = new File(copiedPdscFileName);
            // The versioned file is deleted before copying so an earlier download of the same
            // version is replaced.
            if ((dest.exists()) && (dest.isFile())) {
              try {
                dest.delete();
              } catch (Exception ex) {
                log.warn("Cannot cleanup file " + copiedPdscFileName);
              }
            }
            // copy new pdsc file
            loadedFile.copy(copiedPdscFileName, null);
          }
        }
        // finally clean file used to load and test pdsc file
        try {
          loadedFile.delete();
        } catch (Exception ex) {
          log.warn("Cannot cleanup file " + pdscFileName);
        }
      } else {
        if (logDebug) {
          log.debug("Error during pdsc index download: " + pdscFileName);
        }
        updateRequired = false;
      }
    }
    if (!updateRequired) {
      finalPdscFileName = "";
    }
    return finalPdscFileName;
  }

  /**
   * PackAdd installed Packs or new packs found in pdsc filese into Updaterfile
   * @param updaterFile current updaterFile where new third party entries are added
   * @param pdscFilePathName location of pdsc file from where packs are retrieved
   * @param createAllReleaseVersion flag to create in updaterFile definition all available information (true) or only latest version (false)
   * @param manuallyAdded flag to force status to manually added (for manual)
   */
  private void addUpdaterFile(
      UpdaterFile updaterFile, String pdscFilePathName, boolean createAllReleaseVersion, boolean manuallyAdded) {
    int progressCount = 1;
    // size of the file
    long fileSize = -1;
    boolean logDebug = log.isDebugEnabled();
    if (logDebug) {
      log.debug("Add thirdpaty pack description in updater: " + pdscFilePathName);
    }
    PdscPackages pdscPackage = new PdscPackages();
    pdscPackage.readFile(pdscFilePathName, 1);
    // to determine end of list check
    List<Release> releaseList = pdscPackage.getReleaseList();
    int releaseListSize = releaseList.size();
    // set progress text by pack name
    if (progressBarSignal != null) {
      String packName = pdscPackage.getPackName();
      progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Check Pack Releases for " + packName);
      progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, progressCount);
    }
    int index = 0;
    int counter = 0;
    while ((!stopLoad) && (index < releaseListSize)) {
      Release release = releaseList.get(index);
      if (release != null) {
        try {
          PackComponent thirdPartyPack = new PackComponent(pdscPackage, release, updaterFile);
          if (manuallyAdded) {
            thirdPartyPack.setStatus("Manual");
          }
          if (logDebug) {
            log.debug("Add thirdpaty pack release " + release.getVersion());
          }
          // A patch URL takes precedence over the full release archive, and the size check and
          // recorded size follow the same choice.
          String fileUrl = thirdPartyPack.getPatchFileUrl();
          FileInformation fileInfo = null;
          if (fileUrl.isEmpty()) {
            fileUrl = thirdPartyPack.getReleaseFileUrl();
            fileInfo = thirdPartyPack.getReleaseFileInformation();
          } else {
            fileInfo = thirdPartyPack.getPatchFileInformation();
          }
          // manually added packs skip the check on server
          fileSize = -1;
          if (!manuallyAdded) {
            fileSize = serverAccess.getHttpFileSize(fileUrl);
            // -2 means unavailable; such releases are not added unless added manually.
            if (fileSize != -2) {
              // no error
              if (logDebug) {
                log.debug("Pack is available on web server ");
              }
              fileInfo.setSizeBytes(fileSize);
            } else {
              if (logDebug) {
                log.debug("Pack is not available on web server ");
              }
            }
          }
          if (manuallyAdded || (fileSize != -2)) {
            // if file present add info to pack if not in updaterFile (keep only registered pack with file ...)
            if (manuallyAdded) {
              // keep information retrieved previously, just read existing one ...
              PackComponent existingThirdPartyPack = updaterFile.getThirdParty(thirdPartyPack);
              if (existingThirdPartyPack != null) {
                // keep data retrieved previously, just read existing one ...
                String existingStatus = existingThirdPartyPack.getStatus();
                thirdPartyPack.setStatus(existingStatus);
              }
            }
            if (!stopLoad) {
              updaterFile.addThirdParty(thirdPartyPack);
            }
          }
        } catch (IllegalArgumentException e) {
          // illegal argument in archive name, skip archive
        }
      }
      // update progress if required
      if (progressBarSignal != null) {
        counter++;
        // With 4 releases the bar shows 25, 50, 75, 100; with createAllReleaseVersion false only
        // the first gives 25 before the final 100. An empty list never enters the loop, so no zero
        // divisor.
        progressCount = (counter * 100) / releaseListSize;
        progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, progressCount);
      }
      if (!createAllReleaseVersion) {
        // break upon first occurrence
        index = releaseListSize;
      }
      // increment releaseindex to browse all release entries.
      index++;
    }
    // set progress to 100
    if (progressBarSignal != null) {
      progressCount = 100;
      progressBarSignal.firePropertyChange("Dialog_SetProgress", TOP_PROGRESS_BAR, progressCount);
    }
  }
}
