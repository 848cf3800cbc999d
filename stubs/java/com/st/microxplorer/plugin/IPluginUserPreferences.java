// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): only what the Updater plug-in calls.
package com.st.microxplorer.plugin;

/** The host's user preferences, where the host keeps the repository path (used by CubeIDE). */
public interface IPluginUserPreferences {
	String getRepositoryPath();

	void setRepositoryPath(String path);

	void setUserPreferenceChangeNotification(IPluginUserPreferencesChange listener);
}
