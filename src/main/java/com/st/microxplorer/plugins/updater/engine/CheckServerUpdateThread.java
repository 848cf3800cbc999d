package com.st.microxplorer.plugins.updater.engine;

import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.packcontrol.PackControlFlags;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class defines a thread reloading the server definitions and checking for updates.
 */
public class CheckServerUpdateThread extends Thread implements GuiConstants, EngineConstants {

  static final Logger log = Logger.getLogger(CheckServerUpdateThread.class.getName());

  /** server package definitions. */
  private UpdaterFile serverPackages;

  /** reference to the Computer Check Manager. */
  private ComputerFile computerCheck;

  /** Pack Control Flags class. */
  private PackControlFlags packControlFlags = null;

  /** Path where to read Xml Files. */
  private String updaterPath;

  /** Vendor tab reference sent back with the check result. */
  private String vendorTab;

  /** Type of Check to perform definition. */
  private int checkType;

  /** signal to send progress info. */
  private PropertyChangeSupport progressBarSignal;

  /** signal to send result to parent windows (Frame). */
  private PropertyChangeSupport parentSignal;

  /**
   * Creator.
   *
   * @param parent         Parent to which result shall be transmitted.
   * @param serverUpdate   Server definitions.
   * @param computerCheck  computer Manager (list of installed packages).
   * @param packControlFlags packControl: exit flags definition.
   * @param updaterPath    directory of definitions file
   * @param checkType      type of Check to perform.
   * @param vendorTab      ref to vendor ID.
   * @param progressSignal signal to send progress info.
   */
  public CheckServerUpdateThread(final Object parent, final UpdaterFile serverUpdate,
      final ComputerFile computerCheck, final PackControlFlags packControlFlags,
      final String updaterPath, final int checkType, final String vendorTab,
      final PropertyChangeSupport progressSignal) {
    super("updater-check-server-update");
    this.serverPackages = serverUpdate;
    this.computerCheck = computerCheck;
    this.packControlFlags = packControlFlags;
    this.updaterPath = updaterPath;
    this.progressBarSignal = progressSignal;
    this.checkType = checkType;
    this.vendorTab = vendorTab;
    parentSignal = new PropertyChangeSupport(this);
    parentSignal.addPropertyChangeListener((PropertyChangeListener) parent);
  }

  @Override
  public void run() {
    // Stays -1 when the definition files cannot be read.
    Integer resultValue = -1;

    log.debug("Start of CheckServer Thread: " + checkType);
    long dateStart = new Date().getTime();
    try {

      // Type 1 only signals a refresh result. Types 2 and 3 reload and report the check result,
      // with vendorTab as the old value, and type 3 also signals a pack control update. Any other
      // type resets the state.
      switch (checkType) {

        case 1: {
          parentSignal.firePropertyChange("NewLibManagerRefreshResult", false, true);
          break;
        }
        case 2:
        case 3: {
          log.debug("Reload updater definitions files");
          // get check result
          resultValue = reloadAndCheck();
          // The old value is a String and the new value an Integer, so they never compare equal
          // and the event always fires.
          parentSignal.firePropertyChange("CheckResutState", vendorTab, resultValue);

          // Notify to Updater Gui that PackControl has been modified
          if (checkType == 3) {
            log.debug("Notify pack control file updated.");
            parentSignal.firePropertyChange("NotifyPackControlUpdate", true, false);
          }
          break;
        }
        default: {
          log.debug("Unsupport check update");
          parentSignal.firePropertyChange("CheckServerResetState", false, true);
          break;
        }
      }

      if (log.isDebugEnabled()) {
        long dateStop = new Date().getTime();
        log.debug("CheckServer execution time : " + (dateStop - dateStart) + " ms.");
      }

      log.info("End of CheckServer Thread");

    } catch (Exception ex) {
      log.error("Unexpected exception CheckServer Thread" + ex.getMessage());
      parentSignal.firePropertyChange("CheckServerResetState", false, true);
      ex.printStackTrace();
    }
  }

  /**
   * load server files and compute differences with installed version.
   *
   * @return the check result
   */
  private int reloadAndCheck() {

    // Order: the updater definitions must load first. A pack control failure is only a warning.
    // The computer file is read only when none was supplied.
    int resultValue = -1;
    boolean errStatus;
    // Reread updater Files
    errStatus = readUpdaterFiles();
    if (errStatus) {
      updateProgressBar("Open Updater definition File OK", 40);

      // Reread PackControl
      if (!readPackControlFlags()) {
        log.warn("Open Updater Control File Fail");
      } else {
        updateProgressBar("Open Updater Control File OK", 60);
      }

      // When a computer file was supplied, errStatus keeps true from the definition read, so the
      // check runs without rereading.
      if (computerCheck == null) {
        computerCheck = new ComputerFile();
        errStatus = computerCheck.readFile(updaterPath + "STMcheckcomputer.xml");
      }
      // Read and Parse XML File
      if (errStatus) {
        updateProgressBar("Open Computer definition File OK", 70);

        // Check installed software version
        resultValue = checkXmlFile();

        // Raz Progress bar
        updateProgressBar("", 100);
      } else {
        log.error("Open Computer File Fail");
      }
    } else {
      log.error("Open Updater Definition File Fail");
    }

    return resultValue;
  }

  /**
   * update the progress bar.
   *
   * @param message Message put in progress bar.
   * @param percent Percentage to assign to progress bar.
   */
  private void updateProgressBar(final String message, final Integer percent) {
    Integer progressBarNumber = 0;
    // Progress always targets bar 0. The message must not be null, because isEmpty is called on
    // it.
    if (progressBarSignal != null) {
      progressBarSignal.firePropertyChange("Dialog_SetProgress", progressBarNumber, percent);
      if (!message.isEmpty()) {
        progressBarSignal.firePropertyChange("Dialog_SetText", progressBarNumber, message);
      }
    }
  }

  /**
   * Read Updater File and updates in memory corresponding structures.
   *
   * @return true if the updater file has been read.
   */
  private boolean readUpdaterFiles() {
    boolean errStatus;

    String thirdPartiesDbPathName = System.getProperty("user.home").replace("\\", "/")
        + "/.stm32cubemx/thirdparties/db/";

    // Third party definitions are merged only after STMupdaters.xml reads. A failed read clears
    // serverPackages so that no earlier definitions remain. A failed third party file only warns,
    // and true is still returned.
    errStatus = serverPackages.readFile(updaterPath + "STMupdaters.xml");
    if (errStatus) {
      UpdaterFile thirdPartiesUpdater = new UpdaterFile();
      if (thirdPartiesUpdater.readFile(thirdPartiesDbPathName + "updaterThirdParties.xml")) {
        serverPackages.addThirdPartyList(thirdPartiesUpdater.getThirdPartyList());
      } else {
        log.warn("Error reading file: updaterThirdParties.xml");
      }
    } else {
      log.warn("Error reading file: STMupdaters.xml");
      serverPackages.clear();
    }

    return errStatus;
  }

  /**
   * Read PackControl Flags File and update in memory corresponding structure.
   *
   * @return false if the pack control file could not be read.
   */
  private boolean readPackControlFlags() {
    boolean errStatus = true;

    String packControlFileName = serverPackages.getThirdPartyControlFileName();
    // An empty control file name skips reading and counts as success, and packControlFlags may
    // then stay null.
    if (!packControlFileName.isEmpty()) {
      if (packControlFlags == null) {
        packControlFlags = new PackControlFlags();
      }
      errStatus = packControlFlags.readFile(updaterPath + packControlFileName);
    }
    return errStatus;
  }

  /**
   * Check presence XML File.
   *
   * @return the check result.
   */
  private int checkXmlFile() {

    // check difference between XML updater definition and computer tree
    serverPackages.checkPresence(computerCheck);

    String currSoftVersion = computerCheck.getCurrentSoftwareVersion();

    // Set all flags "updater"
    serverPackages.updatePackControlFlags(packControlFlags, currSoftVersion);
    serverPackages.updatePackDependencies(computerCheck);

    // check if update is available
    return computerCheck.checkUpdate(serverPackages);
  }
}
