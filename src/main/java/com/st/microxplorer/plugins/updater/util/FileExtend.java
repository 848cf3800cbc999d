package com.st.microxplorer.plugins.updater.util;

import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * File object with additional Utility methods like Unzip
 */
public class FileExtend extends File implements GuiConstants, EngineConstants, PropertyChangeListener {

    /** Log4j */
	static final Logger log = Logger.getLogger(FileExtend.class.getName());

	/** Serial Version */
	private static final long serialVersionUID = 1L;

	/** Compression Rate */
	private static final int COMPRESSION_RATE = 5;

	/** Progression number */
	private static final Integer PROGRESS_BAR_NUMBER = 0;

	/** MD5 Key of file */
	private String fileMD5 = "";

	/** Is MD5 already Computed */
	private boolean md5Computed = false;

	/** Progress bar Signal */
	PropertyChangeSupport progressBarSignal = null;

	/** UnZip Utility object */
	private ZipFileManager zipFileManager = null;

	/** Notify signal */
	private PropertyChangeSupport notifySignal;

	/** If zip file is a trusted zip */
	private boolean trustedZip;

	/** Last Unzip error */
	private int lastUnzipError = 0;

	/** Signal forwarding cancel requests to the zip manager */
	private PropertyChangeSupport unzipSignal = new PropertyChangeSupport(this);

	/** Set when a cancel request has been received */
	private volatile boolean cancelled = false;

	/** Construct FileExtend Object */
	public FileExtend(String fileName) {
		this(fileName, false);
	}

	/**
	 * Construct FileExtend Object
	 * 
	 * @param fileName
	 *            File Name
	 * @param trustedZip
	 *            If zip file is a trusted zip
	 */
	public FileExtend(String fileName, boolean trustedZip) {
		super(fileName);
		this.trustedZip = trustedZip;
		notifySignal = new PropertyChangeSupport(this);
		// This object listens to its own notifySignal, which is handed to the zip manager, so
		// Unzip_ReadProgress events come back through propertyChange and are forwarded to the
		// progress bar set by the current call.
		notifySignal.addPropertyChangeListener(this);
	}

	/** Set zip File as Trusted */
	public void setTrusted(boolean trustedZip) {
		// Reaches an existing zip manager only at the next unzip or deflate call, which passes it
		// on.
		this.trustedZip = trustedZip;
	}

	/**
	 * Return MD5 of file
	 * 
	 * @return MD5 as hexadecimal string, empty if not computable
	 */
	public String getMD5() {
		if (md5Computed == false) {
			computeMD5(null);
		}
		return fileMD5;
	}

	/**
	 * Compute the MD5 of file
	 * 
	 * @param progressBarToNofity
	 *            Send event to update Progress bar
	 * @return true if success
	 */
	private boolean computeMD5(PropertyChangeSupport progressBarToNofity) {

		byte[] byteBuffer = new byte[1024 * 512];
		boolean retStatus = false;
		int count = 0;
		int percent = 0;
		int previousPercent = 0;
		float totalSize;
		float totalCount = 0;

		progressBarSignal = progressBarToNofity;
		fileMD5 = "";
		// The flag is set before reading, so a missing file, read error or cancel leaves fileMD5
		// empty, and getMD5 then returns that empty string without trying again.
		md5Computed = true;

		if (progressBarSignal != null)
			progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, Integer.valueOf(percent));

		// Compute MD5 if file exists
		if (exists()) {
			try {
				try (BufferedInputStream bufferRead = new BufferedInputStream(new FileInputStream(this))) {

					// Compute MD5 Hash
					MessageDigest messageMD5 = MessageDigest.getInstance("MD5");
					totalSize = length();
					do {
						count = bufferRead.read(byteBuffer);
						if (count != -1) {
							messageMD5.update(byteBuffer, 0, count);

							// update Progress Bar
							if (progressBarSignal != null) {
								totalCount = totalCount + count;
								// Float arithmetic keeps count * 100 from overflowing an int;
								// 262144 of 1048576 bytes gives 25. An empty file never gets here
								// because the first read returns -1, so a zero totalSize is never
								// divided by.
								percent = (int) (totalCount * 100 / totalSize);
								// Events are sent only when the whole percentage changes, at most
								// about a hundred per file, rather than one per buffer read.
								if (percent != previousPercent) {
									progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER,
											Integer.valueOf(percent));
									previousPercent = percent;
								}
							}
						}

						// EndOfFile Or Cancel
					} while ((count != -1) && (cancelled == false));

					// Convert byte Array to HexaDecimal String
					if (cancelled == false) {
						retStatus = true;
						byte[] byteHashCode = messageMD5.digest();
						fileMD5 = md5ToString(byteHashCode);
					}

				}
			} catch (NoSuchAlgorithmException algorithmException) {
				log.error("MD5 Calculation is not possible.");
			} catch (Exception exception) {
				log.error("Error during verification of File " + this.getAbsolutePath() + ".");
			}
		}
		if (progressBarSignal != null)
			progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, Integer.valueOf(100));

		return retStatus;
	}

	/**
	 * Convert byte Array to HexaDecimal String
	 * 
	 * @param byteHashCode
	 *            Byte MD5 Value
	 * @return String MD5 value
	 */
	private static String md5ToString(byte[] byteHashCode) {

		StringBuilder md5Code = new StringBuilder();
		for (int count = 0; count < byteHashCode.length; count++) {
			// Integer.toHexString sign-extends negative bytes, so -102 gives "ffffff9a" and the
			// last two characters keep "9a"; a small value such as 5 gives "5", padded here to
			// "05", so every byte yields exactly two digits.
			String hexaCode = Integer.toHexString(byteHashCode[count]);
			if (hexaCode.length() == 1) {
				md5Code.append("0");
				md5Code.append(hexaCode);
			} else {
				md5Code.append(hexaCode.substring(hexaCode.length() - 2));
			}
		}
		return md5Code.toString();
	}

	/** Check if zip file is valid */
	public boolean isValidZipFile() {

		boolean validZip = false;
		if (this.getAbsolutePath() != null) {
			if (zipFileManager == null) {
				zipFileManager = new ZipFileManager(this.getAbsolutePath(), trustedZip);
			}
			// An existing manager is reused as is here, without pushing the current trustedZip to
			// it.
			validZip = zipFileManager.isValid();
		}
		return validZip;
	}

	/**
	 * Unzip file to destination path
	 * 
	 * @param outputPathName
	 *            Destination Folder
	 * @param progressBarToNotify
	 *            Send event to update Progress bar
	 * 
	 * @return true if unzip is successful
	 */
	public boolean unzip(String outputPathName, PropertyChangeSupport progressBarToNotify) {
		String sentence;
		String errorSentence = "";
		Integer percent = 1;
		boolean retStatus = false;

		lastUnzipError = 0;

		progressBarSignal = progressBarToNotify;
		long dateStart = new Date().getTime();

		// Check file existence
		retStatus = this.exists();
		if (retStatus == true) {
			sentence = "Unzip File : " + this.getName();
			log.info(sentence);
			if (progressBarSignal != null) {
				progressBarSignal.firePropertyChange("Dialog_SetText", PROGRESS_BAR_NUMBER, sentence);
				progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, percent);
			}

			// Create destination folder
			File destFolder = new File(outputPathName);
			if (!destFolder.exists()) {
				// The destination is created before the format check, so an unsupported format
				// still leaves the folder in place.
				destFolder.mkdirs();
			}

			// ZIP deflate
			if (this.getName().endsWith(".zip") || this.getName().endsWith(".pack")) {

				log.info("Standard Zip Deflate");

				if (zipFileManager == null) {
					zipFileManager = new ZipFileManager(this.getAbsolutePath(), trustedZip);
				} else {
					// The manager is created once per object and reused; trust changes made
					// through setTrusted are pushed to it before each extraction.
					zipFileManager.setTrusted(trustedZip);
				}
				try {
					// The manager hears cancel requests only while an extraction runs; the finally
					// block removes it again, so repeated calls never register it more than once.
					unzipSignal.addPropertyChangeListener(zipFileManager);

					lastUnzipError = zipFileManager.deflateZip(outputPathName, notifySignal);
					// Codes kept in lastUnzipError: 0 success, 1 missing file or destination, 2
					// other failure or exception, 3 entry outside the destination, 4 cancelled.
					switch (lastUnzipError) {
					case 0:
						break;
					case 3:
						retStatus = false;
						errorSentence = "Error Unzip attempted beyond top-level directory.";
						break;
					case 4:
						retStatus = false;
						errorSentence = "User cancelled unzip";
						break;
					default:
						retStatus = false;
						errorSentence = "Error during file unzip";
						break;
					}
				} catch (Exception exception) {
					retStatus = false;
					// getMessage() may be null; falling back to toString() keeps errorSentence
					// non-empty so the failure is reported.
					errorSentence = Objects.toString(exception.getMessage(), exception.toString());
					lastUnzipError = 2;
				} finally {
					unzipSignal.removePropertyChangeListener(zipFileManager);
				}
				if ((progressBarSignal != null) && (errorSentence.isEmpty())) {
					// 100 is sent only on success; on error the block at the end resets the bar
					// instead.
					progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, Integer.valueOf(100));
				}
			}

			// TAR.BZ2 deflate
			else if (this.getName().endsWith(".tar.bz2")) {
				if (progressBarSignal != null)
					progressBarSignal.firePropertyChange("Dialog_SetInde", PROGRESS_BAR_NUMBER, true);

				log.info("Tar/BZip2 Deflate");
				Untar tarExtractor = new Untar(this.getAbsolutePath(), new File(outputPathName));
				try {
					// retStatus is still true from exists() here; a failure becomes false only
					// through the non-empty errorSentence checked after the branches.
					tarExtractor.untar();
				} catch (Exception exception) {
					errorSentence = Objects.toString(exception.getMessage(), exception.toString());
					lastUnzipError = 2;
				}
				if (progressBarSignal != null)
					progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, Integer.valueOf(100));
			}

			// Other, format not supported
			else {
				errorSentence = "File " + this.getAbsolutePath() + " is not a supported compressed file";
				lastUnzipError = 2;
			}
		} else {
			errorSentence = "ZipFile " + this.getAbsolutePath() + " does not exist";
			lastUnzipError = 1;
		}

		// Set Error screen
		if (errorSentence.isEmpty() == false) {
			retStatus = false;
			if (progressBarSignal != null) {
				progressBarSignal.firePropertyChange("Dialog_SetErrorText", PROGRESS_BAR_NUMBER, errorSentence);
				// On error the bar goes back to the starting value of 1.
				progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, percent);
			}
			log.error(errorSentence);
		}
		if (log.isDebugEnabled()) {
			long dateStop = new Date().getTime();
			log.debug("Unzip file exec time : " + (dateStop - dateStart) + " ms. Status: " + retStatus);
		}
		return retStatus;
	}

	/**
	 * Deflate Entry in Zip File
	 * 
	 * @param fileNameToExtract
	 *            Searched path in zip file
	 * @param destinationDirName
	 *            Destination Folder. If destinationDirName is null Or empty,
	 *            file is extract to the folder of the zip file
	 * @return File extracted, Null if not extracted
	 */
	public File deflateEntry(String fileNameToExtract, String destinationDirName) {
		File deflatedFile = null;
		lastUnzipError = 0;
		File destinationDir;

		// Find destination folder (could be current folder)
		if ((destinationDirName == null) || (destinationDirName.isEmpty())) {
			// getParentFile() is null for a bare relative name, which falls into the code 1 branch
			// below.
			destinationDir = this.getParentFile();
		} else {
			destinationDir = new File(destinationDirName);
		}

		// Check destination folder exist
		if ((destinationDir != null) && (destinationDir.exists()) && (destinationDir.isDirectory())) {
			if (zipFileManager == null) {
				zipFileManager = new ZipFileManager(this.getAbsolutePath(), trustedZip);
			} else {
				zipFileManager.setTrusted(trustedZip);
			}
			try {
				unzipSignal.addPropertyChangeListener(zipFileManager);

				lastUnzipError = zipFileManager.deflateFileEntry(destinationDir.getPath(), fileNameToExtract, null);
				switch (lastUnzipError) {
				case 0: {
					File checkExtratedFile = new File(fileNameToExtract);
					// Only the base name is checked, so entry "a/b/c.txt" is looked for as
					// destinationDir/c.txt; if it is not there the method returns null while
					// lastUnzipError stays 0.
					checkExtratedFile = new File(destinationDir, checkExtratedFile.getName());
					if ((checkExtratedFile.exists()) && (checkExtratedFile.isFile())) {
						deflatedFile = checkExtratedFile;
					} else {
						log.error("File entry not found");
					}
				}
					break;
				case 1:
					log.error("File entry not found");
					break;
				case 2:
				case 3:
					log.error("Error while unzip file entry");
					break;
				case 4:
					log.debug("User cancelled unzip");
					break;
				default:
					break;
				}
			} catch (Exception exception) {
				log.error("Error while unzip file entry :" + exception.getMessage());
				lastUnzipError = 2;
			} finally {
				unzipSignal.removePropertyChangeListener(zipFileManager);
			}
		} else {
			lastUnzipError = 1;
		}
		return deflatedFile;
	}
	
	/**
	 * Deflate Pattern Entry in Zip File
	 * 
	 * @param patternFileNameToExtract
	 *            Searched path pattern in zip file
	 * @param destinationDirName
	 *            Destination Folder. If destinationDirName is null Or empty,
	 *            file is extract to the folder of the zip file
	 * @return File extracted, Null if not extracted
	 */
	public File deflatePatternEntry(String patternFileNameToExtract, String destinationDirName) {
		File deflatedFile = null;
		lastUnzipError = 0;
		File destinationDir;

		// Find destination folder (could be current folder)
		if ((destinationDirName == null) || (destinationDirName.isEmpty())) {
			destinationDir = this.getParentFile();
		} else {
			destinationDir = new File(destinationDirName);
		}

		// Check destination folder exist
		if ((destinationDir != null) && (destinationDir.exists()) && (destinationDir.isDirectory())) {
			if (zipFileManager == null) {
				zipFileManager = new ZipFileManager(this.getAbsolutePath(), trustedZip);
			} else {
				zipFileManager.setTrusted(trustedZip);
			}
			try {
				unzipSignal.addPropertyChangeListener(zipFileManager);

				lastUnzipError = zipFileManager.deflatePatternEntry(destinationDir.getPath(), patternFileNameToExtract, null);
				switch (lastUnzipError) {
				case 0: {
					String extractedFileName = zipFileManager.getExtractedPatternFileName();
					File checkExtratedFile = new File(extractedFileName);
					// As for a single entry, only the base name of the matched entry is looked for
					// in destinationDir, and a miss returns null with lastUnzipError still 0.
					checkExtratedFile = new File(destinationDir, checkExtratedFile.getName());
					if ((checkExtratedFile.exists()) && (checkExtratedFile.isFile())) {
						deflatedFile = checkExtratedFile;
					} else {
						log.error("File entry not found");
					}
				}
					break;
				case 1:
					log.error("File entry not found");
					break;
				case 2:
				case 3:
					log.error("Error while unzip file entry");
					break;
				case 4:
					log.debug("User cancelled unzip");
					break;
				default:
					break;
				}
			} catch (Exception exception) {
				log.error("Error while unzip file entry :" + exception.getMessage());
				lastUnzipError = 2;
			} finally {
				unzipSignal.removePropertyChangeListener(zipFileManager);
			}
		} else {
			lastUnzipError = 1;
		}
		return deflatedFile;
	}


	/** Return last unzip error */
	public int getLastError() {
		return lastUnzipError;
	}

	/**
	 * Function called when received a PropertyChange message (cancel request
	 * or unzip progress)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		int number;
		
		switch (event.getPropertyName()) {
		case "Unzip_Cancel":

			// Cancel Unzip Announce received
			log.debug("Received unzip cancel event");
			cancelled = true;
			// PropertyChangeSupport drops events whose old and new values are equal and non-null,
			// so the new value must stay true against the old false for the cancel to reach the
			// manager.
			unzipSignal.firePropertyChange("Unzip_Cancel", false, cancelled);

			break;

		case "Unzip_ReadProgress":
			// Unzip Event
			if (event.getOldValue()instanceof Integer) {
				// The zip manager carries the percentage in the old value, not the new one.
				number = (Integer) event.getOldValue();
				if (progressBarSignal != null)
					progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, Integer.valueOf(number));
			}

			break;
		default:
			log.debug("Unexpected event received");
			break;
		}
	}


	// Copy File
	public boolean copy(String copyFilePathName, PropertyChangeSupport progressBarToNotify) {

		FileInputStream sourceStream = null;
		FileOutputStream targetStream = null;
		int size;
		int totalSize;
		File targetFile;
		File targetFolder;
		boolean retStatus = false;
		Integer percent = 0;
		float totalCount = 0;

		progressBarSignal = progressBarToNotify;

		retStatus = this.exists();
		if (retStatus == true) {
			totalSize = (int) this.length();
			if (progressBarSignal != null) {
				progressBarSignal.firePropertyChange("Dialog_SetText", PROGRESS_BAR_NUMBER, "Copy " + this.getName());
				progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, percent);
			}

			try {
				// Delete old exist file
				targetFile = new File(copyFilePathName);
				if (targetFile.exists()) {
					// An existing target is deleted and recreated; the parent folder is created
					// only when the target is missing, otherwise retStatus keeps the true from
					// exists().
					retStatus = targetFile.delete();
				} else {
					targetFolder = targetFile.getAbsoluteFile().getParentFile();
					if (targetFolder != null && !targetFolder.exists()) {
						retStatus = targetFolder.mkdirs();
					}
				}

				// Create file, if needed
				if (retStatus == true) {
					retStatus = targetFile.createNewFile();
				}

				// Copy all bytes from input to output stream
				if (retStatus == true) {
					// Reset so that an IOException during the copy leaves false; only a completed
					// loop sets it back to true.
					retStatus = false;
					sourceStream = new FileInputStream(this);
					targetStream = new FileOutputStream(targetFile);
					byte[] buffer = new byte[1024 * 512];
					while ((size = sourceStream.read(buffer)) != -1) {
						targetStream.write(buffer, 0, size);

						// Progress bar update
						if (progressBarSignal != null) {
							totalCount = totalCount + size;
							percent = (int) (totalCount * 100 / totalSize);
							progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, percent);
						}
					}
					retStatus = true;
					targetStream.flush();
				}
			}

			catch (FileNotFoundException excep) {
				retStatus = false;

			} catch (IOException excep) {
				retStatus = false;

			} finally {
				if (progressBarSignal != null) {
					percent = 100;
					progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, percent);
				}

				try {
					if (sourceStream != null) {
						sourceStream.close();
					}
				} catch (Exception exception) {
				}
				try {
					if (targetStream != null) {
						targetStream.close();
					}
				} catch (Exception exception) {
				}
			}

		} else {
			retStatus = false;
			if (progressBarSignal != null) {
				percent = 0;
				progressBarSignal.firePropertyChange("Dialog_SetErrorText", PROGRESS_BAR_NUMBER,
						"File " + this.getAbsolutePath() + " does not exist");
				progressBarSignal.firePropertyChange("Dialog_SetProgress", PROGRESS_BAR_NUMBER, percent);
			}
		}

		return retStatus;
	}

	/**
	 * Return File Extension.
	 * 
	 * @return The File extension without the point separator
	 */
	public String getFileExtension() {
		String name = this.getAbsoluteFile().getName();
		int posPoint = name.lastIndexOf('.');
		// posPoint > 0 skips names starting with the dot, and the upper bound skips a trailing
		// dot: "pack.zip" gives "zip", while ".project" and "name." give "".
		if (0 < posPoint && posPoint <= name.length() - 2) {
			return name.substring(posPoint + 1);
		}
		return "";
	}

	/**
	 * Return the filename without point separator and his extension.
	 * 
	 * @return The filename without point separator and his extension,
	 *         otherwise, empty string.
	 */
	public String getFileNameWithoutExtension() {
		String filename = this.getAbsoluteFile().getName();
		// A name with no dot, or only a leading dot, returns "" rather than the name itself;
		// "vendorname.mypack.2.3.4.pack" gives "vendorname.mypack.2.3.4".
		if (filename.indexOf(".") > 0) {
			filename = filename.substring(0, filename.lastIndexOf("."));
			return filename;
		}
		return "";
	}

	/**
	 * Return the pack name
	 * 
	 * The name of the pack is the second part of the whole name (after the
	 * first '.' delimiter). <br>
	 * In example the name is <code>vendorname.mypack.2.3.4</code>,
	 * the pack name is <b>mypack</b>.
	 * 
	 * @return The name of the pack otherwise empty string.
	 */
	public String getPackName() {
		String packName = "";
		String filename = getFileNameWithoutExtension();
		String[] value = filename.split("\\.");
		// Needs vendor, pack and at least one version part; "vendorname.mypack" splits into two
		// parts and yields "".
		if (value.length > 2) {
			packName = value[1];
		}
		return packName;
	}

	/**
	 * Return the vendor name (first part of the package name retrieved from the
	 * string delimited by '.').
	 * 
	 * In example the name is <code>vendorname.mypack.2.3.4</code>,
	 * the vendor name is <b>vendorname</b>.
	 * 
	 * @return Vendor name otherwise empty string.
	 */
	public String getVendor() {
		String vendor = "";
		String filename = getFileNameWithoutExtension();
		String[] value = filename.split("\\.");
		if (value.length > 2) {
			vendor = value[0];
		}
		return vendor;
	}

	/**
	 * Return the version retrieved from the package filename.<br>
	 * The delimiters used for split the filename are '.'. <br>
	 * In example the filename is <code>vendorname.mypack.2.3.4</code>
	 * , the version found is <b>2.3.4</b>.
	 * 
	 * @return The version
	 */
	public String getVersion() {
		String version = "";
		String part = "";
		String filename = getFileNameWithoutExtension();
		String[] value = filename.split("\\.");
		if (value.length > 2) {
			// Parts from index 2 on are joined back with dots, so "vendorname.mypack.2.3.4" gives
			// "2.3.4".
			for (int i = 2; i < value.length; i++) {
				part = value[i];
				if (i + 1 == value.length) {
					version = version + part;
				} else {
					version = version + part + ".";
				}
			}
		}

		return version;
	}

}
