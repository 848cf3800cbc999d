/*
 * Checks that a UserPreferencesManager given host preferences reads the repository path from the
 * host instead of the ini, and that setting the path updates both the host and the ini.
 */
package com.st.microxplorer.plugins.updater.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
	void hostPreferencesOwnTheRepositoryPath() throws Exception {
		// One-element array so the anonymous host can store the path it is given and the test can
		// read it back.
		String[] hostRepository = { "/host/repo/" };
		IPluginUserPreferences host = new IPluginUserPreferences() {
			public String getRepositoryPath() { return hostRepository[0]; }
			public void setRepositoryPath(String path) { hostRepository[0] = path; }
			public void setUserPreferenceChangeNotification(IPluginUserPreferencesChange listener) { }
		};
		ParameterSetting ini = load(tmp.toString().replace("\\", "/") + "/updater.ini");
		ini.setProperty("Path", "RepositoryPath", "/ini/repo/");
		UserPreferencesManager prefs = new UserPreferencesManager(ini, host);

		// The ini holds /ini/repo/, yet the host's value is returned.
		assertEquals("/host/repo/", prefs.getRepositoryPath(""));
		prefs.setRepositoryPath("/new/repo/");
		assertEquals("/new/repo/", hostRepository[0]);
		assertEquals("/new/repo/", ini.getProperty("Path", "RepositoryPath"));
	}
}
