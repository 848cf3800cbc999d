/*
 * Checks how UpdaterFile parses the test resources. Lists come newest first, and a firmware links
 * to the database releases it lists. A missing file reads as false. Adding a third party pack with
 * the same vendor, name and version replaces the entry instead of adding one.
 */
package com.st.microxplorer.plugins.updater.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterFileTest {

	@TempDir
	Path tmp;

	static String resource(String name) throws Exception {
		// Resolves a resource beside this class to a file path, since readFile takes a path.
		return new File(UpdaterFileTest.class.getResource(name).toURI()).getPath();
	}

	@Test
	void readsListsNewestFirstAndLinksFirmwaresToDataBases() throws Exception {
		UpdaterFile updaterFile = new UpdaterFile();
		assertTrue(updaterFile.readFile(resource("STMupdaters.xml")));

		assertEquals("MX.6.8.0", updaterFile.getSoftware(0).getReleaseName());
		assertEquals("FW.F4.1.28.0", updaterFile.getFirmware(0).getReleaseName());

		Firmware fw127 = updaterFile.getFirmware("FW.F4.1.27.1");
		assertEquals(List.of("DB.6.0.80", "DB.6.0.70"), fw127.getDataBaseList());
		// With two databases listed, the first, DB.6.0.80, is the one getDataBaseRelease returns.
		assertEquals("DB.6.0.80", fw127.getDataBaseRelease());
		assertEquals(List.of("DB.6.0.80"), updaterFile.getFirmware("FW.F4.1.28.0").getDataBaseList());
		assertFalse(updaterFile.readFile(tmp.resolve("missing.xml").toString()));
	}

	@Test
	void addThirdPartyReplacesTheSamePackVersion() throws Exception {
		UpdaterFile updaterFile = new UpdaterFile();
		updaterFile.readFile(resource("updaterThirdParties.xml"));
		PackComponent refreshed = new PackComponent(updaterFile.getThirdParty("Acme", "Sample", "1.0.0"));
		refreshed.setStatus("Active");

		updaterFile.addThirdParty(refreshed);

		assertEquals(2, updaterFile.getThirdPartyList().size());
		assertEquals("Active", updaterFile.getThirdParty("Acme", "Sample", "1.0.0").getStatus());
	}
}
