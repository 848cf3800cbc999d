package com.st.microxplorer.plugins.updater.engine;

import com.st.microxplorer.plugin.IPluginUserPreferences;
import com.st.microxplorer.plugin.IPluginWinMgrActions;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.gui.LicenseAgreementDialog;
import com.st.microxplorer.plugins.updater.gui.NewLibManagerDialog;
import com.st.microxplorer.plugins.updater.gui.PdscErrorDialog;
import com.st.microxplorer.plugins.updater.gui.ProgressBarDialog;
import com.st.microxplorer.plugins.updater.gui.ProgressBarPanel;
import com.st.microxplorer.plugins.updater.gui.UpdateManagerDialog;
import com.st.microxplorer.plugins.updater.gui.UpdaterSettingDialog;
import com.st.microxplorer.plugins.updater.util.FileExtend;
import com.st.microxplorer.plugins.updater.util.PacksFileManager;
import com.st.microxplorer.plugins.updater.util.ParameterSetting;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.util.WinRegistry;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.DataBase;
import com.st.microxplorer.plugins.updater.xml.FileInformation;
import com.st.microxplorer.plugins.updater.xml.Firmware;
import com.st.microxplorer.plugins.updater.xml.PackComponent;
import com.st.microxplorer.plugins.updater.xml.PackDescription;
import com.st.microxplorer.plugins.updater.xml.Software;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;
import com.st.microxplorer.plugins.updater.xml.manifest.Manifest;
import com.st.microxplorer.plugins.updater.xml.packcontrol.PackControlFlags;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * @brief Main updater handler class
 */
public class MainUpdater implements EngineConstants, GuiConstants, UpdtXmlConstants, PropertyChangeListener,
		UpdaterConstants {
	/**
	 * logger
	 */
	static final Logger log = Logger.getLogger(MainUpdater.class.getName());
	/**
	 * Registry key prefix. getApplicationInstallPath appends the application name plus ".exe" and
	 * reads its "Path" value, but only when Utils.getOSType() returns 1.
	 */
	private static final String ROOT_REGISTRY_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\";

	/**
	 * Selects paths, check masks, pack type and which steps run. The switches below handle 0 to 5;
	 * any other value falls to their defaults (empty paths, mask 17, "UNDEF").
	 */
	private int updaterType;
	private UserPreferencesManager userPreferencesMgr = null;
	private Frame mainWindowFrame;
	private UpdaterFile serverPackages; // stm32cube packages definition list from server
	private PackControlFlags packControlFlags;
	private ComputerFile computerCheck;
	private Date lastCheckDate; // date of last server check
	/**
	 * Holds a duration, not a calendar date: milliseconds counted from the epoch, e.g. 5 days is
	 * 432000000. It is compared with Date.after against another epoch-based difference.
	 */
	private Date intervalCheckDate; // interval date between tow check allowed
	private Image windowsIcon;
	// Local lock to prevent concurrent between other MXs
	private File downloadLockFile = null;
	/**
	 * Set together with downLoadLockFileLock, and only after tryLock succeeds. A non-null
	 * downLoadLockFileLock is the test used everywhere for "this instance holds the download
	 * lock".
	 */
	private RandomAccessFile downloadLockRandomFile = null;
	private FileLock downLoadLockFileLock = null; // If not null means lock is done;unlock in other cases
	/**
	 * Null until checkComputerVersions finds the default database or setSelectedDataBase picks
	 * one. isDefaultDataBase treats null as false and getSelectedDataBase treats it as "".
	 */
	private DataBase currentDataBase = null;

	// Updater Panel object
	private Component updaterIcon = null;

	// Progress Bar Panel and dialog object and signal
	private ProgressBarDialog progressBarDialog;
	private ProgressBarPanel progressBarPanel;

	// Updater dialogs
	private UpdateManagerDialog updateManagerDialog;
	private NewLibManagerDialog newLibManagerDialog;
	private UpdaterSettingDialog settingDisplay;

	/**
	 * Every signal uses this instance as its source. The dialog or panel registered on it receives
	 * the Dialog_* events fired from here.
	 */
	private PropertyChangeSupport progressBarDialogSignal = null;
	private PropertyChangeSupport progressBarPanelSignal = null;
	private PropertyChangeSupport updateManagerSignal;
	private PropertyChangeSupport newLibManagerSignal;
	private PropertyChangeSupport settingSignal;

	/**
	 * Listeners are added to these signals only while one license or pdsc check runs inside
	 * propertyChange, and removed when it returns.
	 */
	private PropertyChangeSupport licenseDialogSignal = null;
	private PropertyChangeSupport licenseCheckerSignal = null;

	private PropertyChangeSupport pdscErrorDialogSignal = null;
	private PropertyChangeSupport pdscErrorCheckerSignal = null;

	/**
	 * These references let Dialog_CancelButton stop whichever worker is still alive. Starting a
	 * new worker overwrites the previous reference.
	 */
	private LoadServerUpdatesThread loadUpdaterThread;
	private LoadServerPackagesThread loadPackagesThread;
	private DeleteFilesThread deleteFilesThread;
	private CheckServerUpdateThread checkUpdateThread;
	private LoadLocalFilesThread loadLocalFileThread;
	private LoadUrlFilesThread loadUrlFilesThread = null;

	private String softVersion;
	private String softwarePath;
	private String dataBasePath;
	private String userHomePath;
	private String updaterPath; /* depend on updater type */
	private String userRootFolder;
	private String archivePdscPathName;
	private String oldDatabasePath = "";
	/**
	 * The same list object is returned by every loadUrlFiles call. In threaded mode
	 * eventLoadUrlFilesResult fills it later, so a caller holding the list sees the result appear
	 * afterwards.
	 */
	private List<Object> returnDownloadUrlList = null;

	private IPluginWinMgrActions externalWindowManager = null;

	/**
	 * Set from a stored soft copy state of 1, or from a load result. While true, closing a dialog
	 * calls softwareRestart(false).
	 */
	private boolean softwareDownLoaded;
	private boolean firstStart;
	private boolean iniFileCreated;
	private boolean fileUpToDate;

	private boolean isDebugMode;
	private boolean softwarePostInstall;
	private boolean missingUpdaterXML = false;
	private boolean mcuIsLoaded = false;
	/**
	 * Written only through the synchronized helpers below. 0 means idle; any other value names the
	 * operation holding the updater. getWorkingText has messages for 1 to 5.
	 */
	private volatile int mainStatus;
	/**
	 * Bit set of the last check result, tested against getCheckUpdateMask for icon visibility. A
	 * check error (-1) is stored as 0.
	 */
	private int startResult;

	/**
	 * Static, so shared by every instance. Tracks how often getWorkingText reports the same busy
	 * status in a row.
	 */
	static int defaultExitCounter = 3;
	static int defaultLockingStatus = -1;

	/**
	 * Constructor
	 *
	 * @param mainFrame    Main application handler
	 * @param updaterType  Updater type (STM32CubeMX, Updater, etc)
	 * @param softVersion
	 * @param softwarePath
	 * @param icon
	 */
	public MainUpdater(Frame mainFrame, int updaterType, String softVersion, String softwarePath, String dataBasePath,
			boolean isDebugMode, Image icon) {
		// Delegates with an empty old database path, which disables the archive lookup in
		// setSelectedDataBase, and with no host preferences.
		this(mainFrame, updaterType, softVersion, softwarePath, dataBasePath, isDebugMode, icon, "", null);
	}

	/**
	 * Main updater class constructor
	 *
	 * @param mainFrame    Main application frame
	 * @param updaterType  Updater type
	 * @param softVersion  Version of the software
	 * @param softwarePath Software installation path
	 * @param icon         Common icon for mainUpdater dialog
	 */
	public MainUpdater(Frame mainFrame, int updaterType, String softVersion, String softwarePath, String dataBasePath,
			boolean isDebugMode, Image icon, String oldDatabasePath, IPluginUserPreferences extUserPreferences) {
		// Backslashes become forward slashes, so every path built from the home folder uses "/".
		userHomePath = System.getProperty("user.home").replace("\\", "/");

		this.mainWindowFrame = mainFrame;
		this.updaterType = updaterType;

		this.softVersion = softVersion;
		this.softwarePath = softwarePath;
		this.windowsIcon = icon; /* will be used reference by other dialog */
		this.isDebugMode = isDebugMode;
		this.missingUpdaterXML = false;
		this.oldDatabasePath = oldDatabasePath;

		// Must be set before openIniFile, which reads updater.ini from this folder, and before
		// checkUserFiles.
		this.updaterPath = getUpdaterPath(this.updaterType);
		this.dataBasePath = dataBasePath;
		this.userRootFolder = getUserRootPath(this.updaterType);

		// A version string containing "-" uses a separate "testserver" subfolder, so its ini and
		// definition files are kept apart from those of other versions.
		if (this.softVersion.contains("-")) {
			this.updaterPath += "/testserver/";
		}

		// Folder holding archived pdsc files, looked up as packName + ".pdsc" by the third party
		// status methods.
		this.archivePdscPathName = userHomePath + "/.stm32cubemx/thirdparties/pdsc/";

		File file = new File(archivePdscPathName);

		// Created eagerly. A failing mkdirs is ignored and later lookups simply find no file.
		if (file.exists() == false) {
			file.mkdirs();
		}

		// Epoch dates mean "never checked", so the first interval comparison sees the whole
		// interval as elapsed unless readCheckDate loads stored values.
		lastCheckDate = new Date(0);
		intervalCheckDate = new Date(0);

		// Status must be 0 before the constructor's own checkForUpdate, which only proceeds from
		// idle.
		resetMainStatus();
		this.startResult = 0;
		softwareDownLoaded = false;
		softwarePostInstall = false;
		fileUpToDate = true;

		// Creates userPreferencesMgr and may set softwareDownLoaded or softwarePostInstall from
		// the stored soft copy state. Both tests below depend on this call coming first.
		iniFileCreated = openIniFile(extUserPreferences);

		// softwareRestart(true) can launch the copied updater and call System.exit(0), ending
		// construction here. It runs before the signals exist; its initialStart branch fires none.
		if (softwareDownLoaded) {
			softwareRestart(true);
		}

		// Runs once per install. softwarePostInstall writes soft copy state 0 at its end so the
		// next start skips it.
		if (softwarePostInstall) {
			softwarePostInstall(this.updaterType, this.softVersion);
		}

		// Create a dialog with progress bar
		progressBarDialog = new ProgressBarDialog(this, this.mainWindowFrame, windowsIcon);
		// Signals are created before checkUserFiles and checkForUpdate, which can start workers
		// that report through them.
		progressBarDialogSignal = new PropertyChangeSupport(this);
		progressBarDialogSignal.addPropertyChangeListener(progressBarDialog);

		// Create a panel with progress bar
		progressBarPanel = new ProgressBarPanel(this);
		progressBarPanelSignal = new PropertyChangeSupport(this);
		progressBarPanelSignal.addPropertyChangeListener(progressBarPanel);

		// Initialize license accept dialog handler
		licenseDialogSignal = new PropertyChangeSupport(this);
		licenseCheckerSignal = new PropertyChangeSupport(this);

		pdscErrorDialogSignal = new PropertyChangeSupport(this);
		pdscErrorCheckerSignal = new PropertyChangeSupport(this);

		// Starts empty and is filled by CheckServerUpdateThread. checkUserFiles below must run
		// before any computerCheck use, because it creates computerCheck through
		// checkComputerVersions.
		serverPackages = new UpdaterFile();
		packControlFlags = new PackControlFlags();

		// Check user files and populate them with default ones if needed
		checkUserFiles();

		/* Try to perform a check on Connection in background */
		this.performConnectionCheck((this.updaterType != 5), (this.updaterType != 5) ? 5000 : 2000);
		// The connection check above ignores its result: type 5 forces a 2000 ms check, other
		// types a quick 5000 ms check that is skipped within 6 hours of the last one. This startup
		// check uses the panel and opens no dialog.
		this.checkForUpdate(mainWindowFrame, true, 2);
		log.info("Updater Check For Update Now.");
	}

	/**
	 * Update handler to main Frame when changing dynamically Dialog format
	 *
	 * @param mainFrame Main MX frame
	 */
	public void setMainWindowFrame(Frame mainFrame) {
		this.mainWindowFrame = mainFrame;
	}

	/**
	 * Update Handler to external windows Manager (Plugin)
	 *
	 * @param externalWindowManager Null or Plugin window manager interface link
	 */

	public void setExternalWinMgrHandler(IPluginWinMgrActions externalWindowManager) {
		this.externalWindowManager = externalWindowManager;
	}

	/**
	 * Hand over the host user preferences when the host supplies them after the initialization
	 *
	 * @param extUserPreferences host user preferences interface
	 */
	public void setUserPreferencesHandler(IPluginUserPreferences extUserPreferences) {
		// userPreferencesMgr always exists once the constructor has run, because openIniFile
		// creates it on both branches.
		userPreferencesMgr.setExtUserPreferences(extUserPreferences);
	}

	/**
	 * Set the updater icon and update its visibility from the last check result
	 *
	 * @param updaterIcon
	 */
	public void setUpdaterIcon(Component updaterIcon) {
		this.updaterIcon = updaterIcon;
		// Visible when the last result shares a bit with the type's mask, e.g. mask 108: result 4
		// gives 4 & 108 = 4 (shown), result 16 gives 16 & 108 = 0 (hidden).
		this.updaterIcon.setVisible((startResult & getCheckUpdateMask(updaterType)) != 0);
	}

	/**
	 * Get a reference to the progress bar
	 *
	 * @return Reference to progress bar panel
	 */
	public Component getProgressBar() {
		return this.progressBarPanel;
	}

	/**
	 * Set the common icon for all windows
	 *
	 * @param icon
	 * @throws IllegalArgumentException
	 */
	public void setIconImage(Image icon) throws IllegalArgumentException {
		if (icon == null) {
			throw new IllegalArgumentException("Null icon.");
		}
		windowsIcon = icon; /* will be used reference by other dialog */
	}

	/**
	 * Get common icon for all dialog
	 *
	 * @return the current icon
	 */
	public Image getIconImage() {
		return windowsIcon;
	}

	public boolean isIniFileCreated() {
		return iniFileCreated;
	}

	/*############################################
	 # Check if some function are running
	 #############################################*/
	public boolean isWorking() {
		// Any non-zero status counts as working, including one left set after an interrupted
		// operation.
		boolean retStatus = false;
		if (getMainStatus() != 0) {
			retStatus = true;
		}

		return retStatus;
	}

	/**
	 * First call with status S stores S and sets the counter to 3. Repeated calls decrement it to
	 * 2, 1, then 0, so the status is reset on the fourth consecutive query. After a reset the
	 * counter is not restored, so the next report of the same S resets at once.
	 */
	private void unlockStateOnRetries(int currentStatus) {
		if (defaultLockingStatus == currentStatus) {
			if (--defaultExitCounter < 1) {
				resetMainStatus();
			}
		} else {
			defaultLockingStatus = currentStatus;
			defaultExitCounter = 3;
		}
	}

	/**
	 * Returns null when idle, otherwise a message asking the user to finish the operation before
	 * exiting. Each call also feeds the repeated-query counter.
	 */
	public String getWorkingText() {
		String retStr;

		switch (getMainStatus()) {
		case 0:
			retStr = null;
			break;
		case 1:
			retStr = "'Check Update Manager' window is open.\n" + "Please close it (or cancel current operation)";
			break;
		case 2:
			retStr = "'New Library Manager' window is open.\n" + "Please close it (or cancel current operation)";
			break;

		case 3:
			retStr = "'Updater Setting' window is open.\n" + "Please close it (or cancel current operation)";
			break;
		case 4:
			retStr = "STM32Cube Firmware package download is ongoing.\n" + "Please cancel download";
			break;
		case 5:
			retStr = "STM32Cube Files download is ongoing.\n" + "Please cancel download";
			break;
		default:
			retStr = "Unexpected busy status.\n" + "Please wait a few moment";
			break;
		}

		// Manage the Exit Counter cancel state
		// If the same busy status is reported 3 times then it is reset.
		unlockStateOnRetries(getMainStatus());

		if (retStr != null) {
			log.debug("Busy state :" + getMainStatus());
			// Appended to every busy message, including the one for unexpected states.
			retStr += " before exiting STM32CubeMX.\n";
		}

		return retStr;
	}

	/**
	 * @brief this function check if server files are updated
	 * @return true if server file is updated
	 */
	public boolean isUpdateAvailable() {
		boolean retStatus = false;

		// Only compares with the server list when the definition file was found stale. When
		// fileUpToDate is true the answer is false without any comparison.
		if (fileUpToDate == false) {
			if (computerCheck.checkUpdate(serverPackages) != 0) {
				retStatus = true;
			}
		}

		return retStatus;
	}

	/**
	 * @brief read user preference value for startup mode
	 * @return the keep alive preference
	 */
	public boolean isStartupKeepAlive() {
		// false when no value is stored.
		return userPreferencesMgr.getKeepAlive(false);
	}

	/**
	 * Perform initial check on user file configuration and populate with launcher
	 * files if necessary.
	 */
	private void checkUserFiles() {
		// Seeds the user updater folder from the installation's default files. Existing target
		// files are only replaced when they no longer match the installed default database.
		boolean errStatus = false;

		// Also creates computerCheck on first use; getDefaultDataBaseRelease below needs it.
		this.checkComputerVersions(); /* Get local version and files presence */

		// Type 1 keeps no definition or pack control files.
		if (this.updaterType != 1) {
			File updaterTargetFile = new File(updaterPath + "STMupdaters.xml");
			String defaultDataBaseVersion = computerCheck.getDefaultDataBaseRelease();
			// "" when no version was ever recorded, which forces the copy below.
			String lastUsedDataBaseVersion = userPreferencesMgr.getDabaseVersion("");

			// Check if a database compatible definition file exists
			if ((!updaterTargetFile.exists()) || (lastUsedDataBaseVersion.isEmpty())
					|| (!lastUsedDataBaseVersion.equals(defaultDataBaseVersion))) {
				// Missing file, no recorded version, or a recorded version other than the
				// installed default: errStatus false here means "copy the definitions".
				errStatus = false;
			} else if (updaterTargetFile.exists()) {
				UpdaterFile updaterToCheck = new UpdaterFile();

				if (updaterToCheck != null) {
					errStatus = updaterToCheck.readFile(updaterPath + "STMupdaters.xml");
				}

				// look-up the default database into the list of available DB
				if (errStatus == true) {
					// Even a readable file is replaced when it does not list the installed default
					// database.
					if (updaterToCheck.getDataBase(defaultDataBaseVersion) == null) {
						errStatus = false;
					}
				}
			}

			// errStatus is also false when the existing file fails to read.
			if (errStatus == false) {
				// Get the set of definition files from the application installation directory.
				File sourceFile = new File(dataBasePath + "/plugins/updater/" + "STMupdaters.xml");

				if (sourceFile.exists()) {
					log.info("Copy updater definitions from MX database");
					copyFile(sourceFile, updaterTargetFile);
					// Both dates go back to 0, so searchUpdaterFile and isConnectionCheckTime next
					// see their intervals as elapsed and reach the server.
					userPreferencesMgr.setDatabaseVersion(defaultDataBaseVersion);
					userPreferencesMgr.setLastCheckDate(0L);
					userPreferencesMgr.setLastCheckConnectionDate(0L);
					userPreferencesMgr.save();
				} else {
					log.warn("Missing db file: " + dataBasePath + "/plugins/updater/" + "STMupdaters.xml");
					// Limits the error dialog to one per instance even if the source stays
					// missing.
					if (this.missingUpdaterXML == false) {
						JOptionPane.showMessageDialog(mainWindowFrame,
								"Cannot load database file: updaters.xml.\n"
										+ "CubeMX database is corrupted. Please re-install CubeMX.\n",
								"Updater", JOptionPane.ERROR_MESSAGE);
						this.missingUpdaterXML = true;
					}
				}
			}

			// Make sure pack control file exists if needed
			if ((this.updaterType == 0)
					|| (this.updaterType == 2)
					|| (this.updaterType == 5)) {
				// Types 0, 2 and 5 only, the same set requireThridPartiesNotification uses.
				if (updaterTargetFile.exists()) {
					UpdaterFile updaterToCheck = new UpdaterFile();

					// Read again because the file may have just been copied above.
					errStatus = updaterToCheck.readFile(updaterPath + "STMupdaters.xml");

					if (errStatus) {
						// from the linked packcontrol file. Initialize it to default version if
						// necessary
						String fileNameToCheck = updaterToCheck.getThirdPartyControlFileName();
						// An empty name means the definitions reference no control file; nothing
						// is seeded. Existing target files are never overwritten in this block,
						// only missing ones are created.
						if (fileNameToCheck.isEmpty() == false) {
							File targetFile = new File(updaterPath + fileNameToCheck);
							if (targetFile.exists() == false) {
								// Get the definition files and update stored version
								File sourceFile = new File(
										dataBasePath + "/plugins/updater/" + "PacksControlFlags.xml");

								if (sourceFile.exists()) {
									log.info("Copy flag file definitions from MX database");
									copyFile(sourceFile, targetFile);
								} else {
									log.error("Missing default flag file definitions in MX database");
								}
							}
						}

						// from the linked packManager index Initialize it to default version if
						// necessary
						fileNameToCheck = updaterToCheck.getThirdPartyindexFileName(0);
						// Only index 0 of the index file names is seeded.
						if (fileNameToCheck.isEmpty() == false) {
							File targetFile = new File(updaterPath + fileNameToCheck);
							if (targetFile.exists() == false) {
								// Get the definition files and update stored version
								File sourceFile = new File(
										dataBasePath + "/plugins/updater/" + "cubemx.pidx");

								if (sourceFile.exists()) {
									log.info("Copy thirdparty index definitions from MX database");
									copyFile(sourceFile, targetFile);
								} else {
									log.error("Missing default thirdparty index file definitions in MX database");
								}
							}
						}

						// Initialize the third parties db definition to default version if necessary
						File targetFile = new File(this.userHomePath + "/.stm32cubemx/thirdparties/db/"
								+ "updaterThirdParties.xml");
						// The target folder sits under the home folder, outside updaterPath.
						if (targetFile.exists() == false) {
							// Get the definition files and update stored version
							File sourceFile = new File(
									dataBasePath + "/plugins/updater/" + "updaterThirdParties.xml");

							if (sourceFile.exists()) {
								// Make sure target directory exists
								File targetDir = new File(this.userHomePath + "/.stm32cubemx/thirdparties/db/");
								// Created here because Files.copy does not create missing parent
								// folders and copyFile would fail.
								if (targetDir.exists() == false) {
									targetDir.mkdirs();
								}

								log.info("Copy default thirdparty db definitions from MX database");
								copyFile(sourceFile, targetFile);
							} else {
								log.error("Missing default thirdparty db file definitions in MX database");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @brief Method to program a one shot check of update for the software
	 * @param mainFrame      the launching frame (may be null)
	 * @param initialStart   true when called at startup
	 * @param checkToPerform the check type
	 */
	public void checkForUpdate(Frame mainFrame, boolean initialStart, int checkToPerform) {
		// Avoid entrance if updater is busy
		if (checkAndSetMainStatus(1)) {
			// Status 1 is now held. It is released by the check result handling or by the update
			// dialog's close and cancel events.
			if (mainFrame != null) {
				this.mainWindowFrame = mainFrame;
				if (this.updateManagerDialog != null) {
					this.updateManagerDialog.setLocationRelativeTo(this.mainWindowFrame);
				}
			}

			if (initialStart == false) {
				this.checkComputerVersions();
			}

			startResult = 0;
			firstStart = initialStart;

			/* check if local updater xml exists */
			String skipUpdaterUpdate = System.getenv("MX_UPDATER_SKIP_UPDATE");
			if (skipUpdaterUpdate == null) {
				skipUpdaterUpdate = System.getProperty("MX_UPDATER_SKIP_UPDATE");
			}
			if (initialStart && (skipUpdaterUpdate != null)) {
				fileUpToDate = true;
			} else {
				// When stale, searchUpdaterFile starts the download itself. The check then chains
				// from eventLoadUpdateResult instead of starting here.
				fileUpToDate = this.searchUpdaterFile();
			}

			if (initialStart == false) {

				// The stale case shows the progress dialog while the download runs. Fresh
				// definitions start the check directly.
				if (!fileUpToDate) {
					progressBarDialog.startProgressBar(this.mainWindowFrame, "Check Firmware & Software",
							"Checking for Update ...");
				} else {
					checkUpdateThread = new CheckServerUpdateThread(this, serverPackages, computerCheck,
							packControlFlags, updaterPath, checkToPerform, "", progressBarDialogSignal);

					checkUpdateThread.start();
				}

				// An interactive check replaces the stored startup result.
				userPreferencesMgr.setStartResultStatus(0);
				userPreferencesMgr.save();
			} else {
				// At startup with stale definitions nothing more starts here; the check chains
				// from the download result.
				if (fileUpToDate) {
					checkUpdateThread = new CheckServerUpdateThread(this, serverPackages, computerCheck,
							packControlFlags, updaterPath, checkToPerform, "", progressBarPanelSignal);

					checkUpdateThread.start();
				}
			}
		} else {
			log.info("Updater currently busy");

			// Status 1 may be a background check that has no dialog yet; only then the error
			// message is shown.
			if (getMainStatus() == 1) {
				if (updateManagerDialog != null) {
					updateManagerDialog.requestFocus();
				} else {
					JOptionPane.showMessageDialog(this.mainWindowFrame,
							"Updater is already in use and checking Server.\n"
									+ "Then, please retry launching the Updater after few seconds.",
							"Updater", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				JOptionPane.showMessageDialog(this.mainWindowFrame,
						"Updater is already in use.\n" + "Check if an Updater window is already open and close it.\n"
								+ "Then, please retry launching the Updater after few seconds.",
						"Updater", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * @brief this function checks if new files are available on the server and
	 *        opens the download dialog
	 */
	public void installNewLibraries(Frame mainFrame, String vendorTab, int checkToPerform) {
		boolean available;
		String message;

		// Avoid entrance if updater is busy
		if (checkAndSetMainStatus(2)) {
			// Status 2 is held until the new library dialog is closed or cancelled. The local
			// repository is rescanned first so the list reflects current files.
			checkComputerVersions();

			if (mainFrame != null) {
				this.mainWindowFrame = mainFrame;
				if (this.newLibManagerDialog != null) {
					this.newLibManagerDialog.setLocationRelativeTo(this.mainWindowFrame);
				}
			}

			// Stored start result is cleared before searching, as in the interactive
			// checkForUpdate.
			userPreferencesMgr.setStartResultStatus(0);
			userPreferencesMgr.save();

			available = searchUpdaterFile();

			// Stale definitions: the download chains the check. Fresh ones start it now with the
			// requested vendor tab.
			if (available == false) {
				progressBarDialog.startProgressBar(mainWindowFrame, "Check Firmware & Software",
						"Checking for Update ...");
			} else {

				checkUpdateThread = new CheckServerUpdateThread(this, serverPackages, computerCheck, packControlFlags,
						updaterPath, checkToPerform, vendorTab, progressBarDialogSignal);
				checkUpdateThread.start();
			}
		} else {
			switch (getMainStatus()) {
			case 1:
				message = "Updater is already in use and checking Server.\n"
						+ "Then, please retry launching the Updater after few seconds.";
				JOptionPane.showMessageDialog(mainWindowFrame, message, "Updater", JOptionPane.ERROR_MESSAGE);
				break;
			case 2:
				if (newLibManagerDialog != null) {
					newLibManagerDialog.requestFocus();
				}
				break;
			default:
				message = "Updater is already in use.\n" + "Check if an Updater window is already open and close it.\n"
						+ "Then, please retry launching the Updater after few seconds.";
				JOptionPane.showMessageDialog(mainWindowFrame, message, "Updater", JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
	}

	/**
	 * Enable/disable Tab corresponding to current loaded MCU (enabled if mcu is
	 * loaded)
	 *
	 * @param mcuLoaded
	 */
	public void setMcuLoadedState(boolean mcuLoaded) {
		this.mcuIsLoaded = mcuLoaded;
	}

	/**
	 * @brief Open the Updater settings dialog box
	 * @param mainFrame the calling window (may be null)
	 * @param tabNumber the tab to display
	 */
	public void settingDisplay(Frame mainFrame, int tabNumber) {
		// Status 3 stays set while the settings dialog is open; it is released by the dialog's
		// button events.
		if (checkAndSetMainStatus(3)) {
			// Use new frame or renew the last used frame as parent
			if (mainFrame != null) {
				this.mainWindowFrame = mainFrame;
			}
			// The dialog and its signal are built once and reused on later openings.
			if (settingDisplay == null) {
				settingDisplay = new UpdaterSettingDialog(this, mainWindowFrame, windowsIcon, updaterType);
				settingSignal = new PropertyChangeSupport(this);
				settingSignal.addPropertyChangeListener(settingDisplay);
			} else {
				settingDisplay.setLocationRelativeTo(mainWindowFrame);
			}

			settingDisplay.setMcuLoadedState(this.mcuIsLoaded);
			settingDisplay.newSettings(userPreferencesMgr, tabNumber);

		} else {
			String message;
			switch (getMainStatus()) {
			case 1:
				message = "Updater is already in use and checking Server.\n"
						+ "Then, please retry launching the Updater after few seconds.";
				JOptionPane.showMessageDialog(mainWindowFrame, message, "Updater", JOptionPane.ERROR_MESSAGE);
				break;
			case 3:
				if (settingDisplay != null) {
					settingDisplay.setMcuLoadedState(this.mcuIsLoaded);
					settingDisplay.requestFocus();

				}
				break;
			default:
				message = "Updater is already in use.\n" + "Check if an Updater window is already open and close it.\n"
						+ "Then, please retry launching the Updater after few seconds.";
				JOptionPane.showMessageDialog(mainWindowFrame, message, "Updater", JOptionPane.ERROR_MESSAGE);
				break;
			}
		}
	}

	/**
	 * Get updater Default main frame handler
	 *
	 * @return the default frame handler (for dialog centering)
	 */
	public Frame getMainFrame() {
		return this.mainWindowFrame;
	}

	/**
	 * Get the firmwares of a given Manifest
	 *
	 * @param manifestVersion the Manifest version
	 * @return a list made of a status and, if found, the manifest firmwares
	 */
	public List<Object> getManifestDescription(String manifestVersion) {
		// First element is the status: 1 found (followed by the firmware list), 0 not found, 2
		// busy. Status 9 is released in finally even if the lookup throws.
		List<Object> retList = new ArrayList<Object>();

		if (checkAndSetMainStatus(9)) {
			try {
				log.debug("getManifestDescription");
				Manifest manifest = serverPackages.getManifest(manifestVersion);

				if (manifest != null) {
					log.debug("Found tManifestDescription");
					retList.add(Integer.valueOf(1));
					retList.add(manifest.getManifestFirmwares());
				} else {
					log.warn("Cannot find getManifestDescription");
					retList.add(Integer.valueOf(0));
				}
			} finally {
				resetMainStatus();
			}
		} else {
			log.warn("Updater busy. Cannot search getManifestDescription");
			retList.add(Integer.valueOf(2));
		}

		return retList;
	}

	/**
	 * Get the Platform Tool Version (aka Manifest version) value for a given
	 * product family
	 *
	 * @param family    the series identifier
	 * @param defaultDB Default or user database
	 * @return a list made of a status and, if found, the Manifest Version name
	 */
	public List<Object> getManifestVersion(String family, boolean defaultDB) {
		// Same convention: 1 followed by the version, 0 when the lookup returns "", 2 when busy.
		List<Object> retList = new ArrayList<Object>();

		if (checkAndSetMainStatus(9)) {
			try {
				log.debug("search getManifestVersion for family : " + family);
				String manifestVersion = serverPackages.getManifestVersion(family, computerCheck, defaultDB);
				// The lookup is expected to return "" rather than null on a miss.
				if (manifestVersion.isEmpty() == true) {
					retList.add(Integer.valueOf(0));
					log.debug("Manifest Version not found");
				} else {
					log.debug("Manifest Version found");
					retList.add(Integer.valueOf(1));
					retList.add(manifestVersion);
				}
			} finally {
				resetMainStatus();
			}
		} else {
			log.warn("Updater busy. Cannot search getManifestVersion");
			retList.add(Integer.valueOf(2));
		}
		return retList;
	}

	/**
	 * Get the Platform Tool Version (aka Manifest version) value for a given
	 * product family
	 *
	 * @param family          the series identifier
	 * @param databaseVersion the selected DB
	 * @return a list made of a status and, if found, the Manifest Version name
	 */
	public List<Object> getManifestVersion(String family, String databaseVersion) {
		List<Object> retList = new ArrayList<Object>();

		if (checkAndSetMainStatus(9)) {
			try {
				log.debug("search getManifestVersion for family/version : " + family + " " + databaseVersion);
				String manifestVersion = serverPackages.getManifestVersion(family, databaseVersion);
				if (manifestVersion.isEmpty() == true) {
					retList.add(Integer.valueOf(0));
					log.debug("Manifest Version not found");
				} else {
					log.debug("Manifest Version found");
					retList.add(Integer.valueOf(1));
					retList.add(manifestVersion);
				}
			} finally {
				resetMainStatus();
			}
		} else {
			log.warn("Updater busy. Cannot search getManifestVersion");
			retList.add(Integer.valueOf(2));
		}

		return retList;
	}

	/**
	 * Get the list of available Packages/Version to be displayed to the user in a
	 * list
	 *
	 * @param sFamily      One of the supported Series string.
	 * @param bIsForCurrDb true if only the current selected database shall be
	 *                     returned
	 * @return The Firmware name List (empty if none is found)
	 */
	public List<String> getFirmwareNameList(String sFamily, boolean bIsForCurrDb) {

		// No busy check; reads serverPackages directly even while a worker may update it.
		return serverPackages.getFirmwareNameList(sFamily, computerCheck, bIsForCurrDb);
	}

	/**
	 * Get the User app data folder that shall be used by calling plugin (CubeMX
	 * solutions)
	 */
	public String getUserRootFolder() {
		return userRootFolder;
	}

	/**
	 * Return the default repository path for this user.
	 *
	 * @return The absolute path of the folder where embedded software packs are
	 *         currently installed.
	 */
	public String getRepositoryFolder() {
		// Default under the home folder, replaced by the stored preference when present.
		String retFolder = userHomePath + "/STM32Cube/Repository/";

		if (userPreferencesMgr != null) {
			retFolder = userPreferencesMgr.getRepositoryPath(retFolder);
		}

		return retFolder;
	}

	/**
	 * Return the path to the application installation folder corresponding to the
	 * type of updater.
	 *
	 * @return The absolute path of the folder where the application is installed
	 *         (can be "" if cannot be accessed).
	 */
	public String getApplicationInstallPath(int applicationType) {

		// Windows registry first (OS type 1 only). When that yields nothing, the application's
		// updater.ini, then its testserver copy. Returns "" when every source fails.
		String applicationPath = "";
		String updaterIniFileDir;

		if (Utils.getOSType() == 1) {
			String registryKey = ROOT_REGISTRY_KEY + Utils.getApplicationSoftwareName(applicationType) + ".exe";

			try {
				applicationPath = WinRegistry.readValue(registryKey, "Path");
				// A missing value and a registry exception both end as "", which enables the ini
				// fallback.
				if (applicationPath == null) {
					applicationPath = "";
				}
			} catch (Exception ex) {
				applicationPath = "";
				log.warn("Cannot retrieve install path from registry");
				log.debug(ex.getMessage());
			}
		}

		if (applicationPath.isEmpty() == true) {
			updaterIniFileDir = getUpdaterPath(applicationType);

			// An unknown application type yields an empty folder, so no ini is read.
			if (updaterIniFileDir.isEmpty() == false) {
				log.debug("Search applicationPath in updater.ini");
				applicationPath = getApplicationPathFromIniFile(updaterIniFileDir + "updater.ini");

				if (applicationPath.isEmpty() == true) {
					log.debug("Search applicationPath in testserver updater.ini");
					applicationPath = getApplicationPathFromIniFile(
							updaterIniFileDir + "/testserver/" + "updater.ini");
				}
			}
		}
		log.debug("getApplicationInstallPath=(" + applicationPath + ")");
		return applicationPath;
	}

	/**
	 * Load errors are only logged; isFileExist decides whether values are read. A path containing
	 * "com.st." is discarded and "" returned.
	 */
	private static String getApplicationPathFromIniFile(String iniFilename) {
		String applicationPath = "";
		if (iniFilename.isEmpty() == false) {
			ParameterSetting iniFile = new ParameterSetting();

			try {
				iniFile.load(iniFilename);
			} catch (Exception exception) {
				log.error(exception.getMessage());
			}

			if (iniFile.isFileExist()) {
				applicationPath = iniFile.getProperty("Path", "SoftwarePath", "");

				if (applicationPath.isEmpty() == false) {
					// Paths containing "com.st." are ignored
					if (applicationPath.contains("com.st.")) {
						applicationPath = "";
					}
				}
			}
		}

		log.debug("getApplicationInstallPath=(" + applicationPath + ")");
		return applicationPath;
	}

	/**
	 * Update the Data refresh type to help user choosing the way of refreshing the
	 * database.
	 *
	 * @param dataRefreshType : One of the supported options (0, 1 or 2)
	 * @return : 10 on success, 9 on invalid parameter or save failure
	 */
	public int setDataRefreshType(int dataRefreshType) {
		// 10 on success, 9 on an out-of-range type or a failed save. Without preferences it still
		// returns 10 and stores nothing.
		int retStatus = 9;

		switch (dataRefreshType) {
		case 0:
		case 1:
		case 2:

			retStatus = 10;

			if (userPreferencesMgr != null) {
				userPreferencesMgr.setDataRefreshType(dataRefreshType);

				try {
					userPreferencesMgr.save();
				} catch (Exception ex) {
					log.error("Unexpected errror during preferences sav: " + ex.getMessage());
					retStatus = 9;
				}
			}
			break;

		default:
			retStatus = 9;
			break;
		}

		return retStatus;
	}

	/**
	 * Get the current Data refresh type to help user choosing the way of refreshing
	 * the database.
	 *
	 * @return : the stored refresh type (1 if preferences are not available)
	 */
	public int getDataRefreshType() {
		// 1 when preferences are unavailable.
		int refreshType = 1;

		if (userPreferencesMgr != null) {
			refreshType = userPreferencesMgr.getDataRefreshType();
		}

		return refreshType;
	}

	/**
	 * Return the repository folder where all the third parties packages are
	 * installed in the repository local folder for all third parties.
	 *
	 * @return The absolute path of the folder where the third party embedded
	 *         software are currently installed.
	 */
	public String getThirdPartiesRepositoryFolder() {
		return getRepositoryFolder() + "/" + "Packs/";
	}

	/**
	 * Return the repository local folder where the selected third party package is
	 * installed.
	 *
	 * @param packageName
	 * @return The absolute path of the folder or empty string if the folder does
	 *         not exist
	 */
	public String getThirdPartyRepositoryFolder(String packageName) {
		String folderName = "";
		// The name must decode into exactly three parts, used as nested folders under the packs
		// folder. Returns "" when decoding fails or the folder is missing or not a directory.
		String[] packName = Utils.decodeThirdPartyName(packageName);

		if ((packName != null) && (packName.length == 3)) {

			folderName = getThirdPartiesRepositoryFolder() + packName[0] + "/" + packName[1] + "/" + packName[2];
			File folder = new File(folderName);
			if ((folder.exists() == false) || (folder.isDirectory() == false)) {
				folderName = "";
			}
		} else {
			log.info("Invalid parameter");
		}
		return folderName;
	}

	/**
	 * Return the status of currently known third parties
	 *
	 * @return a list made of a status and the third party status map.
	 */
	public List<Object> getThirdPartiesStatus() {
		// Returns [10, map] or [2] when busy. The map is keyed by pack name; names that do not
		// split into three parts are left out.
		List<Object> returnList = new ArrayList<Object>();
		List<String> packNameList;
		Map<String, Object> thirdPartiesStatusMap = new HashMap<String, Object>();

		if (checkAndSetMainStatus(10)) {
			try {
				packNameList = serverPackages.getThirdPartyNameList(false);

				// Packs with an empty status map, from unparsable names, are skipped.
				for (String packName : packNameList) {
					Map<String, Object> thirdPartyStatusMap = buildThridPartyStatus(packName);
					if (!thirdPartyStatusMap.isEmpty()) {
						thirdPartiesStatusMap.put(packName, thirdPartyStatusMap);
					}
				}

				returnList.add(Integer.valueOf(10));
				returnList.add(thirdPartiesStatusMap);

			} finally {
				resetMainStatus();
			}
		} else {
			log.warn("Updater busy. Cannot search thirdparties");
			returnList.add(Integer.valueOf(2));
		}
		return returnList;
	}

	/**
	 * Keys produced: "denied", "label" (null without the flag), "installed" and "pdscpath".
	 * Returns an empty map when the name does not split into three parts.
	 */
	private Map<String, Object> buildThridPartyStatus(String packName) {
		String[] parsedPackName;
		Map<String, Object> thirdPartyStatusMap = new HashMap<String, Object>();

		// Limit 3 keeps further dots in the last part, e.g. "A.B.C.D" gives ["A", "B", "C.D"]. A
		// name with fewer than two dots gives fewer than three parts.
		parsedPackName = packName.split("\\.", 3);

		if ((parsedPackName != null) && (parsedPackName.length == 3)) {
			thirdPartyStatusMap.put("denied", packControlFlags.isFlagDefined(parsedPackName[0], parsedPackName[1],
					parsedPackName[2], "Denied"));

			if (packControlFlags.isFlagDefined(parsedPackName[0], parsedPackName[1], parsedPackName[2],
					"Made4STM32")) {
				thirdPartyStatusMap.put("label", packControlFlags.getFlagValue(parsedPackName[0], parsedPackName[1],
						parsedPackName[2], "Made4STM32"));
				log.trace("Pack has MADE4STM32 label");
			} else {
				thirdPartyStatusMap.put("label", null);
				log.trace("Pack has no MADE4STM32 label");
			}

			// check if pack is installed and pdsc file path
			Boolean packInstalled = Boolean.FALSE;
			// Installed only when the pack is known on the server and found locally. A local pack
			// unknown to the server reports false.
			PackComponent packComp = serverPackages.getThirdParty(parsedPackName[0], parsedPackName[1],
					parsedPackName[2]);

			if (packComp != null) {
				packComp = computerCheck.getThirdParty(packComp);

				if (packComp != null) {
					packInstalled = Boolean.TRUE;
				}
			}

			thirdPartyStatusMap.put("installed", packInstalled);

			log.trace("Pack installed: " + packInstalled);

			String pdscPath = "";

			// Installed packs use vendor.name.pdsc inside their install folder; others use the
			// archived copy named after the full pack name.
			if (Boolean.TRUE.equals(packInstalled)) {
				if (packComp != null) {
					// Use path provided by computer file check
					pdscPath = packComp.getInstallPath() + "/" + packComp.getPackVendor() + "."
							+ packComp.getPackName() + ".pdsc";
				}
			} else {
				pdscPath = archivePdscPathName + packName + ".pdsc";
			}

			// Kept only when it names an existing regular file, as an absolute path; otherwise "".
			if (pdscPath.isEmpty() == false) {
				File pdscFile = new File(pdscPath);

				if (pdscFile.exists() && pdscFile.isFile()) {
					pdscPath = pdscFile.getAbsolutePath();
				} else {
					pdscPath = "";
				}
			}

			thirdPartyStatusMap.put("pdscpath", pdscPath);

			if (log.isTraceEnabled()) {
				log.trace("Pack pdsc path : " + pdscPath);
			}
		} else {
			log.debug("Error while parsing pack name.");
		}
		return thirdPartyStatusMap;

	}

	/**
	 * Return the third party names (and potentially the paths to their pdsc file
	 * path), based on either server list or local list.
	 *
	 * @param allPossible if set to true then all possible third parties from
	 *                    server are returned (including non installed), otherwise
	 *                    list is restricted to installed ones.
	 * @return the map of third party names and potential pdsc paths, or return an
	 *         integer error status
	 */
	public Object getThirdPartyNameList(boolean allPossible, boolean filterDenied) {
		// Returns a Map<String, String> on success or Integer 2 when busy; callers must test the
		// type.
		Object retObject;
		List<String> packNameList = null;

		if (checkAndSetMainStatus(10)) {
			try {
				log.debug("getThirdPartyNameList: " + allPossible);

				if (allPossible) {
					packNameList = serverPackages.getThirdPartyNameList(true);
				} else {
					packNameList = computerCheck.getThirdPartyNameList();
				}

				// Filtering also drops names that do not split into three parts.
				if (filterDenied) {
					packNameList = filterOutDeniedPacks(packNameList);
				}

				// Paths come from the archive folder only, with "" when no archived pdsc exists,
				// even for installed packs.
				retObject = buildPackNamePdscMap(packNameList);

			} finally {
				resetMainStatus();
			}
		} else {
			log.warn("Updater busy. Cannot search thirdparties");
			retObject = Integer.valueOf(2);
		}

		return retObject;
	}

	/**
	 * Every name gets an entry; an empty list gives an empty map.
	 */
	private final Map<String, String> buildPackNamePdscMap(List<String> packNameList) {
		Map<String, String> packNamePdscMap = new HashMap<String, String>();

		for (String packName : packNameList) {

			String archivedPdscName = archivePdscPathName + packName + ".pdsc";

			File pdscFile = new File(archivedPdscName);

			if (pdscFile.exists() && pdscFile.isFile()) {
				packNamePdscMap.put(packName, pdscFile.getAbsolutePath());
			} else {
				packNamePdscMap.put(packName, "");
			}
		}

		return packNamePdscMap;
	}

	/**
	 * Keeps only names with three parts and no "Denied" flag.
	 */
	private final List<String> filterOutDeniedPacks(List<String> packList) {
		List<String> filteredPackList = new ArrayList<String>();
		String[] parsedPackName;

		for (String packName : packList) {
			parsedPackName = packName.split("\\.", 3);

			if ((parsedPackName != null) && (parsedPackName.length == 3)) {
				if (packControlFlags.isFlagDefined(parsedPackName[0], parsedPackName[1], parsedPackName[2],
						"Denied") == false) {
					filteredPackList.add(packName);
				}
			}
		}
		return filteredPackList;
	}

	/**
	 * Return the third party pack names that are denied in a given list of packs
	 *
	 * @param packNameList list of pack names to check for denied flag
	 * @return the list of third party names that are denied
	 */
	public Object getThirdPartyDeniedPacksFromList(List<String> packNameList) {
		// Returns the denied names as a List<String>, or Integer 2 when busy.
		Object retObject;

		if (checkAndSetMainStatus(10)) {
			try {
				log.debug("getThirdPartyDeniedPacksFromList");
				retObject = buildDeniedPackList(packNameList);
			} finally {
				resetMainStatus();
			}
		} else {
			log.warn("Updater busy. Cannot search getThirdPartyDeniedPacksFromList");
			retObject = Integer.valueOf(2);
		}

		return retObject;
	}

	/**
	 * Return the third party pack names that are associated with Label in a given
	 * list of packs
	 *
	 * @param packNameList list of pack names to check for label flag
	 * @return the pack names that are associated with Label
	 */
	public Object getThirdPartyLabelValueFromList(List<String> packNameList) {
		// Returns a map from pack name to label value, or Integer 2 when busy.
		Object retObject;

		if (checkAndSetMainStatus(10)) {
			try {
				retObject = buildLabelledPackMap(packNameList);
			} finally {
				resetMainStatus();
			}
		} else {
			log.warn("Updater busy. Cannot search getThirdPartyDeniedPacksFromList");
			retObject = Integer.valueOf(2);
		}

		return retObject;
	}

	/**
	 * Return the compatibility values for a given pack name
	 *
	 * @param packageName the requested pack name to search for compatibility
	 * @return a list made of an integer status and, if the pack is known, of 2
	 *         strings (min and max compatible versions)
	 */
	public List<Object> getThirdPartyPackCompatibility(String packageName) {
		// [10 or 24, min, max] for a known pack (10 when compatible), [23] unknown, [9]
		// undecodable name. Not guarded by the main status.
		List<Object> returnList = new ArrayList<Object>();
		PackComponent packComponent;
		String[] packName;

		packName = Utils.decodeThirdPartyName(packageName);

		if ((packName != null) && (packName.length == 3)) {
			packComponent = serverPackages.getThirdParty(packName[0], packName[1], packName[2]);

			if (packComponent != null) {
				if (packComponent.isCubeMXCompatible()) {
					returnList.add(Integer.valueOf(10));
				} else {
					returnList.add(Integer.valueOf(24));
				}
				// Type 5 converts both bounds with Utils.getCubeIdeVersionFromCubeMXversion; other
				// types return them unchanged.
				if (this.updaterType == 5) {
					// Need to pass the equivalent CubeIDE version for compatibility
					returnList.add(Utils.getCubeIdeVersionFromCubeMXversion(packComponent.getMxCompatibelMinVersion()));
					returnList.add(Utils.getCubeIdeVersionFromCubeMXversion(packComponent.getMxCompatibelMaxVersion()));
				} else {
					// Usual workflow based on CubeMX version
					returnList.add(packComponent.getMxCompatibelMinVersion());
					returnList.add(packComponent.getMxCompatibelMaxVersion());
				}
			} else {
				log.debug("Requested pack is unknown");
				returnList.add(Integer.valueOf(23));
			}
		} else {
			log.info("Invalid parameter");
			returnList.add(Integer.valueOf(9));
		}

		return returnList;
	}

	/**
	 * Check and return pack validity state for a given pack name
	 *
	 * @param packageName
	 *            the requested pack name to verify
	 * @return the verification status
	 */
	public int verifyThirdPartyPack(String packageName) {
		// 1 installed, 0 known but not installed, 23 unknown to the server, 2 not installed while
		// the updater was busy, 9 undecodable name or any other release result.
		boolean updaterWasBusy = false;
		int retValue = 9;
		String[] packName = Utils.decodeThirdPartyName(packageName);

		if ((packName != null) && (packName.length == 3)) {
			if (checkAndSetMainStatus(10)) {
				try {
					// An empty repository path skips the rescan. When busy no rescan happens and
					// the existing local list is used.
					String repositoryPath = this.userPreferencesMgr.getRepositoryPath("");
					if (repositoryPath.isEmpty() == false) {
						computerCheck.checkThirdPartyVersions(repositoryPath + "/" + "Packs/");
					}
				} finally {
					resetMainStatus();
				}
			} else {
				updaterWasBusy = true;
			}
			// Evaluated even when busy, which is why a "not installed" answer then becomes 2
			// instead of 0.
			switch (computerCheck.checkThirdPartyRelease(packName[0], packName[1], packName[2])) {

			case 0:
				if (serverPackages.getThirdParty(packName[0], packName[1], packName[2]) != null) {
					if (updaterWasBusy) {
						retValue = 2;
					} else {
						retValue = 0;
					}
				} else {
					retValue = 23;
				}
				break;

			case 1:
				retValue = 1;
				break;

			default:
				break;
			}
		} else {
			log.info("Invalid parameter");
			retValue = 9;
		}

		return retValue;
	}

	/**
	 * Download a given pack name
	 *
	 * @param packageName       the requested pack name to download
	 * @param licenseAcceptMode how to accept license (prompt, auto accept/refuse)
	 * @return the download status
	 */
	public int downloadThirdPartyPack(String packageName, int licenseAcceptMode) {
		// 12 denied, 1 already installed, 3 unknown, 9 undecodable name, 2 busy, 10 downloaded and
		// found, 11 download ran but the pack is still not found.
		List<Object> selectedObjectList = new ArrayList<Object>();
		int retValue = 9;

		log.debug("Checking for download pack candidate: " + packageName);
		String[] packName = Utils.decodeThirdPartyName(packageName);

		if ((packName != null) && (packName.length == 3)) {
			PackComponent serverPackComp = serverPackages.getThirdParty(packName[0], packName[1], packName[2]);

			// Flags come from the server component; a denied pack is never queued.
			if (serverPackComp != null) {
				if (serverPackComp.isFlagDefined("Denied")) {
					retValue = 12;
					log.debug("Pack is not supported (Denied)");
				} else {
					PackComponent computerPackComp = computerCheck.getThirdParty(serverPackComp);

					if (computerPackComp == null) {
						log.debug("Adding Pack in download candidate list ");

						// Download type 1 without a patch name, 2 with one.
						if (serverPackComp.getPatchName().isEmpty()) {
							serverPackComp.setDownloadType(1);
						} else {
							serverPackComp.setDownloadType(2);
						}
						serverPackComp.setLicenseAcceptMode(licenseAcceptMode);
						selectedObjectList.add(serverPackComp);

					} else {
						// Found already installed
						retValue = 1;
						log.debug("Pack is already in repository");
					}
				}
			} else {
				// Unknown pack
				retValue = 3;
				log.info("Unknown pack: " + packageName);
			}
		} else {
			retValue = 9;
			log.warn("Invalid pack component download request: " + packageName);
		}

		// Status 4 is taken only once a candidate exists, so the early exits above never need to
		// release it.
		if (!selectedObjectList.isEmpty()) {
			log.debug("Start Third party pack direct download");
			// Busy leaves retValue 2 and starts nothing.
			if (!checkAndSetMainStatus(4)) {
				log.warn("Updater busy ");
				retValue = 2;
			}

			else {
				progressBarDialog.initProgressBar("Downloading selected software packages",
						"Checking for Updated Files ...");

				// Start Third party download and wait for progress bar close which is done at the
				// end of download
				loadPackagesThread = new LoadServerPackagesThread(this, userPreferencesMgr, computerCheck,
						serverPackages, getUserDbPath(updaterType), selectedObjectList, progressBarDialogSignal,
						oldDatabasePath);
				loadPackagesThread.start();
				// The verification below runs after this call returns.
				progressBarDialog.startProgressBar(mainWindowFrame, true);
				log.info("ProgressBar Return now");

				// Call the verify method to get real computer compatibility file result
				retValue = this.verifyThirdPartyPack(packageName);

				// verifyThirdPartyPack returns 1 only for an installed pack; every other result,
				// including busy, maps to 11.
				if (retValue == 1) {
					log.debug("Pack found (Download success)");
					retValue = 10;
				} else {
					log.debug("Pack still not found (Download error)");
					retValue = 11;
				}
			}

		} else {
			log.debug("No candidate to be downloaded");
		}

		return retValue;
	}

	/**
	 * If existing, set back the proxy parameter and authentication information from
	 * preferences to the current Java connection interface by looking at current
	 * user preferences.
	 *
	 * @return error code if something goes wrong or 10
	 */
	public int applyProxySettings() {
		// 10 applied, 9 without preferences or on failure, 2 when busy. Status 6 is released on
		// every non-busy path.
		int retValue = 10;

		if (checkAndSetMainStatus(6)) {

			if (userPreferencesMgr != null) {
				try {
					ServerAccessManage serverAccess = new ServerAccessManage(userPreferencesMgr);

					serverAccess.applyProxySettingsAndAuthentication();

				} catch (Exception ex) {
					log.error("Error during apply proxy settings" + ex.getMessage());
					retValue = 9;
				}
			} else {
				retValue = 9;
			}

			resetMainStatus();
		} else {
			// Updater busy
			retValue = 2;
		}

		return retValue;
	}

	/**
	 * Protected change status accessed between a running thread and main program
	 * function
	 */
	private synchronized boolean checkAndSetMainStatus(int newState) {
		boolean done = false;

		// Test-and-set under the instance monitor: only one caller moves the status from 0 to a
		// non-zero state. Every true result must be paired with a reset, done directly or by a
		// later result event.
		if (mainStatus == 0) {
			log.debug("mainStatus changed to " + newState);
			mainStatus = newState;
			done = true;
		} else {
			log.debug("FailToSetMainStatus from : " + mainStatus + " to : " + newState);
		}

		return done;
	}

	/**
	 * Unconditional: it also releases a status taken by another operation.
	 */
	private synchronized void resetMainStatus() {
		log.debug("mainStatus changed to MainStatus_NoneCte from : " + mainStatus);
		mainStatus = 0;
	}

	private synchronized int getMainStatus() {
		return mainStatus;
	}

	/**
	 * Overwrites whatever status is set. Used where the caller holds the download lock but has not
	 * taken the status.
	 */
	private synchronized void setMainStatus(int newState) {
		log.debug("mainStatus forced to " + newState);
		if (mainStatus != 0) {
			log.warn("Main Status was forced from : " + mainStatus);
		}
		mainStatus = newState;
	}

	/*############################################
	 # Check if Firmware is already present
	 #############################################*/
	/**
	 * Get the Subfolder name where firmware base or update files are stored.
	 *
	 * @param firmwareName
	 * @return the Firmware sub path name (empty if not found)
	 */
	public String getFirmwareSubPath(String firmwareName) {
		// The local repository is rescanned only when idle; status 8 is released right after. When
		// busy the existing local list is used.
		Firmware firmware = null;
		String firmwareSubPath = "";

		// Before searching, force checkComputer (if not busy)
		if (checkAndSetMainStatus(8)) {
			try {
				computerCheck.checkFirmwareVersions(userPreferencesMgr.getRepositoryPath(""));
			} finally {
				resetMainStatus();
			}
		}

		// The normalized name is the key for both the local and the server lookup.
		String firmwareVersion = Firmware.getFirmwareName(firmwareName);

		/* First check if firmware on local computer and if it exists */
		firmware = computerCheck.getFirmware(firmwareVersion);
		if (firmware != null) {
			firmwareSubPath = firmware.getInstallPath();

			/* double check if the folder exists */
			File firmwareFile = new File(firmwareSubPath);

			// Returns only the folder's last name segment, not the full path, and "" when the
			// folder is gone.
			if (firmwareFile.exists() && firmwareFile.isDirectory()) {
				firmwareSubPath = firmwareFile.getName();
			} else {
				firmwareSubPath = "";
			}
		}

		/* If not done */
		if (firmwareSubPath.isEmpty()) {
			// Falls back to the server definition when the firmware is not installed or its folder
			// vanished.
			firmware = serverPackages.getFirmware(firmwareVersion);
			if (firmware != null) {
				// subfolder name depends on the supported DB list
				boolean oldDownloadMode = firmware.isOnSupportedDataBaseList("DB.4.0.161");
				// A firmware listing "DB.4.0.161" selects the older subfolder naming.
				firmwareSubPath = firmware.getSubPathFolderName(oldDownloadMode);
			}
		}

		return firmwareSubPath;
	}

	/**
	 * Get the expected size for a given firmware
	 *
	 * @param firmwareName complete firmware name
	 * @return a list made of a status and, if found, the readable size
	 */
	public List<Object> getFirmwareSize(String firmwareName) {
		List<Object> returnList = new ArrayList<Object>();

		// [10, size], [0] unknown, [9] on an exception, [2] when busy. Status 15 is always
		// released.
		if (checkAndSetMainStatus(15)) {
			try {
				String firmwareVersion = Firmware.getFirmwareName(firmwareName);

				Firmware firmware = serverPackages.getFirmware(firmwareVersion);
				if (firmware != null) {
					// Patch and release sizes are added as float, e.g. 1000 + 500 bytes gives 1500
					// before HumanReadableSize formats it.
					float computedSize = firmware.getPatchSizeBytes() + firmware.getReleaseSizeBytes();
					String firmwareSize = Utils.HumanReadableSize(computedSize);
					returnList.add(Integer.valueOf(10));
					returnList.add(firmwareSize);
				} else {
					returnList.add(Integer.valueOf(0));
				}
			} catch (Exception ex) {
				// Partial results are dropped so the list holds only the error status.
				returnList.clear();
				returnList.add(Integer.valueOf(9));
				log.error("getFirmware size error : " + ex.getMessage());
			} finally {
				resetMainStatus();
			}
		} else {
			returnList.add(Integer.valueOf(2));
		}

		return returnList;
	}

	/**
	 * Get the expected size for a given 3rd party pack
	 *
	 * @param thirdPartyPackName complete 3rd party pack name
	 * @return a list made of a status and, if found, the readable size
	 */
	public List<Object> getThirdPartyPackSize(String thirdPartyPackName) {
		List<Object> returnList = new ArrayList<Object>();

		if (checkAndSetMainStatus(15)) {
			try {
				String[] packName;

				packName = Utils.decodeThirdPartyName(thirdPartyPackName);

				if ((packName != null) && (packName.length == 3)) {
					PackComponent packComponent = serverPackages.getThirdParty(packName[0], packName[1], packName[2]);

					if (packComponent != null) {
						float computedSize = packComponent.getReleaseSizeBytes() + packComponent.getPatchSizeBytes();
						String packSize = Utils.HumanReadableSize(computedSize);
						returnList.add(Integer.valueOf(10));
						returnList.add(packSize);
					} else {
						log.debug("Requested pack is unknown");
						returnList.add(Integer.valueOf(23));
					}
				} else {
					log.info("getThirdPartyPackSize INVALID_PARAMETER");
					returnList.add(Integer.valueOf(9));
				}
			} catch (Exception ex) {
				returnList.clear();
				returnList.add(Integer.valueOf(9));

				log.error("getFirmware size error : " + ex.getMessage());
			} finally {
				resetMainStatus();
			}
		} else {
			returnList.add(Integer.valueOf(2));
		}
		return returnList;
	}

	/**
	 * return equivalent CubeIDE version to given CubeMX version
	 *
	 * @param cubeMxVersion the CubeMx version to get the CubeIDE.
	 * @return List made of a status and, if found, the CubeIDE version
	 */
	public List<Object> getCubeIdeVersionFromCubeMXVersion(String cubeMxVersion) {
		List<Object> returnList = new ArrayList<Object>();

		// Empty version gives [9], no equivalent gives [0], otherwise [10, version].
		if (cubeMxVersion.isEmpty()) {
			log.debug("Invalid CubeMX version ");
			returnList.add(Integer.valueOf(9));
		} else {
			String cubeIDEVersion = Utils.getCubeIdeVersionFromCubeMXversion(cubeMxVersion);
			if (cubeIDEVersion.isEmpty()) {
				returnList.add(Integer.valueOf(0));
			} else {
				returnList.add(Integer.valueOf(10));
				returnList.add(cubeIDEVersion);
			}
		}
		return returnList;
	}

	/**
	 * Check if the selected Firmware is already present on the local computer.
	 *
	 * @param firmwareName (Complete name.V)
	 * @return : Status to inform if firmware is not present, up to date, busy or
	 *         locked
	 */
	public int checkFirmwareName(String firmwareName) {

		// 0 not installed (and no other download running), 2 busy, 5 download lock held elsewhere,
		// 1 and 6 from release results 1 and 2. An unknown firmware also returns 0.
		Firmware firmware;
		int retValue = 0;

		// Before searching, force checkComputer (if not busy)
		if (checkAndSetMainStatus(8)) {
			try {
				computerCheck.checkFirmwareVersions(userPreferencesMgr.getRepositoryPath(""));
			} finally {
				resetMainStatus();
			}
		}

		String firmwareVersion = Firmware.getFirmwareName(firmwareName);
		firmware = serverPackages.getFirmware(firmwareVersion);

		if (firmware != null) {
			// "DB.4.0.161" in the supported list selects the older download layout for the release
			// check.
			boolean oldDownloadMode = firmware.isOnSupportedDataBaseList("DB.4.0.161");

			switch (computerCheck.checkFirmwareRelease(firmwareVersion, oldDownloadMode)) {

			case 0:
				// Busy status is tested before probing the lock.
				if (getMainStatus() != 0) {
					retValue = 2;
				} else if (isDownloadLockDone(false) == false) {
					// The probe failed: another process holds the lock. A lock already held by
					// this process also fails here, because tryLock inside one JVM throws
					// OverlappingFileLockException, caught in isDownloadLockDone.
					retValue = 5;
				} else {
					// The probe succeeded; the lock is released at once since nothing is
					// downloaded here.
					removeDownloadLock();
				}
				break;
			case 1:
				retValue = 1;
				break;
			case 2:
				retValue = 6;
				break;

			default:
				break;
			}
		}

		return retValue;
	}

	/**
	 * Check if the selected Firmware is already present on the local computer.
	 *
	 * @param firmwareName (Complete name.V)
	 * @return : Status to inform if firmware is not present, up to date, unknown,
	 *         or busy
	 */
	public int checkFirmwareNameExtended(String firmwareName) {
		// 3 unknown, 2 busy, 0/1/6 from the release check, 9 for other release results. Status 8
		// is held for the whole lookup.
		Firmware firmware;
		int retValue = 9;

		// Before searching, force checkComputer (if not busy)
		if (checkAndSetMainStatus(8)) {
			try {
				computerCheck.checkFirmwareVersions(userPreferencesMgr.getRepositoryPath(""));

				String firmwareVersion = Firmware.getFirmwareName(firmwareName);
				firmware = serverPackages.getFirmware(firmwareVersion);

				if (firmware != null) {
					boolean oldDownloadMode = firmware.isOnSupportedDataBaseList("DB.4.0.161");

					switch (computerCheck.checkFirmwareRelease(firmwareVersion, oldDownloadMode)) {

					case 0:
						retValue = 0;
						break;
					case 1:
						retValue = 1;
						break;
					case 2:
						retValue = 6;
						break;
					default:
						break;
					}
				} else {
					log.info("Unknown CubeFW " + firmwareName);
					retValue = 3;
				}
			} finally {
				resetMainStatus();
			}
		} else {
			log.error("Updater is busy");
			retValue = 2;
		}

		return retValue;
	}

	/*############################################
	 # Check if Database is already present
	 #############################################*/
	/**
	 * @brief this function checks if Database Name is already present and load it
	 *        if not
	 * @param databaseName (Complete name)
	 *
	 * @return true if database is found
	 */
	public boolean loadDatabaseName(String databaseName) {
		// Takes the download lock itself and returns false without a dialog when it fails. Exits
		// that download nothing release the lock; the download path leaves release to
		// eventLoadFilesResult.
		boolean retStatus = false;
		DataBase dataBase = null;
		List<Object> selectedObjectList;

		retStatus = isDownloadLockDone(false);

		if (retStatus) {
			retStatus = false;

			dataBase = serverPackages.getDataBase(databaseName);
			if (dataBase != null) {
				/* check now in local list */
				if (computerCheck.getDataBase(databaseName) == null) {

					selectedObjectList = new ArrayList<Object>();

					selectedObjectList.add(dataBase);
					// Forced, not tested: any current status is overwritten.
					setMainStatus(4);
					progressBarDialog.initProgressBar("Downloading selected software packages",
							"Checking for Updated Files ...");

					loadPackagesThread = new LoadServerPackagesThread(this, userPreferencesMgr, computerCheck,
							serverPackages, getUserDbPath(updaterType), selectedObjectList, progressBarDialogSignal,
							oldDatabasePath);
					loadPackagesThread.start();
					// Returns once the progress dialog closes at the end of the download.
					progressBarDialog.startProgressBar(mainWindowFrame, true);
					log.debug("loadDatabaseName : ProgressBar Return now");

					// Force recheck of database here
					computerCheck.checkDataBaseVersions(this.dataBasePath, getUserDbPath(updaterType));

					/* and check now if the database is found in the new list */
					if (computerCheck.getDataBase(databaseName) != null) {
						retStatus = true; /* new version is properly found */
					}
				} else {
					log.debug("Database already present: " + databaseName);
					retStatus = true;
					// Nothing to download, so the lock taken above is released.
					removeDownloadLock();
				}
			} else {
				log.debug("Unknown Database: " + databaseName);
				removeDownloadLock();
			}
		}

		return retStatus;
	}

	/**
	 * Trigger the refresh for the database without user interaction.
	 *
	 * @param fullUpdate
	 *            true for a full update, false for a description update only
	 * @return the refresh status (jobDone or error reason)
	 */
	public int performRefresh(boolean fullUpdate) {
		// Returns 10 only when the worker completes and getErrorStatus() is true, 2 when busy, 9
		// otherwise. Status 14 is released by result events, not here.
		int retStatus = 9;

		if (checkAndSetMainStatus(14)) {
			if (isDownloadLockDone(false)) {
				progressBarDialog.initProgressBar("Check Firmware & Software", "Checking for Updated Files ...");

				// Update type 1 is a full update and 7 a description update, the same codes
				// getTypeOfUpdate uses.
				loadUpdaterThread = new LoadServerUpdatesThread(this, userPreferencesMgr, computerCheck,
						fullUpdate ? 1 : 7, null, isDebugMode,
						false, // Non interactive mode
						progressBarDialogSignal);

				log.debug("Launching direct refresh.");
				loadUpdaterThread.start();
				progressBarDialog.startProgressBar(mainWindowFrame, true);
				log.debug("Direct refresh returns.");

				// Joined after the dialog closes, so the status read next is final.
				if (this.waitForThreadCompletion(loadUpdaterThread)) {
					if (loadUpdaterThread.getErrorStatus()) {
						retStatus = 10;
					}
				} else {
					// Interrupted wait: the lock is released here.
					log.debug("remove locks");
					removeDownloadLock();
				}
			} else {
				// Lock not obtained: the status taken above is released and 9 returned.
				log.error("Updater is locked");
				resetMainStatus();
			}
		} else {
			log.error("Updater is busy");
			retStatus = 2;
		}

		return retStatus;
	}

	/**
	 * Delete a CMSIS pack without user notification.
	 *
	 * @param packVendor   the pack vendor name
	 * @param packName     the pack name
	 * @param packVersion  the pack version
	 * @return true if delete was successful
	 */
	public boolean deleteCmsisPack(String packVendor, String packName, String packVersion) {
		// Only a pack known to the server and installed locally can be deleted. The lock is taken
		// only then, and deleteEmbeddedSoftware releases it.
		PackComponent installedPackComp;
		PackComponent knownPackComp;
		boolean retStatus = false;

		// Get pack component object if it exists
		knownPackComp = serverPackages.getThirdParty(packVendor, packName, packVersion);

		if (knownPackComp != null) {
			installedPackComp = computerCheck.getThirdParty(knownPackComp);

			if (installedPackComp != null) {
				retStatus = isDownloadLockDone(false);

				if (retStatus) {
					// true if no issue. In this case the progressBar handles the reset
					retStatus = deleteEmbeddedSoftware(installedPackComp);

				} else {
					log.error("Updater is locked");
				}
			} else {
				log.error("Pack is not installed " + knownPackComp.getDisplayableName());
				retStatus = false;
			}
		} else {
			log.error("Pack is Unknown ");
		}

		return retStatus;
	}

	/**
	 * @brief this function deletes a firmware (STM32Cube base or patch files)
	 * @param series
	 * @param version
	 * @return true if firmware is deleted
	 */
	public boolean deleteFirmware(String series, String version) {
		// Takes the download lock; every exit that deletes nothing releases it. false when the
		// lock cannot be taken.
		Firmware firmware;
		StringBuilder fwDisplayName = new StringBuilder();
		boolean retStatus = false;

		/* check if no update/refresh is in progress */
		retStatus = isDownloadLockDone(false);
		if (retStatus) {
			// Builds the display name from series and version, e.g. "F4" and "1.2.0" end it with
			// "F4 V1.2.0", then normalizes it.
			fwDisplayName.append("STM32Cube FW_");
			fwDisplayName.append(series);
			fwDisplayName.append(" V");
			fwDisplayName.append(version);

			String fwRelease = Firmware.getFirmwareName(fwDisplayName.toString());

			if (serverPackages.getFirmware(fwRelease) != null) {
				firmware = computerCheck.getFirmware(fwRelease);

				if (firmware != null) {
					// true if no issue. In this case the progressBar handles the reset
					retStatus = deleteEmbeddedSoftware(firmware);
				} else {
					log.error("Firmware is not installed " + fwDisplayName);
					retStatus = false;
					removeDownloadLock();
				}
			} else {
				log.error("Unknown firmware:" + fwDisplayName);
				retStatus = false;
				removeDownloadLock(); /* remove lock as nothing is started if firmware is unknown */
			}
		} else {
			log.error("Updater is locked");
		}

		return retStatus;
	}

	/**
	 * @brief Load a local file (STM32Cube base or patch firmware) for DFP
	 * @param filename (with absolute path)
	 * @return true if success
	 */
	public boolean directLoadLocalFile(String filename, int licenseAcceptMode) {

		// Refuses files located inside the repository tree, comparing paths after backslashes
		// become forward slashes.
		boolean retStatus = false;

		/* First check that the file is not located inside an STM32CubeMX repository tree */
		File selectedFile = new File(filename);
		String currentPathName = selectedFile.getParent().replace("\\", "/");
		String repositoryPathName = this.userPreferencesMgr.getRepositoryPath("");
		repositoryPathName = repositoryPathName.replace("\\", "/");

		// Gives the parent a trailing "/" when the repository path has one. E.g. repository
		// "C:/R/": parent "C:/R" becomes "C:/R/" and is refused, while "C:/R2" becomes "C:/R2/"
		// and is accepted.
		if (repositoryPathName.endsWith("/")) {
			currentPathName += "/";
		}

		if (currentPathName.startsWith(repositoryPathName)) {
			log.error("Selected file must not be located within STM32CubeMX repository");
		}

		else {
			// Avoid entrance if updater is busy
			if (checkAndSetMainStatus(13)) {
				/* check if no update/refresh is in progress */
				retStatus = isDownloadLockDone(false);

				// Status 13 makes eventLoadNewThridPartiesFilesResult run non-interactively and
				// wait, so this call returns after the whole chain.
				if (retStatus) {
					progressBarDialog.initProgressBar("Downloading selected software packages", "Load selected File ...");
					this.loadLocalFileThread = new LoadLocalFilesThread(this, userPreferencesMgr, computerCheck,
							serverPackages, packControlFlags, filename, licenseAcceptMode, progressBarDialogSignal);
					loadLocalFileThread.start();

					progressBarDialog.startProgressBar(mainWindowFrame, true);

					if (this.waitForThreadCompletion(loadLocalFileThread)) {
						// getErrorStatus() true is returned as success.
						retStatus = this.loadLocalFileThread.getErrorStatus();
					} else {
						removeDownloadLock();
					}
				} else {
					log.error("Updater is locked");
					resetMainStatus();
				}
			} else {
				log.error("Updater is busy");
			}
		}
		return retStatus;
	}

	/**
	 * @brief this function deletes an embedded software object (STM32Cube base or
	 *        patch files)
	 * @param itemToDelete, description of embedded software to be deleted
	 * @return true if no error, false in other case
	 */
	private boolean deleteEmbeddedSoftware(PackDescription itemToDelete) {
		// Precondition: the caller holds the download lock. It is released here when busy or
		// interrupted, otherwise by eventDeleteFilesResult.
		boolean retStatus = false;
		List<Object> embeddedSotwareToDelete = new ArrayList<Object>();

		/* Avoid entrance if updater is busy */
		if (checkAndSetMainStatus(12)) {
			/* First mark firmware list to delete */
			embeddedSotwareToDelete.add(itemToDelete);

			/* Start the deletion of the subList */
			progressBarDialog.initProgressBar("Remove selected Firmware", "Removing Files ...");
			// Status 12 makes eventDeleteFilesResult rescan and run a server check synchronously
			// before this returns.
			deleteFilesThread = new DeleteFilesThread(this, userPreferencesMgr, embeddedSotwareToDelete, false,
					progressBarDialogSignal);
			deleteFilesThread.start();

			progressBarDialog.startProgressBar(mainWindowFrame, true);

			if (waitForThreadCompletion(deleteFilesThread)) {
				retStatus = deleteFilesThread.getErrorStatus();
			} else {
				removeDownloadLock();
			}
		} else {
			// Busy: the caller's lock is released since no deletion starts.
			log.error("Updater is busy");
			removeDownloadLock();
		}

		return retStatus;
	}

	/**
	 * @brief this function checks if Firmware Name is already present and load it
	 *        if not
	 * @param firmwareName (Complete name.V)
	 * @param dataBaseOnly true if only database announced is loaded
	 * @return true if no error, false in other case
	 */
	public boolean loadFirmwareName(String firmwareName, boolean dataBaseOnly, int licenseAcceptMode) {
		// Takes the download lock; false when it cannot. Exits without download release it, while
		// the download path leaves release to eventLoadFilesResult.
		boolean retStatus = false;
		Firmware firmware;
		int errValue;
		int downloadState = 0;

		/* We just check if a locking is done (if yes then ok, if not then error) */
		retStatus = isDownloadLockDone(false);

		// dataBaseOnly true downloads with type 0 and reports success when the firmware's database
		// is found afterwards.
		if (retStatus) {
			String release = Firmware.getFirmwareName(firmwareName);

			firmware = serverPackages.getFirmware(release);
			if (firmware != null) {
				String dbRelease = firmware.getDataBaseRelease();

				/* first check in local list */
				if ((computerCheck.getFirmware(release) != null) && (computerCheck.getDataBase(dbRelease) != null)) /* new version is properly installed */
				{
					// Counts as installed only when both the firmware and its database are
					// present.
					retStatus = true;
					removeDownloadLock();
					log.debug("Firmware already present:" + release);
				} else {
					retStatus = false;

					// Force a recheck of local installed databases.
					computerCheck.checkDataBaseVersions(dataBasePath, getUserDbPath(updaterType));
					// Presence marks are refreshed so getCheckPresence below reflects the current
					// disk state.
					serverPackages.checkPresence(computerCheck);

					List<Object> selectedObjectList = new ArrayList<Object>();

					/* Select the download type from the presence check */
					if (dataBaseOnly == false) {
						// Presence 0 selects download type 3, presence 1 type 2. Other values
						// leave type 0 after logging.
						errValue = firmware.getCheckPresence();
						switch (errValue) {

						case 0:
							downloadState = 3;
							break;

						case 1:
							downloadState = 2;
							break;

						default:
							log.debug("Unexpected checkpresense status : " + errValue);
							break;
						}
					}
					firmware.setDownloadType(downloadState);
					firmware.setLicenseAcceptMode(licenseAcceptMode);
					selectedObjectList.add(firmware);
					// Forced over any current status.
					setMainStatus(4);

					// Start the file download (progress bar will close in any case...)
					progressBarDialog.initProgressBar("Downloading selected software packages",
							"Checking for Updated Files ...");
					loadPackagesThread = new LoadServerPackagesThread(this, userPreferencesMgr, computerCheck,
							serverPackages, getUserDbPath(updaterType), selectedObjectList, progressBarDialogSignal,
							oldDatabasePath);
					loadPackagesThread.start();
					progressBarDialog.startProgressBar(mainWindowFrame, true);
					log.debug("loadFirmwareName : ProgressBar Return now");

					// Success for database-only means the database is now found after a rescan.
					if (dataBaseOnly) {
						// Force recheck of database here
						computerCheck.checkDataBaseVersions(dataBasePath, getUserDbPath(updaterType));

						/* and check now if the database is found in the new list */
						if (computerCheck.getDataBase(dbRelease) != null) {
							retStatus = true;
						}
					} else {
						errValue = checkFirmwareName(firmwareName);
						// Success when checkFirmwareName reports 1 or 6, i.e. release results 1 or
						// 2.
						if ((errValue == 1) || (errValue == 6)) {
							retStatus = true;
						}
					}
				}
			} else {
				log.error("Unknown firmware:" + release);
				retStatus = false;
				removeDownloadLock();
			}
		}

		return retStatus;
	}

	/**
	 * Load a list of url files in selected path
	 *
	 * @param listUrlFile
	 *            the list of URL of file to be downloaded
	 * @param pathName
	 *            the target path
	 * @param doUnzip
	 *            flag to unzip the content of the files if supported
	 * @return the action status and, when available, the result list
	 */
	public List<Object> loadUrlFiles(List<List<String>> listUrlFile, String pathName, boolean doUnzip,
			boolean enableProgressBar, int overwriteMode) {

		// One list is reused across calls and cleared first, so a list returned by an earlier call
		// is emptied too.
		if (returnDownloadUrlList == null) {
			returnDownloadUrlList = new ArrayList<Object>();
		}

		returnDownloadUrlList.clear();

		// Avoid entrance if updater is busy
		if (checkAndSetMainStatus(5)) {
			// Threaded mode returns after the dialog closes; eventLoadUrlFilesResult fills the
			// list and releases status 5. Direct mode runs in the caller's thread and releases the
			// status here.
			if (enableProgressBar) {
				progressBarDialog.initProgressBar("Download selected Files", "Checking for Updated Files ...");

				loadUrlFilesThread = new LoadUrlFilesThread(this, userPreferencesMgr, serverPackages, listUrlFile,
						pathName, doUnzip, overwriteMode, progressBarDialogSignal);

				loadUrlFilesThread.start();
				progressBarDialog.startProgressBar(mainWindowFrame, true);
				log.debug("loadUrlFile : ProgressBar Return now");
			} else {
				loadUrlFilesThread = new LoadUrlFilesThread(this, userPreferencesMgr, serverPackages, listUrlFile,
						pathName, doUnzip, overwriteMode, null);

				// Runs in the caller's thread with no progress signal.
				int resValue = loadUrlFilesThread.runNoThread();

				returnDownloadUrlList.add(Integer.valueOf(resValue));

				// The detail list is added only when the code is not 1.
				if (resValue != 1) {
					returnDownloadUrlList.add(loadUrlFilesThread.getResultList());
				}

				log.debug("loadUrlFile : No Thread End now");
				resetMainStatus();
			}
		} else {
			log.debug("Updater is currently busy...");
			returnDownloadUrlList.add(Integer.valueOf(2));
		}

		return returnDownloadUrlList;
	}

	/**
	 * @brief this function selects the database to be used to display firmware/Mcus
	 *        list in MX/Plugin
	 * @param firmwareName (Complete name.V)
	 * @param databaseName
	 * @param softwareName
	 * @return a list made of a status, a database path and a database release
	 */
	public List<String> setSelectedDataBase(String firmwareName, String databaseName, String softwareName) {
		// Returns three strings [code, path, release]: 1 installed default (empty path), 4 user
		// database with its path, 0 not installed, 8 archive present in oldDatabasePath, 7 newer
		// than allowed, 3 nothing usable.
		Firmware firmware;
		Software software;
		DataBase targetDatabase;
		DataBase defaultDatabase = null;
		String maxDbRelease;
		String dbRelease = "";
		List<String> returnList = new ArrayList<String>();

		String defaultDBRelease = computerCheck.getDefaultDataBaseRelease();

		defaultDatabase = computerCheck.getDataBase(defaultDBRelease);

		String fwRelease = Firmware.getFirmwareName(firmwareName);
		firmware = serverPackages.getFirmware(fwRelease);

		if (firmware != null) {
			// Maximum allowed database comes from the running software's server entry, or the
			// installed default when the server lists no entry.
			software = serverPackages.getSoftware(softVersion);
			if (software != null)
				maxDbRelease = software.getDataBaseMaxVersion();
			else
				maxDbRelease = defaultDBRelease;

			// An explicit database name wins. An unknown name leaves dbRelease "" and gives code
			// 3.
			if (databaseName.isEmpty() == false) {
				targetDatabase = serverPackages.getDataBase(databaseName);
				if (targetDatabase != null) {
					dbRelease = targetDatabase.getReleaseName();
				}
			} else {
				// Without a database name, the named software's maximum database is tried first,
				// then the firmware's own release.
				if (softwareName.isEmpty() == false) {
					// Try with "Software" method prefixed by MX family
					if (softwareName.startsWith("MX") == false) {
						// Adds "MX." unless the name already starts with "MX", e.g. "6.2.0"
						// becomes "MX.6.2.0".
						softwareName = "MX." + softwareName;
					}

					software = serverPackages.getSoftware(softwareName);
					if (software != null) {
						// Found
						dbRelease = software.getDataBaseMaxVersion();
					}
				}

				if (dbRelease.isEmpty()) {
					dbRelease = firmware.getDataBaseRelease();
				}
			}

			if (dbRelease.isEmpty() == false) {
				// The release must be listed by the firmware, else code 3.
				if (firmware.isOnDataBaseList(dbRelease)) {
					// Check if associated database is too new to be compatible
					if (FileInformation.extractNumber(dbRelease) <= FileInformation.extractNumber(maxDbRelease)) {
						// Here we insure that the required DB is <= than the max DB supported by the version sw to be
						// used
						if (FileInformation.extractNumber(dbRelease) == FileInformation.extractNumber(maxDbRelease)) {
							// Reached when the extracted release number is at most the maximum. An
							// equal number selects the installed default database and returns its
							// name, not dbRelease.
							currentDataBase = defaultDatabase;
							returnList.add(String.valueOf(1));
							returnList.add("");
							returnList.add(defaultDBRelease);

							computerCheck.setCurrentDataBaseName(defaultDBRelease);
						} else {
							// Force recheck of database here
							computerCheck.checkDataBaseVersions(dataBasePath, getUserDbPath(updaterType));

							// A lower release must be installed under the user database folder to
							// be selected.
							DataBase dataBase = computerCheck.getDataBase(dbRelease);
							if (dataBase != null) {
								currentDataBase = dataBase;
								String currDataBasePath = getUserDbPath(updaterType) + currentDataBase.getReleaseName()
										+ "/db/";
								returnList.add(String.valueOf(4));
								returnList.add(currDataBasePath);
								returnList.add(dbRelease);

								computerCheck.setCurrentDataBaseName(dbRelease);
							} else {
								File[] dataBaseFileList;

								int index = -1;

								// An empty old path skips the archive search. listFiles also
								// returns null for a missing folder, with the same outcome.
								if (oldDatabasePath.isEmpty()) {
									dataBaseFileList = null;
								}

								else {
									dataBaseFileList = new File(oldDatabasePath).listFiles(zippedFileFilter);
								}

								if (dataBaseFileList != null)
								{
									List<String> dataBaseFileNameList = new ArrayList<String>();
									for (File loopFile: dataBaseFileList)
									{
										dataBaseFileNameList.add(loopFile.getName());
									}

									if (!dataBaseFileNameList.isEmpty())
									{
										// ".tar.bz2" is looked up before ".zip"; either match
										// gives code 8.
										index = dataBaseFileNameList.indexOf(dbRelease + ".tar.bz2");
										if (index == -1)
											index = dataBaseFileNameList.indexOf(dbRelease + ".zip");
									}
								}

								if (index == -1)
								{
									returnList.add(String.valueOf(0));
									returnList.add("");
									returnList.add(dbRelease);
								}
								else
								{
									returnList.add(String.valueOf(8));
									returnList.add("");
									returnList.add(dbRelease);
								}
							}
						}
					} else {
						/* Version of DB after the higher possible DB version */
						returnList.add(String.valueOf(7));
						returnList.add("");
						returnList.add(dbRelease);
					}
				} else {
					/* DB not announced in FW definition */
					returnList.add(String.valueOf(3));
					returnList.add("");
					returnList.add("");
				}
			} else {
				returnList.add(String.valueOf(3));
				returnList.add("");
				returnList.add("");
			}
		} else {
			returnList.add(String.valueOf(3));
			returnList.add("");
			returnList.add("");
		}
		return returnList;
	}

	/**
	 * @brief this function selects the default database
	 */
	public void setDefaultDataBase() {
		// Also resets the selection stored in computerCheck.
		String dbRelease = computerCheck.getDefaultDataBaseRelease();
		currentDataBase = computerCheck.getDataBase(dbRelease);
		computerCheck.setCurrentDataBaseName(dbRelease);
	}

	/**
	 * @brief this function set the refresh date entered by user
	 */
	public void setDataRefreshDate(Date refreshDate) {
		// A null date is ignored.
		if (refreshDate != null) {
			try {
				Long dateMilsec = refreshDate.getTime();
				userPreferencesMgr.setDataRefreshLastCheckDate(dateMilsec);
				userPreferencesMgr.save();
				log.debug("Last datarefresh date set to : " + refreshDate);
			} catch (Exception ex) {
				log.error(ex.getMessage());
			}
		}
	}

	/**
	 * @brief this function compares last date of refresh with an interval entered
	 *        by the user
	 *
	 * @return true if need to refresh, false in other case
	 */
	public boolean isDataRefreshRequired() {
		// Refresh is due when time since the last refresh strictly exceeds the interval. E.g. 7
		// days is 604800000 ms, and a refresh 8 days ago gives 691200000, so it is due. A stored 0
		// makes it due at once.
		boolean retStatus = false;
		Date userInterval = new Date(0);
		Date actualDate = new Date();

		if (userPreferencesMgr != null) {
			/* get user interval */
			Integer intervalDays = userPreferencesMgr.getDataRefreshInterval();
			/* get last date of check */
			Date lastDataRefresh = readDataLastCheckDate();

			try {
				// The long factor avoids int overflow, e.g. 30 days is 2592000000 ms, above
				// Integer.MAX_VALUE. A null interval throws here and the result stays false.
				userInterval.setTime(intervalDays.intValue() * 86400000L);

				Date computedInterval = new Date(actualDate.getTime() - lastDataRefresh.getTime());

				// A last refresh in the future gives a negative difference and is never due.
				if (computedInterval.after(userInterval)) {
					retStatus = true;
				}
			} catch (Exception ex) {
				log.error(ex.getMessage());
			}
		}
		log.debug("Data refresh required: " + retStatus);
		return retStatus;
	}

	/**
	 * @brief this function state is current selected Data Base is default Data Base
	 * @return true if Default DataBase is equal to current DataBase
	 */
	public boolean isDefaultDataBase() {
		boolean retStatus = false;

		if (currentDataBase != null) {
			retStatus = computerCheck.getDefaultDataBaseRelease().equals(currentDataBase.getReleaseName());
		}

		return retStatus;
	}

	/**
	 * @brief this function returns current selected Data Base
	 * @return the release name of the current DataBase (empty if none)
	 */
	public String getSelectedDataBase() {
		String retValue = "";

		if (currentDataBase != null) {
			retValue = currentDataBase.getReleaseName();
		}

		return retValue;
	}

	/**
	 * @brief this function check the proxy Connection status
	 *
	 * @return true if proxy is valid, false in other case
	 */
	public boolean checkProxyConnection() {
		// Reads the stored status only, with no network access.
		return checkProxyConnection(userPreferencesMgr);
	}

	/**
	 * @brief this function perform an online check to verify if general internet
	 *        connection is OK
	 * @param quickCheck to reuse the last connectionState if checked recently
	 *
	 * @return the connection check status
	 */
	public int performConnectionCheck(boolean quickCheck) {
		return performConnectionCheck(quickCheck, 0);
	}

	// Manage timeout value without going to thread
	public int performConnectionCheck(boolean quickCheck, int timeout) {
		// 10 connected, 22 failed, 2 busy.
		int retStatus = 10;
		LoadServerUpdatesThread connectionCheckThread;

		log.debug("Active connection check in progress...");
		// this code will avoid to redo the connection check if last one was done
		// recently...
		if ((quickCheck == true) && (isConnectionCheckTime() == false)) {
			// A quick check within 6 hours of the last one answers from the stored proxy status
			// without network access.
			log.debug("Last quickCheck was done too recently..");

			if (checkProxyConnection(userPreferencesMgr) == false) {
				retStatus = 22;
			}
		} else {
			// check if Updater is busy
			if (checkAndSetMainStatus(11)) {
				try {
					// Status 11 is held only during this synchronous check and released in
					// finally.
					connectionCheckThread = new LoadServerUpdatesThread(this, userPreferencesMgr, computerCheck,
							2, null, isDebugMode, false, null);

					if (connectionCheckThread.performConnectionCheckNoThread(timeout) == false) {
						retStatus = 22;
					}
				} finally {
					resetMainStatus();
				}
			} else {
				log.warn("Active connection check updater busy");
				retStatus = 2;
			}
		}

		log.info("connection check result : " + retStatus);
		return retStatus;
	}

	/**
	 * true only when the stored status is 2, the value written after a successful connection. Null
	 * preferences give false.
	 */
	public static boolean checkProxyConnection(UserPreferencesManager userPrefs) {
		boolean retStatus = false;

		log.debug("Check proxy in progress...");
		int proxyValid;

		if (userPrefs != null) {
			proxyValid = userPrefs.getProxyConnectionStatus();

			if (proxyValid == 2) {
				retStatus = true;
			}
		} else {
			log.debug("Parameter file is null");
		}
		log.debug("Check proxy is " + retStatus);
		return retStatus;
	}

	/**
	 * Each property name has its own block. The blocks are independent ifs, so every block whose
	 * name matches runs.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();

		if (propertyName.equals("DeleteFilesState")) {
			if (event.getNewValue() instanceof Boolean) {
				// The old value carries pack names; the cast is unchecked.
				List<String> tpList = (List<String>) event.getOldValue();
				eventDeleteFilesResult((Boolean) event.getNewValue(), tpList);

			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("LicenseAccepted")) {
			if ((event.getNewValue() instanceof String) && event.getOldValue() instanceof Integer) {
				eventLicenseAcceptedNotification((Integer)event.getOldValue(), (String) event.getNewValue());
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("AnalyticsDownloadPackRequest")) {
			log.debug("AnalyticsDownloadPackRequest received");
			if ((event.getNewValue() instanceof String) && event.getOldValue() instanceof Integer) {
				eventAnalyticsPackageDownloadNotification((Integer)event.getOldValue(), (String) event.getNewValue());
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("AnalyticsEventRequest")) {
			log.debug("AnalyticsEventRequest received");
			if (event.getNewValue() instanceof Integer) {
				eventAnalyticsEventRequestNotification((Integer)event.getNewValue());
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("LoadResutState")) {
			if (event.getNewValue() instanceof Boolean && event.getOldValue() instanceof List) {

				// List contract: element 0 is the "cancelled" flag and element 1 the "pack control
				// updated" flag, both as strings. They are removed in place, so the sender's list
				// ends with only pdsc names.
				List<String> tpPdscFileNameList = (List<String>) event.getOldValue();
				boolean userCancel = Boolean.parseBoolean(tpPdscFileNameList.get(0));
				tpPdscFileNameList.remove(0);
				boolean packControlFlagUpdated = Boolean.parseBoolean(tpPdscFileNameList.get(0));
				tpPdscFileNameList.remove(0);

				// Not cancelled is passed as afterServerAccess, so a cancelled load leaves the
				// connection status untouched.
				eventLoadUpdateResult((Boolean) event.getNewValue(), !userCancel, packControlFlagUpdated,
						tpPdscFileNameList);
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("ConnectionCheckResult")) {
			if (event.getNewValue() instanceof Boolean) {
				eventConnectionCkeckResult((Boolean) event.getNewValue());
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("LoadUpdateResetState")) {
			if (event.getNewValue() instanceof Boolean) {
				// Only releases when still busy; resetStatusAndLock also drops the download lock.
				if (getMainStatus() != 0) {
					log.debug("LoadServerUpdate Reset status after error ");
					resetStatusAndLock();
				}
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("ManualLoadFilesState")) {
			if (event.getNewValue() instanceof Boolean) {
				List<String> tpPdscFileNameList = (List<String>) event.getOldValue();

				eventLoadNewThridPartiesFilesResult(tpPdscFileNameList, false, true);
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("LoadNewThirdPatiesState")) {
			if (event.getNewValue() instanceof Boolean) {
				boolean softwareDownloaded = (Boolean) event.getNewValue();
				List<String> tpPdscFileNameList = (List<String>) event.getOldValue();

				eventLoadNewThridPartiesFilesResult(tpPdscFileNameList, softwareDownloaded, false);
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("CheckIntegrityUnknownTP")) {
			if (event.getNewValue() instanceof Boolean) {
				List<String> tpPdscFileNameList = (List<String>) event.getOldValue();
				eventCheckIntegrityResult(tpPdscFileNameList);
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("PdscSchemaCheckRequest")) {
			log.debug("PdscSchemaCheckRequest received");

			PropertyChangeListener pcl = null;
			PacksFileManager pfm = null;
			int fileInfoType = 0;

			if (event.getOldValue() instanceof List) {
				List<Object> objList = (List<Object>) event.getOldValue();

				// Expects [Integer file type, PacksFileManager]. Anything else leaves pfm null and
				// the check is skipped.
				if ((objList.size() == 2) && (objList.get(0) instanceof Integer)
						&& (objList.get(1) instanceof PacksFileManager)) {
					pfm = (PacksFileManager) objList.get(1);
					fileInfoType = ((Integer) objList.get(0)).intValue();
				}
			} else {
				log.debug("PDSC Schema check Invalid parameter for oldvalue");
			}
			if (event.getNewValue() instanceof PropertyChangeListener) {
				pcl = (PropertyChangeListener) event.getNewValue();
			} else {
				log.debug("PDSC Schema check Invalid parameter for newvalue");
			}

			if ((pcl != null) && (pfm != null)) {
				PdscErrorDialog pdscErrorDialog = getPdscErrorDialog();

				// The dialog and manager are registered only for this call. Once pdscErrorCheck
				// returns they are removed, so a later cancel reaches no manager.
				pdscErrorDialogSignal.addPropertyChangeListener(pdscErrorDialog);

				// Pass this to allow centering of popup relatively to update Manager
				PdscErrorManager pem = new PdscErrorManager(this, pdscErrorDialog);

				pdscErrorCheckerSignal.addPropertyChangeListener(pem);

				// Start now
				pem.pdscErrorCheck(fileInfoType, pfm, pcl);

				pdscErrorCheckerSignal.removePropertyChangeListener(pem);
				pdscErrorDialogSignal.removePropertyChangeListener(pdscErrorDialog);
			}
		}

		if (propertyName.equals("PdscSchemaCheckCancel")) {
			log.debug("PdscSchemaCheckCancel received");
			// Old and new values differ on purpose: PropertyChangeSupport drops events whose old
			// and new values are equal and non-null.
			pdscErrorCheckerSignal.firePropertyChange("PdscCheck_Cancel", false, true); // cancel
		}

		// Relay request for license agreement
		if (propertyName.equals("LicenseAgreementRequest")) {
			log.debug("LicenseAgreementRequest received");

			PropertyChangeListener pcl = null;
			PacksFileManager pfm = null;
			int fileInfoType = 0;

			// Use object array to transmit data files to the popup
			if (event.getOldValue() instanceof List) {
				List<Object> objList = (List<Object>) event.getOldValue();

				if ((objList.size() == 2) && (objList.get(0) instanceof Integer)
						&& (objList.get(1) instanceof PacksFileManager)) {
					pfm = (PacksFileManager) objList.get(1);
					fileInfoType = ((Integer) objList.get(0)).intValue();
				}
			} else {
				log.debug("LicenseAgreementRequest Invalid parameter for oldvalue");
			}

			if (event.getNewValue() instanceof PropertyChangeListener) {
				pcl = (PropertyChangeListener) event.getNewValue();
			} else {
				log.debug("LicenseAgreementRequest Invalid parameter for newvalue");
			}

			if ((pcl != null) && (pfm != null)) {
				LicenseAgreementDialog licenseDialog = getLicenseAgreementDialog();

				licenseDialogSignal.addPropertyChangeListener(licenseDialog);

				// Pass this to allow centering of popup relatively to update Manager
				LicenseAgreementManager lam = new LicenseAgreementManager(this, licenseDialog);

				licenseCheckerSignal.addPropertyChangeListener(lam);

				// Start now
				lam.licenceAcceptanceCheck(fileInfoType, pfm, pcl);

				licenseCheckerSignal.removePropertyChangeListener(lam);
				licenseDialogSignal.removePropertyChangeListener(licenseDialog);
			}
		}

		if (propertyName.equals("LicenseAgreementCancel")) {
			log.debug("LicenseAgreementCancel received");
			licenseCheckerSignal.firePropertyChange("LicenseCheck_Cancel", false, true); // cancel
		}

		if (propertyName.equals("LoadFilesState")) {
			if (event.getNewValue() instanceof Boolean) {
				List<String> tpPdscFileNameList = (List<String>) event.getOldValue();
				// Element 0 is the result flag string, removed before the names are passed on.
				boolean resStatus = Boolean.parseBoolean(tpPdscFileNameList.get(0));
				tpPdscFileNameList.remove(0);
				eventLoadFilesResult(resStatus, (Boolean) event.getNewValue(), tpPdscFileNameList, true, false);
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("LoadLocalFilesState")) {
			if (event.getNewValue() instanceof Boolean) {
				List<String> tpPdscFileNameList = (List<String>) event.getOldValue();
				boolean resStatus = Boolean.parseBoolean(tpPdscFileNameList.get(0));
				tpPdscFileNameList.remove(0);
				eventLoadFilesResult(resStatus, (Boolean) event.getNewValue(), tpPdscFileNameList, true, true);
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("LoadUrlFilesState")) {
			if (event.getOldValue() instanceof Integer) {
				// The old value is the result code, the new value the detail list (unchecked).
				eventLoadUrlFilesResult((Integer) event.getOldValue(), (List<Integer>) event.getNewValue());
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("CheckResutState")) {
			if (event.getNewValue() instanceof Integer) {
				String vendorTab = "";
				// Vendor tab is optional; a non-String old value means "".
				if (event.getOldValue() instanceof String) {
					vendorTab = (String) event.getOldValue();
				}
				eventCheckserverUpdateResult((Integer) event.getNewValue(), vendorTab);
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("CheckServerResetState")) {
			if (event.getNewValue() instanceof Boolean) {
				if (getMainStatus() != 0) {
					log.debug("CheckServerUpdate Reset status after error ");
					resetStatusAndLock();
				}
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("NotifyPackControlUpdate")) {
			this.notifyThirdPartiesToRefreshPacksCompatibility();
		}

		if (propertyName.equals("LoadUrlFilesResetState")) {
			if (event.getNewValue() instanceof Boolean) {
				if (getMainStatus() != 0) {
					log.debug("LoadUrlFiles Reset status after error ");
					resetStatusAndLock();
				}
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("LoarServerPackagesResetState")) {
			if (event.getNewValue() instanceof Boolean) {
				if (getMainStatus() != 0) {
					log.debug("LoadServerPackages Reset status after error ");
					resetStatusAndLock();
				}
			} else {
				log.error("Invalid parameter");
			}
		}

		if (propertyName.equals("Dialog_CancelButton")) {
			// States 1, 2, 4 and 5 only ask running workers to stop; their result events release
			// the status later. Other states are released here directly.
			switch (getMainStatus()) {
			case 1:
			case 2:
			case 4:
			case 5:
				// Stop the running threads
				if ((loadUpdaterThread != null) && (loadUpdaterThread.isAlive())) {
					loadUpdaterThread.stopLoad();
				}

				if ((loadPackagesThread != null) && (loadPackagesThread.isAlive())) {
					loadPackagesThread.stopLoad();
				}

				if ((loadLocalFileThread != null) && (loadLocalFileThread.isAlive())) {
					loadLocalFileThread.stopLoad();
				}

				if ((loadUrlFilesThread != null) && (loadUrlFilesThread.isAlive())) {
					loadUrlFilesThread.stopLoad();
				}

				if ((deleteFilesThread != null) && (deleteFilesThread.isAlive())) {
					deleteFilesThread.stopDelete();
				}
				break;

			default:
				// Other state than updating
				resetMainStatus();
				// A pending software download shows the restart notice and stores soft copy state
				// 1.
				if (softwareDownLoaded) {
					softwareRestart(false);
				}
				break;
			}
		}

		if (propertyName.equals("Dialog_OkButton")) {
			// OK always releases the status.
			resetMainStatus();
			if (softwareDownLoaded) {
				softwareRestart(false);
			}
		}

		if (propertyName.equals("Updater_CheckUpdateForced")) {
			// Update type codes: 6 forced, 1 full, 7 description, 2 connection check. Types 1 and
			// 6 rescan the computer first.
			this.eventLoadServerUpdateStart(6);
		}

		if (propertyName.equals("Updater_CheckUpdateFull")) {
			this.eventLoadServerUpdateStart(1);
		}

		if (propertyName.equals("Updater_CheckUpdateDesc")) {
			this.eventLoadServerUpdateStart(7);
		}

		if (propertyName.equals("Updater_GetFocus")) {
			// Values differ so each focus request is delivered.
			progressBarDialogSignal.firePropertyChange("Dialog_SetFocus", true, false);

			licenseDialogSignal.firePropertyChange("Lic_Dialog_SetFocus", true, false);

			pdscErrorDialogSignal.firePropertyChange("PDSC_Dialog_SetFocus", true, false);
		}

		if (propertyName.equals("Updater_CheckConnection")) {
			this.eventLoadServerUpdateStart(2);
		}

		if (propertyName.equals("Updater_RemoveButton")) {
			eventDeleteFilesStart((List<Object>) event.getNewValue());
		}

		if (propertyName.equals("Updater_InstallButton")) {
			eventLoadFilesStart((List<Object>) event.getNewValue());
		}

		if (propertyName.equals("Updater_LocalFileButton")) {
			eventLoadLocalFileStart((String) event.getNewValue());
		}

		if (propertyName.equals("NewLibManagerRefresh")) {
			eventRefreshNewLibManager();
		}

		if (propertyName.equals("NewLibManagerRefreshResult")) {
			eventRefreshNewLibManagerResult();
		}

		if (propertyName.equals("Updater_OkButton")) {
			// A Boolean value carries the "repository changed" flag. Any other value just releases
			// the status.
			if (event.getNewValue() instanceof Boolean) {
				this.eventSettingsRepositoryChanged((Boolean) event.getNewValue());
			} else {
				this.resetMainStatus(); /* Reset main status */
			}
		}

		if (propertyName.equals("CheckIntegrityResultReset")) {
			log.debug("End of integrity check: reset status.");
			this.resetMainStatus(); /* Reset main status */
		}

		if (propertyName.equals("Updater_CloseButton") || propertyName.equals("Updater_CancelButton")) {
			this.resetMainStatus(); /* Reset main status */
		}

		if (propertyName.equals("Updater_CheckThirdPartyUrl")) {
			// Same as a plain instanceof String test.
			if (event.getNewValue() instanceof String != false) {
				// Use third parties manager to perform url check
				String url = (String) event.getNewValue();

				// A new manager for each request; it reports to the new library dialog's signal.
				ThirdPartiesManager tpManager = new ThirdPartiesManager(this, userPreferencesMgr,
						progressBarDialogSignal);
				tpManager.checkUserThirdPartyUrl(url, newLibManagerSignal, true);
			} else {
				log.error("Invalid parameter");
			}
		}

	}

	/**
	 * Returns true only when no ini existed and a default one was created and saved. Load errors
	 * are logged and isFileExist decides the branch.
	 */
	private boolean openIniFile(IPluginUserPreferences extUserPreferences) {
		boolean fileCreated = false;
		ParameterSetting iniParametersFile = null;

		iniParametersFile = new ParameterSetting();
		try {
			iniParametersFile.load(updaterPath + "updater.ini");
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}

		userPreferencesMgr = new UserPreferencesManager(iniParametersFile, extUserPreferences);

		if (iniParametersFile.isFileExist()) {
			/* file has been detected */
			userPreferencesMgr.setUpdaterPath(updaterPath);

			// An empty stored repository is replaced by the default under the home folder.
			if (userPreferencesMgr.getRepositoryPath("").isEmpty() == true) {
				userPreferencesMgr.setRepositoryPath(userHomePath + "/STM32Cube/Repository/");
			}

			// Soft copy state 1 marks a pending restart and 2 a pending post-install; other values
			// do nothing. softwareRestart(false) writes 1 and softwarePostInstall writes 0.
			int softStatus = userPreferencesMgr.getSoftCopyState();
			switch (softStatus) {
			case 1:
				softwareDownLoaded = true;
				break;

			case 2:
				softwarePostInstall = true;
				break;

			default:
				break;
			}

			// Restored so setUpdaterIcon can show the icon before any new check completes.
			startResult = userPreferencesMgr.getStartResultStatus();

			// Loads interval and last check before searchUpdaterFile compares them.
			readCheckDate();

			// Initialize user preference file information based on current information
			userPreferencesMgr.setSoftwareType(updaterType);
			userPreferencesMgr.setSoftwareVersion(softVersion);
			userPreferencesMgr.setSoftwarePath(softwarePath);

			userPreferencesMgr.save();
		} else {
			/* file has not been detected: create it */
			userPreferencesMgr.setUpdaterPath(updaterPath);
			userPreferencesMgr.setRepositoryPath(userHomePath + "/STM32Cube/Repository/");
			// Type 1 stores no software path in a newly created file.
			if (updaterType != 1) {
				userPreferencesMgr.setSoftwarePath(softwarePath);
			}
			// 5 days between each check
			intervalCheckDate.setTime(5 * 24 * 3600 * 1000L); // interval
			// The interval is 432000000 ms (5 days). lastCheckDate is still the epoch, so 0 is
			// stored and the first search sees the interval as elapsed.
			Long dateMilsec = lastCheckDate.getTime();
			userPreferencesMgr.setCheckUpdateType(1);
			userPreferencesMgr.setLastCheckDate(dateMilsec);
			userPreferencesMgr.setIntervalDayCheck(5); // interval in nb days
			userPreferencesMgr.setDataRefreshLastCheckDate(0L);
			userPreferencesMgr.setProxyType(0);
			userPreferencesMgr.setProxyAuthentication(0);
			userPreferencesMgr.setProxyConnectionStatus(0);
			userPreferencesMgr.setSoftCopyState(0);

			// Initialize user preference file information (needed before a server search)
			userPreferencesMgr.setSoftwareType(updaterType);
			userPreferencesMgr.setSoftwareVersion(softVersion);

			fileCreated = true;
			userPreferencesMgr.save();
		}

		return fileCreated;
	}

	/**
	 * @brief this function reads the information from parameter_setting class to
	 *        convert them to variables useful for the updater
	 */
	private void readCheckDate() {
		// Each value falls back on a read failure: the interval to 5 days, the last check to 0.
		Integer intervalCheck;
		Long checkDate;

		try {
			intervalCheck = userPreferencesMgr.getIntervalDayCheck();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			intervalCheck = 5;
		}

		try {
			// E.g. a stored 3 gives 259200000 ms. A null Integer throws here and the 5-day default
			// applies.
			intervalCheckDate.setTime(intervalCheck.intValue() * 86400000L);
		} catch (Exception ex) {
			// Can not set interval date, because invalid Interval check
			intervalCheckDate.setTime(5 * 24 * 3600 * 1000L);
		}

		try {
			checkDate = userPreferencesMgr.getLastCheckDate();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			checkDate = 0L;
		}

		try {
			// A null stored date throws on unboxing and leaves the epoch.
			lastCheckDate.setTime(checkDate);
		} catch (Exception ex) {
			// Can not set last Date, because invalid value
			lastCheckDate.setTime(0L);
		}
	}

	/**
	 * @brief get the date of last data refresh
	 *
	 * @return the last data refresh date
	 */
	private Date readDataLastCheckDate() {
		// Falls back to the epoch, which makes a data refresh due.
		Date dataLastCheckDate = new Date(0);

		Long checkDate;

		try {
			checkDate = userPreferencesMgr.getDataRefreshLastCheckDate();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			checkDate = 0L;
		}

		try {
			dataLastCheckDate.setTime(checkDate);
		} catch (Exception ex) {
			// Can not set last Date, because invalid value
			dataLastCheckDate.setTime(0L);
		}

		return dataLastCheckDate;
	}

	/**
	 * true when more than 6 hours (21600000 ms) passed since the last successful connection check;
	 * a stored 0 always qualifies. A stored date in the future gives false.
	 */
	private boolean isConnectionCheckTime() {
		Date intervalBetweenCheckConnectionDate = new Date(6 * 3600 * 1000L);
		Date actualDate = new Date();
		Long lastConnectionCheck;

		try {
			lastConnectionCheck = userPreferencesMgr.getLastCheckConnectionDate();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			lastConnectionCheck = 0L;
		}

		// The difference is wrapped as an epoch-based Date only to use Date.after.
		Date intervalDate = new Date(actualDate.getTime() - lastConnectionCheck);

		return intervalDate.after(intervalBetweenCheckConnectionDate);
	}

	/**
	 * @brief this function searches if updater xml file is available
	 * @return true if the updater xml file is found and does not need an update,
	 *         false in other cases
	 */
	private boolean searchUpdaterFile() {
		// Up to date when the file exists and either auto-check mode is not 1, or the stored
		// connection status is 1 (last attempt failed), or the interval has not elapsed. A stale
		// result also starts the download.
		boolean isUpToDate = false;
		File file;

		file = new File(updaterPath + "STMupdaters.xml");

		// A missing file is always stale.
		if (file.exists()) {
			/* From parameter: automatic or on request ? */
			if ((userPreferencesMgr.getCheckUpdateType() == 1)
					&& (userPreferencesMgr.getProxyConnectionStatus() != 1)) {
				readCheckDate();

				Date actualDate = new Date();
				Date intervalDate = new Date(actualDate.getTime() - lastCheckDate.getTime());
				// Strictly after: a check exactly one interval ago still counts as up to date.
				boolean intervalCheckNow = intervalDate.after(intervalCheckDate);

				if (intervalCheckNow == false) {
					isUpToDate = true;
				}
			} else {
				isUpToDate = true;
			}
		}

		/* and then start an update */
		if (!isUpToDate) {
			// The download starts here, before the caller shows its progress view.
			this.launchUpdaterDefinitionFileUpdate();
		}

		return isUpToDate;
	}

	/**
	 * Takes the download lock, released by eventLoadUpdateResult. The startup path reports to the
	 * panel, other paths to the dialog.
	 */
	private void launchUpdaterDefinitionFileUpdate() {
		PropertyChangeSupport pcs;
		log.info("Updater definition file requires update");

		if (isDownloadLockDone(true)) {
			if (this.firstStart == true) {
				log.debug("Using progressbar in Panel");
				pcs = progressBarPanelSignal;
			} else {
				log.debug("Using progressbar in Popup dialog");
				pcs = progressBarDialogSignal;
			}

			loadUpdaterThread = new LoadServerUpdatesThread(this, userPreferencesMgr, computerCheck,
					getTypeOfUpdate(updaterType), null, isDebugMode, true, pcs);

			loadUpdaterThread.start();
		} else {
			log.debug("update not allowed (already locked)");
			// Lock failure is reported synchronously with afterServerAccess false, so the stored
			// connection status stays unchanged.
			eventLoadUpdateResult(false, false, false, null);
			/* Do not manage errors here, handled at upper level */
		}
	}

	/**
	 * The lock is dropped only if this instance holds it.
	 */
	private void resetStatusAndLock() {
		resetMainStatus();

		if (this.downLoadLockFileLock != null) {
			removeDownloadLock();
		}
	}

	/**
	 * Creates computerCheck lazily; type 2 registers no running software. Rescans firmware and
	 * packs, and databases except for type 1, then writes the snapshot file on every call. Always
	 * returns true.
	 */
	private boolean checkComputerVersions() {
		boolean retStatus = true;

		if (computerCheck == null) {
			computerCheck = new ComputerFile();
			if (updaterType != 2) {
				computerCheck.setSoftware(new Software(softVersion, ""));
			}
		}

		String repositoryPath = userPreferencesMgr.getRepositoryPath("");

		this.computerCheck.checkFirmwareVersions(repositoryPath);
		this.computerCheck.checkThirdPartyVersions(repositoryPath + "/" + "Packs/");

		if (updaterType != 1) {
			computerCheck.checkDataBaseVersions(dataBasePath, getUserDbPath(updaterType));

			// The default database is selected only when nothing was selected yet, so an explicit
			// selection survives rescans.
			if (currentDataBase == null) {
				String dbRelease = computerCheck.getDefaultDataBaseRelease();
				currentDataBase = computerCheck.getDataBase(dbRelease);
			}
		}

		// The snapshot file is rewritten on every rescan.
		computerCheck.createFile(updaterPath + "STMcheckcomputer.xml");

		return retStatus;
	}

	/**
	 * @brief this function starts LoadServerThread
	 * @param updateType depending of the button pressed
	 */
	private void eventLoadServerUpdateStart(final int updateType) {
		// Takes the download lock, released from eventLoadUpdateResult. Lock failure is reported
		// through the same handler.
		boolean errstatus = false;

		errstatus = isDownloadLockDone(true);

		if (errstatus) {

			// The dialog's parent follows the status: the update manager for 1, the new library
			// manager for 2.
			if (getMainStatus() == 1) {
				switch (updaterType) {
				case 3:
				case 4:
					progressBarDialog.startProgressBar(updateManagerDialog, "Check Software",
							"Checking for Updated Files ...");
					break;

				default:
					progressBarDialog.startProgressBar(updateManagerDialog, "Check Firmware & Software",
							"Checking for Updated Files ...");
					break;
				}
			}

			if (getMainStatus() == 2) {
				progressBarDialog.startProgressBar(newLibManagerDialog, "Check Firmware & Software",
						"Checking for Updated Files ...");
			}

			// Only full (1) and forced (6) updates rescan the computer first.
			switch (updateType) {
			case 1:
			case 6:
				this.checkComputerVersions();
				break;

			default:
				// no computer check update needed
				break;
			}

			loadUpdaterThread = new LoadServerUpdatesThread(this, userPreferencesMgr, computerCheck, updateType, null,
					isDebugMode, true, progressBarDialogSignal);
			loadUpdaterThread.start();
		} else {
			/* Do not manage errors here, handled at upper level */
			eventLoadUpdateResult(false, false, false, null);
		}

	}

	/**
	 * @param eventType
	 */
	private void eventAnalyticsEventRequestNotification(int eventType) {
		// Event codes 0 to 6 map to fixed event names sent as task 0. Other codes are logged and
		// not sent.
		String analyticsEventType = "";
		PluginView analytics = Utils.getAnalyticsPlugin(updaterType);

		if (analytics != null) {
			switch (eventType) {
			case 0:
				analyticsEventType = "installFromEmbSwManager";
				break;

			case 1:
				analyticsEventType = "selectLocalFromEmbSwManager";
				break;

			case 2:
				analyticsEventType = "refreshFromEmbSwManager";
				break;

			case 3:
				analyticsEventType = "selectURLFromEmbSwManager";
				break;

			case 4:
				analyticsEventType = "removeFromEmbSwManager";
				break;

			case 5:
				analyticsEventType = "refreshFromCheckForUpdatesW";
				break;

			case 6:
				analyticsEventType = "installFromCheckForUpdatesW";
				break;

			default:
				log.debug("Unsupported analytics event request " + eventType);
			}

			// Analytics failures are caught so they never break the caller.
			if (analyticsEventType.isEmpty() == false) {
				try {
					analytics.getSpecificTask(0, analyticsEventType);
				} catch (Exception ex) {
					log.error("Unexpected exception during analytics event notification : " + ex.getMessage());

					if (log.isDebugEnabled()) {
						ex.printStackTrace();
					}
				}
			}

		} else {
			log.error("Analytics plugin is not available...");
		}
	}

	/**
	 * @param downloadType 1 for software update, 2 for firmware, 4 for third party
	 *                     pack
	 * @param packageName  the downloaded element name
	 */
	private void eventAnalyticsPackageDownloadNotification(int downloadType, String packageName) {
		// Sends task 12 with [label, name] for download types 1, 2 and 4. An empty name or another
		// type sends nothing.
		PluginView analytics = Utils.getAnalyticsPlugin(updaterType);

		if (analytics != null) {
			List<String> list = new ArrayList<String>();

			if (packageName.isEmpty() == false) {
				switch (downloadType) {
				case 1:
					list.add("STM32CubeMX SelfUpdate downloaded");
					list.add(packageName);
					break;

				case 2:
					list.add("FwDownloaded");
					list.add(packageName);
					break;
					
				case 4:
					list.add("PackDownloaded");
					list.add(packageName);
					break;

				default:
					log.debug("Analytics: Unsupported package download type  " + downloadType);
				}

				if (list.isEmpty() == false) {
					try {
						analytics.getSpecificTask(12, list);
					} catch (Exception ex) {
						log.error("Unexpected exception during package download notification : " + ex.getMessage());

						if (log.isDebugEnabled()) {
							ex.printStackTrace();
						}
					}
				}
			} else {
				log.debug("Analytics download notification: missing package name.");
			}
		} else {
			log.error("Analytics plugin is not available...");
		}
	}

	/**
	 * @param licenseType
	 * @param licenseName
	 */
	private void eventLicenseAcceptedNotification(int licenseType, String licenseName) {
		// License type 1 maps to task 5, 2 to task 7 and 4 to task 6. Other types still call the
		// plugin, with task -1.
		int taskId;

		switch (licenseType) {
		case 1:
			taskId = 5;
			break;

		case 2:
			taskId = 7;
			break;

		case 4:
			taskId = 6;
			break;

		default:
			log.debug("Unsupported license notification type");
			taskId = -1;
			break;
		}

		try {
			PluginView analyticsPlugin;
			analyticsPlugin = Utils.getAnalyticsPlugin(updaterType);

			if (analyticsPlugin != null) {
				log.debug("Notifying Analytics plugin for License Acceptance");
				analyticsPlugin.getSpecificTask(taskId, licenseName);
			} else {
				log.error("Analytics plugin not available");
			}
		} catch (Exception ex) {
			log.error("Unexpected exception during License acceptance notification : " + ex.getMessage());

			if (log.isDebugEnabled()) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * @brief Flush the result of checkProxy and save it in preference file
	 * @param connectionStatus the connection status result.
	 */
	private void eventConnectionCkeckResult(boolean connectionStatus) {
		// Success stores the current time and status 2. Failure stores status 1 only, leaving the
		// last successful time in place.
		if (connectionStatus) {
			Date connectionlastCheckDate = new Date();

			Long dateMilsec = connectionlastCheckDate.getTime();
			userPreferencesMgr.setLastCheckConnectionDate(dateMilsec);
			userPreferencesMgr.setProxyConnectionStatus(2);
		} else {
			userPreferencesMgr.setProxyConnectionStatus(1);
		}
		userPreferencesMgr.save();

		// Releases the lock if this instance holds it.
		if (downLoadLockFileLock != null) {
			removeDownloadLock();
		}
	}

	/**
	 * @brief Save server update result to preference file (state and current date)
	 */
	private void updateConnectionStatus(boolean connectionOK, boolean afterServerAccess) {
		// Success restarts both the update interval and the 6-hour connection interval. A failure
		// before any server access leaves preferences untouched.
		if (connectionOK) {
			this.lastCheckDate = new Date();

			Long dateMilsec = this.lastCheckDate.getTime();
			userPreferencesMgr.setLastCheckDate(dateMilsec);
			userPreferencesMgr.setLastCheckConnectionDate(dateMilsec);
			userPreferencesMgr.setProxyConnectionStatus(2);

			userPreferencesMgr.save();

		} else if (afterServerAccess) {
			userPreferencesMgr.setProxyConnectionStatus(1);
			userPreferencesMgr.save();
		}
	}

	/**
	 * @brief this function retrieves the result of LoadServerUpdates thread
	 * @param retStatus          the action result (true OK, false NOK)
	 * @param afterServerAccess  state if proxy connection result should be updated
	 * @param packControlUpdated true if the pack control flags were updated
	 * @param tpPdscFileNameList third party pdsc file names
	 */
	private void eventLoadUpdateResult(boolean retStatus, boolean afterServerAccess, boolean packControlUpdated,
			List<String> tpPdscFileNameList) {
		// Chain after a definition download: store the connection state, release the lock, start
		// check type 2, notify plugins. On failure, hide progress and release the status except in
		// settings (3).
		File file;

		updateConnectionStatus(retStatus, afterServerAccess);

		if (retStatus == false) {
			// Before displaying ERROR, check if local file exists ?
			file = new File(updaterPath + "STMupdaters.xml");
			// A failed download can continue when a local definition file already exists.
			retStatus = file.exists();

			// The default copy is used only when no lock is held by this instance.
			if ((retStatus == false) && (downLoadLockFileLock == null)) {
				// Copy the database to STM32CubeMX local folder.
				File sourceFile = new File(dataBasePath + "/plugins/updater/" + "STMupdaters.xml");

				if (sourceFile.exists()) {
					retStatus = copyFile(sourceFile, file);
				} else {
					log.error("Missing file db: updaters.xml file.");
				}
			}
		}

		// Avoid locking by forcing remove lock
		if (downLoadLockFileLock != null) {
			// Released before the check worker starts.
			removeDownloadLock();
		}

		if (retStatus) {
			this.checkUpdateThread = new CheckServerUpdateThread(this, serverPackages, computerCheck, packControlFlags,
					updaterPath, 2, "", progressBarDialogSignal);

			checkUpdateThread.start();

			// States 12 and 14 wait here for the check to finish before continuing.
			switch (getMainStatus()) {
			case 12:
			case 14:
				this.waitForThreadCompletion(this.checkUpdateThread);
				break;
			}

			// Call now plugins (like third parties or CubeFinder) to update with new packages.
			this.notifyThirdPartiesToPopulatePacks(tpPdscFileNameList);

			// Compatibility refresh is requested only when the control flags changed.
			if (packControlUpdated == true) {
				log.debug("Notify thirdParty with newly updated packcontrol flag");
				this.notifyThirdPartiesToRefreshPacksCompatibility();
			} else {
				log.debug("thirdparty pack control notification skipped.");
			}
		} else {
			progressBarDialogSignal.firePropertyChange("Dialog_SetVisible", true, false);
			progressBarPanelSignal.firePropertyChange("Dialog_SetVisible", true, false);

			// Status 3 stays set and the settings dialog is refreshed instead.
			if (getMainStatus() == 3) {
				settingDisplay.setMcuLoadedState(this.mcuIsLoaded);
				settingDisplay.newSettings(userPreferencesMgr, -1);
			} else {
				resetMainStatus();
			}
		}
	}

	/**
	 * Plugin notifications apply to types 0, 2 and 5 only.
	 */
	private boolean requireThridPartiesNotification()
	{
		return ((updaterType == 0)
				|| (updaterType == 2)
				|| (updaterType == 5));
	}

	/*************************************************************************************************************************
	 * Methods and notifications to ThirdParty plugin
	 *************************************************************************************************************************/
	/**
	 * @brief this function notify third parties plug-ins (pack plugin for
	 *        example) that some packages should be removed
	 *
	 * @param tpNameList list of pack names to remove
	 */
	private void notifyThirdPartiesToRemovePacks(List<String> tpNameList) {
		// Exceptions are caught so a plugin failure does not break the delete flow.
		PluginView thirdPartyPlugin = null;

		try {
			if (requireThridPartiesNotification())
			{
				if ((tpNameList !=null) && (!tpNameList.isEmpty())) {
					thirdPartyPlugin = PluginManage.getPlugin("ThirdParty");

					if (thirdPartyPlugin != null) {
						log.debug("Inform ThirdPartyPlugin");
						for (String tpName : tpNameList) {
							boolean manualPack = false;
							log.debug("Request thirdparty remove : " + tpName);
							String[] packName = Utils.decodeThirdPartyName(tpName);

							if ((serverPackages != null) && (packName != null) && (packName.length == 3)) {
								PackComponent serverPackComp = serverPackages.getThirdParty(packName[0], packName[1],
										packName[2]);
								if (serverPackComp != null) {
									// A pack unknown to the server counts as not manual.
									manualPack = serverPackComp.getStatus().equals("Manual");
								}
							}

							log.debug("Pack is Manual : " + manualPack);

							// Manual packs use task 7, others task 1.
							if (manualPack) {
								thirdPartyPlugin.getSpecificTask(7, tpName);
							} else {
								thirdPartyPlugin.getSpecificTask(1, tpName);
							}
						}
					} else {
						log.error("ThirdParty plugin not available");
					}
				}
			} else {
				log.debug("ThirdParty called when not in MX mode");
			}
		} catch (Exception ex) {
			log.error("Unexpected exception : " + ex.getMessage());
		}
	}

	/**
	 * @brief this function notify third parties plug-ins (pack plugin for
	 *        example) that some new packages are added
	 *
	 * @param tpPdscFileNameList list of pdsc file name used by each pack
	 */
	private void notifyThirdPartiesToAddPacks(List<String> tpPdscFileNameList) {
		// Call now plugins (like third parties or CubeFinder) to update with new packages.
		PluginView thirdPartyPlugin = null;

		// Sends task 0 with the whole pdsc list; an empty or null list sends nothing.
		if (requireThridPartiesNotification())
		{

			if ((tpPdscFileNameList != null) && (!tpPdscFileNameList.isEmpty())) {
				try {
					thirdPartyPlugin = PluginManage.getPlugin("ThirdParty");

					if (thirdPartyPlugin != null) {
						log.debug("Notify thirdParty pluggin with newly added packs");

						// Notify third party plugin task 0 with the pdsc files.
						thirdPartyPlugin.getSpecificTask(0, tpPdscFileNameList);
					} else {
						log.error("ThirdParty plugin not available");
					}
				} catch (Exception ex) {
					log.error("Unexpected exception : " + ex.getMessage());
				}
			}
		} else {
			log.debug("ThirdParty called when not in MX mode");
		}
	}

	/**
	 * @brief this function notify third parties plug-ins (pack plugin for example)
	 *        that some packcontrol file has been updated and pack update may be
	 *        needed
	 */
	private void notifyThirdPartiesToRefreshPacksCompatibility() {
		// Sends task 14 with no argument.
		PluginView thirdPartyPlugin = null;

		try {
			if (requireThridPartiesNotification())
			{
				thirdPartyPlugin = PluginManage.getPlugin("ThirdParty");

				if (thirdPartyPlugin != null) {
					thirdPartyPlugin.getSpecificTask(14, null);
				} else {
					log.error("ThirdParty plugin not available");
				}
			} else {
				log.debug("ThirdParty called when not in MX mode");
			}
		} catch (Exception ex) {
			log.error("Unexpected exception : " + ex.getMessage());
		}
	}

	/**
	 * @brief this function notify third parties plug-ins (pack plugin for example)
	 *        after a check file integrity and update
	 *
	 * @param tpPdscFileNameList list of pdsc file name used by each pack
	 */
	private void notifyThirdPartiesToPopulatePacks(List<String> tpPdscFileNameList) {
		// Call now plugins (like third parties or CubeFinder) to update with new packages.
		PluginView thirdPartyPlugin = null;

		// Sends task 3 with the pdsc list after an integrity check or update; an empty list sends
		// nothing.
		try {
			if (requireThridPartiesNotification())
			{
				if ((tpPdscFileNameList != null) && (!tpPdscFileNameList.isEmpty())) {
					thirdPartyPlugin = PluginManage.getPlugin("ThirdParty");

					if (thirdPartyPlugin != null) {
						thirdPartyPlugin.getSpecificTask(3, tpPdscFileNameList);
					} else {
						log.error("ThirdParty plugin not available");
					}
				}
			} else {
				log.debug("ThirdParty called when not in MX mode");
			}
		} catch (Exception ex) {
			log.error("Unexpected exception : " + ex.getMessage());
		}
	}

	/**
	 * @brief this function starts deleteFilesThread
	 */
	private void eventDeleteFilesStart(List<Object> selectedObjectList) {
		// Takes the download lock; eventDeleteFilesResult releases it. Without the lock nothing is
		// started.
		boolean retStatus = false;

		log.debug("Objects to be deleted :  " + selectedObjectList);
		retStatus = isDownloadLockDone(true);

		if (retStatus) {
			// The progress dialog is shown only in states 1 and 2.
			switch (getMainStatus()) {
			case 1:
				progressBarDialog.startProgressBar(updateManagerDialog, "Remove selected Firmware",
						"Removing Files ...");
				break;
			case 2:
				progressBarDialog.startProgressBar(newLibManagerDialog, "Remove selected Firmware",
						"Removing Files ...");
				break;

			default:
				break;
			}
			// The flag here is true; deleteEmbeddedSoftware passes false.
			deleteFilesThread = new DeleteFilesThread(this, userPreferencesMgr, selectedObjectList, true,
					progressBarDialogSignal);
			deleteFilesThread.start();
		}
	}

	/**
	 * @brief retrieves the result of DeleteFiles thread
	 * @param result (true OK, false NOK)
	 * @param tpNameList third party pack names
	 */
	private void eventDeleteFilesResult(boolean result, List<String> tpNameList) {
		// Order: update the dialog, release the lock, notify plugins, then run the follow-up for
		// the current status. The follow-ups may need the lock again.
		log.debug("DeleteFilesResult: " + result);

		if (result) {
			progressBarDialogSignal.firePropertyChange("Dialog_SetVisible", false, true);
			progressBarDialogSignal.firePropertyChange("Dialog_SetOkButton", true, false);
			progressBarDialogSignal.firePropertyChange("Dialog_SetCancelButton", true, false);

		} else {
			progressBarDialogSignal.firePropertyChange("Dialog_SetVisible", true, false);
		}

		removeDownloadLock();

		/* Call now plugins (like third parties or CubeFinder) to update with removed packages */
		notifyThirdPartiesToRemovePacks(tpNameList);

		// State 2 releases and reopens the library list with check type 3. State 12 rescans and
		// runs check type 3 synchronously, without a progress signal.
		switch (getMainStatus()) {
		case 2:
			/* second part now run CheckCFU */
			resetMainStatus();
			this.installNewLibraries(null, "", 3);
			break;

		case 12: /* automatic server re-check to handle original selected version of checkComputer */
			this.checkComputerVersions();

			this.checkUpdateThread = new CheckServerUpdateThread(this, serverPackages, computerCheck, packControlFlags,
					updaterPath, 3, "", null);

			checkUpdateThread.start();

			this.waitForThreadCompletion(this.checkUpdateThread);
			break;

		default:
			log.info("Unexpected mainStatus expecting NewLibrary or DirectDelete");
			break;
		}
	}

	/**
	 * Wait for a given thread completion and interrupt if thread waiting process
	 * fails
	 *
	 * @param threadToWait Thread to wait for completion
	 * @return ok (false -> thread has been interrupted)
	 */
	private boolean waitForThreadCompletion(Thread threadToWait) {
		// join has no timeout. false only on interrupt, with the interrupt flag set again for
		// callers up the stack.
		boolean waitComplete = true;

		try {
			threadToWait.join();
		} catch (InterruptedException e) {
			waitComplete = false;
			// Re assert interrupted flag for thread calling function
			log.error("Unexpectedly interrupted" + e.getMessage());
			Thread.currentThread().interrupt();
		}

		return waitComplete;
	}

	/**
	 * @brief this function starts loadPackagesThread
	 */
	private void eventLoadFilesStart(List<Object> selectedObjectList) {
		// Takes the download lock, released by eventLoadFilesResult. Lock failure is reported as a
		// failed load with softwareDownLoaded unchanged.
		boolean retstatus = false;

		retstatus = isDownloadLockDone(true);

		if (retstatus) {
			switch (getMainStatus()) {
			case 1:
				progressBarDialog.startProgressBar(updateManagerDialog, "Downloading selected software packages",
						"Checking for Updated Files ...");
				break;

			case 2:
				progressBarDialog.startProgressBar(newLibManagerDialog, "Downloading selected software packages",
						"Checking for Updated Files ...");
				break;

			default:
				break;
			}

			loadPackagesThread = new LoadServerPackagesThread(this, userPreferencesMgr, computerCheck,
					serverPackages, getUserDbPath(updaterType), selectedObjectList, progressBarDialogSignal,
					oldDatabasePath);
			loadPackagesThread.start();
		} else {
			eventLoadFilesResult(false, softwareDownLoaded, null, false, false);
		}
	}

	/**
	 * @brief this function reloads the preferences and checks the repository
	 * @return the status
	 */
	public int updateRepositoryPath() {
		// 10 started, 9 on a reload failure, 2 when busy. Status 3 stays set until the integrity
		// check reports its end.
		int retStatus = 10;

		if (checkAndSetMainStatus(3)) {
			try {
				// Picks up preferences written by the host since the last read.
				userPreferencesMgr.reload();
				log.debug("New repository path : " + userPreferencesMgr.getRepositoryPath(""));
				eventSettingsRepositoryChanged(true);
			} catch (Exception exception) {
				log.error(exception.getMessage());
				resetMainStatus();
				retStatus = 9;
			}
		} else {
			log.error("Updater busy");
			retStatus = 2;
		}

		return retStatus;
	}

	/**
	 * @brief this function updates the repository path (to be used by update
	 *        manager in MX plugin)
	 * @param newRepositoryPath
	 * @return the status
	 */
	public int updateRepositoryPath(String newRepositoryPath) {
		// 10 done, 9 while an MCU is loaded or on a bad path, 2 when busy.
		int retStatus = 10;
		File newRepo;

		if (mcuIsLoaded == false) {
			if ((newRepositoryPath != null) && (newRepositoryPath.isEmpty() == false)) {
				if (checkAndSetMainStatus(3)) {
					try {
						// Check validity of the path
						FileSystems.getDefault().getPath(newRepositoryPath);

						// getPath above throws InvalidPathException for a malformed path, which
						// the catch maps to 9.
						userPreferencesMgr.reload();

						newRepo = new File(newRepositoryPath);

						// The folder must already exist; it is never created here.
						if (newRepo.exists() && newRepo.isDirectory()) {
							userPreferencesMgr.setRepositoryPath(newRepositoryPath);
							userPreferencesMgr.save();
							// The loop below polls every 300 ms until the integrity check releases
							// the status. Interrupts are ignored, so only a status of 0 ends the
							// wait.
							eventSettingsRepositoryChanged(true);

							/* Wait until the check ends */
							while (getMainStatus() != 0) {
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
								}

							}
						} else {
							log.error("Invalid path: Not a directory or does not exist");
							resetMainStatus();
							retStatus = 9;
						}
					} catch (Exception exception) {
						log.error(exception.getMessage());
						resetMainStatus();
						retStatus = 9;
					}
				} else {
					log.error("Updater busy");
					retStatus = 2;
				}
			} else {
				log.error("Invalid path");
				retStatus = 9;
			}
		} else {
			log.error("Project is loaded repository cannot be updated.");
			retStatus = 9;
		}

		return retStatus;
	}

	/**
	 * @brief this function starts a repository integrity check if requested
	 * @param checkRepository, to indicate if repository must be checked
	 */
	private void eventSettingsRepositoryChanged(boolean checkRepository) {
		// The integrity worker keeps the status; "CheckIntegrityResultReset" releases it. false
		// releases immediately.
		if (checkRepository) {
			CheckIntegrityThread checkIntegrity = new CheckIntegrityThread(this, userPreferencesMgr, computerCheck,
					serverPackages, this.updaterType);
			checkIntegrity.start();
		} else {
			this.resetMainStatus(); /* Reset main status */
		}
	}

	/**
	 * @brief this function starts loadLocalFileThread
	 */
	private void eventLoadLocalFileStart(String selectedPathFileName) {
		// Takes the download lock, released by eventLoadFilesResult. License mode is fixed to 2
		// here, while directLoadLocalFile passes the caller's mode.
		boolean retStatus = false;

		retStatus = isDownloadLockDone(true);
		if (retStatus) {
			switch (getMainStatus()) {

			case 2:
				progressBarDialog.startProgressBar(newLibManagerDialog, "Load selected File", "Load selected File ...");
				break;

			default:
				break;
			}

			loadLocalFileThread = new LoadLocalFilesThread(this, userPreferencesMgr, computerCheck, serverPackages,
					packControlFlags, selectedPathFileName, 2,
					progressBarDialogSignal);
			loadLocalFileThread.start();
		} else {
			eventLoadFilesResult(false, softwareDownLoaded, null, false, false);
		}
	}

	/**
	 * @brief this function handles the result of new third parties files loading
	 * @param tpPdscFileNameList the list of third party pdsc file installed
	 */
	private void eventLoadNewThridPartiesFilesResult(List<String> tpPdscFileNameList, boolean softwareDowloaded,
			boolean manualMode) {
		// Status 13 means a blocking API call: the worker runs non-interactively and is joined
		// here. Update mode 4 is used for manual loads, 5 otherwise.
		int currMainStatus;
		int updateMode;
		boolean interactiveMode;

		currMainStatus = getMainStatus();
		log.debug("CurrMainStatus : " + currMainStatus);

		if (currMainStatus == 13) {
			log.debug("interactive mode disabled.");
			interactiveMode = false;
		} else {
			log.debug("interactive mode enabled.");
			interactiveMode = true;
		}

		// Select update mode depending on manual mode
		if (manualMode) {
			updateMode = 4;
		} else {
			updateMode = 5;
		}

		loadUpdaterThread = new LoadServerUpdatesThread(this, userPreferencesMgr, computerCheck, updateMode,
				tpPdscFileNameList, isDebugMode, interactiveMode, progressBarDialogSignal);
		loadUpdaterThread.setNotifySoftwareDownload(softwareDowloaded);
		loadUpdaterThread.start();

		if (currMainStatus == 13) {
			this.waitForThreadCompletion(loadUpdaterThread);
		}
	}

	/**
	 * @brief this function handles unknown pdsc files found by an integrity check
	 * @param unknownPdscFileNameList the list of unknown third party pdsc files
	 */
	private void eventCheckIntegrityResult(List<String> unknownPdscFileNameList) {

		// Update mode 3 with the unknown pdsc files, interactive, reported to the dialog.
		loadUpdaterThread = new LoadServerUpdatesThread(this, userPreferencesMgr, computerCheck,
				3, unknownPdscFileNameList, isDebugMode, true,
				progressBarDialogSignal);
		loadUpdaterThread.start();
	}

	/**
	 * @brief this function retrieves the result of loadPackagesThread
	 * @param result             the action result (true OK, false NOK)
	 * @param softwareResult     the action result for software only (true OK, false
	 *                           NOK)
	 * @param tpPdscFileNameList the list of third party pdsc file installed
	 * @param afterAccess        true after a server or file access
	 * @param fromLocal          true when loaded from a local file
	 */
	private void eventLoadFilesResult(boolean result, boolean softwareResult, List<String> tpPdscFileNameList,
			boolean afterAccess, boolean fromLocal) {

		// Order matters: remember the software result, show the restart notice, release the lock,
		// notify plugins, then run the follow-up for the current status.
		if (result == false)
			progressBarDialogSignal.firePropertyChange("Dialog_SetVisible", true, false);

		softwareDownLoaded = softwareResult;

		// softwareRestart(false) stores soft copy state 1 so the next start launches the updater.
		if ((afterAccess) && (softwareDownLoaded)) {
			softwareRestart(false);
		}

		removeDownloadLock();

		/* Call now plugins (like third parties or CubeFinder) to update with new packages */
		notifyThirdPartiesToAddPacks(tpPdscFileNameList);

		// 1 re-checks with check type 3. 2 reopens the list on the vendor's tab. 3 refreshes
		// settings and keeps the status. 4 and 13 release and run a startup-style check with no
		// dialogs.
		switch (getMainStatus()) {
		case 1:
			/* second part now run CheckCFU */
			resetMainStatus();
			this.checkForUpdate(null, false, 3);
			break;

		case 2:
			/* second part now run CheckNLM */
			String vendorName = "";

			if (fromLocal) {
				if ((tpPdscFileNameList != null) && (!tpPdscFileNameList.isEmpty())) {
					// Get vendor Name from Path name
					String tpFolderName = tpPdscFileNameList.get(0);

					vendorName = Utils.getPackVendorNameFromPdscDir(tpFolderName);
				} else {
					/* to handle the special case of ST Cube Directory */
					vendorName = "ST";
				}
			}

			resetMainStatus();
			this.installNewLibraries(null, vendorName, 3);
			break;

		case 3:
			settingDisplay.setMcuLoadedState(this.mcuIsLoaded);
			settingDisplay.newSettings(userPreferencesMgr, -1);
			break;

		case 4:
		case 13:
			resetMainStatus();
			this.checkForUpdate(null, true, 3);
			break;

		default:
			log.debug("unexpected mainStatus " + getMainStatus());
			break;
		}
	}

	private void eventLoadUrlFilesResult(int result, List<Integer> resultList) {
		// The result is stored only into an empty list, so a list already holding a result is not
		// filled twice.
		if ((returnDownloadUrlList != null) && (returnDownloadUrlList.isEmpty())) {
			returnDownloadUrlList.add(Integer.valueOf(result));

			if (result != 1) {
				returnDownloadUrlList.add(resultList);
			}
		}

		// Always hides the dialog and releases status 5.
		progressBarDialogSignal.firePropertyChange("Dialog_SetVisible", true, false);

		resetMainStatus();
	}

	/*
	 * ############################################ Mechanism to refresh With
	 * NewLibManager Windows ############################################
	 */
	/**
	 * @brief this function refreshes the new library manager dialog
	 */
	private void eventRefreshNewLibManagerResult() {
		// Refreshes the list only in state 2; other states are logged.
		switch (getMainStatus()) {
		case 2:
			if (newLibManagerDialog != null) {
				newLibManagerDialog.startCheckNewLibrary(userPreferencesMgr, computerCheck, serverPackages, "");
			}
			break;

		default:
			log.debug("Unsupported State..");
			break;
		}
	}

	/**
	 * @brief this function runs checkupdate action
	 */
	private void eventRefreshNewLibManager() {
		switch (getMainStatus()) {
		case 2:
			// Runs check type 1; its result arrives through "CheckResutState".
			CheckServerUpdateThread checkUpdate = new CheckServerUpdateThread(this, serverPackages, computerCheck,
					packControlFlags, updaterPath, 1, "", progressBarDialogSignal);
			checkUpdate.start();
			break;

		default:
			log.debug("Unsupported MainStatus..");
			break;
		}
	}

	/*********************************************************************************************
	 * Helper tools
	 **********************************************************************************************/
	/**
	 * @brief for management of licence acceptance dialog window
	 */
	private synchronized LicenseAgreementDialog getLicenseAgreementDialog() {
		// A new dialog on each call. Its parent is the progress dialog when visible so the popup
		// stays above it, otherwise the main frame.
		LicenseAgreementDialog licDialog;

		if ((progressBarDialog != null) && (progressBarDialog.isVisible() == true)) {
			licDialog = new LicenseAgreementDialog(progressBarDialog, this.windowsIcon);
		} else {
			licDialog = new LicenseAgreementDialog(this.mainWindowFrame, this.windowsIcon);
		}

		return licDialog;
	}

	/**
	 * Same parent rule as the license dialog.
	 */
	private synchronized PdscErrorDialog getPdscErrorDialog() {
		PdscErrorDialog pdscDialog;

		if ((progressBarDialog != null) && (progressBarDialog.isVisible() == true)) {
			pdscDialog = new PdscErrorDialog(progressBarDialog, this.windowsIcon);
		} else {
			pdscDialog = new PdscErrorDialog(this.mainWindowFrame, this.windowsIcon);
		}

		return pdscDialog;
	}

	/**
	 * @brief this function retrieves the result of checkupdate thread
	 * @param result the check result (-1 on error)
	 * @param vendorTab the vendor selected vendor tab that is used for loadfile
	 */
	private void eventCheckserverUpdateResult(final int result, final String vendorTab) {

		// -1 marks a failed check: the dialog shows OK and an error text. Settings (3) stays open;
		// other states are released.
		if (result == -1) {
			progressBarDialogSignal.firePropertyChange("Dialog_SetOkButton", false, true);
			progressBarDialogSignal.firePropertyChange("Dialog_SetErrorText", false, "Error during Check Update");

			if (getMainStatus() == 3) {
				log.debug("Display settings after check error");
				settingDisplay.setMcuLoadedState(this.mcuIsLoaded);
				settingDisplay.newSettings(userPreferencesMgr, -1);
			} else {
				resetMainStatus();
			}
		}

		else {
			// The startup check (status 1 with firstStart) keeps the dialog here; it is hidden
			// after the reset below.
			if ((getMainStatus() != 1) || (firstStart == false)) {
				progressBarDialogSignal.firePropertyChange("Dialog_SetVisible", true, false);
			}
			progressBarPanelSignal.firePropertyChange("Dialog_SetVisible", true, false);

			switch (getMainStatus()) {
			case 1:
				if (firstStart == false) {
					// Created once with its signal and reused by later checks.
					if (updateManagerDialog == null) {
						updateManagerDialog = new UpdateManagerDialog(this, mainWindowFrame, windowsIcon, updaterType,
								this.externalWindowManager);

						updateManagerSignal = new PropertyChangeSupport(this);
						updateManagerSignal.addPropertyChangeListener(updateManagerDialog);
					}

					log.debug("Display checkUpdate after check/refresh success");
					updateManagerDialog.startCheckUpdate(userPreferencesMgr, computerCheck, serverPackages);
				} else {
					resetMainStatus();
					progressBarDialogSignal.firePropertyChange("Dialog_SetVisible", true, false); // after the reset: frees the waiting caller
					progressBarPanelSignal.firePropertyChange("Dialog_SetProgressVisible", TOP_PROGRESS_BAR, false);
					// Persisted so the next start can show the icon from openIniFile's value.
					userPreferencesMgr.setStartResultStatus(result);
					userPreferencesMgr.save();
				}
				break;

			case 2:
				if (newLibManagerDialog == null) {
					newLibManagerDialog = new NewLibManagerDialog(this, mainWindowFrame, windowsIcon, updaterType,
							this.serverPackages, this.externalWindowManager);

					newLibManagerSignal = new PropertyChangeSupport(this);
					newLibManagerSignal.addPropertyChangeListener(newLibManagerDialog);
				}
				log.debug("Display newLibMgr after check/refresh success");
				newLibManagerDialog.startCheckNewLibrary(userPreferencesMgr, computerCheck, serverPackages, vendorTab);
				break;

			case 3:
				log.debug("Display settings after check success");
				settingDisplay.setMcuLoadedState(this.mcuIsLoaded);
				settingDisplay.newSettings(userPreferencesMgr, -1);
				break;

			// Blocking API calls end here by releasing the status.
			case 12:
			case 14:
				log.debug("Reset status  after checkServerUpdate success");
				resetMainStatus();
				break;

			default:
				// should not happen
				log.debug("Unexpected MainStatus : " + getMainStatus());
				break;
			}
		}

		/* Updater icon is visible if the result matches the update mask (a check error matches none) */
		startResult = (result != -1) ? result : 0;

		if (updaterIcon != null) {
			updaterIcon.setVisible((startResult & getCheckUpdateMask(updaterType)) != 0);
		}
	}

	/**
	 * Returns only packs carrying the label flag. A null list or missing flags give an empty map.
	 */
	private HashMap<String, String> buildLabelledPackMap(List<String> packNameList) {
		HashMap<String, String> labeledPacks = new HashMap<String, String>();
		String[] parsedPackName;
		String flagValue;

		if ((packNameList != null) && (packControlFlags != null)) {

			for (String packName : packNameList) {
				parsedPackName = packName.split("\\.", 3);

				if ((parsedPackName != null) && (parsedPackName.length == 3)) {
					if (packControlFlags.isFlagDefined(parsedPackName[0], parsedPackName[1], parsedPackName[2],
							"Made4STM32")) {
						flagValue = packControlFlags.getFlagValue(parsedPackName[0], parsedPackName[1],
								parsedPackName[2], "Made4STM32");

						labeledPacks.put(packName, flagValue);
					}
				}
			}
		}
		return labeledPacks;
	}

	/**
	 * Returns only names that split into three parts and carry "Denied"; a null list gives an
	 * empty list.
	 */
	private List<String> buildDeniedPackList(List<String> packNameList) {
		String[] parsedPackName;

		List<String> deniedPacks = new ArrayList<String>();

		if ((packNameList != null) && (packControlFlags != null)) {

			for (String packName : packNameList) {
				parsedPackName = packName.split("\\.", 3);

				if ((parsedPackName != null) && (parsedPackName.length == 3)) {
					if (packControlFlags.isFlagDefined(parsedPackName[0], parsedPackName[1], parsedPackName[2],
							"Denied")) {
						deniedPacks.add(packName);
					}
				}
			}
		}
		return deniedPacks;
	}

	/**
	 * small helper function to get a mask of returned check status.
	 *
	 * @param updType The updater type
	 * @return the corresponding mask (17 if unknown update type)
	 */
	private static int getCheckUpdateMask(int updType) {
		// E.g. type 0 uses mask 125 (binary 1111101): result 2 gives 2 & 125 = 0 (hidden), result
		// 1 shows the icon.
		int updMask;

		switch (updType) {

		case 0:
			updMask = 125;
			break;

		case 1:
			updMask = 17;
			break;

		case 2:
		case 5:
			updMask = 108;
			break;

		case 3:
			updMask = 17;
			break;

		case 4:
			updMask = 17;
			break;

		default:
			updMask = 17;
			break;
		}

		return updMask;

	}

	/**
	 * Function that return the fully qualified user application data path according
	 * to updater Type.
	 * 
	 * @return: the root path to be used or empty if the Updater has unknown type
	 */
	private String getUserRootPath(int updType) {
		// Types 0, 2 and 5 share one folder. An unknown type gives "", so paths derived from it
		// become relative.
		String userRootPath = "";

		switch (updType) {

		case 0:
		case 2:
		case 5:

			userRootPath = userHomePath + "/.stm32cubemx/";
			break;

		case 1:
			userRootPath = this.userHomePath + "/.stm32cubeup/";
			break;

		case 3:
			userRootPath = userHomePath + "/.stmcufinder/";
			break;

		case 4:
			userRootPath = userHomePath + "/.stm8cubemx/";
			break;

		default:
			// Unknown types are logged here and yield an empty root.
			log.error("Unsupported updater type");
			userRootPath = ""; /* Unknown updater type */
			break;

		}

		log.debug("getUserRootPath=(" + userRootPath + ")");
		return userRootPath;
	}

	/**
	 * Type 1 uses the root folder itself; the others use "plugins/updater/" below it. Every result
	 * ends with "/" so callers append file names directly.
	 */
	private String getUpdaterPath(int updType) {
		String updPath = "";

		switch (updType) {

		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
			updPath = getUserRootPath(updType) + "plugins/updater/";
			break;

		case 1:
			updPath = getUserRootPath(updType);
			break;

		default:
			updPath = ""; /* Unknown updater type */
			break;
		}

		log.debug("getUpdaterPath=(" + updPath + ")");
		return updPath;
	}

	/**
	 * Function that return the fully qualified DB path according to updater Type.
	 * 
	 * @return: the path to be used or empty if the Updater has unknown type
	 */
	private String getUserDbPath(int updType) {
		// Every known type gets "databases/" under its root folder.
		String dbPath = "";

		switch (updType) {

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			dbPath = getUserRootPath(updType) + "databases/";
			break;

		default:
			dbPath = "";
			break;
		}
		
		return dbPath;
	}

	/**
	 * Passed as the last argument to the launched updater in softwareRestart.
	 */
	private String getPackType(int updType) {
		String retPackTYpe = "UNDEF";

		switch (updType) {
		case 0:
		case 2:
		case 5:
			retPackTYpe = "MX";
			break;

		case 1:
			retPackTYpe = "UP";
			break;

		case 3:
			retPackTYpe = "MF";
			break;

		case 4:
			retPackTYpe = "SX";
			break;

		default:
			break;
		}

		return retPackTYpe;
	}

	/**
	 * 1 is a full update and 7 a description-only update; unknown types get a full update.
	 */
	private static int getTypeOfUpdate(int updaterType) {
		int typeOfUpdate;

		switch (updaterType) {
		// FULL UPDATE
		case 0:
		case 1:
		case 2:
		case 5:
			log.debug("Update type : full_update");
			typeOfUpdate = 1;
			break;

		// DESCRIPTION UPDATE
		case 3:
		case 4:
			log.debug("Update type : updater_descritption");
			typeOfUpdate = 7;
			break;

		// DEFAULT FULL UPDATE
		default:
			typeOfUpdate = 1;
			log.debug("Default Update type : full_update");
			break;
		}

		return typeOfUpdate;
	}

	/**
	 * @brief this function state if a download will really lock or not
	 * @return true if a lock is needed
	 */
	private boolean isDownloadLockNeeded() {
		// All types except 1 always lock. Type 1 locks only when the other application's updater
		// folder and ini exist and both use the same repository string, compared exactly, so
		// "C:/R" and "C:/R/" count as different.
		boolean retStatus = true; /* Default behaviour: yes need to lock */

		if (updaterType == 1) {
			String standardUseDir = userHomePath + "/.stm32cubemx/plugins/updater/";

			File fileDir = new File(standardUseDir);
			retStatus = fileDir.exists();

			if (retStatus) {
				retStatus = false; /* Lock only needed if both use the same repository */
				ParameterSetting standardIniFileInfo = new ParameterSetting();

				try {
					standardIniFileInfo.load(standardUseDir + "updater.ini");
				} catch (Exception ex) {
					log.error(ex.getMessage());
				}

				if (standardIniFileInfo.isFileExist()) {
					String standAloneRepository = userPreferencesMgr.getRepositoryPath("");
					String standardUseRepository = standardIniFileInfo.getProperty("Path",
							"RepositoryPath", "");

					retStatus = standAloneRepository.equals(standardUseRepository);
				}
			}
		}

		return retStatus;
	}

	/* ############################################
	 # To prevent double access to downloaded files
	 # Create a lock on a special Lock file
	 #############################################*/

	private boolean isDownloadLockDone(boolean displayError) {

		String errorMessage = "";
		boolean retStatus = true;

		// Without a needed lock the result is true and nothing is held.
		if (isDownloadLockNeeded()) {
			retStatus = false;
			try {
				// One lock file under the home folder for every type, so all instances contend on
				// the same file.
				File subPath = new File(userHomePath + "/.stm32cubemx/plugins/updater/");
				if (!subPath.exists()) {
					subPath.mkdirs();
				}

				downloadLockFile = new File(userHomePath + "/.stm32cubemx/plugins/updater/" + "lockdownload.txt");
				// deleteOnExit is registered again on each call.
				downloadLockFile.deleteOnExit();

				// the fields take this file only once it is locked, so a lock held already stays releasable
				RandomAccessFile lockRandomFile = new RandomAccessFile(downloadLockFile, "rw");
				FileLock lock = null;
				try {
					// null when another process holds the lock. Inside one JVM an existing lock
					// makes tryLock throw, and the catch below returns false.
					lock = lockRandomFile.getChannel().tryLock();
				} finally {
					if (lock != null) {
						downloadLockRandomFile = lockRandomFile;
						downLoadLockFileLock = lock;
						retStatus = true;
					} else {
						// Closed when no lock was obtained, so no handle stays open.
						lockRandomFile.close();
					}
				}

			} catch (Exception ex) {
				log.error("Open DownLoadLock File Error " + ex.getMessage());
			}

			// The dialog is shown only on interactive paths.
			if (displayError && (retStatus == false)) {
				if (this.updaterType == 1) {
					errorMessage = "A 'STM32CubeMX'";
				}

				else {
					errorMessage = "A 'STM32Cube Updater' (or another 'STM32CubeMX')";
				}

				errorMessage = errorMessage
						+ " software is downloading to the Repository folder.\nPlease wait for the download to complete and retry\n";

				JOptionPane.showMessageDialog(mainWindowFrame, errorMessage, "Download Files",
						JOptionPane.ERROR_MESSAGE);
			}
		}
		return retStatus;
	}

	/**
	 * Closing the file releases the lock, then the file is deleted. The lock field is cleared even
	 * if closing fails.
	 */
	private void removeDownloadLock() {
		if (downLoadLockFileLock != null) {
			if ((downloadLockFile != null) && (downloadLockRandomFile != null)) {
				try {
					downloadLockRandomFile.close();
					downloadLockFile.delete();
				} catch (IOException ex) {
					log.error("Close Download Lock file error. " + ex.getMessage());
				}
			}
			downLoadLockFileLock = null;
		}
	}

	/**
	 * Overwrites an existing target. Returns false on any IOException, including a missing parent
	 * folder.
	 */
	private static boolean copyFile(File sourceFile, File targetFile) {
		boolean copyOk;
		Path sourcePath = FileSystems.getDefault().getPath(sourceFile.getAbsolutePath());
		Path targetPath = FileSystems.getDefault().getPath(targetFile.getAbsolutePath());

		copyOk = true;
		/* Implement the file copy */
		try {
			Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);

		} catch (IOException ex) {
			log.error("Problem during Copy of File " + sourceFile.getName() + "[" + ex.getMessage() + "].");
			copyOk = false;
		}

		return copyOk;
	}

	/**
	 * @brief this function performs the post-install actions after a software
	 *        update
	 */
	private void softwarePostInstall(int updtType, String version) {
		// Only type 0 has actions. errstatus is never cleared, so the stored soft copy state is
		// always reset and the steps never repeat.
		boolean errstatus = true;

		int osType = Utils.getOSType();

		log.info("Updater Post install action on OS: " + osType);

		log.debug("Updater Post install on type : " + updtType);
		switch (updtType) {
		case 0:
			if (version.isEmpty() == false) {
				String localVersion = version;
				// Keeps only the text before the first "-" (when not at index 0), e.g. "6.1.0-RC1"
				// becomes "6.1.0".
				int ind = localVersion.indexOf("-");
				if (ind > 0) {
					localVersion = version.substring(0, ind);
				}

				// Strip leading non-digit characters
				while (localVersion.length() > 1 && !localVersion.matches("^\\d.*")) {
					localVersion = localVersion.substring(1);
				}

				// After stripping leading non-digits, e.g. "V6.1.0" becomes "6.1.0", while "abc"
				// shrinks to "c", fails this test and is not written.
				if (localVersion.matches("^\\d.*")) {
					log.info("Updater Post install step update uninstall version in registry.");
					try {
						WinRegistry.setMXVersion(localVersion);
					} catch (Exception e) {
						log.error("Updater Post install error while modifying the new installed version.");
						log.debug(e.getMessage());
					}
				} else {
					log.debug("Version String is invalid.");
				}
			} else {
				log.debug("Version string is empty");
			}

			// The helper folder's contents are removed recursively, then the folder itself.
			String folderNameToDelete = softwarePath + "/intInstall";
			File fileToDelete = new File(folderNameToDelete);

			if ((fileToDelete.exists()) && (fileToDelete.isDirectory())) {
				log.info("Updater Post install remove Installation helper directory.");

				try {
					log.debug("Updater Post install remove Installation helper directory: " + fileToDelete.getName());
					deleteRecursiveFolder(fileToDelete);
					fileToDelete.delete();
				} catch (Exception e) {
					log.error("Updater Post install del install dirs unexpected exception catched.");
				}
			}

			// Remove the icns file
			if (osType != 3) {
				// Skipped when the OS type is 3.
				log.info("Updater Post install try to remove un-necessary files.");

				String fileNameToDelete = softwarePath + "/stm32cubemx.icns";
				fileToDelete = new File(fileNameToDelete);

				if (fileToDelete.exists() && fileToDelete.isFile()) {
					log.info("Updater Post install removing un-necessary files." + fileToDelete.getName());

					try {
						if (!fileToDelete.delete()) {
							log.error("Cannot delete file: " + fileToDelete.getName());
						}
					} catch (Exception e) {
						log.error("Updater Post install delete un-necessary files unexpected exception catched: "
								+ e.getMessage());
					}
				}
			}

			// Non-windows: delete STM32PackCreator exe
			if (osType != 1) {
				// Runs on every OS type but 1, and deletes only the first matching executable.
				log.debug("Updater Post install try to remove stm32packcreator executable (non-windows).");

				File packConfigatorFolder = new File(softwarePath + "/utilities/STM32PackCreator/");

				if (packConfigatorFolder.exists() && packConfigatorFolder.isDirectory()) {
					File[] fileList = packConfigatorFolder.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return name.endsWith(".exe") && name.startsWith("STM32PackCreator");
						}
					});

					if (fileList != null && fileList.length > 0) {
						try {
							if (!fileList[0].delete()) {
								log.error("Cannot delete file: " + fileList[0].getName());
							}
						} catch (Exception e) {
							log.error("Updater Post install delete STM32PackCreator catched exception: "
									+ e.getMessage());
						}
					}
				}
			}

			//
			// Expand CubeIDE plugin
			//
			log.debug("Updater Post install try to expand CubeIDE project generator plugin.");
			File cubeIDEPluginFolder = new File(softwarePath + "/third_parties_plugins/");

			if (cubeIDEPluginFolder.exists() && cubeIDEPluginFolder.isDirectory()) {
				File[] fileList = cubeIDEPluginFolder.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".jar") && name.startsWith("com.st.stm32cube.ide.common.services.mx");
					}
				});

				if (fileList != null && fileList.length > 0) {
					try {
						Runtime runtime = Runtime.getRuntime();
						String javaPath = System.getProperty("java.home") + "/bin/java";
						log.debug("Java path for restart is " + javaPath);
						log.debug("File to launch " + fileList[0].getAbsolutePath());
						// Started without waiting, and the exit code is never read.
						Process process = runtime.exec(new String[] { javaPath, "-jar", fileList[0].getAbsolutePath() });

						if (process.isAlive() == false) {
							log.debug("CubeIDE expansion process is not alive");
						}
					} catch (Exception ex) {
						log.error("Updater Post install expand CubeIDE project generator catched exception: "
								+ ex.getMessage());

						if (log.isDebugEnabled()) {
							ex.printStackTrace();
						}
					}
				} else {
					log.warn("No CubeIDE plugin found to be expanded");
				}
			} else {
				log.warn("CubeIDE plugin folder not found.");
			}
			break;

		default:
			break;
		}

		if (errstatus) {
			userPreferencesMgr.setSoftCopyState(0);
			userPreferencesMgr.save();
			softwarePostInstall = false;
		}
	}

	/**
	 * @brief this function display downloaded info in progress bar window, or
	 *        launches the software update and exits on initial start
	 * @param initialStart true when called at startup
	 */
	private void softwareRestart(boolean initialStart) {
		// false stores soft copy state 1 and shows a restart notice. true copies the updater from
		// the install path to the user folder, launches it with "SoftUpdate" and the pack type,
		// then exits.
		String softwareName;
		String applInstallPath;
		String targetFileName = null;
		String prefix;

		String packType;
		String message;
		FileExtend sourceUpdaterJava;

		int osType;

		softwareName = Utils.getApplicationSoftwareName(updaterType);

		if (initialStart == false) {
			message = "New " + softwareName + " Software has been downloaded." + "\nYou need to restart " + softwareName
					+ " with Administrator privileges to terminate installation." + "\n";

			progressBarDialogSignal.firePropertyChange("Dialog_SetInfoDialog", softwareName + " Software Update",
					message);

			userPreferencesMgr.setSoftCopyState(1);
			userPreferencesMgr.save();
		} else {
			log.info("Software Update Detected: " + softwareName);

			applInstallPath = userPreferencesMgr.getSoftwarePath("");
			packType = getPackType(updaterType);

			// Type 1 copies an ".exe", the other types a jar; both are started with "java -jar".
			if (updaterType == 1) {
				sourceUpdaterJava = new FileExtend(applInstallPath + "STM32CubeUpdater" + ".exe");
				targetFileName = updaterPath + "/plugins/" + "STM32CubeUpdater" + ".exe";
			} else {
				sourceUpdaterJava = new FileExtend(applInstallPath + "/plugins/updater.jar");
				targetFileName = updaterPath + "/plugins/updater.jar";
			}

			// A missing source only logs, and startup continues.
			if (sourceUpdaterJava.exists()) {
				boolean errStatus = true;

				errStatus = sourceUpdaterJava.copy(targetFileName, null);

				if (errStatus) {
					// The java launcher path depends on the OS
					osType = Utils.getOSType();

					// OS type 2 uses java from java.home; the others rely on "java" being on the
					// PATH.
					switch (osType) {

					case 1:
						prefix = new String("");
						break;

					case 2:
						prefix = System.getProperty("java.home") + "/bin/";
						break;

					case 3:
						prefix = new String("");
						break;

					default:
						prefix = new String("");
						break;
					}

					String javaPath = prefix + "java";
					log.debug("Java path is " + javaPath);
					Runtime runtime = Runtime.getRuntime();

					try {
						Process process = runtime
								.exec(new String[] { javaPath, "-jar", targetFileName, "SoftUpdate", packType });
					} catch (Exception ex) {
						log.error(packType + " Exception during updater startup.");
						ex.printStackTrace();
						errStatus = false;
					}

					// Exits only when the launch did not throw; otherwise startup continues
					// normally.
					if (errStatus) {
						log.info(packType + " Software Update Start Now");
						System.exit(0);
					}
				} else {
					log.error(packType + " Update cannot copy updater plugin to temp folder");
				}
			} else {
				log.error(packType + " Update cannot find updater plugin");
			}
		}
	}

	/**
	 * @brief delete all subfolders and files included in a folder
	 */
	private void deleteRecursiveFolder(File folder) {
		// recursively delete subFolders
		File[] subForlderList = folder.listFiles(allFolderFilter);

		// Depth-first: each subfolder is emptied before it is deleted. Delete results are ignored,
		// and the top folder is left to the caller.
		if (subForlderList != null) {
			for (File subFolder : subForlderList) {
				deleteRecursiveFolder(subFolder);
				subFolder.delete();
			}
		}

		// delete files
		File[] filesList = folder.listFiles(allFileFilter);

		if (filesList != null) {
			for (File sourceFile : filesList) {
				sourceFile.delete();
			}
		}
	}

	/**
	 * @brief this function returns the name and absolute path for a pdsc file
	 *        inside a folder
	 * @return the pdsc file path, empty if not exactly one is found
	 */
	private static String getPdscFileName(String thirdPartyPath) {

		String pdscFileName = "";
		File[] pdscFileList = new File(thirdPartyPath).listFiles(pdscFileFilter);

		// "" when the folder is missing or holds zero or several pdsc files.
		if ((pdscFileList != null) && (pdscFileList.length == 1)) {
			pdscFileName = pdscFileList[0].getAbsolutePath();
		}

		return pdscFileName;
	}

	private static FileFilter pdscFileFilter = new FileFilter() {

		@Override
		public boolean accept(File file) {
			return file.isFile() && file.getName().endsWith(".pdsc");
		}
	};

	/**
	 * Matches the archive names setSelectedDataBase looks for: release plus ".tar.bz2" or ".zip".
	 */
	private static FileFilter zippedFileFilter = new FileFilter() {
		
		@Override
		public boolean accept(File file) {
			return file.isFile() && (file.getName().endsWith(".tar.bz2") || file.getName().endsWith(".zip"));
		}
	};

	private static FileFilter allFolderFilter = new FileFilter() {
		@Override
		public boolean accept(File dir) {
			return dir.isDirectory();
		}
	};

	private static FileFilter allFileFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isFile();

		}
	};

	/**
	 * 10 applied, 9 without preferences or on failure, 2 when busy. Status 7 is released on every
	 * non-busy path.
	 */
	public int setSSLContext() {
		int retValue = 10;

		if (checkAndSetMainStatus(7)) {
			if (userPreferencesMgr != null) {
				try {
					ServerAccessManage serverAccess = new ServerAccessManage(userPreferencesMgr);

					serverAccess.setSSLContext();
				} catch (Exception ex) {
					log.error("Error during set SSL Context" + ex.getMessage());
					retValue = 9;
				}
			} else {
				retValue = 9;
			}

			resetMainStatus();
		} else {
			// Updater busy
			retValue = 2;
		}

		return retValue;
	}

}
