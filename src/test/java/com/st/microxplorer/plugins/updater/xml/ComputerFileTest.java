/*
 * Checks ComputerFile and Software in three cases. ComputerFile scans a temporary repository whose
 * folders hold package.xml files and compares installed firmware with the server list resource. It
 * picks the latest release per family by version number. Software compares an installed patch with
 * a newer one.
 */
package com.st.microxplorer.plugins.updater.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComputerFileTest {

	@TempDir
	Path repository;

	@Test
	void checkUpdateReportsNewerReleaseAndPatchOfInstalledFirmware() throws Exception {
		Path fwFolder = Files.createDirectories(repository.resolve("STM32Cube_FW_F4_V1.27.0"));
		Files.writeString(fwFolder.resolve("package.xml"),
				"<Package><PackDescription Release=\"FW.F4.1.27.0\"/></Package>");
		UpdaterFile server = new UpdaterFile();
		server.readFile(UpdaterFileTest.resource("STMupdaters.xml"));

		ComputerFile computer = new ComputerFile();
		// The scan finds the single firmware folder, so index 0 below is that firmware.
		computer.checkFirmwareVersions(repository.toString());

		assertEquals(1, computer.sizeOfFirmwareList());
		assertEquals(0x4 | 0x20, computer.checkUpdate(server));
		assertEquals("FW.F4.1.28.0", computer.getFirmware(0).getReleaseUpdate());
		assertEquals("FW.F4.1.27.1", computer.getFirmware(0).getPatchUpdate());
	}

	@Test
	void latestReleaseOfAFamilyComparesVersionNumbers() throws Exception {
		// As text 1.10.0 sorts before 1.9.0, so these two versions tell a numeric comparison from
		// a string one.
		for (String version : new String[] { "1.9.0", "1.10.0" }) {
			Files.writeString(Files.createDirectories(repository.resolve("STM32Cube_FW_F4_V" + version)).resolve("package.xml"),
					"<Package><PackDescription Release=\"FW.F4." + version + "\"/></Package>");
			Files.writeString(Files.createDirectories(repository.resolve("Snippet_F4_V" + version)).resolve("package.xml"),
					"<Package><PackDescription Release=\"SP.F4." + version + "\" Family=\"F4\"/></Package>");
		}
		ComputerFile computer = new ComputerFile();
		computer.checkFirmwareVersions(repository.toString());
		computer.checkSnippetVersions(repository.toString());

		assertEquals("FW.F4.1.10.0", computer.latestReleaseFirmware("F4").getReleaseName());
		assertEquals("SP.F4.1.10.0", computer.latestReleaseSnippet("F4").getReleaseName());
	}

	@Test
	void checkUpdateOffersANewerPatchOverAnInstalledPatch() {
		// Installed MX.6.13.0 with patch MX.6.13.1 against server patch MX.6.13.2: the newer patch
		// is offered over the installed one.
		Software installed = new Software("MX.6.13.0", "MX.6.13.1");

		assertEquals(0x10, installed.checkUpdate(new Software("MX.6.13.0", "MX.6.13.2")));
		assertEquals("MX.6.13.2", installed.getPatchUpdate());
	}
}
