/*
 * Downloads a list of HTTP(S) files into one destination folder, optionally checks an MD5 and
 * unpacks .zip or .tar.bz2 archives, either on its own thread through run() or synchronously
 * through runNoThread(). Both entry points call downloadUrlFiles, which first builds one
 * FileInformation per entry, then downloads the entries still in the "none" status, then reports
 * through displayResult. buildFileInfoList validates each URL and uses the overwrite mode to
 * decide whether an existing local file can be kept. Progress, text and error dialogs go to the
 * progress-bar PropertyChangeSupport, while run() sends its final result to the parent listener.
 * stopLoad may be called from another thread and is honoured between steps through a volatile
 * flag.
 */
package com.st.microxplorer.plugins.updater.engine;

import com.st.microxplorer.plugin.PluginViewConstants;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.util.FileExtend;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.xml.FileInformation;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class LoadUrlFilesThread extends Thread implements GuiConstants, EngineConstants, UpdtXmlConstants, PluginViewConstants
{

	final static Logger log = Logger .getLogger(LoadUrlFilesThread.class.getName ());
    
    private UserPreferencesManager userPreferencesMgr;
    private ServerAccessManage serverAccessMgr;
    private UpdaterFile serverUpdater;

    /**
     * Optional dialog channel; may be null, and every event fired on it directly in this class is
     * guarded by a null check.
     */
    private PropertyChangeSupport progressBarSignal;
    private PropertyChangeSupport parentSignal;
    /**
     * Has a listener only while an archive is being unpacked, so the "Unzip_Cancel" fired by
     * stopLoad reaches the FileExtend currently working and no other.
     */
    private PropertyChangeSupport unzipSignal = null;
        
    // Info on remote files to download
    private List<FileInformation> fileInfoList;
    
    // List of files to Download: [serverUrlFileName, renameFileName]
	private List<List<String>> selectedFilesList;
	// Global Error List for each selected file
	private List<Integer> resultsList;
	
	private String commonPathName; // destination folder for downloads
    
    /**
     * Written by stopLoad on the caller's thread and read by the worker between steps, hence
     * volatile.
     */
    private volatile boolean stopDownLoad = false;
    private boolean doUnzipFile;
    /**
     * 0 always downloads, 1 keeps a local file whose size matches the server size, 2 keeps any
     * existing local file.
     */
    private int overWriteMode;
    
    
     /**
     * To load a list of file names using standard Urls
     * @param parent the parent listener
     * @param userPreferencesManager the current user preferences
     * @param serverUpdater the serverUpdater object
     * @param selectedFilesList list of [url, rename name] entries to download
     * @param writeMode: 0-> always download, 1-> download only if the size differs, 2-> keep an existing file
     */
    public LoadUrlFilesThread (
    		Object parent,
    		UserPreferencesManager userPreferencesManager,
    		UpdaterFile serverUpdater,
    		List<List<String>> selectedFilesList, 
    		String destPathName,
    		boolean doUnzipFile,
    		int writeMode,
    		PropertyChangeSupport signal)
    {
        // Names the thread so it can be told apart in logs and thread dumps.
        super ("updater-load-url-files");
               
        // updater values
        this.userPreferencesMgr = userPreferencesManager;
        this.serverUpdater = serverUpdater;
        this.selectedFilesList = selectedFilesList;

        commonPathName = destPathName;
        this.doUnzipFile = doUnzipFile;
        this.progressBarSignal = signal;
        
        // result list
        this.resultsList = new  ArrayList<Integer>();
        
        // Any mode outside 0..2 falls back to 0, e.g. writeMode 5 means always download.
        switch (writeMode) {
		case 0:
		case 1:
		case 2:
			this.overWriteMode = writeMode;
			break;

		default:
			this.overWriteMode = 0;
			break;
		}
        this.serverAccessMgr = new ServerAccessManage(this.userPreferencesMgr);
        
        // Compute destination path
        if (commonPathName.isEmpty())
        	commonPathName = userPreferencesMgr.getRepositoryPath("");
        // Guarantees a trailing separator, e.g. "C:/repo" becomes "C:/repo/", before the path is
        // stored in each FileInformation.
        if (!commonPathName.endsWith("/"))
        	commonPathName += "/";
        
		// Init signal used to start an unzip Phase
		unzipSignal =  new PropertyChangeSupport (this);
       
        // for result notification
        this.parentSignal = new PropertyChangeSupport (this);
        // parent must implement PropertyChangeListener, otherwise this cast throws
        // ClassCastException and the thread is never built.
        this.parentSignal.addPropertyChangeListener ((PropertyChangeListener) parent);
        
    }
    /**
     * Stops downloading files (asynchronous).
     */
    public void stopLoad ()
    {
        // Returns without waiting. It disables the Cancel button, raises the flag, interrupts the
        // current HTTP read and notifies any active unzip, in that order.
        log.debug ("stop download requested.");
        progressBarEnableCancel(false);
        stopDownLoad = true;
        serverAccessMgr.stopReadHttpFile();
        // notify unzip of process cancellation        
		unzipSignal.firePropertyChange ("Unzip_Cancel", false, true);

    }
    /* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
        long dateStart, dateStop;
        int errStatus;

        log.debug ("Start of LoadUrlFiles Thread");
        dateStart = new Date ().getTime ();
        try 
        {
            // The event carries the 0/1 status as old value and resultsList as new value; an
            // Integer never equals a List, so PropertyChangeSupport always delivers it.
            errStatus = downloadUrlFiles();
            this.parentSignal.firePropertyChange (
            		"LoadUrlFilesState", 
            		errStatus,
            		resultsList);

            // for debug purpose only
            if (log.isDebugEnabled ()) {
                dateStop = new Date ().getTime ();
                log.debug ("LoadUrlFiles Threadexecution time : " + (dateStop - dateStart) + " ms.");
            }
            log.info ("End of LoadUrlFiles Thread");
        }
        catch (Exception ex)
        {
            log.error ("Unexpected exception LoadUrlFiles Thread" + 
                    ex.getMessage ());
    		// false to true always differs, so the parent is always told to reset when an
    		// exception escapes the download.
    		this.parentSignal.firePropertyChange (
            		"LoadUrlFilesResetState",
            		false,
            		true);
            ex.printStackTrace ();
        }
	}
	/**
	 * This function runs download of files without launching a thread
	 * @return an integer (error status) 0 for Problem, 1 If Download Ok, 9 on unexpected exception
	 */
	public int runNoThread ()
	{
        long dateStart, dateStop;
        int errStatus;

        log.debug ("Start of LoadUrlFiles NoThread");
        dateStart = new Date ().getTime ();
        
        try 
        {
        	// Same work as run() but the status is returned to the caller and the parent listener
        	// is not notified.
        	errStatus = downloadUrlFiles();
        	// for debug purpose only
            if (log.isDebugEnabled ()) {
                dateStop = new Date ().getTime ();
                log.debug ("LoadUrlFiles NoThread execution time : " + (dateStop - dateStart) + " ms.");
            }
            log.info ("End of LoadServerUrlFiles without Thread");
        }
        catch (Exception ex)
        {
            log.error ("Unexpected exception LoadUrlFiles NoThread" + 
                    ex.getMessage ());
            ex.printStackTrace ();
            // 9 marks an exception, next to 0 (failure) and 1 (success) from downloadUrlFiles.
            errStatus = 9;
        }

        return errStatus;
	}
	/**
	 * An accessor to internal Download result list
	 * @return List of integers
	 */
	public List<Integer> getResultList() {
		// Returns the live list, which is cleared at the start of every download and filled only
		// when the download fails.
		return resultsList;
	}
    /**
     * 
     * @return 0 if a problem occurred, 1 otherwise
     */
    private int downloadUrlFiles() {
        boolean errStatus = true;
    	int overallSuccess =0;
    	int retStatus = 1;

        // Cleared first so a second run on the same object does not append to the previous
        // results.
        resultsList.clear();
        
        //*********************************************************
        // build download List
        //*********************************************************
        buildFileInfoList();
        
        //*********************************************************
        // then perform download and unzip operations
        //*********************************************************
        if (!stopDownLoad)
        	overallSuccess = loadAllFiles();
        
        // display results
        errStatus = displayResult(overallSuccess);

        // convert internal download status to external values
        if (!errStatus) {
        	// On failure every FileInformation adds its external code, so resultsList has one
        	// entry per selected file in input order; on success the list stays empty.
        	retStatus = 0;
        	for (FileInformation fileInfo : fileInfoList) {
        		resultsList.add(translateDownloadStatus(fileInfo.getDownloadStatus()));
			}
        }
        return retStatus;
    }
    
    /**
     * Translate internal download status to external definition
     * @param internalDownloadStatus
     * @return a translated value
     */
    private static int translateDownloadStatus(int internalDownloadStatus) {
    	int result;
    	// Maps internal statuses to the external codes returned to callers, e.g. BadMD5 gives 19,
    	// InvalidUrl and UnknownHost both give 15, and any status without its own case gives 11.
    	switch (internalDownloadStatus) {
		case DownloadStatus_FinishCte:
			result = 1;
			break;
		case DownloadStatus_BadMD5Cte:
			result = 19;
			break;
		case DownloadStatus_UserCancelCte:
			result = 10;
			break;
		case DownloadStatus_InvalidUrlCte:
		case DownloadStatus_UnknownHostCte:
			result = 15;
			break;
		case DownloadStatus_UrlNotFoundCte:
			result = 0;
			break;
		case DownloadStatus_ProxyAuthCte:
			result = 13;
			break;
		case DownloadStatus_TimeoutCte:
			result = 14;
			break;
		case DownloadStatus_UnavailableCte:
		case DownloadStatus_GatewayErrorCte:
			result = 18;
			break;
		case DownloadStatus_WriteErrorCte:
			result = 20;
			break;
		case DownloadStatus_AccessForbiddenCte:
			result = 17;
			break;
		default:
			result = 11;
			break;
		}
    	return result;
    }
    /**
     * Builds the list of files to download
     */
    private void buildFileInfoList() {
        int progress = 0;
        int currProgress = 0;
        int current = 0;
        int size = 0;
    	int progressBarNumber = 1;
        FileInformation fileInfo;
        String urlFile;
        String renameFile;
        boolean debugmode = log.isDebugEnabled ();

	    size = selectedFilesList.size();
        if (debugmode) {
        	log.debug ("Build download list (size=" + size + ")");
        }
        // The dialog text, progress bar and Cancel button are set up only when more than one entry
        // is checked; per-entry progress is still fired for a single entry.
        if ((size > 1) && (progressBarSignal != null)) {
        	// Checking selected Files for update ...
    		progressBarSignal.firePropertyChange(
    				"Dialog_SetText",
    				progressBarNumber,
    				"Checking selected Files for update...");
    		// and activate visibility and reset progress bar
    		progressBarSignal.firePropertyChange ("Dialog_SetProgressVisible", progressBarNumber, true);
            progressBarSignal.firePropertyChange ("Dialog_SetProgress", progressBarNumber, progress);
            
            // To allow Cancellation operations
            progressBarEnableCancel(true);
        }
        // A new list is built each time, one FileInformation per selected entry, including invalid
        // ones, so positions match selectedFilesList.
        fileInfoList =  new ArrayList<FileInformation>();
        
        for (List<String> selectedFileEntry : selectedFilesList) {
	        urlFile = "";
	        renameFile = "";
	        // Element 0 is the URL and optional element 1 is the rename name; an empty entry
	        // yields an empty URL, which fails the scheme test below.
	        if (!selectedFileEntry.isEmpty())
	        	urlFile = selectedFileEntry.get (0);
	        if (selectedFileEntry.size() > 1)
	        	renameFile = selectedFileEntry.get (1);
	        
	        fileInfo = new FileInformation("");
			fileInfo.setMD5("");
            fileInfo.setDependencyFileInfo (null);
	        if (!urlFile.startsWith("http://") && !urlFile.startsWith("https://")) {
	        	fileInfo.setDownloadStatus(DownloadStatus_InvalidUrlCte);
	        	if (debugmode) {
	                log.debug ("Unsupported url : " + urlFile);
	            }
	
	        }
	        else
	        {
	        	int index = urlFile.lastIndexOf('/');
	        	if (index == -1)
	        		index = urlFile.lastIndexOf('\\');
	        	if (index != -1) {
	
	        		fileInfo.setServerUrl(urlFile.substring(0, index));
	        		fileInfo.setFileName(urlFile.substring(index+1));
	        		fileInfo.setComputerPath(commonPathName);
	                fileInfo.setDownloadStatus(DownloadStatus_NoneCte);
	        		fileInfo.setRenameFileName (renameFile);
	        	}
	        	else {
	            	fileInfo.setDownloadStatus(DownloadStatus_InvalidUrlCte);
	            	if (debugmode) {
	                    log.debug ("Unsupported url : " + urlFile);
	                }
	        	}
	        }
	        // check whether the file is already present
	        
            if (!stopDownLoad) {
   				// Only valid entries in mode 1 or 2 look for a local copy; mode 0 and invalid
   				// entries keep their current status.
   				if (overWriteMode == 0 || fileInfo.getDownloadStatus() != DownloadStatus_NoneCte) {
   					if (debugmode) {
   						log.debug (" Overwrite existing file if any...");
   					}
   				}
   				else {
    		    	File file;
   					// test if the file already exists
   					file = new File(fileInfo.getComputerPathFileName());
	    		    if(file.exists() && file.isFile()) {
	    		    	if (overWriteMode == 1) {
			    			// check size
			   				long fileSize = file.length();
							// In mode 1 the local length is compared with the size the server
							// reports; equal sizes mark the entry Finish so it is not downloaded
							// again.
							long urlSize = serverAccessMgr.getHttpFileSize(fileInfo.getServerUrlFileName());
							// if size equal then the file has been already downloaded
							if (fileSize == urlSize) {
								if (debugmode) {
									log.debug ("File already downloaded no newer version detected ");
								}
		                    	fileInfo.setDownloadStatus(DownloadStatus_FinishCte);
								
							}
							else {
			   					// A size of -2 comes with a server error message; only the exact
			   					// "file not found" message keeps the local file, any other error
			   					// leaves the entry to be downloaded.
			   					if (urlSize == -2) {
			   						if (debugmode) {
			   							log.debug ("File already downloaded but check size got server error ");
			   						}
									String errmsg = serverAccessMgr.getErrorMessage();
									// If File not found the error not raised
									if (errmsg.equals("Problem, file not found on Server")) {
					                	fileInfo.setDownloadStatus(DownloadStatus_FinishCte);
									}
			   					}
			   					else {
			   						if (debugmode) {
			   							log.debug ("File already downloaded but a newer version is available ");
			   						}
			   					}
							}
	    		    	}
	    		    	else {
					    	// Mode 2 keeps any existing local file without contacting the server.
					    	if (overWriteMode == 2) {
	    						if (debugmode) {
	    							log.debug ("File already downloaded (no check for newer version) ");
	    						}
	    		            	fileInfo.setDownloadStatus(DownloadStatus_FinishCte);
	
					    	}
	    		    	}
	    		    	
	    		    } // File not present
	    		    else {
	    				if (debugmode) {
	    					log.debug ("File is not present. ");
	    				}
	    		    	
	    		    }
   				}

            } 
	    
	        else { // Stop requested 
	        	// After a stop request the remaining entries are still added, marked as cancelled
	        	// by the user.
	        	fileInfo.setDownloadStatus(DownloadStatus_UserCancelCte);
	        }

	        // update progress according to the number of checked entries
            if (progressBarSignal != null) {
	            current++;
	            // Integer percentage of checked entries, e.g. 3 entries give 33, 66 and 100; an
	            // event is fired only when the value changes.
	            progress = (current * 100) / size;
	            if (progress != currProgress) {
	    			currProgress= progress;
	    			progressBarSignal.firePropertyChange ("Dialog_SetProgress", progressBarNumber, currProgress);
	            }
            }
	        
	        // add File information to the list
	        this.fileInfoList.add(fileInfo);
		}        
	}
    
    /**
     * Downloads (and unzips if requested) the files still to do.
     * @return the number of files with an OK status
     */
    private int loadAllFiles() {
        
        String keyword;
        String filePath="";
        
        boolean errstatus = true;
    	int step = 50;
    	Integer progress = 0;
    	Integer progressBarNumber = 1;
    	int result;
    	int currentStatus;
    	Integer finalResult = 0;
        int currProgress = 0;
        int current = 0;
        int size = 0;
    	boolean debugmode = log.isDebugEnabled ();

	    // Each processed entry counts two progress ticks, one after the download and one at the
	    // end of the entry, so the tick total is twice the entry count.
	    size = fileInfoList.size();
        if (debugmode) {
        	log.debug ("Perform download list (size=" + size + ").");
        }
        // need 2 operations per file : download and decompression
        size *= 2;
        int compProgress;
        
        if (!fileInfoList.isEmpty())
        	step = 100/fileInfoList.size()/2; // 2 Max activities
        
        if (progressBarSignal != null) {
            progressBarSignal.firePropertyChange ("Dialog_SetProgressVisible", progressBarNumber, true);
            progressBarSignal.firePropertyChange ("Dialog_SetProgress", progressBarNumber, progress);
        	// Download and Unzip selected Files ...
    		progressBarSignal.firePropertyChange(
    				"Dialog_SetText",
    				progressBarNumber,
    				"Download and Unzip selected Files");
        }

    	for (FileInformation fileInfoLoop:fileInfoList) {
        	// Entries without a file name (invalid URLs) are skipped entirely: no progress tick
        	// and not counted in the result.
        	keyword = fileInfoLoop.getFileName ();
        	if (keyword.isEmpty())
        		continue;

        	errstatus = true;
        	// Default status, overwritten by each step that runs below.
        	result = DownloadStatus_CannotAccessCte;
    		
        	currentStatus = fileInfoLoop.getDownloadStatus();
        	// Only entries still in the "none" status are worked on; the others keep the status
        	// given while the list was built.
        	if (currentStatus == DownloadStatus_NoneCte) {

	            // Step 1 Make the local destination folder if necessary
    	        if (errstatus) {
    	        	// Cancel is offered only during directory creation and download; it is
    	        	// disabled again after the first progress tick.
    	        	progressBarEnableCancel(true);
    	        	File computerPathTest = new File (fileInfoLoop.getComputerPath());
    		        if (computerPathTest != null) {
        		        // mkdirs runs only when the folder is missing; a failed creation marks the
        		        // entry WriteError and skips the later steps.
        		        if(!computerPathTest.exists())
        	    		    errstatus = computerPathTest.mkdirs();
        	    		if (!errstatus) {
        		        	result = DownloadStatus_WriteErrorCte;
        		        	log.error ("Error while trying to create target download path");
        	    		}
    		        }
    	        }
    	        // step 2 download HTTP files
    	        if (errstatus) {
    	        	
                    // perform Download operation
    	        	int downloadStatus = serverAccessMgr.readHttpFile(
    	        			fileInfoLoop.getServerUrlFileName(),
    	        			fileInfoLoop.getComputerPathFileName(),
    	        			fileInfoLoop.getSizeBytes(),
    	        			progressBarSignal);
                    
    	        	// readHttpFile returns 10 on success; any other code is converted by
    	        	// checkHTTPStatus and stops the remaining steps for this file.
    	        	if (downloadStatus != 10) {
                	errstatus = false;
                	serverAccessMgr.getErrorMessage();
                	result = checkHTTPStatus(downloadStatus);
                }
    	        	
    	        } 
                
    	        // increment global Counter when notifying progress of download operation on several files
                progress += step;
                current++;
                // Update progress bar (download and/or unzip operations)
                if (progressBarSignal != null) {
                	// First tick of the entry, e.g. with 2 files (4 ticks) the first download
                	// brings the bar to 25%.
                	compProgress = (current * 100) / size;
                	if (compProgress != currProgress) {
                		currProgress = compProgress;
    	                progressBarSignal.firePropertyChange ("Dialog_SetProgress", 1, currProgress);
                	}
    	            progressBarEnableCancel(false);
                }
                // Step 3 check hash value if provided
                if (!this.stopDownLoad && errstatus) {
               		// Preset to BadMD5 so a mismatch keeps that status. The hash is compared only
               		// when an expected MD5 is set and the server manager reports hashing possible;
               		// a mismatching file is deleted.
               		result = DownloadStatus_BadMD5Cte;

               		if ( (!fileInfoLoop.getMD5().isEmpty()) &&
               				serverAccessMgr.getHashPossible()) {
               			errstatus = fileInfoLoop.getMD5().equals(serverAccessMgr.getLastMD5());
               			if (!errstatus) {
               				File file = new File (fileInfoLoop.getComputerPathFileName());
               				if(file.exists() && file.isFile())
                    	    	file.delete();
               			}
               		}
                }

                // Step 4 unzip archive if requested
                if (!this.stopDownLoad && errstatus) {
                	
           		    // Preset to BadUnZip so a failed unpack keeps that status; files that are not
           		    // archives, or with unzip disabled, go straight to Finish.
           		    result = DownloadStatus_BadUnZipCte;
           		    String filename = fileInfoLoop.getFileName ();
                    filePath = fileInfoLoop.getComputerPath();
                    
               		// unzip file only if necessary ...
               		if (doUnzipFile &&
               				(filename.endsWith(".zip") || filename.endsWith(".tar.bz2"))) {
               			FileExtend zipFile =  new FileExtend(fileInfoLoop.getComputerPathFileName());
               			// declare class as a listener for the current object
               			unzipSignal.addPropertyChangeListener(zipFile);
               			errstatus = zipFile.unzip(
               					filePath,
               					progressBarSignal);
               			unzipSignal.removePropertyChangeListener(zipFile);
               			// Unzip error 3 is reported as UnzipWriteOut; other unzip failures stay
               			// BadUnZip.
               			if (!errstatus && (zipFile.getLastError() == 3))
               				result = DownloadStatus_UnzipWriteOutCte;
               		}	
               			
               		if (errstatus) { // Unzip OK
               			result = DownloadStatus_FinishCte;
               		}
                }

                // user cancel order
                if (this.stopDownLoad) {
                	// A stop request overrides whatever status the steps above produced.
                	result = DownloadStatus_UserCancelCte;
                }
                // and store result
                fileInfoLoop.setDownloadStatus(result);

        	}
        	else { // file skipped or already loaded
        		if (debugmode)
        			log.debug ("Download not required for : " + fileInfoLoop.getServerUrlFileName ());
        		result = currentStatus;
        		// Skipped entries take this tick and the common tick below, so they also advance
        		// the bar by two ticks.
        		current++;	            		    
        	}
        	if (result == DownloadStatus_FinishCte) { // File Ok
        		// Counts entries finished here as well as those marked Finish while the list was
        		// built.
        		finalResult++;
        	}
            progress += step;
            // Second tick of the entry, e.g. 2 files: 25, 50, 75, 100.
            current++;
            if (progressBarSignal != null) {
            	compProgress = (current * 100) / size;
            	if (compProgress != currProgress) {
            		currProgress = compProgress;
	                progressBarSignal.firePropertyChange ("Dialog_SetProgress", 1, currProgress);
            	}
            }
    		
    		// Cancel operation requested by user...
    		if (this.stopDownLoad)
      			break; // get out of the loop
    		
    	} // loop on all files
    	return(finalResult);
    	
    }
   
    /**
     * Returns true only when no stop was requested and every entry, including invalid ones, ended
     * in Finish. An empty list counts as success, so the call to get(0) below is reached only for
     * a non-empty list.
     */
    private boolean displayResult(int finalResult) {
        
    	String globalErrorMessage = "";

    	boolean retStatus = true;
    	Integer progressBarNumber = 1;
    	
        if (!this.stopDownLoad) {
	        if (finalResult == this.fileInfoList.size()) {
	            if (progressBarSignal != null) {
	        		progressBarSignal.firePropertyChange(
	        				"Dialog_SetText",
	        				progressBarNumber,
	        				"Download and Unzip selected Files OK");
	            }
	            retStatus = true;
	        }
	        else  {
	            // When nothing succeeded and the first entry could not be reached, a fixed file on
	            // the update server is probed; if the server answers, the connection message is
	            // dropped and the per-file list is shown instead.
	            if ((finalResult == 0) &&
	            		fileInfoList.get(0).getDownloadStatus() == DownloadStatus_CannotAccessCte) {
	            	if (progressBarSignal != null) {
                        progressBarSignal.firePropertyChange (
                        		"Dialog_SetProgress",
                        		progressBarNumber,
                        		Integer.valueOf(0));
	            	}
                	globalErrorMessage = serverAccessMgr.getErrorMessage();
                	// check whether the update server itself answers
                	String fileName = "http://downloads.example/packs/resource/utility/updaters.zip";
                	if (serverAccessMgr.getHttpFileSize(fileName) != -2)
                		globalErrorMessage = "";
                    
	            	if (progressBarSignal != null) {
                        progressBarSignal.firePropertyChange (
                        		"Dialog_SetProgress",
                        		progressBarNumber,
                        		Integer.valueOf(100));
	            	}
	            }
	            StringBuilder errorMessage;
	            if (globalErrorMessage.isEmpty()) {                	
	            	errorMessage = new StringBuilder("Error downloading the following files: \n");
	                Integer result;
	                for (FileInformation fileInfoLoop : fileInfoList) {
						result = fileInfoLoop.getDownloadStatus();
						// Statuses above Finish are errors, and each is used as an index into
						// DownLoadSentenceListCte to get its sentence.
						if (result > DownloadStatus_FinishCte) {
							// to display renamed file instead of original name (only for error display)
	                		if (fileInfoLoop.getRenameFileName() != null && 
	                				!fileInfoLoop.getRenameFileName().isEmpty())
	                			errorMessage.append(fileInfoLoop.getRenameFileName());
	                		else
								errorMessage.append(fileInfoLoop.getFileName());
							errorMessage.append(DownLoadSentenceListCte[result]);
							errorMessage.append("\n");
						}
	                }
	            }
	            else {
	            	errorMessage = new StringBuilder(globalErrorMessage);
	            }

	            if (progressBarSignal != null) {
		    		// Sets the error line of the dialog first, then opens the error dialog with a
		    		// title and the detailed message.
		    		progressBarSignal.firePropertyChange(
		    				"Dialog_SetErrorText",
		    				progressBarNumber,
		    				"Problem during Download and/or Unzip of selected Files");
		    		progressBarSignal.firePropertyChange(
		    				"Dialog_SetErrorDialog",
		    				"Problem during Download and/or Unzip of selected Files",
		    				errorMessage.toString());
	            }
	            retStatus = false;
	        }
        }
        else {
        	// A cancelled run is reported as failure without an error dialog.
        	retStatus = false;
        }
        return retStatus;
    }

    /**
     * Enables or disables the Cancel button
     */
    private void progressBarEnableCancel(boolean state) {
    	if (progressBarSignal != null) {
        	// The old value is always the opposite of the new one, so the event is never
        	// suppressed as unchanged.
        	progressBarSignal.firePropertyChange (
            		"Dialog_SetCancelButton",
            		!state,
            		state);
    	}
    }

    /**
     * Converts a download return code to an internal download status
     * @param httpStatus
     * @return the internal download status
     */
    private static int checkHTTPStatus(int httpStatus) {
    	
    	int result;
    	
        // Converts readHttpFile return codes to internal statuses, e.g. 8, 15 and 16 all mean
        // Timeout; 10 never arrives here because the caller filters it, and unlisted codes such as
        // 3 become BadLoad.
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
