/*
 * Deletes installed firmware and third-party packs picked by the user, on a background thread. run
 * calls deleteFwPackageFiles, which works in three steps. First buildFileInfoList queues one entry
 * per pack that may be removed. Then deleteAllFiles works through the queue: it renames the
 * descriptor files, deletes the folder recursively, renames whatever is left and removes the
 * downloaded archives. Last, displayResults turns the collected errors into the final status.
 * Progress goes to progressBarSignal as events on two bars, and completion goes to the parent
 * listener; the volatile stopDelete flag, checked between steps, lets another thread cancel.
 */
package com.st.microxplorer.plugins.updater.engine;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.xml.Firmware;
import com.st.microxplorer.plugins.updater.xml.PackComponent;
import com.st.microxplorer.plugins.updater.xml.PackageFile;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/*
 * A thread class deleting the selected packs and their files.
 */
public class DeleteFilesThread extends Thread 
		implements EngineConstants, GuiConstants, UpdtXmlConstants, PropertyChangeListener {
	
	final static Logger log = Logger.getLogger(DeleteFilesThread.class.getName());

	/**
	 * Bar indexes are sent as the old value of each property event: 1 is the packs bar, 0 is the
	 * files bar.
	 */
	private static final int PACKS_PROGRESS_BAR_NUMBER = 1;	// second progress bar
	private static final int FILES_PROGRESS_BAR_NUMBER = 0;
	
	private PropertyChangeSupport progressBarSignal;
	private UserPreferencesManager userPreferencesMgr = null;

	/**
	 * totalFiles and totalFolders are zeroed before each pack and filled by countRecursiveFolder;
	 * their sum does not include the pack's top folder.
	 */
	private int totalFiles = 0;
	private int totalFolders = 0;
	/**
	 * Item count of the pack being deleted, used as the divisor for the files bar in
	 * updateFileDeleteCounter.
	 */
	private int packObjectsToDelete = 0;
	/**
	 * Reset to zero for each pack and raised once for every file or folder delete attempt, whether
	 * it succeeds or fails.
	 */
	private int deletedObjectsCounter = 0;
	private int fileCurrProgress = 0;
	
	/**
	 * Expected to hold PackComponent or Firmware objects; any other type is logged and skipped.
	 */
	private List<Object> selectedObjectsList;
	private PropertyChangeSupport parentSignal;
	/**
	 * Volatile because stopDelete() is called from another thread while this thread polls the
	 * flag.
	 */
	private volatile boolean stopDelete = false;
	/**
	 * Stays false unless displayResults runs to the end with no in-use or locked errors; it is
	 * read through getErrorStatus after the thread ends.
	 */
	private volatile boolean errStatus = false;
	private boolean interactiveMode = true;

	/**
	 * Each element is a List<Object> of [Integer item count, File install folder, String
	 * third-party name ("" for firmware), optional File, optional File].
	 */
	private List<Object> objectToDeleteList = new ArrayList<Object>();	
	private List<ErrorMessage> errorMessageList = new ArrayList<ErrorMessage>();
	/**
	 * Holds vendor.name.version names of the third-party packs processed; it is passed to the
	 * parent as the old value of the DeleteFilesState event.
	 */
	private List<String> tpDeletedList = new ArrayList<String>();
	
	/**
	 * Software type from the preferences; isThirdPartyInUse only queries the plugin for types 0, 2
	 * and 5.
	 */
	private int updaterType = 0;
	
	/**
	 * Looked up on first use in isThirdPartyInUse and cached for later packs.
	 */
	private PluginView thirdPartyPlugin = null;
	
	/**
	 * Pairs an error code with a display name; displayResults uses the code as an index into
	 * DeleteSentenceListCte.
	 */
	private class ErrorMessage {
		private String objName;
		private int errorCode;

		private ErrorMessage(int errorCode, String objName) {
			this.errorCode = errorCode;
			this.objName = objName;
		}
		
		String getObjName(){
			return this.objName;
		}

		int getErrorCode(){
			return this.errorCode;
		}
	}
	
	/**
	 * parent must implement PropertyChangeListener, or the cast throws ClassCastException.
	 * progressBarSignal may be null, and then no progress or dialog events are sent.
	 */
	public DeleteFilesThread(Object parent, UserPreferencesManager userPreferencesManager, List<Object> selectedObjectList, boolean interactiveMode, PropertyChangeSupport progressBarSignal) {
		super("updater-delete-thread");
		this.progressBarSignal = progressBarSignal;
		userPreferencesMgr = userPreferencesManager;
		selectedObjectsList = selectedObjectList;
		updaterType = userPreferencesMgr.getSoftwareType();
		this.interactiveMode = interactiveMode; 
		
		parentSignal = new PropertyChangeSupport(this);
		parentSignal.addPropertyChangeListener((PropertyChangeListener)parent);
	}
	
	/**
	 * Only sets the flag. Work stops at the next check, so a pack can be left half deleted.
	 */
	public void stopDelete() {
		log.debug("stop delete requested.");
		stopDelete = true;
	}
	
	public boolean getErrorStatus(){
		return errStatus;
	}
	
	/**
	 * DeleteFilesState is fired after both a normal finish and a cancellation. If an exception
	 * escapes, it is only logged and no completion event is sent.
	 */
	public void run(){
		try {
			log.info("Start of DeleteFileThread Thread");

			long dateStart = new Date().getTime();
			errStatus = deleteFwPackageFiles();
			parentSignal.firePropertyChange("DeleteFilesState", this.tpDeletedList, true);
			if (log.isDebugEnabled()) {
				long dateStop = new Date().getTime();
				log.debug("DeleteFileThread execution time : " + (dateStop - dateStart) + " ms.");
			}
			log.info("End of DeleteFileThread Thread");
		}
		catch(Exception ex) {
			log.error("Unexpected exception DeleteFileThread Thread" + ex.getMessage());
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Clears the three lists so each run starts empty. Returns false when cancelled, because
	 * displayResults is then skipped.
	 */
	private boolean deleteFwPackageFiles() {
		boolean retStatus = false;
		int deletedObjectCount = 0;
		
		// Resetting the flag here throws away any stop request made before the thread reached this
		// point.
		stopDelete = false;
		this.tpDeletedList.clear();
		this.objectToDeleteList.clear();
		this.errorMessageList.clear();

		buildFileInfoList();
		
		deletedObjectCount = deleteAllFiles();
		
		log.debug("deleted object count = " + deletedObjectCount);
		
		if (!stopDelete) {
			retStatus = displayResults(deletedObjectCount);
		}
		
		return retStatus;
	}
	
	/**
	 * Only DELETE_STATUS_IN_USE and DELETE_STATUS_LOCKED entries add a line and make the result
	 * false; other codes are ignored. For example, one in-use pack "V.N.1.0" gives a header plus
	 * the line "V.N.1.0" followed by its sentence text.
	 */
	private boolean displayResults(int deletedCount) {
		StringBuilder errorSentence = new StringBuilder();
		boolean retStatus = true;
		
		if (!errorMessageList.isEmpty()){
			for (ErrorMessage err : errorMessageList){
				int errCode = err.getErrorCode();
				switch(errCode){
				case DELETE_STATUS_IN_USE:
				case DELETE_STATUS_LOCKED:
					retStatus = false;
					errorSentence.append(err.getObjName());
					errorSentence.append(DeleteSentenceListCte[errCode]);
					errorSentence.append("\n");					
					break;
				}
			}
			
			if (errorSentence.length() > 0){
				errorSentence.insert(0, "These packages have problem during Delete : \n");
				// The short error text is always set when a signal exists, but the detailed dialog
				// is only requested in interactive mode.
				if(this.progressBarSignal!=null){
					this.progressBarSignal.firePropertyChange("Dialog_SetErrorText", PACKS_PROGRESS_BAR_NUMBER, "Problem during Delete selected Files");
					if (interactiveMode) {
						this.progressBarSignal.firePropertyChange("Dialog_SetErrorDialog", "Problem during Delete selected Files", errorSentence.toString());
					}
				}
			}
		}
		return retStatus;
	}
	
	/**
	 * Turns each selected object into a queue entry. It checks the descriptor files, whether a
	 * third-party pack is in use, and the number of items to delete, and advances the packs bar
	 * for each object.
	 */
	private void buildFileInfoList() {
		List<Object> objList = null;
		
		int curPack=0;
		int packProgress=0;
		int currProgress = 0;
		int size = selectedObjectsList.size();

		boolean logDebug = log.isDebugEnabled();
		
		if(logDebug){log.debug("build delete file info list");}
		
		if(this.progressBarSignal!=null){
        	this.progressBarSignal.firePropertyChange("Dialog_SetProgressText", FILES_PROGRESS_BAR_NUMBER, "");
        	this.progressBarSignal.firePropertyChange("Dialog_SetText", FILES_PROGRESS_BAR_NUMBER, "Preparing to delete selected Files...");
			this.progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", FILES_PROGRESS_BAR_NUMBER, true);
	    	this.progressBarSignal.firePropertyChange("Dialog_SetProgress", FILES_PROGRESS_BAR_NUMBER, currProgress);
	    	this.progressBarSignal.firePropertyChange("Dialog_SetProgressText", PACKS_PROGRESS_BAR_NUMBER, "");
        	this.progressBarSignal.firePropertyChange("Dialog_SetText", PACKS_PROGRESS_BAR_NUMBER, "Preparing to delete selected Firmware Packs...");
			this.progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", PACKS_PROGRESS_BAR_NUMBER, true);
	    	this.progressBarSignal.firePropertyChange("Dialog_SetProgress", PACKS_PROGRESS_BAR_NUMBER, currProgress);
			this.progressBarSignal.firePropertyChange("Dialog_SetCancelButton", false, true);
        }

		Iterator<Object> iter = selectedObjectsList.iterator();
		while(iter.hasNext()) {
			Object obj = iter.next();
			
			if(obj instanceof PackComponent){
				PackComponent pk = (PackComponent)obj;
				
				String packVendor = pk.getPackVendor();
				String packName = pk.getPackName();
				// The patch name is used as the version when present; otherwise the release name
				// is. For example, vendor "V", name "N", patch "" and release "1.2.0" give
				// "V.N.1.2.0".
				String packVersion = pk.getPatchName();
				if (packVersion.isEmpty()) {
					packVersion = pk.getReleaseName();
				}
				
				String tpName = packVendor + "." + packName + "." + packVersion;
				
				if(logDebug){log.debug("check for deleting third party pack : " + tpName);}
				
				File targetFolder = new File(pk.getInstallPath());
				if(targetFolder.exists() && targetFolder.isDirectory()){
					// Exactly one pdscpackage.xml is required. With none, the pack is skipped with
					// no error entry.
					File tmpFileList[] = targetFolder.listFiles(pdscPackageFilter);
					if ((tmpFileList != null) && (tmpFileList.length == 1)){
						UpdaterFile updFile = new UpdaterFile();
						if (updFile.readFile(tmpFileList[0].getAbsolutePath())){
							// Only packs whose updater file lists third parties are queued; the
							// rest are skipped without error.
							if (!updFile.getThirdPartyList().isEmpty()){
								
								// check that third party is not used in project
								boolean packInUse = isThirdPartyInUse(packVendor, packName, packVersion);
								if (packInUse){
									log.warn("Pack is in use in project (Cannot be deleted) : " + tpName);
									// An in-use pack is reported as an error and never queued, so
									// its files stay untouched.
									this.errorMessageList.add(new ErrorMessage(DELETE_STATUS_IN_USE, tpName));																				
								}
								else {											
									if(logDebug){log.debug("Pack is not in use (OK for delete) : " + tpName);}									
								
									totalFiles = 0;
									totalFolders = 0;
									countRecursiveFolder(targetFolder, Utils.FOLDER_FILTER, Utils.FILE_FILTER);

									// This entry has three items; index 2 holds the third-party
									// name, which is later recorded in tpDeletedList.
									objList = new ArrayList<Object>();
									objList.add(totalFiles + totalFolders);
									objList.add(targetFolder);
									objList.add(tpName);
									objectToDeleteList.add(objList);							
								}
							}
						}
						else {
							log.warn("Error reading updater file: " + tmpFileList[0].getAbsolutePath());							
						}

					}
				}
				else {
					if(logDebug){log.warn("Pack Component folder does not exist : " + tpName);}
				}				
			}
			else if(obj instanceof Firmware){
				Firmware fw = (Firmware)obj;		
				File targetFolder = new File(fw.getInstallPath());

				String fwPackPatchFileName = fw.getPatchFileName();
				String fwPackReleaseFileName = fw.getReleaseFileName();

				if(logDebug){log.debug("check for deleting fw pack : " + fwPackReleaseFileName);}

				if(targetFolder.exists() && targetFolder.isDirectory()){
					// Firmware needs exactly one package.xml whose package type is "FW"; otherwise
					// nothing is queued.
					File tmpFileList[] = targetFolder.listFiles(packageFilter);
					if ((tmpFileList != null) && (tmpFileList.length == 1)){
						PackageFile pack = new PackageFile();
						// The readFile result is not checked here; only getPackageType decides.
						pack.readFile(tmpFileList[0].getAbsolutePath());
						if (pack.getPackageType().equals("FW")){		
							totalFiles = 0;
							totalFolders = 0;
							countRecursiveFolder(targetFolder, Utils.FOLDER_FILTER, Utils.FILE_FILTER);
							
							objList = new ArrayList<Object>();
							objList.add(totalFiles + totalFolders);
							objList.add(targetFolder);
							objList.add("");

							// The archives are looked for in the parent of the install folder. The
							// patch file is added before the release file, so index 3 holds the
							// patch when it exists and the release file otherwise.
							if (!fwPackPatchFileName.isEmpty()){
								File targetPackFile = new File(targetFolder.getParent() + File.separator + fwPackPatchFileName);
								if(targetPackFile!=null && targetPackFile.exists() && targetPackFile.isFile()) {
									objList.add(targetPackFile);
								}
							}
							
							if (!fwPackReleaseFileName.isEmpty()){
								File targetPackFile = new File(targetFolder.getParent() + File.separator + fwPackReleaseFileName);
								if(targetPackFile!=null && targetPackFile.exists() && targetPackFile.isFile()) {
									objList.add(targetPackFile);
								}
							}
							
							objectToDeleteList.add(objList);
						}
					}
				}
			}
			else{
				// other component type
				log.error("Unsupported component type..");
			}

			// On cancel the loop ends before the progress update, so the packs bar keeps its last
			// value.
			if (stopDelete){break;}
			
			if (this.progressBarSignal!=null){
				curPack++;
				// With 3 selected objects the bar goes 33, 66, then 100. An event is fired only
				// when the integer percentage changes.
				packProgress = (curPack*100)/size;
	 	    	if (packProgress != currProgress){
	 	    		currProgress = packProgress;
	 		    	this.progressBarSignal.firePropertyChange("Dialog_SetProgress", PACKS_PROGRESS_BAR_NUMBER, currProgress);
	 	    	}			}			
		}
	}

	/**
	 * Deletes every queued entry in order. It renames the descriptors, makes two delete attempts,
	 * renames the folder and removes the archives, and records the third-party name. Failures are
	 * collected in errorMessageList.
	 */
	private int deleteAllFiles(){
		int finalResult = 0;
        int packProgress = 0;
		List<Object> objList = null;
		boolean logDebug = log.isDebugEnabled();
		
        int packToDeleteCount = this.objectToDeleteList.size();
        int curPack = 0;
        int currProgress = 0;
			
		boolean deleteStatus = false;
        
		if(this.progressBarSignal!=null){
		 	this.progressBarSignal.firePropertyChange("Dialog_SetText", PACKS_PROGRESS_BAR_NUMBER, "Deleting Firmware Packs.. ");
		 	this.progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", PACKS_PROGRESS_BAR_NUMBER, true);
	    	this.progressBarSignal.firePropertyChange("Dialog_SetProgress", PACKS_PROGRESS_BAR_NUMBER, currProgress);
		 	this.progressBarSignal.firePropertyChange("Dialog_SetProgressVisible", FILES_PROGRESS_BAR_NUMBER, true);
	    	this.progressBarSignal.firePropertyChange("Dialog_SetProgress", FILES_PROGRESS_BAR_NUMBER, currProgress);
			this.progressBarSignal.firePropertyChange("Dialog_SetCancelButton", false, true);
        }
		
		for (Object obj : this.objectToDeleteList) {
			
			if (stopDelete){break;}

    		// browse fwPack files
			objList = (List<Object>)obj;
			// These casts rely on the entry layout built in buildFileInfoList; the (int) cast
			// unboxes the stored Integer.
			packObjectsToDelete = (int)objList.get(0);
			File folderToDelete = (File)objList.get(1);
			String tpToDelete = (String)objList.get(2);
			File fileToDel1;
			if (objList.size()>3){
				fileToDel1 = (File)objList.get(3);	
			} else {
				fileToDel1 = null;
			}
			File fileToDel2;
			if (objList.size()>4){
				fileToDel2 = (File)objList.get(4);	
			} else {
				fileToDel2 = null;
			}
			
			String currPackName = folderToDelete.getName();
			deletedObjectsCounter = 0;

            if (this.progressBarSignal!=null) {
                this.progressBarSignal.firePropertyChange("Dialog_SetText", PACKS_PROGRESS_BAR_NUMBER, "Deleting Firmware  " + currPackName);
            	String message = "Deleting " + packObjectsToDelete + " items..";
            	this.progressBarSignal.firePropertyChange("Dialog_SetText", FILES_PROGRESS_BAR_NUMBER, message);
            	this.progressBarSignal.firePropertyChange("Dialog_SetProgress", FILES_PROGRESS_BAR_NUMBER, deletedObjectsCounter);
            }
            
			if(logDebug){log.debug("deleting fw pack : " + currPackName);}
			
			// step 1 : rename files to temp
			renamePackFiles(folderToDelete);
			
			// step 2 : delete all files
			deleteStatus = deleteRecursiveFolder(folderToDelete, Utils.FOLDER_FILTER, Utils.FILE_FILTER);
			
			// step 2-1 : try to delete again if some files are left
			if (!deleteStatus){
				log.error("Folder not fully deleted: " + folderToDelete);
				deleteStatus = deleteRecursiveFolder(folderToDelete, Utils.FOLDER_FILTER, Utils.FILE_FILTER);
				if (!deleteStatus){
					// second try failed....
					log.error("Folder still not fully deleted: " + folderToDelete);
					
					String message;
					// Firmware entries carry an empty name, so the folder name is shown for them
					// instead.
					if (tpToDelete != null && (!tpToDelete.isEmpty())) {
						message = tpToDelete;
					}
					else {
						message = folderToDelete.getName();
					}					
					errorMessageList.add(new ErrorMessage(DELETE_STATUS_LOCKED, message));
				}
			}
			
			// step 3 : rename folder
			renameFwPackFolder(folderToDelete);
			
			// step 4 : record deleted third party pack
			if (tpToDelete != null && (!tpToDelete.isEmpty())){
				tpDeletedList.add(tpToDelete);
			}			
			
			// step 5 : delete downloaded files
			if (fileToDel1 != null) {
				// Delete results and exceptions for the archive files are ignored.
				try {fileToDel1.delete();}	catch (Exception ex) {}
			}
			if (fileToDel2 != null) {
				try {fileToDel2.delete();}	catch (Exception ex) {}
			}

			curPack++;
			if (this.progressBarSignal!=null){
				// Same percentage scheme as in buildFileInfoList; packToDeleteCount cannot be zero
				// here because the loop body only runs when the list has entries.
				packProgress = (curPack*100)/packToDeleteCount;
	 	    	if (packProgress != currProgress){
	 	    		currProgress = packProgress;
	 		    	this.progressBarSignal.firePropertyChange("Dialog_SetProgress", PACKS_PROGRESS_BAR_NUMBER, currProgress);
	 	    	}
			}
		}
		
		return finalResult;
	}


	/**
	 * Listener callbacks are accepted but have no effect.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
	}

	
	/**
	 * Each of the three descriptor kinds is renamed only when exactly one file matches. Returns
	 * true if at least one rename worked.
	 */
	private boolean renamePackFiles(File clFolder){
		boolean retStatus = false;
		
		File tmpFileList[] = clFolder.listFiles(packageFilter);
		if ((tmpFileList != null) && (tmpFileList.length == 1)){
			retStatus |= renameFileToTemp(tmpFileList[0]);
		}

		tmpFileList = clFolder.listFiles(pdscFilter);
		if ((tmpFileList != null) && (tmpFileList.length == 1)){
			retStatus |= renameFileToTemp(tmpFileList[0]);
		}
		
		tmpFileList = clFolder.listFiles(pdscPackageFilter);
		if ((tmpFileList != null) && (tmpFileList.length == 1)){
			retStatus |= renameFileToTemp(tmpFileList[0]);
		}
		
		
		return retStatus;
	}
	
	// try up to 20 temporary names to rename file
	private boolean renameFileToTemp(File fileToRename){
		boolean retStatus = false;
		int i = 0;
		
		if ((fileToRename == null) || !fileToRename.exists() || !fileToRename.isFile()){
			return false;
		}
		
		while ((i < 20) && (!retStatus)) {
			i++;
			StringBuilder tmpFileName = new StringBuilder();
			tmpFileName.append(fileToRename.getAbsolutePath());
			tmpFileName.append(".tmp");
			tmpFileName.append(i);
			File tmpFile = new File(tmpFileName.toString());
			if(!tmpFile.exists()){
				retStatus = fileToRename.renameTo(tmpFile);
			}
		}
		return retStatus;
	}
	
	// try up to 20 temporary names to rename folder
	private boolean renameFwPackFolder(File folder){
		boolean retStatus = false;
		int i = 0;
		
		if (!folder.exists() || !folder.isDirectory()){
			return false;
		}
		
		while ((i < 20) && (!retStatus)) {
			i++;
			StringBuilder tmpFolderName = new StringBuilder();
			tmpFolderName.append(folder.getAbsolutePath());
			tmpFolderName.append("_old_");
			tmpFolderName.append(i);
			File tmpFile = new File(tmpFolderName.toString());
			if(!tmpFile.exists()){
				retStatus = folder.renameTo(tmpFile);
			}
		}
		return retStatus;
	}

	/**
	 * Returns true only when the ThirdParty plugin's task reports 1. A missing plugin, another
	 * software type, or any exception, including a non-Integer result failing the (int) cast, is
	 * treated as not in use.
	 */
	private boolean isThirdPartyInUse(String packVendor, String packName, String packVersion) {
		boolean packInUse = false;

		try {
			if ((updaterType == 0) ||(updaterType == 2) || (updaterType == 5)) {
				if (thirdPartyPlugin == null) {
					thirdPartyPlugin = PluginManage.getPlugin("ThirdParty");
				}
				if (thirdPartyPlugin != null){		
					List<String> tpName = new ArrayList<String>();
					tpName.add(packVendor);
					tpName.add(packName);
					tpName.add(packVersion);					
					int retStatus = (int)thirdPartyPlugin.getSpecificTask(6, tpName);					
					if (retStatus == 1){
						packInUse = true;
					}
				}
				else{
					log.error("ThirdParty plugin not available");
				}
			} 
			else {
				log.debug("ThirdParty called when not in MX mode");
			}
		}
		catch(Exception ex) {
			log.error("Unexpected exception : " + ex.getMessage());
		}
		return packInUse;
	}

	
    /**
     * Counts depth first, adding each level's subfolders after recursing into them. For example, a
     * folder with files a and b and a subfolder s holding c gives totalFiles 3 and totalFolders 1.
     * A stop request ends the count early.
     */
    private void countRecursiveFolder(File folder, FileFilter folderFilter, FileFilter fileFilter) {
		
		File[] subForlderList = folder.listFiles(folderFilter);
		
		if(subForlderList!=null){
			for(File subFolder : subForlderList) {
				if(stopDelete){
					break;
				}
				countRecursiveFolder(subFolder, folderFilter, fileFilter);
			}
			totalFolders += (subForlderList!=null)?subForlderList.length:0;
		}

		if(!stopDelete){
			File[] filesList = folder.listFiles(fileFilter);
			if (filesList!=null){
				this.totalFiles += (filesList!=null)?filesList.length:0;
			}
		}
	}
    
    /**
     * The percentage is for the current pack only, and an event is fired only when it differs from
     * the last value sent.
     */
    private void updateFileDeleteCounter(){
 	    this.deletedObjectsCounter++;
		if(this.progressBarSignal!=null){
			int fileProgress = (this.deletedObjectsCounter*100)/this.packObjectsToDelete;
 	    	if (fileProgress != this.fileCurrProgress){
 	    		this.fileCurrProgress = fileProgress;
 		    	this.progressBarSignal.firePropertyChange("Dialog_SetProgress", FILES_PROGRESS_BAR_NUMBER, this.fileCurrProgress);
 	    	}
 	    }
    }
    
    /**
     * Deletes subfolders first, then files, then the folder itself, because File.delete only
     * removes an empty directory. Every attempt, failed or not, advances the files bar through the
     * finally blocks.
     */
    private boolean deleteRecursiveFolder(File folder, FileFilter folderFilter, FileFilter fileFilter) {
    	boolean delSuccess = true;
        boolean logTrace = log.isTraceEnabled();

        if(!stopDelete) {
			File[] subForlderList = folder.listFiles(folderFilter);
			if(subForlderList != null){
				for(File clSubFolder : subForlderList) {
					if (stopDelete){
						break;
					}
					delSuccess &= deleteRecursiveFolder(clSubFolder, folderFilter, fileFilter);
				}
			}
		}

        if(!stopDelete) {

            File[] filesList = folder.listFiles(fileFilter);
            if(filesList != null){
                for(File clSourceFile : filesList) {
                	if(this.stopDelete){
                		break;
                	}
                    // Boolean is auto-boxed from delete(); the &= below unboxes it again.
                    Boolean currentDelStatus;

                    try {
                        currentDelStatus = clSourceFile.delete();
                        delSuccess &= currentDelStatus;
                        if(logTrace && !currentDelStatus) {
                            log.trace("Unable to delete file " + clSourceFile.getAbsolutePath());
                        }
                    } catch (Exception excp) {
                        if(logTrace) {
                            log.trace("Error deleting file: " + excp.getMessage());
                        }
                        delSuccess = false;
                    } finally {
                    	this.updateFileDeleteCounter();
                    }
                }
            }
		}
		
		if (!stopDelete){
            try {
                Boolean currentDelStatus = folder.delete();
                delSuccess &= currentDelStatus;
                if(logTrace && !currentDelStatus) {
                    log.trace("Unable to delete folder: " + folder.getAbsolutePath());
                }
            } catch (Exception excp) {
                if(logTrace) {
                    log.trace("Error deleting folder: " + excp.getMessage());
                }
                delSuccess = false;
            } finally {
            	this.updateFileDeleteCounter();
            }
		}

        return delSuccess;
	} 
    
    
	/**
	 * Exact, case-sensitive match on the firmware descriptor name.
	 */
	private FilenameFilter packageFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return (name.equals("package.xml"));
		}
	};
	
	/**
	 * Exact match on the third-party descriptor name, used both to recognise packs and to rename
	 * it before deletion.
	 */
	private FilenameFilter pdscPackageFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return (name.equals("pdscpackage.xml"));
		}
	};
	
	/**
	 * Suffix match, so any .pdsc file counts; renamePackFiles renames it only when it is the only
	 * such file.
	 */
	private FilenameFilter pdscFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return (name.endsWith(".pdsc"));
		}
	};
}
