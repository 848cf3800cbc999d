package com.st.microxplorer.plugins.updater.engine;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class that verifies the concordance between the installed software and the computer file.
 */
public class CheckIntegrityThread extends Thread implements EngineConstants {

  static final Logger log = Logger.getLogger(CheckIntegrityThread.class.getName());

  /** Flag requesting the check to stop. */
  private volatile boolean stopCheck = false;

  /** Reference to the server package list. */
  private UpdaterFile serverUpdater;

  /** Reference to the computer check. */
  private ComputerFile computerCheck;

  /** reference to the user preference manager. */
  private UserPreferencesManager userPreferencesMgr;

  /** signal to send result to parent windows (Frame). */
  private PropertyChangeSupport parentSignal;

  /** updater type used to control the useful of UpdaterFile in third party check. */
  private int updaterType;

  /**
   * List of discovered ThirdParty pack Definition installed in repository/packs/vendor/pack/*.pdsc.
   */
  private List<String> unknownPdscFileNameList = new ArrayList<String>();

  /**
   * Path name where to archive the pdsc not managed by the updater (with pdsc file content): user
   * home/.stm32cubemx/thirdparties/pdsc/
   */
  private String archivePdscPathName;

  /**
   * Creator.
   *
   * @param parent             parent handled that will received status of Check execution.
   * @param userPreferencesMgr pointer to the user preference manager.
   * @param computer           pointer to computerFile.
   * @param updaterFile        pointer to updaterFile.
   * @param updaterType        updater type used to control the useful of UpdaterFile in third party
   *                           check.
   */
  public CheckIntegrityThread(final Object parent, final UserPreferencesManager userPreferencesMgr,
      final ComputerFile computer, final UpdaterFile updaterFile, final int updaterType) {
    super("updater-integrity-check");
    computerCheck = computer;
    serverUpdater = updaterFile;
    this.userPreferencesMgr = userPreferencesMgr;
    this.updaterType = updaterType;
    // Backslashes are turned into slashes, so the archive path uses one separator style on every
    // platform.
    String homeDir = System.getProperty("user.home").replace("\\", "/");
    archivePdscPathName = homeDir + "/.stm32cubemx/thirdparties/pdsc/";
    File file = new File(archivePdscPathName);
    if (!file.exists()) {
      // archive directory does not exist, create it.
      file.mkdirs();
    }
    parentSignal = new PropertyChangeSupport(this);
    // The parent must implement PropertyChangeListener, otherwise this cast throws and
    // construction fails.
    parentSignal.addPropertyChangeListener((PropertyChangeListener) parent);
  }

  /**
   * Stop the current thread.
   */
  public void stopCheck() {
    stopCheck = true;
  }

  @Override
  public void run() {
    log.debug("Start ChecksIntegrityThread");
    try {
      // checkRepository replaces unknownPdscFileNameList, so the list is only meaningful after
      // this call returns.
      checkRepository();
      // A stop request only skips archiving and the unknown-pack event. The reset event and the
      // third party check still run.
      if (!stopCheck && !unknownPdscFileNameList.isEmpty()) {
        // Thirdparty pdsc file not managed by updater: archive pdsc
        for (String pdscFolder : unknownPdscFileNameList) {
          Utils.archivePackPdsc(pdscFolder, archivePdscPathName);
        }
        log.debug("Discovered installed thirdparty packs.");
        // insert "true" at the first position in the list: for popup display
        unknownPdscFileNameList.add(0, String.valueOf(true));
        // The old value is a list and the new value is false. Because they never compare equal,
        // PropertyChangeSupport always delivers this event.
        parentSignal.firePropertyChange("CheckIntegrityUnknownTP", unknownPdscFileNameList, false);
      } else {
        log.debug("No Unexpected thirdparty packs.");
        parentSignal.firePropertyChange("CheckIntegrityResultReset", false, true);
      }
      triggerThirdPartyIntegrityCheck();
      log.debug("End ChecksIntegrityThread");
    } catch (Exception ex) {
      log.error("Unexpected exception ChecksIntegrityThread" + ex.getMessage());
      parentSignal.firePropertyChange("CheckIntegrityResultReset", false, true);
    }
  }

  /**
   * Computes the repository path and asks the computer file to detect installed components.
   */
  private void checkRepository() {
    String repositoryPath = userPreferencesMgr.getRepositoryPath("");
    // detect installed firmwares and third party packs in the user repository
    computerCheck.checkFirmwareVersions(repositoryPath);
    // Third party packs are looked up under "<repository>/Packs/".
    computerCheck.checkThirdPartyVersions(repositoryPath + "/" + "Packs/");
    // check if computer file contain an installed ThirdParty Pack not defined in thirdParty db.
    unknownPdscFileNameList = computerCheck.getUndefinedThirdPatiesInstallPathList(serverUpdater);
  }

  /**
   * Trigger 3P integrity method communication with Third Party plugin.
   */
  private void triggerThirdPartyIntegrityCheck() {
    try {
      // request integrity check from ThirdParty plugin for these updater types only
      if (updaterType == 0
          || updaterType == 2
          || updaterType == 5) {
        PluginView thirdPartyPlugin = PluginManage.getPlugin("ThirdParty");
        if (thirdPartyPlugin != null) {
          log.debug("request ThirdParty integrity check.");
          thirdPartyPlugin.getSpecificTask(12, null);
        } else {
          log.error("ThirdParty plugin not available");
        }
      }
    } catch (Exception ex) {
      log.error("Unexpected exception during thirdParty notification: " + ex.getMessage());
    }
  }

}
