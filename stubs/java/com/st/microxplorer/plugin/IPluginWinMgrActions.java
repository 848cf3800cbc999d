// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): only what the Updater plug-in calls.
package com.st.microxplorer.plugin;

/** The host's window manager, which then shows and hides the plug-in's windows. */
public interface IPluginWinMgrActions {
	void create(IPluginWinMgrCallbacks window);

	void setVisible(IPluginWinMgrCallbacks window, boolean visible);
}
