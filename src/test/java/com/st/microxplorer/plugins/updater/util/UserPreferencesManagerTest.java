package com.st.microxplorer.plugins.updater.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.st.microxplorer.plugin.IPluginUserPreferences;
import com.st.microxplorer.plugin.IPluginUserPreferencesChange;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserPreferencesManagerTest {

	@TempDir
	Path tmp;

	private ParameterSetting load(String iniName) throws Exception {
		ParameterSetting ini = new ParameterSetting();
		ini.load(iniName);
		return ini;
	}

	@Test
	void valuesSurviveSaveInANewInstance() throws Exception {
		String iniName = tmp.toString().replace("\\", "/") + "/updater.ini";
		UserPreferencesManager prefs = new UserPreferencesManager(load(iniName), null);
		prefs.setRepositoryPath("/repo/");
		prefs.setSoftwarePath("/opt/mx/");
		prefs.setSoftCopyState(2);
		prefs.setIntervalDayCheck(9);
		prefs.setLastCheckDate(1234567890123L);
		prefs.setKeepAlive(true);
		prefs.setProxyType(2);
		prefs.setProxyHttpHost("127.0.0.1");
		prefs.setProxyHttpPort(3128);
		prefs.setProxyPassword("s3cret!");
		prefs.save();

		ParameterSetting ini = load(iniName);
		UserPreferencesManager reread = new UserPreferencesManager(ini, null);
		assertEquals("/repo/", reread.getRepositoryPath(""));
		assertEquals(2, reread.getSoftCopyState());
		assertEquals(9, reread.getIntervalDayCheck());
		assertEquals(1234567890123L, reread.getLastCheckDate());
		assertTrue(reread.getKeepAlive(false));
		assertEquals(2, reread.getProxyType());
		assertEquals("127.0.0.1", reread.getProxyHttpHost());
		assertEquals(3128, reread.getProxyHttpPort());
		assertEquals("s3cret!", reread.getProxyPassword());
		// keys read directly by MainUpdater and CopyFilesThread; the password is not stored in clear
		assertEquals("/opt/mx/", ini.getProperty("Path", "SoftwarePath"));
		assertEquals("/repo/", ini.getProperty("Path", "RepositoryPath"));
		assertEquals("2", ini.getProperty("ReStart", "SoftCopy"));
		assertFalse(Files.readString(Path.of(iniName)).contains("s3cret"));
	}

	@Test
	void hostPreferencesOwnTheRepositoryPath() throws Exception {
		String[] hostRepository = { "/host/repo/" };
		IPluginUserPreferences host = new IPluginUserPreferences() {
			public String getRepositoryPath() { return hostRepository[0]; }
			public void setRepositoryPath(String path) { hostRepository[0] = path; }
			public void setUserPreferenceChangeNotification(IPluginUserPreferencesChange listener) { }
		};
		ParameterSetting ini = load(tmp.toString().replace("\\", "/") + "/updater.ini");
		ini.setProperty("Path", "RepositoryPath", "/ini/repo/");
		UserPreferencesManager prefs = new UserPreferencesManager(ini, host);

		assertEquals("/host/repo/", prefs.getRepositoryPath(""));
		prefs.setRepositoryPath("/new/repo/");
		assertEquals("/new/repo/", hostRepository[0]);
		assertEquals("/new/repo/", ini.getProperty("Path", "RepositoryPath"));
	}
}
