/*
 * Extends File to stand for one zip archive on disk and extracts it into an output directory,
 * either whole or as a single entry chosen by exact path or by regular expression. Each extraction
 * first calls isValid, which checks the leading four bytes once and caches the answer, then
 * streams entries in order through a ZipInputStream and copies file data with deflateEntry. Unless
 * the archive is marked trusted, each target path is normalized and must stay inside the output
 * directory, or extraction stops with code 3. The extract methods return 0 on success, 1 when no
 * entry matches, 2 on an invalid archive or a failed read or write, 3 on a target outside the
 * output directory and 4 on cancel; an "Unzip_Cancel" property change sets a flag that every loop
 * polls and that nothing clears afterwards.
 */
package com.st.microxplorer.plugins.updater.util;

import com.st.microxplorer.plugins.updater.engine.EngineConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * Because the object is itself the archive's File, calls such as exists, length and new
 * FileInputStream(this) all refer to the zip file.
 */
public class ZipFileManager extends File implements EngineConstants,
		PropertyChangeListener {

	final static Logger log = Logger.getLogger(ZipFileManager.class.getName());

	private final static int COMPRESSION_RATE = 5;

	/**
	 * Compared with the first four bytes of the file, read big-endian by DataInputStream.readInt;
	 * it is the zip local file header signature.
	 */
	private final static int ZIP_MAGIC_NUMBER = 0x504B0304;
	private final static int EMPTY_ZIP_MAGIC_NUMBER = 0x504B0506;
	private final static int SPANNEDZIP_MAGIC_NUMBER = 0x504B0708;

	private boolean isValid = false;
	private boolean checkedValidity = false;
	/**
	 * When true, the check that keeps every target path inside the output directory is skipped in
	 * deflateZip and verifyEntrySecure.
	 */
	private boolean trustedZip;

	/**
	 * Volatile so a cancel set by propertyChange on another thread is seen by the copy and search
	 * loops already running.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Holds the base name written by the last successful deflatePatternEntry, or empty if that
	 * call found or wrote nothing.
	 */
	private String extractedPatternFilename = "";

	public ZipFileManager(String zipFileName) {
		this(zipFileName, false);
	}

	public ZipFileManager(String zipFileName, boolean trustedZip) {
		super(zipFileName);
		setTrusted(trustedZip);
	}

	public void setTrusted(boolean trustedZip) {
		this.trustedZip = trustedZip;
	}

	public boolean isValid() {
		// The header is read only on the first call; later changes to the file on disk are not
		// seen by this object.
		if (!checkedValidity) {
			isValid = isZipFile();
			checkedValidity = true;
		}

		return isValid;
	}

	public String getExtractedPatternFileName() {
		return extractedPatternFilename;
	}

	private boolean isZipFile() {
		boolean isZip = false;

		try {
			if (exists() && isFile() && canRead()) {
				// A file must be longer than four bytes before the signature is read at all.
				if (length() > 4) {
					isZip = checkZipMagigNumber();
				}
			}
		} catch (Exception e) {
			log.debug("Error while checking zip");
		}

		return isZip;
	}

	private boolean checkZipMagigNumber() {
		boolean zipMagicNumberFound = false;

		try(FileInputStream fileInputStream = new FileInputStream(this)) {
			try (BufferedInputStream bufferedInputStream = new BufferedInputStream(
					fileInputStream)) {
				try(DataInputStream dataInputStream = new DataInputStream(
						bufferedInputStream)) {
					int magicBytes;

					magicBytes = dataInputStream.readInt();
					zipMagicNumberFound = magicBytes == ZIP_MAGIC_NUMBER;
				}
			}
		} catch (Exception e) {
			// Any read failure, such as a file that vanished after the existence check, counts as
			// not a zip.
			zipMagicNumberFound = false;
		}

		return zipMagicNumberFound;
	}

	public int deflateZip(String outputPathName,
			PropertyChangeSupport progressSignal) throws Exception {
		int retValue = 0;

		// Float so the percentage divisions below are not truncated before multiplying.
		float totalSize = this.length();
		float readSize = 0;
		int percent = 0;
		int previousPercent = 0;
		Path rootPath = Paths.get(outputPathName);

		// The root is made absolute and normalized so startsWith compares it against targets built
		// the same way.
		rootPath = rootPath.toAbsolutePath().normalize();

		log.debug("Deflating zip");

		if (this.isValid()) {
			try (FileInputStream fileInputStream = new FileInputStream(this)) {
				try (ZipInputStream zipInputStream = new ZipInputStream(
						new BufferedInputStream(fileInputStream))) {
					ZipEntry zipEntry = zipInputStream.getNextEntry();

					// A cancel that arrives before the first entry leaves the loop without writing
					// anything.
					if (cancelled) {
						retValue = 4;
					}

					while ((zipEntry != null) && (retValue == 0)) {
						// Built from the raw entry name, which may contain ".." segments, so it is
						// checked before anything is written.
						File fileToDeflate = new File(outputPathName,
								zipEntry.getName());

						if (!trustedZip) {
							Path targetPath = Paths
									.get(fileToDeflate.toURI());

							targetPath = targetPath.normalize();

							// Example: output "out" under working directory /w and entry "../x"
							// give /w/x, which does not start with /w/out, so extraction stops.
							if (!targetPath.startsWith(rootPath)) {
								log.fatal("Invalid unzip location : "
										+ targetPath.toString());
								retValue = 3;
								// Caught by the UnzipException handler below, which also sets 3,
								// so extraction stops here.
								throw new UnzipException(
										"Invalid unzip location");
							}
						}

						if (zipEntry.isDirectory()) {
							if (!fileToDeflate.exists()) {
								fileToDeflate.mkdirs();
							}
						} else {
							long entrySize;

							File parentFile = fileToDeflate.getParentFile();

							if ((parentFile != null) && (!parentFile.exists())) {
								parentFile.mkdirs();
							}

							// deflateEntry returns -1 on failure; code 2 ends the loop once this
							// entry's progress has been reported.
							if ((entrySize = deflateEntry(zipInputStream,
									fileToDeflate)) == -1) {
								retValue = 2;
							}

							if (progressSignal != null) {
								// Percentage is computed either on compressed
								// size if available (then 100% is total length
								// of file),
								// or on deflated size (then 100% is 5 times the
								// total length of file)

								float currentEntrydSize = zipEntry.getCompressedSize();
								if (currentEntrydSize != -1) {
									readSize += currentEntrydSize;
									// Example: a 1000-byte archive and an entry compressed to 250
									// bytes give 25, a second such entry 50.
									percent = (int) (readSize * 100 / totalSize);
								} else {
									readSize += entrySize;
									// Without a compressed size the uncompressed bytes are scaled
									// by 20, so 1000 uncompressed bytes in a 1000-byte archive
									// give 20.
									percent = (int) (readSize * 20
											/ totalSize);
								}

								// The event fires only when the integer percentage changes,
								// passing the percentage as the old value and false as the new
								// value.
								if (percent != previousPercent) {
									progressSignal.firePropertyChange(
											"Unzip_ReadProgress",
											Integer.valueOf(percent),
											Boolean.valueOf(false));

									previousPercent = percent;
								}
							}
						}

						// Checked after each entry, so a cancel stops before the next entry is
						// read and yields code 4.
						if (cancelled) {
							retValue = 4;
						} else {
							zipEntry = zipInputStream.getNextEntry();
						}
					}
				}
			}
			catch(UnzipException unzipException) {
				retValue = 3;
			}
			catch (Exception e) {
				retValue = 2;
				log.error("Exception during unzip " + e.getMessage());
			}
		} else {
			retValue = 2;
		}

		return retValue;
	}

	public int deflateFileEntry(String outputPathName,
			String filenameInZip, PropertyChangeSupport progressSignal) {
		int retValue = 0;
		Path rootPath = Paths.get(outputPathName);

		rootPath = rootPath.toAbsolutePath().normalize();

		log.debug("Deflating file entry");

		if (this.isValid()) {
			try (FileInputStream fileInputStream = new FileInputStream(this)) {
				try (ZipInputStream zipInputStream = new ZipInputStream(
						new BufferedInputStream(fileInputStream))) {
					boolean foundEntry;

					foundEntry = searchFileEntry(zipInputStream, filenameInZip);

					if (foundEntry && !cancelled) {
						log.debug("Zip entry found");

						File fileNameToDeflate = new File(filenameInZip);
						// Only the base name of the entry is kept, so "docs/a.txt" is written
						// directly as a.txt in the output directory.
						File fileToDeflate = new File(outputPathName,
								fileNameToDeflate.getName());

						verifyEntrySecure(rootPath, fileToDeflate);

						// searchFileEntry leaves the stream positioned at the found entry, so this
						// read copies that entry's data.
						if (deflateEntry(zipInputStream, fileToDeflate) == -1) {
							retValue = 2;
						}
					} else {
						log.debug("Zip entry not found");
						retValue = 1;
					}
				}
			}
			catch(UnzipException unzipException) {
				retValue = 3;
			}
			catch (Exception e) {
				retValue = 2;
			}
		} else {
			retValue = 2;
		}

		// A cancel overrides every other result, even a successful write.
		if (cancelled) {
			retValue = 4;
		}

		return retValue;
	}

	public int deflatePatternEntry(String outputPathName,
			String patternFilenameInZip, PropertyChangeSupport progressSignal) {
		int retValue = 0;
		Path rootPath = Paths.get(outputPathName);

		rootPath = rootPath.toAbsolutePath().normalize();

		log.debug("Deflating pattern entry");

		// Cleared first so a failed or cancelled call never leaves a name from an earlier call.
		extractedPatternFilename = "";

		if (this.isValid()) {
			try (FileInputStream fileInputStream = new FileInputStream(this)) {
				try (ZipInputStream zipInputStream = new ZipInputStream(
						new BufferedInputStream(fileInputStream))) {
					String foundFileName;

					foundFileName = searchFilePatternEntry(zipInputStream,
							patternFilenameInZip);
					if (!foundFileName.isEmpty() && !cancelled) {
						log.debug("Zip entry found");

						File fileNameToDeflate = new File(foundFileName);
						File fileToDeflate = new File(outputPathName,
								fileNameToDeflate.getName());

						verifyEntrySecure(rootPath, fileToDeflate);
						if (deflateEntry(zipInputStream, fileToDeflate) == -1) {
							retValue = 2;
						} else {
							// Set only after the data was fully written, holding the base name
							// used in the output directory.
							extractedPatternFilename = fileToDeflate.getName();
						}
					} else {
						log.debug("Zip entry not found");
						retValue = 1;
					}
				}
			} 
			catch(UnzipException unzipException) {
				retValue = 3;
			}
			catch (Exception e) {
				retValue = 2;
			}
		} else {
			retValue = 2;
		}

		if (cancelled) {
			retValue = 4;
		}

		return retValue;
	}

	
	/**
	 * Throws UnzipException when an untrusted target, after normalizing, lies outside rootPath;
	 * callers map that to code 3.
	 */
	private void verifyEntrySecure(Path rootPath, File fileToDeflate) throws UnzipException
	{
		if (!trustedZip) {
			Path targetPath = Paths
					.get(fileToDeflate.toURI());

			targetPath = targetPath.normalize();
			if (!targetPath.startsWith(rootPath)) {
				log.fatal("Invalid unzip location : "
						+ targetPath.toString());
				throw new UnzipException("Invalid unzip location");
			} 
		}	
	}
	
	/**
	 * Lists the names of non-directory entries in stream order; any read error or a cancel yields
	 * an empty list, and the archive is not first checked with isValid.
	 */
	public List<String> getZipFileList() {
		List<String> fileEntryList = new ArrayList<String>();
		ZipEntry zipEntry = null;

		try(FileInputStream fileInputStream = new FileInputStream(this)) {
			try(ZipInputStream zipInputStream = new ZipInputStream(
					new BufferedInputStream(fileInputStream))) {
				while (((zipEntry = zipInputStream.getNextEntry()) != null)
						&& !cancelled) {
					String zipEntryName = zipEntry.getName();

					if (!zipEntry.isDirectory()) {
						fileEntryList.add(zipEntryName);
					}
				}
			}
		} catch (Exception e) {
			fileEntryList.clear();
		}

		if (cancelled) {
			fileEntryList = new ArrayList<String>();
		}

		return fileEntryList;
	}

	private long deflateEntry(ZipInputStream zipInputStream,
			File deflatedFile) {
		boolean writeOK = true;
		long entrySize = -1;

		try {
			// A read-only existing file is made writable first; if that fails nothing is written
			// and -1 is returned.
			if (deflatedFile.exists()) {
				if (!deflatedFile.canWrite()) {
					writeOK = deflatedFile.setWritable(true);
				}
			}

			if (writeOK) {
				entrySize = deflateEntrySupport(zipInputStream, deflatedFile);
			}

		} catch (Exception e) {
			entrySize = -1;
		}

		return entrySize;
	}

	private long deflateEntrySupport(ZipInputStream zipInputStream,
			File deflatedFile) {
		long entrySize = 0;
		int readSize = 0;
		// The 512 KiB buffer size is also used as the output buffer size, so each chunk read goes
		// out in one write.
		byte[] buffer = new byte[512 * 1024];

		// FileOutputStream truncates an existing file, so the entry replaces its previous content.
		try(FileOutputStream fileOutputStream = new FileOutputStream(deflatedFile)) {
			try(BufferedOutputStream bufferOutputStream = new BufferedOutputStream(
					fileOutputStream, buffer.length)) {
				readSize = zipInputStream.read(buffer, 0, buffer.length);
				while ((readSize != -1) && (!cancelled)) {
					bufferOutputStream.write(buffer, 0, readSize);
					entrySize += readSize;
					readSize = zipInputStream.read(buffer, 0, buffer.length);
				}

				bufferOutputStream.flush();
				fileOutputStream.flush();

				// A cancelled copy leaves a partly written file on disk but reports -1 so callers
				// treat it as failed.
				if (cancelled) {
					entrySize = -1;
				}
			}
		} catch (Exception e) {
			entrySize = -1;
		}

		return entrySize;
	}

	private boolean searchFileEntry(ZipInputStream zipInputStream,
			String filePathName) {
		boolean found = false;

		log.debug("Search file entry");

		if (zipInputStream != null) {
			// A null or empty name returns false without reading any entry.
			if (filePathName != null && !filePathName.isEmpty()) {
				Path searchedFilePath = Paths.get(filePathName);
				Path entryPath;

				try {
					ZipEntry zipEntry = zipInputStream.getNextEntry();

					while (!cancelled && !found && (zipEntry != null)) {
						if (!zipEntry.isDirectory()) {
							entryPath = Paths.get(zipEntry.getName());

							// Paths are compared with Path.equals, so "a/b.txt" matches only an
							// entry with the same segments, never a directory entry.
							found = searchedFilePath.equals(entryPath);
						}

						// On a match the stream is not advanced, leaving it at the start of the
						// entry's data for the caller.
						if (!found) {
							zipEntry = zipInputStream.getNextEntry();
						}
					}
				} catch (Exception e) {
					log.debug("Exception while searching file in zip: "
							+ e.getMessage());
				}
			}
		}

		return found;
	}

	private String searchFilePatternEntry(ZipInputStream zipInputStream,
			String filePattern) {
		String foundFileName = "";
		boolean found = false;

		if (zipInputStream != null) {
			if (filePattern != null && !filePattern.isEmpty()) {
				Path entryPath;

				try {
					ZipEntry zipEntry = zipInputStream.getNextEntry();

					while (!cancelled && !found && (zipEntry != null)) {
						if (!zipEntry.isDirectory()) {
							entryPath = Paths.get(zipEntry.getName());
							String resPath = entryPath.toString();

							// String.matches needs the regex to cover the whole name, so
							// ".*\\.txt" matches "a/b.txt" but "b" does not; the first match in
							// stream order wins.
							found = resPath.matches(filePattern);
							if (found) {
								log.debug("Found a matching file pattern: "
										+ resPath);
								foundFileName = zipEntry.getName();
							}
						}

						if (!found) {
							zipEntry = zipInputStream.getNextEntry();
						}
					}
				} catch (Exception e) {
					log.debug("Exception while searching pattern in zip: "
							+ e.getMessage());
				}
			}
		}

		return foundFileName;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only "Unzip_Cancel" has an effect; any other property name is logged and ignored.
		switch (event.getPropertyName()) {
		case "Unzip_Cancel":
			log.debug("Received unzip cancel event");
			cancelled = true;
			break;
		default:
			log.debug("Unexpected event received");
			break;
		}
	}
	
	/**
	 * Raised only by the path checks, so the extract methods can tell a rejected location (code 3)
	 * from other failures (code 2).
	 */
	private class UnzipException extends Exception {
		public UnzipException(String message) {
			super(message);
		}
	}
}
