/*
 * Checks that PackControlFlags applies a pack's flags only for versions from versionMin to
 * versionMax. It also checks that PackComponent.initFlagList takes those flags and judges host
 * compatibility from MXVersion.
 */
package com.st.microxplorer.plugins.updater.xml.packcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.microxplorer.plugins.updater.xml.PackComponent;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackControlFlagsTest {

	@TempDir
	Path tmp;

	/**
	 * Vendor Acme and name Sample match the flags file, so only the version differs between cases.
	 */
	private static PackComponent pack(String version) {
		PackComponent pack = new PackComponent(version, "");
		pack.setPackVendor("Acme");
		pack.setPackName("Sample");
		pack.setPackageType("TP");
		return pack;
	}

	@Test
	void flagsApplyOnlyInsideTheVersionRange() throws Exception {
		Path file = tmp.resolve("PacksControlFlags.xml");
		Files.writeString(file, "<Packs><Pack vendor=\"Acme\" name=\"Sample\" versionMin=\"1.0.0\" versionMax=\"1.5.0\">"
				+ "<Flag name=\"Denied\"/><Flag name=\"MXVersion\" value=\"6.5.0:\"/></Pack></Packs>");
		PackControlFlags flags = new PackControlFlags();
		assertTrue(flags.readFile(file.toString()));

		// The range includes versionMax, so 1.5.0 matches, while 0.9.0 falls below versionMin and
		// does not.
		assertTrue(flags.isFlagDefined("Acme", "Sample", "1.5.0", "Denied"));
		assertEquals("6.5.0:", flags.getFlagValue("Acme", "Sample", "1.2.0", "MXVersion"));
		assertFalse(flags.isFlagDefined("Acme", "Sample", "0.9.0", "Denied"));
		assertEquals("", flags.getFlagValue("Acme", "Sample", "1.6.0", "MXVersion"));

		PackComponent inside = pack("1.2.0");
		inside.initFlagList(flags, "6.4.0");
		assertTrue(inside.isFlagDefined("Denied"));
		// Host 6.4.0 is below the "6.5.0:" value that 1.2.0 receives, so that pack is
		// incompatible, while 2.0.0 gets no flags and stays compatible.
		assertFalse(inside.isCubeMXCompatible());
		PackComponent outside = pack("2.0.0");
		outside.initFlagList(flags, "6.4.0");
		assertFalse(outside.isFlagDefined("Denied"));
		assertTrue(outside.isCubeMXCompatible());
	}
}
