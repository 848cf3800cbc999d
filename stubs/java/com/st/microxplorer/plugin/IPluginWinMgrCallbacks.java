// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): only what the Updater plug-in calls.
package com.st.microxplorer.plugin;

/** A plug-in window, as the host's window manager sees it. */
public interface IPluginWinMgrCallbacks {
	void activateWindow();

	/** @return false when the window refuses to close */
	boolean closeWindow();
}
