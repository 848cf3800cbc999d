/*
 * Registers the "swmgr" console commands with CommandLineManager and turns each one into a call on
 * MainUpdater, returning whether it succeeded. The command handlers register first. Each anonymous
 * listener reads the updater and plugin fields only when its command runs, through the private
 * command methods. Install and remove use the same name decoding from Utils to pick between
 * firmware and third-party packs. Install also checks first whether the argument is an existing
 * file. Updater calls that return an int count as success only when they return 10.
 */
package com.st.microxplorer.plugins.updater.cli;

import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.updater.engine.MainUpdater;
import com.st.microxplorer.plugins.updater.util.Utils;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import org.apache.log4j.Logger;

public final class UpdaterCli {

  private static final Logger LOG = Logger.getLogger(UpdaterCli.class.getName());
  private static final String UNEXPECTED_ERROR = "Unexpected error";
  private static final String LICENSE_MODE_ASK = "ask";
  private static final String LICENSE_MODE_ACCEPT = "accept";
  private static final String LICENSE_MODE_DENY = "deny";
  /**
   * Both fields are assigned after the commands are registered; they are read only when a command
   * runs.
   */
  private MainUpdater mainUpdater = null;
  private PluginView updaterPlugin = null;

  /**
   * Builds the command line manager for the SWmanager component.
   *
   * @param updaterPlugin the updater plugin view.
   * @param mainUpdater   the main updater.
   */
  public UpdaterCli(final PluginView updaterPlugin, final MainUpdater mainUpdater) {
    // Runs before the fields are assigned; the listeners do not read the fields at registration
    // time.
    defineUpdaterCommands();
    this.updaterPlugin = updaterPlugin;
    this.mainUpdater = mainUpdater;
  }

  /** Registers the command line commands of the SWmanager component. */
  private void defineUpdaterCommands() {

    // Logs a greeting with the JVM's user.name property and always reports success.
    CommandLineManager.addCommand("swmgr hello", "swmgr hello : say hello",
        0, new CommandLineListener() {

          @Override
          public boolean onCommandEntered(String[] args) {
            boolean retStatus = true;
            LOG.info("Hello " + System.getProperty("user.name"));
            return retStatus;
          }
        });

    CommandLineManager.addCommand("swmgr getSelectedDB ", "swmgr getSelectedDB",
        0, new CommandLineListener() {
          @Override
          public boolean onCommandEntered(String[] args) {
            return getSelectedDBCommand();
          }
        });

    CommandLineManager.addCommand("swmgr refresh", "swmgr refresh : Launch a refresh",
        0, new CommandLineListener() {

          @Override
          public boolean onCommandEntered(String[] args) {
            return performRefreshCommand();
          }
        });

    CommandLineManager.addCommand("swmgr set repository", "swmgr set repository "
        + "<full_repository_path> : Change repository path", 1, new CommandLineListener() {
      @Override
      public boolean onCommandEntered(String[] args) {
        // A null or empty argument array fails the command without calling the updater.
        boolean retStatus = false;
        if (args != null && args.length > 0) {
          retStatus = setRepositoryCommand(args[0]);
        }
        return retStatus;
      }
    });

    CommandLineManager.addCommand("swmgr connection check", "swmgr connection check : "
        + "Launch an active network connection check", 0,
        new CommandLineListener() {

          @Override
          public boolean onCommandEntered(String[] args) {
            return connectionCheckCommand();
          }
        });

    CommandLineManager.addCommand("swmgr connection status", "swmgr connection status : "
        + "Get the current network connection status",
        0, new CommandLineListener() {

          @Override
          public boolean onCommandEntered(String[] args) {
            return connectionStatusCommand();
          }
        });

    CommandLineManager.addCommand("swmgr install",
        "swmgr install <full_cmsispack_name | full_firmware_name | full_filepath>"
        + " <licence_mode (accept|deny|ask)>: install specified Cmsis"
        + " packname or Cube Firmware with select license accept mode.",
        2, new CommandLineListener() {

          @Override
          public boolean onCommandEntered(String[] args) {
            boolean retStatus = false;
            // Any argument count other than exactly two fails silently with no log entry.
            if (args.length == 2) {
              String softwareName = args[0];
              int licenseMode;
              // The word is matched exactly and case-sensitively: "accept" gives 0, "deny" gives
              // 1, "ask" gives 2. Any other word, such as "Accept", gives -1, which is logged as
              // an error.
              switch (args[1]) {
                case LICENSE_MODE_ASK:
                  licenseMode = 2;
                  break;
                case LICENSE_MODE_DENY:
                  licenseMode = 1;
                  break;
                case LICENSE_MODE_ACCEPT:
                  licenseMode = 0;
                  break;
                default:
                  licenseMode = -1;
                  break;
              }
              if (licenseMode != -1) {
                retStatus = installEmbeddedSoftwareCommand(softwareName, licenseMode);
              } else {
                UpdaterCli.LOG.error("Invalid license accept mode.");
              }
            }
            return retStatus;
          }
        });

    CommandLineManager.addCommand("swmgr remove ",
        "swmgr remove <full_pack_name | full_firmware_name>: "
            + "remove specified cmsis packname or Cube Firmware",
        1, new CommandLineListener() {

          @Override
          public boolean onCommandEntered(String[] args) {
            boolean retStatus = false;
            // Only a single argument is accepted; otherwise false is returned with no log.
            if (args.length == 1) {
              String softwareName = args[0];
              retStatus = removeEmbeddedSoftwareCommand(softwareName);
            }
            return retStatus;
          }
        });

  }

  /**
   * Tries the name as a Cube firmware name first and deletes by its upper-cased second and third
   * decoded parts. Otherwise it decodes the name as a third-party pack and passes the first three
   * parts. If neither decodes, it logs an error and returns false, as it does when no updater is
   * set.
   */
  private boolean removeEmbeddedSoftwareCommand(final String softwareToRemove) {
    boolean retStatus = false;
    if (mainUpdater != null) {
      // Ask for deletion
      // used to delete CubeFirmware
      String[] decodedFW = Utils.decodeCubeFirmwareName(softwareToRemove);
      if (decodedFW != null) {
        retStatus = mainUpdater.deleteFirmware(decodedFW[1].toUpperCase(),
            decodedFW[2].toUpperCase());
      } else {
        // Third Party
        String[] decodedPack = Utils.decodeThirdPartyName(softwareToRemove);
        if (decodedPack != null) {
          retStatus = mainUpdater.deleteCmsisPack(decodedPack[0], decodedPack[1], decodedPack[2]);
        } else {
          LOG.error("Invalid name parameter ");
        }
      }
    }
    return retStatus;
  }

  private boolean performRefreshCommand() {
    boolean retStatus = false;
    // The refresh succeeds only when performRefresh(true) returns 10.
    if (mainUpdater != null) {
      // ask for a refresh launch
      retStatus = mainUpdater.performRefresh(true) == 10;
    }
    return retStatus;
  }

  /**
   * Resolves the argument in a fixed order: existing regular file, then Cube firmware name, then
   * third-party pack name. A string that matches more than one is handled by the first match. The
   * license mode (0, 1 or 2) is passed unchanged to whichever loader runs.
   */
  private boolean installEmbeddedSoftwareCommand(final String softwareToInstall,
      final int licenseMode) {
    boolean retStatus = false;
    if (mainUpdater != null) {
      // Check if is direct File name
      if (isValidFilename(softwareToInstall)) {
        retStatus = mainUpdater.directLoadLocalFile(softwareToInstall, licenseMode);
      } else {
        // used to install CubeFirmware
        String[] decodedFW = Utils.decodeCubeFirmwareName(softwareToInstall);
        if (decodedFW != null) {
          // Rebuilds the display name from the decoded parts: parts "f4" and "1.0" give "STM32Cube
          // FW_F4 V1.0".
          StringBuilder fwDisplayName = new StringBuilder("STM32Cube FW_");
          fwDisplayName.append(decodedFW[1].toUpperCase());
          fwDisplayName.append(" V");
          fwDisplayName.append(decodedFW[2].toUpperCase());
          retStatus = mainUpdater.loadFirmwareName(fwDisplayName.toString(), false, licenseMode);
        } else {
          // Third Party
          if (Utils.decodeThirdPartyName(softwareToInstall) != null) {
            // Install the Third party Pack
            retStatus = mainUpdater.downloadThirdPartyPack(softwareToInstall, licenseMode)
                == 10;
          } else {
            LOG.error("Invalid name parameter ");
          }
        }
      }
    }
    return retStatus;
  }

  private boolean connectionStatusCommand() {
    boolean retStatus = false;
    // There is no updater null check here; any exception is logged, with its message at trace
    // level only, and the command reports false.
    try {
      retStatus = mainUpdater.checkProxyConnection();
    } catch (Exception ex) {
      LOG.error(UNEXPECTED_ERROR);
      LOG.trace(ex.getMessage());
    }
    return retStatus;
  }

  private boolean connectionCheckCommand() {
    boolean retStatus = false;
    try {
      // Perform connection check
      int connectionStatus = mainUpdater.performConnectionCheck(false);
      // Only a status of 10 counts as a passing check; every other value leaves the result false.
      if (connectionStatus == 10) {
        retStatus = true;
      }
    } catch (Exception ex) {
      LOG.error(UNEXPECTED_ERROR);
      LOG.trace(ex.getMessage());
    }
    return retStatus;
  }

  private boolean getSelectedDBCommand() {
    boolean retStatus = false;
    try {
      // retrieve name
      String selectedDB = mainUpdater.getSelectedDataBase();
      // A null or empty database name counts as failure, so nothing is logged at info level.
      if (selectedDB != null && !selectedDB.isEmpty()) {
        LOG.info(selectedDB);
        retStatus = true;
      }
    } catch (Exception ex) {
      LOG.error(UNEXPECTED_ERROR);
      LOG.trace(ex.getMessage());
    }
    return retStatus;
  }

  private boolean setRepositoryCommand(final String newRepositoryPath) {
    boolean retStatus = false;
    try {
      // The boolean from the plugin task is pushed into the updater before the path change and
      // cleared again right after it. If the task result is not a Boolean, the cast throws, the
      // catch block logs it and the command returns false.
      boolean mcuActive = (Boolean) updaterPlugin.getSpecificTask(40, null);
      mainUpdater.setMcuLoadedState(mcuActive);

      // define a new repository location
      int repoStatus = mainUpdater.updateRepositoryPath(newRepositoryPath);

      // Resets the loaded state regardless of repoStatus, so it is cleared on both success and
      // failure.
      mainUpdater.setMcuLoadedState(false);
      if (repoStatus == 10) {
        retStatus = true;
      }
    } catch (Exception ex) {
      LOG.error(UNEXPECTED_ERROR);
      LOG.trace(ex.getMessage());
    }
    return retStatus;
  }

  /**
   * Returns true only for an existing regular file; directories and missing paths give false.
   * Strings the default file system cannot parse throw, are caught and also give false, so pack or
   * firmware names fall through to name decoding.
   */
  private boolean isValidFilename(final String filePath) {
    boolean retStatus = false;
    try {
      Path dummyPath = FileSystems.getDefault().getPath(filePath);
      File dummyFile = dummyPath.toFile();
      if (dummyFile.exists() && dummyFile.isFile()) {
        retStatus = true;
      }
    } catch (Exception ex) {
      LOG.trace("Invalid file path " + ex.getMessage());
    }
    return retStatus;
  }

}
