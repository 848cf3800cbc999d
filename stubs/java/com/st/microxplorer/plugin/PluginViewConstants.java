// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): only what the Updater plug-in calls.
package com.st.microxplorer.plugin;

/** Application types of the host that runs a plug-in. */
public interface PluginViewConstants {
	int STM32CUBEMX = 0;
	int STANDALONEUPDATER = 1;
	int ECLIPSEPLUGIN = 2;
	int STANDALONEMCUFINDER = 3;
	int STM8CUBEMX = 4;
	int CUBEIDEPLUGIN = 5;
}
