/*
 * Checks CmsisPackIndexFile on index files written into a JUnit temporary folder. It parses PDSC
 * entries with and without deprecated ones, compares two files by their timestamp element, and
 * writes a user index with createFile that a second instance reads back. Each test builds its own
 * files.
 */
package com.st.microxplorer.plugins.updater.xml.indexes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugins.updater.xml.indexes.pindexes.Pdsc;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CmsisPackIndexFileTest {

	@TempDir
	Path tmp;

	/**
	 * Writes an index where only the timestamp varies, holding one current PDSC entry and one that
	 * carries a deprecated attribute.
	 */
	private Path index(String name, String timestamp) throws Exception {
		Path file = tmp.resolve(name);
		Files.writeString(file, "<index schemaVersion=\"1.1.0\"><vendor>Acme</vendor><url>http://packs.example/</url>"
				+ "<timestamp>" + timestamp + "</timestamp><pindex>"
				+ "<pdsc url=\"http://packs.example/acme\" vendor=\"Acme\" name=\"Sample\" version=\"1.1.0\"/>"
				+ "<pdsc url=\"http://packs.example/\" vendor=\"Acme\" name=\"Old\" version=\"1.0.0\" deprecated=\"2025-01-01\"/>"
				+ "</pindex></index>");
		return file;
	}

	@Test
	void listsPdscEntriesWithoutDeprecatedOnes() throws Exception {
		CmsisPackIndexFile indexFile = new CmsisPackIndexFile();
		assertTrue(indexFile.readFile(index("cubemx.pidx", "2026-01-01T00:00:00").toString(), 65535));

		// Passing true leaves out the deprecated entry, so one of the two remains, while false
		// keeps both.
		List<Pdsc> current = indexFile.getPdscIndexList(true);
		assertEquals(1, current.size());
		// The entry's url has no trailing slash, yet the full URL joins it to "Acme.Sample.pdsc"
		// with a single slash.
		assertEquals("http://packs.example/acme/Acme.Sample.pdsc", current.get(0).getFullUrl());
		assertEquals(2, indexFile.getPdscIndexList(false).size());
		assertFalse(indexFile.readFile(tmp.resolve("missing.pidx").toString(), 65535));
	}

	@Test
	void isOlderThanComparesTimestamps() throws Exception {
		String older = index("old.pidx", "2025-06-01T00:00:00").toString();
		String newer = index("new.pidx", "2026-01-01T00:00:00").toString();

		assertTrue(CmsisPackIndexFile.isOlderThan(older, newer));
		assertFalse(CmsisPackIndexFile.isOlderThan(newer, newer));
		// A missing first file is reported as older than the existing second one.
		assertTrue(CmsisPackIndexFile.isOlderThan(tmp.resolve("missing.pidx").toString(), newer));
	}

	@Test
	void userIndexWrittenReadsBack() throws Exception {
		CmsisPackIndexFile userIndex = new CmsisPackIndexFile();
		userIndex.addPackIndexUrl("http://packs.example/index/Acme.pidx");
		userIndex.addPdsc(new Pdsc("http://packs.example/pdsc/Other.Pack.pdsc", "2.0.0"));
		String vidx = tmp.resolve("userThirdParties.vidx").toString();
		assertTrue(userIndex.createFile(vidx));

		CmsisPackIndexFile readBack = new CmsisPackIndexFile();
		assertTrue(readBack.readFile(vidx, 65535));
		assertEquals(List.of("http://packs.example/index/Acme.pidx"), readBack.getPackIndexUrlList());
		assertEquals("http://packs.example/pdsc/Other.Pack.pdsc", readBack.getPdscIndexList(true).get(0).getFullUrl());
		// An equal version is not newer, so the entry read back still has version "2.0.0".
		assertFalse(readBack.getPdscIndexList(true).get(0).isNewerThan("2.0.0"));
	}
}
