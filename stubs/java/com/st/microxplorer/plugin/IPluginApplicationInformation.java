// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): only what the Updater plug-in calls.
package com.st.microxplorer.plugin;

import java.awt.Frame;
import java.awt.Image;

public interface IPluginApplicationInformation {
	IPluginDBAccessor getPluginDBAccessor();

	boolean isDebugMode();

	String getApplicationVersion();

	Image getApplicationIcon();

	Frame getApplicationMainFrame();
}
