package com.st.microxplorer.plugins.updater.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.log4j.Logger;

/**
 * Deflate a .tar.bz2 archive (database archives) into an output folder.
 */
public class Untar {

	static final Logger log = Logger.getLogger(Untar.class.getName());

	/** Archive to deflate */
	private String archivePathName;
	/** Destination folder */
	private File outputDir;

	public Untar(String archivePathName, File outputDir) {
		this.archivePathName = archivePathName;
		this.outputDir = outputDir;
	}

	/**
	 * Extract every entry of the archive under the output folder.
	 *
	 * @throws IOException on read/write error or an entry outside the output folder
	 */
	public void untar() throws IOException {
		Path target = outputDir.toPath().toAbsolutePath().normalize();

		try (InputStream fis = new BufferedInputStream(new FileInputStream(archivePathName));
				TarArchiveInputStream tar = new TarArchiveInputStream(new BZip2CompressorInputStream(fis))) {
			TarArchiveEntry entry;
			while ((entry = tar.getNextEntry()) != null) {
				Path entryPath = target.resolve(entry.getName()).normalize();
				if (!entryPath.startsWith(target)) {
					throw new IOException("Entry is outside of the target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(entryPath);
				} else {
					Files.createDirectories(entryPath.getParent());
					Files.copy(tar, entryPath, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		log.debug("Untar done: " + archivePathName);
	}
}
