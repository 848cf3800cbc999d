// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): only what the Updater plug-in calls.
package com.st.microxplorer.plugin;

/** Told by the host when the user changed the repository in the host's preferences. */
public interface IPluginUserPreferencesChange {
	int changeRepositoryNotification();
}
