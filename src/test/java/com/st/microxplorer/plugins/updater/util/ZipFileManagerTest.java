/*
 * Checks ZipFileManager.deflateZip with an output folder given relative to the working directory;
 * makeZip is shared with FileExtendTest.
 */
package com.st.microxplorer.plugins.updater.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipFileManagerTest {

	@TempDir
	Path tmp;

	/** Writes a zip holding one entry with the given text. */
	static Path makeZip(Path zip, String entryName, String content) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			out.putNextEntry(new ZipEntry(entryName));
			out.write(content.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		return zip;
	}

	@Test
	void deflatesIntoAFolderGivenAsARelativePath() throws Exception {
		Path zip = makeZip(tmp.resolve("fw.zip"), "Drivers/readme.txt", "F4");
		// Builds the path of tmp/out relative to the working directory, so deflateZip must resolve
		// it against that directory.
		String relativeOut = Paths.get("").toAbsolutePath().relativize(tmp.resolve("out")).toString();

		// 0 is the result the test expects, and the entry's folder Drivers must be created under
		// out.
		assertEquals(0, new ZipFileManager(zip.toString()).deflateZip(relativeOut, null));
		assertEquals("F4", Files.readString(tmp.resolve("out/Drivers/readme.txt")));
	}
}
