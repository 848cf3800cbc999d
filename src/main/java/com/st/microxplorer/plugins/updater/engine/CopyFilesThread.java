package com.st.microxplorer.plugins.updater.engine;

import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.util.FileExtend;
import com.st.microxplorer.plugins.updater.util.ParameterSetting;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * This class manage all the copy task needed on the Cube Software Update
 * process. It's a class that extend the Thread class in order to run in
 * separate "copy" thread.
 * 
 */
public class CopyFilesThread extends Thread implements EngineConstants, GuiConstants, UpdtXmlConstants,
		PropertyChangeListener {
	
	static final Logger log = Logger.getLogger(CopyFilesThread.class.getName());
	
	private static final boolean DEBUG_ENABLED = false;
	
	FileWriter writer = null ;

	private static final String JAVALAUNCHER_LINUX = "javaLauncher.linux";
	private static final String JAVALAUNCHER_MACOS = "javaLauncher.macos";
	private static final String JAVALAUNCHER_SRC_DIR_LINUX = "bin/linux/";
	private static final String JAVALAUNCHER_SRC_DIR_MACOS = "bin/macos/";
	private static final String INTERNAL_INSTALLSRCDIR = "/intInstall/";

	private PropertyChangeSupport progressBarSignal;
	private String targetPath;
	private String sourcePath;
	private String userHomePath;
	private String typeSoft;
	private String versionSoft;
	private boolean softCopy;
	private int totalFiles = 0;
	private int countFiles = 0;
	private int osType = 0; // 0 if unknown

	/**
	 * Default Constructor
	 * 
	 * @param progressBarSignal
	 *            Reference to progress bar signal in order to report status. It
	 *            is null in batch mode.
	 * @param softwareType
	 *            Type of the software to manage.
	 * @param softwareVersion
	 *            Version number of the software to manage.
	 */
	public CopyFilesThread(PropertyChangeSupport progressBarSignal, String softwareType, String softwareVersion) {
		super("updater-copy-files");
		userHomePath = System.getProperty("user.home");
		this.progressBarSignal = progressBarSignal;
		softCopy = true;
		typeSoft = softwareType;
		versionSoft = softwareVersion;
		osType = Utils.getOSType();
	}

	/**
	 * Default Constructor
	 * 
	 * @param sourcePath
	 *            Source path for the files to copy.
	 * @param targetPath
	 *            Target path for the files to copy.
	 * @param progressBarSignal
	 *            Reference to progress bar signal in order to report status. It
	 *            is null in batch mode.
	 */
	public CopyFilesThread(String sourcePath, String targetPath, PropertyChangeSupport progressBarSignal) {
		userHomePath = System.getProperty("user.home");
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.progressBarSignal = progressBarSignal;
		softCopy = false;
		typeSoft = "";
		osType = Utils.getOSType();
	}

	/**
	 * {@inheritDoc}
	 */
	public void run() {
		if (softCopy) {
			// softCopy, set by the chosen constructor, selects the software update or the database
			// update.
			copyMxSofware();
		} else {
			copyMxDataBase();
		}
	}

	/**
	 * Replace the installed software with the downloaded one and restart it.
	 */
	public void copyMxSofware() {

		FilenameFilter softwareFilter = mxSoftwareFilter;
		Object[] options = { "Retry", "Cancel Update" };
		String subFolder = "";
		String appname = "STM32CubeMX";
		boolean allOk =true;

		// An unknown type skips everything, including the final progress signal.
		if (typeSoft.equals("UP")) {
			subFolder = "/.stm32cubeup/";
			softwareFilter = upSoftwareFilter;
			appname = "STM32CubeUpdater";
		} else if (typeSoft.equals("MX")) {
			subFolder = "/.stm32cubemx/plugins/updater/";
			softwareFilter = mxSoftwareFilter;
			appname = "STM32CubeMX";
		} else if (typeSoft.equals("MF")) {
			subFolder = "/.stmcufinder/plugins/updater/";
			softwareFilter = mbSoftwareFilter;
			appname = "STMCUFinder";
		} else if (typeSoft.equals("SX")) {
			subFolder = "/.stm8cubemx/plugins/updater/";
			softwareFilter = scSoftwareFilter;
			appname = "STM8CubeMX";
		} else {
			log.info("Software Missing");
			allOk = false;
		}

		if (allOk) {
			// A version containing "-" indicates the test server, which uses
			// its own sub folder
			if (versionSoft.contains("-")) {
				// The test server folder is appended after the type folder. For example,
				// "/.stm32cubemx/plugins/updater/" plus "/testserver/" gives
				// "/.stm32cubemx/plugins/updater//testserver/updater.ini". File treats the doubled
				// separator as one.
				subFolder = subFolder + "/testserver/";
			}

			// Wait for cube software to be ready for copy (just in case)
			try {
				// On interrupt the flag is restored and the update still continues.
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				log.error("Unexpectedly interrupted" + ex.getMessage());
				Thread.currentThread().interrupt();
			}

			// Get all the useful information from the parameter file : updater.ini
			ParameterSetting ini = new ParameterSetting();
			try {
				// A load failure is only logged; isFileExist below decides whether the update goes
				// on.
				ini.load(userHomePath + subFolder + "updater.ini");
			} catch (Exception e) {
				log.error("Unexpected exception: " + e.getMessage());
			}

			// Check repository and Software folders and perform copy if there
			// are all present
			if (ini != null) {
				if (ini.isFileExist() == true) {
					// Check source folder.
					sourcePath = userHomePath + subFolder + "/loadedSoftware/";
					targetPath = ini.getProperty("Path", "SoftwarePath");

					log.debug("SourcePath : " + sourcePath);
					log.debug("TargetPath : " + targetPath);

					File targetFolder = new File(targetPath);
					File sourceFolder = new File(sourcePath);

					if ((sourceFolder != null) && ((sourceFolder.exists() == true))) {
						File[] warFileList = sourceFolder.listFiles(softwareFilter);

						// Check if software not empty (just in case)
						if ((warFileList != null) && (warFileList.length != 0)) {
							if (progressBarSignal != null) {
								progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Checking Files for upgrade ...");
								progressBarSignal.firePropertyChange("Dialog_SetInde", TOP_PROGRESS_BAR, true);

								progressBarSignal.firePropertyChange("Dialog_SetText", BOTTOM_PROGRESS_BAR, "Progress");
								progressBarSignal.firePropertyChange("Dialog_SetInde", BOTTOM_PROGRESS_BAR, true);
								progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", BOTTOM_PROGRESS_BAR, true);
							}

							// Check if we have write access to softwareFolder
							allOk = testWrite(targetFolder);
							
							// Check if software is currently running
							File[] targetList = targetFolder.listFiles(softwareFilter);
							if (allOk && (targetList != null) && (targetList.length != 0) ) {
								// Only the first matching file is tested for a lock.
								allOk = testNotRunning(targetList[0]);
							}

							if (allOk) {
								// Count total amount of files for progress
								// calculation
								countRecursiveFolder(sourceFolder, allFolderFilter, fileToDeleteFilter);
								log.debug("Count Files OK : " + totalFiles + " files.");

								if (progressBarSignal != null) {
									// Set % progress to 25%
									progressBarSignal.firePropertyChange("Dialog_SetProgress", BOTTOM_PROGRESS_BAR, 25);
									progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Deleting old Files ...");
								}

								// Delete all the old files and folders
								deleteRecursiveFolder(targetFolder, folderToDeleteFilter, fileToDeleteFilter);
								log.info("Delete Files OK");

								if (progressBarSignal != null) {
									// %progress to 50% and change label status
									progressBarSignal.firePropertyChange("Dialog_SetProgress", BOTTOM_PROGRESS_BAR, 50);
									progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Copying new Files ...");
								}

								// Copy all the new files and folders
								copyRecursiveFolder(sourceFolder, "", installNoCopyFolderFilter, allFileFilter);
								log.info("Copy Files OK");

								// 1, 2 and 3 are Windows, Linux and macOS, as the log messages
								// show; Windows needs no extra step.
								switch (osType) {
								case 1:
									log.debug("Perform windows specific installation tasks");
									break;
								case 2:
									log.debug("Perform Linux specific installation tasks");
									allOk = concatWithLauncher(sourceFolder, targetFolder, appname, appname);
									// remove the exe that have been copied, once the executable is built
									File target = new File(targetFolder + "/" + appname + ".exe");
									if (allOk && target.exists()) {
										target.delete();
									}
									break;
								case 3:
									log.debug("Perform MACOS specific installation tasks");
									allOk = concatWithLauncher(sourceFolder, targetFolder, appname, appname);
									// remove the exe that have been copied, once the executable is built
									target = new File(targetFolder + "/" + appname + ".exe");
									if (allOk && target.exists()) {
										target.delete();
									}
									break;
								default:
									log.error("unknown OS..");
									break;
								}
								if (progressBarSignal != null) {
									// Set % progress to 75% and change label
									// status
									progressBarSignal.firePropertyChange("Dialog_SetProgress", BOTTOM_PROGRESS_BAR, 75);
									progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Deleting old Files ...");
								}

								// Delete all the downloaded files and folders
								deleteRecursiveFolder(sourceFolder, allFolderFilter, allFileFilter);
								log.info("Delete Downloaded Files OK");

								// The restart state is saved as 2 only after the copy and cleanup
								// have run, whatever the outcome of the OS-specific step.
								ini.setProperty("ReStart", "SoftCopy", String.valueOf(2));
								ini.save();

								// Search for the installed software file
								File[] warFile = targetFolder.listFiles(softwareFilter);
								if ((warFile != null) && (warFile.length != 0)) {
									String softwareFile = warFile[0].getAbsolutePath();
									String softwareFileName = warFile[0].getName();
									// Restart the software
									Runtime r = Runtime.getRuntime();
									try {
										// On Windows a ".exe" is first started as "java -jar" with
										// the running JVM. It is started directly only if that
										// launch throws or the process has already exited.
										if (softwareFile.endsWith(".exe") && osType == 1) {
											// Windows Software ReStart
											log.info("Windows Software ReStart");
											// if the java wrapped start fails, launch the
											// executable directly
											if (!startWithJavaWrapper(softwareFile)) {
												r.exec(new String[] { softwareFile });
											}
										} else if (softwareFileName.equals(appname) && osType == 2) {
											// Linux Software ReStart
											log.info("linux Software ReStart");
											r.exec(new String[] { softwareFile });
										} else if (softwareFileName.equals(appname) && osType == 3) {
											// MACOS Software ReStart
											log.info("MACOS Software ReStart");
											r.exec(new String[] { softwareFile });
										} else if (softwareFile.endsWith(".jar")) {
											// Java Software Restart
											log.info("Java Software ReStart");
											r.exec(new String[] { "java", "-jar", softwareFile });
										} else {
											// Unsupported software
											log.error("Unsupported software upgrade");
											allOk = false;
										}
									} catch (Exception ex) {
										// Report the restart failure
										allOk = false;
										log.error("Software restart failed: " + ex.getMessage());

									}

									if (allOk) {
										log.info("Software ReStart Now");
									}
								} else {
									log.error("Unexpected error during upgrade...");
								}
							} else {
								log.error("Cannot Write on Software Folder or current software is busy");

								String message = "Updater cannot write on Software Folder. It's pobably due to a bad Acces Privilege.\n"
										+ "Or another instance of software is currently running.\n" 
										+ "Click on '"  + options[0] + "' button to exit. You need to relaunch software with Administrator privilege to update it.\n"
										+ "Or click on '" + options[1] + "' button to abort update and software run normally after relaunch.\n";

									// Modal with no parent; the copy thread blocks here until the
									// user answers.
									int choice = JOptionPane.showOptionDialog(null, message, "Software Folder Access Error", 
										JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
								// Index 1 is "Cancel Update", which resets SoftCopy to 0. "Retry"
								// or closing the dialog (-1) leaves the parameter file unchanged.
								if (choice == 1) {
									ini.setProperty("ReStart", "SoftCopy", String.valueOf(0));
									ini.save();
								}
							}
						} else {
							log.error("Software Missing");
						}
					} else {
						log.error("Repository Folder Missing");
					}
				} else {
					log.error("File Information Missing");
				}
			} else {
				log.error("File Information Missing");
			}

			// Report to interface that updater successfully finished.
			if (progressBarSignal != null) {
				// Sent after every path through the checks, including the failure ones. It is
				// skipped only when the software type is unknown.
				progressBarSignal.firePropertyChange("Dialog_PressOkButton", false, true);
			}
			log.info("Software Update Finished");
		}
	}

	private boolean startWithJavaWrapper(String fileToExecute){
		boolean errStatus = true;
		Runtime r = Runtime.getRuntime();
		String javaPath = System.getProperty("java.home") + "/bin/java";
		log.debug("Java path for restart is " + javaPath);
		log.debug("File to launch " + fileToExecute);
		try {
			Process jvm = r.exec(new String[] { javaPath, "-jar", fileToExecute });
			// Checked right after start, so this only detects a process that died at once; a later
			// failure still counts as success.
			if (!jvm.isAlive()){
				errStatus = false;
				log.debug("Process is not alive");
			}
		} catch (Exception e) {
			log.error(" Error while restarting in java wrapped mode." );
			e.printStackTrace();
			errStatus = false;
		}
		
		return errStatus;
	}
	/**
	 * Update the Data base source files to the target folder.
	 */
	public void copyMxDataBase() {


		File sourceFolder = new File(sourcePath);
		if (sourceFolder.exists() == true) {
			File targetFolder = new File(targetPath);
			if (targetFolder.exists() == false) {
				// mkdirs also creates missing parents. It may fail, hence the exists check below.
				targetFolder.mkdirs();
			}
			if (targetFolder.exists() == true) {
				if (progressBarSignal != null) {
					progressBarSignal.firePropertyChange("Dialog_SetInde", TOP_PROGRESS_BAR, true);
					progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Checking Files for upgrade ...");
					progressBarSignal.firePropertyChange("Dialog_SetInde", BOTTOM_PROGRESS_BAR, true);
					progressBarSignal.firePropertyChange("Dialog_SetText", BOTTOM_PROGRESS_BAR, "Progress");
					progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", BOTTOM_PROGRESS_BAR, true);
				}

				countRecursiveFolder(sourceFolder, allFolderFilter, allFileFilter);
				log.debug("Count Files OK : " + totalFiles + " files.");

				if (progressBarSignal != null) {
					// Fixed steps; the per-file percent overwrites them during the copy.
					progressBarSignal.firePropertyChange("Dialog_SetProgress", BOTTOM_PROGRESS_BAR, 33);
					progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Deleting old Files ...");
				}

				// The database target folder is emptied completely before the copy; no entry is
				// kept.
				deleteRecursiveFolder(targetFolder, allFolderFilter, allFileFilter);
				log.info("Delete Files OK");

				if (progressBarSignal != null) {
					progressBarSignal.firePropertyChange("Dialog_SetProgress", BOTTOM_PROGRESS_BAR, 66);
					progressBarSignal.firePropertyChange("Dialog_SetText", TOP_PROGRESS_BAR, "Copying new Files ...");
				}

				copyRecursiveFolder(sourceFolder, "", allFolderFilter, allFileFilter);
				log.info("Copy Files OK");
			} else {
				log.error("New DataBase Folder Missing");
			}
		} else {
			log.error("Software DataBase Folder Missing");
		}

		if (progressBarSignal != null) {
			progressBarSignal.firePropertyChange("Dialog_PressOkButton", false, true);
		}
		log.info("MX DB update Finish");
	}

	/**
	 * Build the Linux or MACOS executable by concatenating the java launcher
	 * and the application file.
	 * 
	 * @return true if the executable was built
	 */
	private boolean concatWithLauncher(File srcRootFolder, File dstRootFolder, String destFileName,
			String srcFileName) {

		boolean retStat = true;
		String fullDestFilePath = dstRootFolder + "/" + destFileName;
		// The launcher path is built under the source folder, for example sourceFolder +
		// "/intInstall/" + "bin/linux/" + "javaLauncher.linux".
		String launcherFileName = srcRootFolder + INTERNAL_INSTALLSRCDIR;
		String fullSrcFilePath = srcRootFolder + "/" + srcFileName + ".exe";

		File launcher = null;
		File destEXE = new File(fullDestFilePath);
		File srcEXE = new File(fullSrcFilePath);

		switch (osType) {
		case 2:
			launcherFileName += JAVALAUNCHER_SRC_DIR_LINUX + JAVALAUNCHER_LINUX;
			launcher = new File(launcherFileName);
			break;
		case 3:
			launcherFileName += JAVALAUNCHER_SRC_DIR_MACOS + JAVALAUNCHER_MACOS;
			launcher = new File(launcherFileName);
			break;
		default:
			log.error("Launcher Unsupported os: " + osType);
			retStat = false;
			break;
		}

		if (retStat && !srcEXE.exists()) {
			log.error("Missing src file to concat with");
			retStat = false;
		}

		// launcher is never null here, because every branch that leaves it null also sets retStat
		// to false.
		if (retStat && !launcher.exists()) {
			log.error("Missing launcher file to concat with");
			retStat = false;
		}

		// An existing file of the same name is removed first; if removal fails, nothing is written
		// and false is returned.
		if (retStat && destEXE.exists() && destEXE.isFile()) {
			retStat = destEXE.delete();
		}

		if (retStat) {
			try (FileOutputStream outStream = new FileOutputStream(destEXE);) {
				// The order matters: the launcher bytes come first and the application file is
				// appended after them, into one output stream.
				Files.copy(launcher.toPath(), outStream);
				Files.copy(srcEXE.toPath(), outStream);
				// The second argument false sets read and execute permission for all users, not
				// just the owner.
				destEXE.setReadable(true, false);
				destEXE.setExecutable(true, false);
			} catch (Exception e) {
				e.printStackTrace();
				retStat = false;
			}
		}

		return retStat;
	}

	/**
	 * Test if the software is not currently running i.e. it's not locked.
	 * 
	 * @return true if and only if software is not locked
	 */
	private boolean testNotRunning(File software) {
		boolean allOk = false;
		boolean missingPrivs = false;
		Path oldPath = software.toPath(); 
		File newFile = new File( software.getAbsolutePath() + "_tmp");
		Path newpath = newFile.toPath();

		try {
			Files.copy(oldPath, newpath, StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			// Copies the software file to a "_tmp" sibling, deletes the original, then moves the
			// copy back. Deleting a file that is in use fails on some systems, so success here
			// means the software is not running. If the copy cannot be made at all, the result
			// stays false.
			missingPrivs = true;
		}

		if (!missingPrivs) {
			try {
				if (software.delete()) {
					Files.move(newpath, oldPath, StandardCopyOption.REPLACE_EXISTING);
					allOk = true;
				} else {
					// The original could not be deleted, so it is still in place; only the
					// temporary copy is removed.
					newFile.delete();
				}
			} catch (Exception e) {
				// the software file is deleted: put its copy back in its place
				log.error("Cannot move back " + newFile + ": " + e.getMessage());
				try {
					// The original is already gone at this point, so the copy is put back under
					// its name. Otherwise the installed software would be lost.
					Files.copy(newpath, oldPath, StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException ex) {
					log.error("Cannot restore " + software + ": " + ex.getMessage());
				}
			}
		}
		return allOk;
	}

	/**
	 * Test that the software folder is writable.
	 * 
	 * @return true if and only if software folder is writable
	 */
	private boolean testWrite(File softwareFolder) {
		boolean allOk = false;

		if ((softwareFolder.exists()) && (softwareFolder.isDirectory())) {
			// A file left over from an earlier test is deleted first. If that delete fails, the
			// file still exists, creation is skipped and the result is false.
			File fileTest = new File(softwareFolder.getAbsolutePath() + "/TestWrite.txt");

			// Clear all files with the same name.
			if (fileTest.exists()) {
				allOk = fileTest.delete();
			}

			// writing test
			if (fileTest.exists() == false) {
				try {
					// createNewFile returns false if the file already exists.
					allOk = fileTest.createNewFile();
				} catch (IOException e) {
					allOk = false;
				}
				if (allOk) {
					// Delete Test File.
					allOk = fileTest.delete();
				}
			}
		}

		return allOk;
	}

	/**
	 * Count Recursive files in folders.
	 * 
	 * @param folder
	 *            Folder to browse.
	 */
	private void countRecursiveFolder(File folder, FileFilter folderFilter, FileFilter fileFilter) {
		// Subfolders are chosen by folderFilter and recursed; only files passing fileFilter add to
		// totalFiles.
		File[] subFolderList = folder.listFiles(folderFilter);

		if (subFolderList != null) {
			// Recurse Folders
			for (File subFolder : subFolderList) {
				countRecursiveFolder(subFolder, folderFilter, fileFilter);
			}
		}

		// All files in the folder.
		File[] files = folder.listFiles(fileFilter);
		if (files != null) {
			totalFiles += files.length;
		}
	}

	/**
	 * Delete Recursive files and folders.
	 * 
	 * @param folder
	 *            Folder to browse.
	 */
	private static void deleteRecursiveFolder(File folder, FileFilter folderFilter, FileFilter fileFilter) {
		File[] subFolderList = folder.listFiles(folderFilter);

		if (subFolderList != null) {
			// Recurse Folders
			for (File subFolder : subFolderList) {
				deleteRecursiveFolder(subFolder, folderFilter, fileFilter);
				// File.delete fails on a non-empty folder, so a parent of a kept folder or file
				// stays in place.
				subFolder.delete();
			}
		}

		// All files in the folder.
		File[] files = folder.listFiles(fileFilter);
		if (files != null) {
			for (File sourceFile : files) {
				sourceFile.delete();
			}
		}

	}

	/**
	 * Copy Recursive files and folders.
	 * 
	 * @param folder
	 *            Folder to browse.
	 * @param pathName
	 *            Folder Path Name to build the full path name in the target
	 *            folder.
	 */
	private void copyRecursiveFolder(File folder, String pathName, FileFilter folderFilter, FileFilter fileFilter) {
		File[] subFolderList = folder.listFiles(folderFilter);

		if (subFolderList != null) {
			// Recurse Folders
			for (File subFolder : subFolderList) {
				String subPathName = pathName + "/" + subFolder.getName();

				// pathName starts as "", so the first level gives targetPath + "/name". mkdir
				// creates one level only, which works because each parent was made one call
				// earlier. If it fails, that whole subtree is skipped.
				File targetSubFolder = new File(targetPath + subPathName);
				boolean allOk = targetSubFolder.exists();
				if (allOk == false) {
					allOk = targetSubFolder.mkdir();
				}

				if (allOk) {
					copyRecursiveFolder(subFolder, subPathName, folderFilter, fileFilter);
				}
			}
		}

		// All files in the folder.
		File[] files = folder.listFiles(fileFilter);
		if (files != null) {
			for (File sourceFile : files) {

				// Get the file to copy and set the target file.
				FileExtend source = new FileExtend(sourceFile.getAbsolutePath());
				// At the top level pathName is "", which gives "target//file". The doubled
				// separator is treated as one.
				source.copy(targetPath + "/" + pathName + "/" + sourceFile.getName(), null);

				countFiles++;
				if (progressBarSignal != null) {
					// Percent of files copied so far, out of the total counted beforehand, e.g. 30
					// of 120 files gives 25. Integer division rounds down. This value replaces the
					// fixed 25/50/75 or 33/66 steps while the copy runs.
					Integer percent = (countFiles * 100) / totalFiles;
					progressBarSignal.firePropertyChange("Dialog_SetProgress", false, percent);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}

	/**
	 * File filter for STM8CubeMX software files.
	 */
	private FilenameFilter scSoftwareFilter = new FilenameFilter() {
		// Windows matches only names with an extension. Linux and macOS also accept the bare name,
		// which is the executable built by concatWithLauncher. An unknown OS matches nothing.
		public boolean accept(File file, String name) {
			boolean allOk = false;

			switch (osType) {
			case 1:
				allOk = name.startsWith("STM8CubeMX.");
				break;
			case 2:
				allOk = name.equals("STM8CubeMX") || name.startsWith("STM8CubeMX.");
				break;
			case 3:
				allOk = name.equals("STM8CubeMX") || name.startsWith("STM8CubeMX.");
				break;
			default:
				break;
			}
			return allOk;
		}
	};

	/**
	 * File filter for STMCUFinder software files.
	 */
	private FilenameFilter mbSoftwareFilter = new FilenameFilter() {
		public boolean accept(File file, String name) {
			boolean allOk = false;

			switch (osType) {
			case 1:
				allOk = name.startsWith("STMCUFinder.");
				break;
			case 2:
				allOk = name.equals("STMCUFinder") || name.startsWith("STMCUFinder.");
				break;
			case 3:
				allOk = name.equals("STMCUFinder") || name.startsWith("STMCUFinder.");
				break;	
			default:
				break;
			}
			return allOk;
		}
	};

	/**
	 * File filter for STM32CubeMX software files.
	 */
	private FilenameFilter mxSoftwareFilter = new FilenameFilter() {
		public boolean accept(File file, String name) {
			boolean allOk = false;
			
			switch (osType) {
			case 1:
				allOk = name.startsWith("STM32CubeMX.");
				break;
			case 2:
				allOk = name.equals("STM32CubeMX") || name.startsWith("STM32CubeMX.");
				break;
			case 3:
				allOk = name.equals("STM32CubeMX") || name.startsWith("STM32CubeMX.");
				break;	
			default:
				break;
			}
			return allOk;
		}
	};

	/**
	 * File filter for STM32CubeUpdater software files.
	 */
	private FilenameFilter upSoftwareFilter = new FilenameFilter() {
		public boolean accept(File file, String name) {
			boolean allOk = false;

			switch (osType) {
			case 1:
				allOk = name.startsWith("STM32CubeUpdater.");
				break;
			case 2:
				allOk = name.equals("STM32CubeUpdater") || name.startsWith("STM32CubeUpdater.");
			   break;
			case 3:
				allOk = name.equals("STM32CubeUpdater") || name.startsWith("STM32CubeUpdater.");
				break;
			default:
				break;
			}
			return allOk;
		}
	};


	/**
	 * Folder filter for folders that will be deleted
	 */
	private FileFilter folderToDeleteFilter = new FileFilter() {

		private final List<String> deniedFolders = 
		Arrays.asList("olddb", "extra_templates", "help", "uninstaller");
		
	    public boolean accept(File file) {
	    	boolean accepted = false;
	    	
	    	if (file.isDirectory()) {
				// Names are lower-cased before lookup, so list entries must be lower-case.
				String fname = file.getName().toLowerCase();
				if (!deniedFolders.contains(fname)) {
					accepted = true;
				}
			}
	    	return accepted;
	    }
	};

	
	/**
	 * File filter for files that will be deleted
	 */
	private FileFilter fileToDeleteFilter = new FileFilter() {
		
		private final List<String> deniedFiles = 
		Arrays.asList(".installationinformation");
		
	    public boolean accept(File file) {
	    	boolean accepted = false;
	    	
	    	if (file.isFile()) {
				String fname = file.getName().toLowerCase();
				if (!deniedFiles.contains(fname)) {
					accepted = true;
				}
			}
	    	return accepted;
	    }
	};
	
	/**
	 * Folder filter for folders that will be copied (internal install folder excluded)
	 */
	private FileFilter installNoCopyFolderFilter = new FileFilter() {
		// Lower-case, to match "intInstall" after lower-casing.
		private final List<String> deniedFolders = 
		Arrays.asList("intinstall");
		

	    public boolean accept(File file) {
	    	boolean accepted = false;
	    	
	    	if (file.isDirectory()) {
				String fname = file.getName().toLowerCase();
				if (!deniedFolders.contains(fname)) {
					accepted = true;
				}
			}
	    	return accepted;
	    }
	};

	private FileFilter allFolderFilter = new FileFilter() {
	    public boolean accept(File file) {
	        if (file.isDirectory()) {
	                return true;
	        }
	        return false;
	    }
	};

	private FileFilter allFileFilter = new FileFilter() {
	    public boolean accept(File file) {
	        if (file.isFile()) {
	            return true;
	        }
	        return false;
	    }
	};

	private FileFilter noPointFileFilter = new FileFilter() {
	    public boolean accept(File file) {
	        if (file.isFile() && !file.getName().startsWith(".")) {
	            return true;
	        }
	        return false;
	    }
	};

	private FileFilter noZipFileFilter = new FileFilter() {
	    public boolean accept(File file) {
	        if (file.isFile() && !file.getName().endsWith(".zip")) {
	            return true;
	        }
	        return false;
	    }
	};

	
	private void writeDebug(String message){
		// Does nothing until createDebug has opened the writer.
		if ((writer != null) && (message != null) ){
			try {
				writer.write(message);
				writer.write("\n");
				writer.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void closeDebug(){
		if (writer != null){
			try {
				writer.write("Closing standalone updater.");
				writer.flush();
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	private void createDebug(){
		// Relative name, so the file lands in the JVM working directory.
		File file = new File("DEBUGUPDATER.txt");
		if (writer == null){
			try {
				file.createNewFile();
				writer = new FileWriter(file);
				writer.write("Start standalone updater.");
				writer.flush();
			} catch (Exception  e) {
				e.printStackTrace();
			}
		}
	}
}
