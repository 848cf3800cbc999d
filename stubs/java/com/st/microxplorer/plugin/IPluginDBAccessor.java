// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): only what the Updater plug-in calls.
package com.st.microxplorer.plugin;

public interface IPluginDBAccessor {
	String getApplicationInstallationPath();

	String getDataBaseInstallationPath();

	String getOldDataBaseInstallationPath();

	void setDefaultDataBaseVersion(String version);

	void setDataBaseVersion(String version, boolean userSelected);

	void setDataBaseInstallationPath(String path, boolean userSelected);
}
