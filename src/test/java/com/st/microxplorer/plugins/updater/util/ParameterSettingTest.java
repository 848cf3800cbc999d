/*
 * Checks the ini round trip of ParameterSetting: a value containing an equals sign is saved and
 * read back whole, and loading a bare file name that does not exist reports no file.
 */
package com.st.microxplorer.plugins.updater.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParameterSettingTest {

	@TempDir
	Path tmp;

	@Test
	void valueHoldingAnEqualsSignIsReadBack() throws Exception {
		String iniName = tmp.resolve("updater.ini").toString();
		ParameterSetting ini = new ParameterSetting();
		ini.load(iniName);
		ini.setProperty("Path", "IndexUrl", "http://packs.example/index.pidx?vendor=Acme");
		assertTrue(ini.save());

		ParameterSetting reread = new ParameterSetting();
		reread.load(iniName);
		assertEquals("http://packs.example/index.pidx?vendor=Acme", reread.getProperty("Path", "IndexUrl"));
	}

	@Test
	void loadTakesAFileNameWithoutSlash() throws Exception {
		ParameterSetting ini = new ParameterSetting();
		// A relative name with no folder part; load must not throw, and isFileExist is false.
		ini.load("no-such-updater.ini");
		assertFalse(ini.isFileExist());
	}
}
