// Stand-in for the STM32CubeMX host API (not part of STM32CubeMX): only what the Updater plug-in calls.
package com.st.microxplorer.plugin;

import com.st.components.util.CommandLineManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The host's plug-in registry. addDebugPluginView starts one plug-in as STM32CubeMX would: main frame with a Help menu,
 * application information and database accessor of this machine, then the command line on standard input.
 */
public final class PluginManage {

	private static final String VERSION = "6.13.0";
	/** System property that overrides the STM32CubeMX database folder, stubs/db by default. */
	private static final String DB_PROPERTY = "stm32cubemx.db";

	private PluginManage() {
	}

	/** @return the plug-in of that name; this host has no other plug-in, so null */
	public static PluginView getPlugin(String name) {
		return null;
	}

	public static void addDebugPluginView(PluginView view) {
		startPluginView(view);
		readCommands(view);
	}

	/** addDebugPluginView without the command line: joins the plug-in and shows the main frame. */
	public static JFrame startPluginView(PluginView view) {
		final JFrame frame = new JFrame("STM32CubeMX");
		final JMenu helpMenu = new JMenu("Help");
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(helpMenu);
		frame.setJMenuBar(menuBar);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		final BufferedImage icon = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = icon.createGraphics();
		graphics.setColor(new Color(0x03234B));
		graphics.fillRect(0, 0, 32, 32);
		graphics.dispose();
		frame.setIconImage(icon);

		final String dbPath = new File(System.getProperty(DB_PROPERTY, "stubs/db")).getAbsolutePath().replace("\\", "/");
		final File codeSource = new File(PluginManage.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		final String installPath = (codeSource.isDirectory() ? codeSource : codeSource.getParentFile()).getAbsolutePath().replace("\\", "/");

		final IPluginDBAccessor dbAccessor = new IPluginDBAccessor() {
			public String getApplicationInstallationPath() {
				return installPath;
			}

			public String getDataBaseInstallationPath() {
				return dbPath;
			}

			public String getOldDataBaseInstallationPath() {
				return "";
			}

			// the stand-in keeps its one database
			public void setDefaultDataBaseVersion(String version) {
			}

			public void setDataBaseVersion(String version, boolean userSelected) {
			}

			public void setDataBaseInstallationPath(String path, boolean userSelected) {
			}
		};
		IPluginApplicationInformation applicationInformation = new IPluginApplicationInformation() {
			public IPluginDBAccessor getPluginDBAccessor() {
				return dbAccessor;
			}

			public boolean isDebugMode() {
				return false;
			}

			public String getApplicationVersion() {
				return VERSION;
			}

			public Image getApplicationIcon() {
				return icon;
			}

			public Frame getApplicationMainFrame() {
				return frame;
			}
		};

		// The order Updater expects: preferences, application information (initialisation), window manager, menus, UI
		view.setUserPreferencesHandler(null);
		view.setApplicationInformation(applicationInformation);
		view.setExternalWinMgrHandler(null);
		view.addToMenuBar(menu -> helpMenu);
		// the window is built on the event thread: the plug-in's start-up check is updating its progress panel
		try {
			SwingUtilities.invokeAndWait(() -> {
				Component ui = view.getUI();
				if (ui != null) {
					frame.add(ui, BorderLayout.CENTER);
				}
				Object progressBar = view.getSpecificTask(37, null);
				if (progressBar instanceof Component) {
					frame.add((Component) progressBar, BorderLayout.SOUTH);
				}
				frame.setSize(800, 600);
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			});
		} catch (InterruptedException | InvocationTargetException ex) {
			throw new IllegalStateException(ex);
		}
		return frame;
	}

	/**
	 * Runs each line typed on standard input through the command line, once the plug-in has ended its previous work,
	 * and prints its result; "exit" ends the program.
	 */
	private static void readCommands(PluginView view) {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.equals("exit")) {
					System.exit(0);
				} else if (!line.isEmpty()) {
					while (view.isBusy()) {
						Thread.sleep(100);
					}
					Boolean result = CommandLineManager.runCommand(line);
					if (result == null) {
						System.out.println("Unknown command: " + line + System.lineSeparator() + CommandLineManager.getHelp());
					} else {
						System.out.println(line + " : " + result);
					}
				}
			}
		} catch (IOException | InterruptedException ex) {
			System.out.println("Standard input closed: " + ex.getMessage());
		}
	}
}
