// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): only what the Updater plug-in calls.
package com.st.microxplorer.plugin;

import com.lowagie.text.Document;

import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/** A plug-in of the host. The host hands in its interfaces through the setters. */
public abstract class PluginView implements PluginViewConstants {

	// the host configures log4j before it creates a plug-in, whose constructor may already log
	static {
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			PropertyConfigurator.configure(PluginView.class.getResource("/log4j/log4j.stm32cubeup.properties"));
		}
	}

	/** The host panel that knows whether an MCU is loaded. */
	public interface ParentPanel {
		boolean isMcuLoaded();
	}

	protected boolean isInitialized = false;
	protected int applicationType = STM32CUBEMX;
	protected IPluginApplicationInformation applicationInformation = null;
	protected IPluginUserPreferences externalUserInterface = null;
	protected IPluginWinMgrActions externalWinMgr = null;
	protected ParentPanel parentPanel = null;

	public void setApplicationInformation(IPluginApplicationInformation applicationInformation) {
		this.applicationInformation = applicationInformation;
	}

	public void setUserPreferencesHandler(IPluginUserPreferences externalUserInterface) {
		this.externalUserInterface = externalUserInterface;
	}

	public void setExternalWinMgrHandler(IPluginWinMgrActions externalWinMgr) {
		this.externalWinMgr = externalWinMgr;
	}

	public abstract Component getUI();

	public abstract String getName();

	public abstract String getPathName();

	public abstract String getViewName();

	public abstract boolean isVisible();

	public abstract void resize();

	public abstract boolean isBusy();

	public abstract String getBusyText();

	public abstract void addToMenuBar(IPluginMenuBar mainMenu);

	public abstract void addToToolBar(IPluginToolBar toolbar);

	public abstract void addToRibbonBar(IPluginRibbonBar ribbon);

	public abstract void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl,
			String newProjectButtonLbl, String newConfigurationButtonLbl);

	public abstract void addToOutputTab(JTabbedPane outputTab);

	public abstract int generatePdfReport(Document document, int chapterNb);

	public abstract boolean generateTextReport(PrintWriter out);

	public abstract void skipToError(String error);

	/** The plug-in's task API: other plug-ins and the host call it with a task number and its parameter. */
	public abstract Object getSpecificTask(int typeTask, Object paramTask);
}
