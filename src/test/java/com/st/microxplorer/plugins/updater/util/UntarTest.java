/*
 * Checks Untar on tar.bz2 archives built in the test. A normal entry is written under the output
 * folder. An entry whose name leads out of that folder makes untar throw IOException and writes no
 * file.
 */
package com.st.microxplorer.plugins.updater.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UntarTest {

	@TempDir
	Path tmp;

	/**
	 * Writes a one-entry tar compressed with bzip2; the entry size is set before putArchiveEntry
	 * because the tar header holds it.
	 */
	private File makeArchive(String entryName, String content) throws IOException {
		File archive = tmp.resolve("db.tar.bz2").toFile();
		byte[] data = content.getBytes(StandardCharsets.UTF_8);
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(
				new BZip2CompressorOutputStream(new FileOutputStream(archive)))) {
			TarArchiveEntry entry = new TarArchiveEntry(entryName);
			entry.setSize(data.length);
			tar.putArchiveEntry(entry);
			tar.write(data);
			tar.closeArchiveEntry();
		}
		return archive;
	}

	@Test
	void extractsTarBz2() throws Exception {
		File archive = makeArchive("db/mcu/families.xml", "<Families/>");
		File out = tmp.resolve("out").toFile();

		new Untar(archive.getAbsolutePath(), out).untar();

		assertEquals("<Families/>", Files.readString(out.toPath().resolve("db/mcu/families.xml")));
	}

	@Test
	void refusesEntryOutsideOutputDir() throws Exception {
		// The ../ prefix resolves to tmp itself, one level above out, which is where the refused
		// file would land.
		File archive = makeArchive("../evil.txt", "x");
		File out = tmp.resolve("out").toFile();

		assertThrows(IOException.class, () -> new Untar(archive.getAbsolutePath(), out).untar());
		assertFalse(tmp.resolve("evil.txt").toFile().exists());
	}
}
