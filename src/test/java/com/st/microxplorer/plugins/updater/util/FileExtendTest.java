/*
 * Checks that FileExtend extracts a pack's pdsc next to the pack when no destination folder is
 * given, both by entry name with null and by pattern with an empty folder.
 */
package com.st.microxplorer.plugins.updater.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileExtendTest {

	@TempDir
	Path tmp;

	@Test
	void entryWithoutDestinationFolderIsExtractedNextToTheZip() throws Exception {
		Path pack = ZipFileManagerTest.makeZip(tmp.resolve("Acme.Sample.1.0.0.pack"), "Acme.Sample.pdsc", "<package/>");
		File expected = tmp.resolve("Acme.Sample.pdsc").toFile();

		assertEquals(expected, new FileExtend(pack.toString()).deflateEntry("Acme.Sample.pdsc", null));
		assertEquals(expected, new FileExtend(pack.toString()).deflatePatternEntry(".*\\.pdsc", ""));
	}
}
