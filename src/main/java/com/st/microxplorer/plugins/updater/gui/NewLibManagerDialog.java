/*
 * Builds and drives a non-modal Swing dialog that lists installable and installed software packs
 * in one tab per vendor panel, and hands every user action back to the object that created it.
 * Button presses, file drops, filter toggles and third-party edits become PropertyChangeSupport
 * events fired to the caller; the dialog then sets installOngoing and disables its controls until
 * the caller calls startCheckNewLibrary again, which re-enables them and rebuilds the panels from
 * the supplied UpdaterFile. Selection events coming back from the NewObjectManagerPanel instances
 * drive the enabled state of the install and remove buttons. The window size is restored from user
 * preferences on the first check and written back whenever an action or close changes it.
 */
package com.st.microxplorer.plugins.updater.gui;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugin.IPluginWinMgrActions;
import com.st.microxplorer.plugin.IPluginWinMgrCallbacks;
import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.plugins.updater.engine.MainUpdater;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;
import com.st.microxplorer.stobjects.STFileView;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Implements PropertyChangeListener to receive selection events from its panels and third-party
 * events from UserTpManagerDialog, and IPluginWinMgrCallbacks so a plugin window manager can ask
 * it to activate or close.
 */
public class NewLibManagerDialog extends JDialog implements GuiConstants,
		EngineConstants, UpdtXmlConstants, PropertyChangeListener, IPluginWinMgrCallbacks {

	/**
	 * Shared class logger; several methods test isDebugEnabled once and reuse the flag to avoid
	 * building debug strings.
	 */
	final static Logger log = Logger.getLogger(NewLibManagerDialog.class.getName());

	private static final boolean COLOR_DEBUG = false;
	private static final boolean ENABLE_COLLAPSE_EXPAND = true;

	// Enable/disable state of the checkbox filters
	private static final boolean ENABLE_LABEL_FILTER = false;

					private static final boolean ENABLE_DENIED_FILTER = false;
					private static final boolean ENABLE_COMPATIBLE_FILTER = false;
					private static final boolean ENABLE_DEPRECATED_FILTER = false;

	// Filter state at start
	private static final boolean LABEL_FILTER_START_CHECKED = false;

					private static final boolean DENIED_FILTER_START_CHECKED = true;
					private static final boolean INCOMPATIBLE_FILTER_START_CHECKED = true;
					private static final boolean DEPRECATED_FILTER_START_CHECKED = true;


	private static final long serialVersionUID = -3955943559496940495L;

	private static final int LIBMGR_DIALOG_WIDTH = 800;
	private static final int LIBMGR_DIALOG_SMALL_HEIGHT = 480;
	private static final int LIBMGR_DIALOG_DEFAULT_HEIGHT = 580;
	private static final int PERCENT_WINDOW_HEIGHT = 90;

	/**
	 * Bold first line of the header label; startCheckNewLibrary appends the time since the last
	 * refresh below it.
	 */
	private static final String NEWLIB_DIALOG_LABEL = "STM32Cube MCU Packages and embedded software packs releases";
	private static final boolean MULTIPLE_PANEL_VIEW = true;

	/**
	 * Vendor name whose tab startCheckNewLibrary moves to position 1 and marks with the starred
	 * icon.
	 */
	private static final String STMICRO_PACK_VENDOR = "STMicroelectronics";

	/**
	 * Fixed texts of the remove confirmation dialog; buildDeleteConfirmationPanel lays them out
	 * around the list of packs.
	 */
	private static final String DLG_CONFIRM_TITLE = "Packages Manager";
	private static final String DLG_CONFIRM_HEADER = "You are about to remove the following package(s) : ";
	/**
	 * Appended after each pack line in the confirmation text area, including lines for empty
	 * entries.
	 */
	private static final String DLG_CONFIRM_NEWLINE = "\n\r";
	private static final String DLG_CONFIRM_DASH = " - ";
	private static final String DLG_CONFIRM_WARNING = "Please note:"
			+ " Once package will be removed, You will not anymore be able to generate" + " projects that were based on this package.";

	private static final String DLG_CONFIRM_FOOTER = "Please confirm package(s) deletion";

	// set to true if feature has to be enabled
	private boolean enableRemoveFeature = true;

	/**
	 * Owner frame, used to centre the dialog when it is built.
	 */
	private Frame parentFrame;
	private JLayeredPane layerPanel;	
	private JLabel iconUpdaterLabel;
	private JLabel presentationLabel;
	private JButton verifyButton;
	private JButton installButton;
	private JButton closeButton;
	private JButton localFileButton;
	private JButton removeButton;
	private JButton expandAllButton;
	private JButton collapseAllButton;
	private JButton manageUserThirdPartyButton;

	private JCheckBox filterMade4STM32TPCheckBox;

	private JCheckBox filterDeniedTPCheckBox;
	private JCheckBox filterCompatibleTPCheckBox;
	private JCheckBox filterDeprecatedTPCheckBox;

	/**
	 * One panel per vendor, in insertion order; the "ST" panel is created first by
	 * defineWindowsFields and is never removed, vendor panels are added and dropped by
	 * startCheckNewLibrary.
	 */
	List<NewObjectManagerPanel> newObjectPanelList;

	/**
	 * Stays null until the first startCheckNewLibrary call, so preference-dependent code (size
	 * saving, local path, repository check) tests it before use.
	 */
	private UserPreferencesManager userPreferencesMgr = null;
	/**
	 * Event channel back to the creating object; every user action is reported through it rather
	 * than performed here.
	 */
	private PropertyChangeSupport callerSignal;

	/**
	 * Floor for the window size, chosen once in the constructor from the screen height and reused
	 * to validate the stored size.
	 */
	private Dimension minimumSize;
	/**
	 * Last size written to or read from preferences; saveWindowSize compares against it so
	 * unchanged sizes are not saved again.
	 */
	private Dimension userDimension;

	/**
	 * Starts as a path under the user home and is replaced by the preference value on each
	 * startCheckNewLibrary call, with the current value passed as the default.
	 */
	private String updaterPathName = "";
	/**
	 * True until the first startCheckNewLibrary call, so the stored window size is applied only
	 * once per dialog instance.
	 */
	private boolean firstStartCheck;
	/**
	 * True from the moment an action is handed to the caller until the next startCheckNewLibrary;
	 * while set, selection events no longer change the install and remove buttons.
	 */
	private boolean installOngoing = false;

	/**
	 * Icon shown on the first tab and on the vendor tab named by STMICRO_PACK_VENDOR.
	 */
	private ImageIcon starredIcon;
	private JTabbedPane tabPanel;
	private boolean multiplePanelView;

	/**
	 * Bit set of active filters passed to every panel on each check; each filter checkbox flips
	 * one bit with XOR.
	 */
	private int filterMask = 0;

	/**
	 * Child dialog for user-defined pack URLs; its results arrive here as UserTp_* events and are
	 * forwarded to it through userTpMgrSignal.
	 */
	private UserTpManagerDialog userTpMgr = null;
	private PropertyChangeSupport userTpMgrSignal = null;

	private Image windowsIcon;

	/**
	 * Passed unchanged to every NewObjectManagerPanel and to the third-party dialog.
	 */
	private int updaterType = -1;

	/**
	 * Optional window manager; when present it creates the window and handles its visibility
	 * instead of JDialog.
	 */
	private IPluginWinMgrActions iPluginWinMgrActions = null;

	/**
	 * The callerObject must implement PropertyChangeListener, otherwise the cast below throws
	 * ClassCastException; building finishes with the dialog hidden until startCheckNewLibrary
	 * shows it.
	 */
	public NewLibManagerDialog(Object callerObject, Frame aParent, Image windowsIcon, int updaterType, UpdaterFile updaterFile,
			IPluginWinMgrActions iPluginWinMgrActions) {
		// The false argument makes the dialog non-modal, so the owner frame stays usable while it
		// is open.
		super(aParent, "Embedded Software Packages Manager", false);

		this.windowsIcon = windowsIcon;

		// Set the icon in the dialog task bar
		setIconImage(windowsIcon);

		this.parentFrame = aParent;
		this.updaterType = updaterType;
		this.iPluginWinMgrActions = iPluginWinMgrActions;

		// Parameters initialization
		updaterPathName = System.getProperty("user.home") + "/.stm32cubemx/plugins/updater/";

		// The screen height is used only to pick the smaller minimum on low screens, for example
		// 1080 pixels gives 972, at least 580, so the default minimum is kept.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Math.round of a double result gives a long that is widened into the double variable;
		// only the comparison below uses it.
		double maxScreenHeight = Math.round(screenSize.getHeight() * PERCENT_WINDOW_HEIGHT / 100);

		// A screen whose 90 percent is below 580 pixels, such as 600 pixels giving 540, gets the
		// 480-pixel minimum height instead.
		if (maxScreenHeight < LIBMGR_DIALOG_DEFAULT_HEIGHT) {
			minimumSize = new Dimension(LIBMGR_DIALOG_WIDTH, LIBMGR_DIALOG_SMALL_HEIGHT);
		} else {
			minimumSize = new Dimension(LIBMGR_DIALOG_WIDTH, LIBMGR_DIALOG_DEFAULT_HEIGHT);
		}

		// Zero size marks that no size has been saved yet, so the first saveWindowSize after
		// preferences are known always writes.
		userDimension = new Dimension(0, 0);
		newObjectPanelList = new ArrayList<NewObjectManagerPanel>();
		firstStartCheck = true;
		multiplePanelView = MULTIPLE_PANEL_VIEW;

		// Default initial filter status: label filter cleared, denied/incompatible/deprecated set
		filterMask &= ~NEWOBJMGR_FILTER_MADE4STM32;
		// Denied, incompatible and deprecated bits start set while the label bit starts cleared;
		// the checkbox listeners toggle from this state.
		filterMask |= NEWOBJMGR_FILTER_DENIED;
		filterMask |= NEWOBJMGR_FILTER_INCOMPATIBLE;
		filterMask |= NEWOBJMGR_FILTER_DEPRECATED;

		// Created before the window listener and UI are set up because handlers fire through it.
		callerSignal = new PropertyChangeSupport(this);

		callerSignal.addPropertyChangeListener((PropertyChangeListener) callerObject);

		// The close box does nothing by itself; windowClosing calls closeWindow, which hides the
		// dialog only when the Close button is enabled, so the window cannot be closed during an
		// operation.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(windowAdapter);

		// The third-party dialog receives this dialog as its listener, and userTpMgrSignal lets
		// this dialog forward results back to it.
		userTpMgr = new UserTpManagerDialog(this, aParent, windowsIcon, updaterType, updaterFile);
		userTpMgrSignal = new PropertyChangeSupport(this);
		userTpMgrSignal.addPropertyChangeListener(userTpMgr);

		// Must run after minimumSize and newObjectPanelList exist, since it sets the minimum size
		// and fills the panel list and tabs.
		defineWindowsFields(updaterFile);
		pack();
		// With a window manager, registration happens after pack so the manager sees the final
		// layout.
		if (iPluginWinMgrActions != null) {
			iPluginWinMgrActions.create(this);
		}
		// Goes through the overridden setVisible, so a window manager, if present, also controls
		// the initial hidden state.
		setVisible(false);
	}

	// //////////////////////////////////////////////////////////////////
	// CLASS-SPECIFIC METHODS
	// //////////////////////////////////////////////////////////////////


	public synchronized void startCheckNewLibrary(UserPreferencesManager userPreferencesManager,
			ComputerFile computerFile, UpdaterFile updaterFile, String vendorTab) {
		// Refreshes the dialog from new data and shows it: applies the stored size once, updates
		// the header, re-enables controls, rechecks the "ST" panel and one panel per third-party
		// vendor, drops panels for vendors that left the list or have no active entries, syncs the
		// tabs, orders and stars them, and selects the requested vendor tab.
		NewObjectManagerPanel newObjectPanel;
		boolean invalidSize = false;
		boolean logDebug = log.isDebugEnabled();

		if (logDebug) {
			log.debug("Start CheckNewLib ");
		}

		userPreferencesMgr = userPreferencesManager;
		// The current path is passed as the default, so it survives when preferences hold no
		// updater path.
		updaterPathName = userPreferencesMgr.getUpdaterPath(updaterPathName);

		// Stored size is applied only on the first call; later calls keep whatever size the user
		// has now.
		if (firstStartCheck) {
			int width = userPreferencesMgr.getNewLibWidth();
			int heigth = userPreferencesMgr.getNewLibHeight();

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			double maxScreenHeight = Math.round(screenSize.getHeight() * PERCENT_WINDOW_HEIGHT / 100);

			// A stored size is rejected when taller than 90 percent of the screen or smaller than
			// the minimum in either direction, for example 800 by 400 with a 480 minimum falls
			// back to the minimum.
			if (maxScreenHeight < heigth || heigth < minimumSize.getHeight()) {
				invalidSize = true;
			}
			if (width < minimumSize.getWidth()) {
				invalidSize = true;
			}

			if (invalidSize) {
				userDimension.setSize(minimumSize);
			} else {
				userDimension.setSize(width, heigth);
			}

			// Preferred size plus pack makes the window take the chosen size rather than the size
			// computed from its content.
			setPreferredSize(userDimension);
			this.revalidate();
			pack();
			firstStartCheck = false;

		}
		// retrieve presentation label
		presentationLabel.setText("<html><b>" + NEWLIB_DIALOG_LABEL + "</b><br><br>" + getLastIntervalString() + "</html>");

		// Re-enables every control disabled when the last action was handed to the caller.
		changeButtonsState(true);
		// Install and remove start disabled; selection events from the panels turn them back on
		// when something is selected.
		installButton.setEnabled(false);
		removeButton.setEnabled(false);
		// Clears the busy flag so propertyChange handles selection events again.
		installOngoing = false;

		// The firmware panel is looked up by its sub-filter "ST", which defineWindowsFields always
		// creates first.
		newObjectPanel = getNewObjectPanel("ST");
		if (newObjectPanel != null) {
			newObjectPanel.startCheckObjectLibrary(userPreferencesMgr, computerFile, updaterFile, filterMask);
		}
		// Vendor list drives both panel creation and pruning, so a vendor missing here loses its
		// panel and tab below.
		List<String> vendorList = updaterFile.getThirdPartyVendorList();

		if (logDebug) {
			log.debug("Create new Panels for new thirdparty vendors ");
		}

		// Existing vendor panels are reused, so only vendors seen for the first time get a new
		// panel.
		for (String vendorName : vendorList) {
			newObjectPanel = getNewObjectPanel(vendorName);

			if (newObjectPanel == null) {
				if (logDebug) {
					log.debug("Add Panel : " + vendorName);
				}
				newObjectPanel = new NewObjectManagerPanel(this, "TP", vendorName, updaterType, enableRemoveFeature);
				newObjectPanelList.add(newObjectPanel);
			}
			// Every panel, new or reused, is rechecked with the current filter mask.
			newObjectPanel.startCheckObjectLibrary(userPreferencesMgr, computerFile, updaterFile, filterMask);
		}

		if (logDebug) {
			log.debug("Remove unused panels.");
		}

		// Panels are collected first and removed afterwards because removing from
		// newObjectPanelList while iterating it would throw ConcurrentModificationException.
		List<NewObjectManagerPanel> removedObjectPanelList = new ArrayList<NewObjectManagerPanel>();
		for (NewObjectManagerPanel loopObjectPanel : newObjectPanelList) {

			boolean panelValid = true;
			String panelVendorName = loopObjectPanel.getSubFilter();
			// The "ST" panel is exempt and always kept, even with nothing active.
			if (!panelVendorName.equals("ST")) {

				// A listed vendor keeps its panel only if at least one entry is active after the
				// check; an unlisted vendor always loses it.
				if (vendorList.indexOf(panelVendorName) != -1) {
					panelValid = loopObjectPanel.isAtLeastOneActive();
				} else {
					panelValid = false;

				}
				if (panelValid == false) {
					if (logDebug) {
						log.debug("Remove Panel : " + panelVendorName);
					}
					removedObjectPanelList.add(loopObjectPanel);
				}
			}
		}
		// A removed panel is recreated on a later check if its vendor is listed again.
		for (NewObjectManagerPanel loopObjectPanel : removedObjectPanelList) {
			if (logDebug) {
				log.debug("Removing Panel from panel list (" + loopObjectPanel.getSubFilter() + ")");
			}
			newObjectPanelList.remove(loopObjectPanel);
		}

		// Brings the tabs in line with the pruned panel list; the tab lookups below depend on this
		// having finished.
		updateTabPanel(vendorList, newObjectPanelList);

		// Moves the tab for STMICRO_PACK_VENDOR to position 1, right after the firmware tab, with
		// the starred icon; if it is already at index 0 or 1 only the icon is set.
		int tabIndex = getNewObjectPanelTabIndex(STMICRO_PACK_VENDOR);
		if (tabIndex != -1) {
			if (tabIndex > 1) {
				Component cmp = tabPanel.getComponentAt(tabIndex);
				tabPanel.removeTabAt(tabIndex);
				tabPanel.insertTab(STMICRO_PACK_VENDOR, starredIcon, cmp, "", 1);
			} else {
				// The component is removed and reinserted because JTabbedPane has no move
				// operation; its title is replaced by the vendor constant.
				tabPanel.setIconAt(tabIndex, starredIcon);
			}
		}

		// Change panel TAB if necessary
		if (!vendorTab.isEmpty()) {
			// An empty vendorTab keeps the current selection; an unknown vendor name is ignored.
			tabIndex = getNewObjectPanelTabIndex(vendorTab);
			if (tabIndex != -1) {
				tabPanel.setSelectedIndex(tabIndex);
			}
		}
		// Index 0 holds the firmware tab added first in defineWindowsFields, which always carries
		// the star.
		tabPanel.setIconAt(0, starredIcon);
		// Undoes the disabling done when an action or filter change was handed to the caller.
		tabPanel.setEnabled(true);
		tabPanel.repaint();
		// Shows the dialog, through the window manager when one is set.
		setVisible(true);
		if (logDebug) {
			log.debug("End CheckNewLib ");
		}

	}

	/**
	 * Routes every visibility change, including those inside this class, to the window manager
	 * when one was supplied, otherwise to JDialog.
	 */
	public void setVisible(boolean b) {
		if (iPluginWinMgrActions != null) {
			iPluginWinMgrActions.setVisible(this, b);
		} else {
			super.setVisible(b);
		}
	}

	/**
	 * Removes tabs whose vendor is no longer listed or whose panel has no active entry, then adds
	 * a tab, titled with the panel's sub-filter, for every panel in tabList that has none; tabs
	 * are matched to panels by component identity, not title.
	 */
	private void updateTabPanel(List<String> vendorList, List<NewObjectManagerPanel> tabList) {
		List<NewObjectManagerPanel> toBeRemovedTablList = new ArrayList<NewObjectManagerPanel>();
		int tabCount = tabPanel.getTabCount();

		// The ST tab is skipped by its title.
		for (int index = 0; index < tabCount; index++) {
			String tabName = tabPanel.getTitleAt(index);
			NewObjectManagerPanel objectPanel = (NewObjectManagerPanel) tabPanel.getComponentAt(index);

			// The firmware tab is recognised by the title given in defineWindowsFields, so the two
			// strings must stay identical.
			if (tabName.equals("STM32Cube MCU Packages") == false) {
				boolean panelValid = true;
				if (vendorList.indexOf(tabName) != -1) {
					panelValid = objectPanel.isAtLeastOneActive();
				} else {
					panelValid = false;
				}
				if (panelValid == false) {
					toBeRemovedTablList.add(objectPanel);
				}
			}
		}
		try {
			// invokeAndWait applies the tab changes on the event dispatch thread and blocks until
			// they are done, so the caller reads the updated tabs afterwards.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Removal looks the index up again because earlier removals shift the indexes
					// of later tabs.
					for (NewObjectManagerPanel loopObjectPanel : toBeRemovedTablList) {
						int index = tabPanel.indexOfComponent(loopObjectPanel);
						if (index != -1) {
							log.debug("Removing TAB from TAB list " + tabPanel.getTitleAt(index));
							tabPanel.remove(index);
						}
					}

					// Panels already present keep their tab position; only panels without a tab
					// are appended at the end.
					for (NewObjectManagerPanel loopObjectPanel : tabList) {
						int index = tabPanel.indexOfComponent(loopObjectPanel);
						if (index == -1) {
							log.debug("Adding TAB into TAB list " + loopObjectPanel.getSubFilter());
							tabPanel.addTab(loopObjectPanel.getSubFilter(), loopObjectPanel);
						}
					}
				}
			});
		} catch (Exception ex) {
			log.error("Unexpected exception in TABs update" + ex.getMessage());
		}

	}

	// Listen to notification for add remove library change
	public void propertyChange(PropertyChangeEvent event) {
		// Reacts to selection changes from the panels, requests and results from the third-party
		// dialog, and its modification notice; unknown property names are ignored.
		boolean selected;
		int index;
		int listSize;

		switch (event.getPropertyName()) {
		case "NewObject_AtLeastOneSelected":
			// While an operation is running, selection events are ignored so the install button
			// stays disabled.
			if ((installOngoing == false) && (event.getNewValue() instanceof Boolean)) {

				// At least one library is selected
				selected = ((Boolean) event.getNewValue()).booleanValue();
				listSize = newObjectPanelList.size();
				// IF Only one panel selected for update THEN bypass panel selection check
				// ENDIF
				if (((selected == false) && (listSize != 1))) {
					// No library is selected, so check all libraries
					index = 0;
					// A false from one panel is only final when there is one panel; otherwise
					// every panel is asked until one reports a selection, for example with three
					// panels, a false from the first and a selection in the third still enables
					// install.
					while ((selected == false) && (index < listSize)) {
						selected = selected | newObjectPanelList.get(index++).isAtLeastOneSelectedForUpdate();
					}
				}
				installButton.setEnabled(selected);
			}
			break;
		// Same rule as above, applied to remove selections and the remove button.
		case "NewObject_AtLeastOneRemoveSelected":
			if ((installOngoing == false) && (event.getNewValue() instanceof Boolean)) {

				// At least one library is selected
				selected = ((Boolean) event.getNewValue()).booleanValue();

				listSize = newObjectPanelList.size();
				// IF Only one panel selected for update THEN bypass panel selection check
				// ENDIF
				if (((selected == false) && (listSize != 1))) {
					// No library is selected, so check all libraries
					index = 0;
					while ((selected == false) && (index < listSize)) {
						selected = selected | newObjectPanelList.get(index++).isAtLeastOneSelectedForRemove();
					}
				}
				removeButton.setEnabled(selected);
			}

			break;
		case "UserTp_Check":
			if (callerSignal != null) {
				// Forwards the URL check request to the caller; PropertyChangeSupport sends
				// nothing if the new value is also an empty string.
				callerSignal.firePropertyChange("Updater_CheckThirdPartyUrl", "", event.getNewValue());
			}
			break;
		// Results coming back from the caller are relayed unchanged to the third-party dialog.
		case "UserTp_Result":
			if (userTpMgrSignal != null) {
				userTpMgrSignal.firePropertyChange(event);
			}
			break;
		// A change to the user URLs triggers the same forced refresh as the Refresh button.
		case "UserTp_Modified":
			saveWindowSize();
			callerSignal.firePropertyChange("Updater_CheckUpdateForced", false, true);
			installOngoing = true;
			changeButtonsState(false);
			tabPanel.setEnabled(false);
			break;
		default:
			break;
		}

	}

	/**
	 * Called each time the window is activated; the old and new values differ, so the event is
	 * always delivered.
	 */
	public void activateWindow() {
		callerSignal.firePropertyChange("Updater_GetFocus", false, true);
	}

	/**
	 * Returns false and keeps the window open while the Close button is disabled; otherwise tells
	 * the caller, saves the size and hides the dialog, the same steps as the Close button.
	 */
	public boolean closeWindow() {
		boolean closeOk = true;

		log.debug("Trying to close windows");
		if ((closeButton != null) && (closeButton.isEnabled())) {
			callerSignal.firePropertyChange("Updater_CloseButton", false, true);
			saveWindowSize();
			setVisible(false);
		} else {
			log.debug("close windows not authorized while close button not enabled.");
			closeOk = false;
		}

		return closeOk;
	}

	/**
	 * @param vendorName
	 * @return the NewObjectPanel corresponding to this vendorName or null if not found.
	 */
	private NewObjectManagerPanel getNewObjectPanel(String vendorName) {
		// Linear search stopping at the first panel whose sub-filter equals the vendor name;
		// returns null for an unknown name.
		NewObjectManagerPanel objectManagerPanel = null;
		int listSize = newObjectPanelList.size();
		int index = 0;

		while ((index < listSize) && (objectManagerPanel == null)) {
			NewObjectManagerPanel loopObjPanel = newObjectPanelList.get(index);
			if (loopObjPanel.getSubFilter().equals(vendorName) == true) {
				objectManagerPanel = loopObjPanel;
			}
			index++;
		}

		return objectManagerPanel;
	}

	/**
	 * @param vendorName
	 * @return the tab index of the NewObjectPanel corresponding to this vendorName or -1 if not found.
	 */
	private int getNewObjectPanelTabIndex(String vendorName) {
		// Relies on every tab component being a NewObjectManagerPanel; the cast fails otherwise.
		int maxIndex = tabPanel.getTabCount();

		for (int index = 0; index < maxIndex; index++) {
			NewObjectManagerPanel loopObjPanel = (NewObjectManagerPanel) tabPanel.getComponentAt(index);
			if (loopObjPanel.getSubFilter().equals(vendorName) == true) {
				return index;
			}
		}
		return -1;
	}

	
	/**
	 * Builds the full content: a header row with icon, text and tools, a centre holding the
	 * firmware tab and one tab per vendor (or a single panel when tabs are off), a button row, and
	 * a drop target for pack files.
	 */
	private void defineWindowsFields(UpdaterFile updaterFile){
		GridBagConstraints gridConstraints = new GridBagConstraints();
		JPanel northPanel;

		List<String> vendorList;
		NewObjectManagerPanel newObjectPanel;
		boolean logDebug = log.isDebugEnabled();

		int HSIZE = 1;
		// Icon size is 16 scaled through STGuiConst.resizeInt.
		starredIcon = new ImageIcon(IconsList.STWhite.getImage(STGuiConst.resizeInt(16.0 * HSIZE)));

		layerPanel = new JLayeredPane();
		layerPanel.setLayout(new BorderLayout());
		
		northPanel = new JPanel();
		northPanel.setLayout(new GridBagLayout());
		gridConstraints.gridy = 0;
		gridConstraints.gridx = 0;
		gridConstraints.insets = new Insets(5,5,5,5);
		gridConstraints.fill = GridBagConstraints.NONE;
		gridConstraints.weightx = 0;
		gridConstraints.anchor = GridBagConstraints.CENTER;

		// The image is loaded from the class resources beside this class.
		iconUpdaterLabel = new JLabel(new ImageIcon(NewLibManagerDialog.class.getResource("update_newlib.png")));
		northPanel.add(iconUpdaterLabel, gridConstraints);
		
		gridConstraints.gridx++;
		northPanel.add(Box.createRigidArea(new Dimension(Field_SmallGapCte, 0)),gridConstraints);

		gridConstraints.gridx++;
		presentationLabel = new JLabel();
		northPanel.add(presentationLabel, gridConstraints);

		gridConstraints.gridx++;
		// The glue takes all extra width, so the tools panel is pushed to the right edge.
		gridConstraints.weightx = 1.0;
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		northPanel.add(Box.createHorizontalGlue(),gridConstraints);

		gridConstraints.gridx++;
		gridConstraints.weightx = 0;
		gridConstraints.fill = GridBagConstraints.NONE;
		northPanel.add(createToolsSubPanel(),gridConstraints);

		layerPanel.add(northPanel, BorderLayout.NORTH);

		// MULTIPLE_PANEL_VIEW is fixed at true, so the tabbed branch is the one built.
		if (multiplePanelView) {
			if (logDebug) {
				log.debug("Using tabbed vendor list for thirdparties");
			}
			tabPanel = new JTabbedPane();
			layerPanel.add(tabPanel, BorderLayout.CENTER);

			// Firmware panel is created first, so it occupies index 0 of both the panel list and
			// the tab list.
			newObjectPanel = new NewObjectManagerPanel(this, "FW", "ST", updaterType, enableRemoveFeature);
			newObjectPanelList.add(newObjectPanel);

			if (logDebug) {
				log.debug("Add panel (STM32Cube MCU Packages)");
			}

			// This title is the one updateTabPanel uses to exempt the firmware tab.
			tabPanel.addTab("STM32Cube MCU Packages", newObjectPanel);

			vendorList = updaterFile.getThirdPartyVendorList();
			for (String vendorName : vendorList) {
				if (logDebug) {
					log.debug("Add panel (" + vendorName + ")");
				}
				// Vendor tabs are titled with the vendor name, which updateTabPanel matches
				// against the vendor list.
				newObjectPanel = new NewObjectManagerPanel(this, "TP", vendorName, updaterType, enableRemoveFeature);
				newObjectPanelList.add(newObjectPanel);
				tabPanel.addTab(vendorName, newObjectPanel);
			}
		} else {
			if (logDebug) {
				log.debug("Using Non Tabbed software list");
			}
			// Without tabs only the firmware panel is shown.
			newObjectPanel = new NewObjectManagerPanel(this, "FW", "ST", updaterType, enableRemoveFeature);
			newObjectPanelList.add(newObjectPanel);
			layerPanel.add(newObjectPanel, BorderLayout.CENTER);
		}
		// Buttons must exist before the drop handler or any check runs, since both read their
		// enabled state.
		layerPanel.add(createSouthButtonPanel(), BorderLayout.SOUTH);

		
		// Own drop target loading a dropped package file
		setDropTarget(new DropTarget(){
			private static final long serialVersionUID = 1L;
			// Accepts a drop only while the local-file button is enabled, that is while no
			// operation is running; otherwise shows a busy message.
			public synchronized void drop( DropTargetDropEvent evt ) {
				try{
					if (localFileButton.isEnabled()){
						evt.acceptDrop( DnDConstants.ACTION_COPY );
					} else {
						JOptionPane.showMessageDialog(getParent(),"Updater currently busy.", "Select a STM32Cube Package File", JOptionPane.ERROR_MESSAGE);
						evt.acceptDrop( DnDConstants.ACTION_NONE );
						return;
					}
					// Only the first file of a multi-file drop is loaded; any failure, including
					// non-file data, is logged at debug level and ignored.
					List<File> droppedFiles = (List<File>)evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor
				);
					if (droppedFiles!=null && droppedFiles.size()>0){
						File droppedfile = droppedFiles.get(0);
						log.debug("Process dropped file name = "+droppedfile.getCanonicalPath());
						performLoadLocal(droppedfile.getCanonicalPath());
					}
				}catch(Exception ex){
					log.debug("Unsupported Drag/Drop " + ex.getMessage());
				}
			}
		});
	
		// Minimum and position are set before the content pane is swapped in; the constructor's
		// pack then sizes the window.
		setMinimumSize(minimumSize);
		setLocationRelativeTo(parentFrame);

		validate();
		setContentPane(layerPanel);
	}

	/**
	 * Left group: local file and URL buttons; right group: Refresh, Install, Remove when enabled,
	 * and Close; glue between them takes all extra width.
	 */
	private JPanel createSouthButtonPanel() {
		JPanel southPanel, westButtonPanel, eastButtonPanel;
		GridBagConstraints gridConstraints = new GridBagConstraints();
		int hPos = 0;
		
		southPanel = new JPanel();
		westButtonPanel = new JPanel();
		eastButtonPanel = new JPanel();

		southPanel.setLayout(new GridBagLayout());

		westButtonPanel.setLayout(new GridLayout(1, 2, 5, 5));

		// The grid gets four columns when Remove is shown, three otherwise, so buttons keep equal
		// widths.
		if (enableRemoveFeature) {
			eastButtonPanel.setLayout(new GridLayout(1, 4, 5, 5));
		} else {
			eastButtonPanel.setLayout(new GridLayout(1, 3, 5, 5));
		}

		localFileButton = new JButton();
		localFileButton.setText("From Local ...");
		localFileButton.setToolTipText("Install software package from local folder");
		localFileButton.addActionListener(localFileButtonListener);
		westButtonPanel.add(localFileButton);

		manageUserThirdPartyButton = new JButton();
		manageUserThirdPartyButton.setText("From Url ...");
		manageUserThirdPartyButton.setToolTipText("Manage user defined software package urls");
		manageUserThirdPartyButton.addActionListener(manageTpButtonListener);
		westButtonPanel.add(manageUserThirdPartyButton);

		gridConstraints.gridy = 0;
		gridConstraints.gridx = hPos;
		gridConstraints.insets = new Insets(5, 5, 5, 5);
		gridConstraints.fill = GridBagConstraints.NONE;
		gridConstraints.weightx = 0;
		gridConstraints.anchor = GridBagConstraints.CENTER;
		southPanel.add(westButtonPanel, gridConstraints);

		hPos++;
		gridConstraints.gridx = hPos;
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.weightx = 1;

		southPanel.add(Box.createHorizontalGlue(), gridConstraints);

		verifyButton = new JButton();
		verifyButton.setText("Refresh");
		verifyButton.setToolTipText("Refresh list with latest available versions");
		verifyButton.addActionListener(checkButtonListener);
		eastButtonPanel.add(verifyButton);

		installButton = new JButton();
		installButton.setText("Install Now");
		installButton.setToolTipText("Download and Install Firmware Package from ST Server");
		installButton.addActionListener(installButtonListener);
		eastButtonPanel.add(installButton);

		removeButton = new JButton();
		removeButton.setText("Remove Now");
		removeButton.setToolTipText("Remove pack from local repository");
		removeButton.addActionListener(removeButtonListener);
		// The remove button is always created, because changeButtonsState and startCheckNewLibrary
		// use it, but is only placed when removal is enabled.
		if (enableRemoveFeature) {
			eastButtonPanel.add(removeButton);
		}

		closeButton = new JButton();
		closeButton.setText("Close");
		closeButton.addActionListener(cancelButtonListener);
		eastButtonPanel.add(closeButton);

		hPos++;
		gridConstraints.gridx = hPos;
		gridConstraints.fill = GridBagConstraints.NONE;
		gridConstraints.weightx = 0;

		southPanel.add(eastButtonPanel, gridConstraints);

		return southPanel;
	}

	/**
	 * Stacks the filter area above a right-aligned toolbar with the expand-all and collapse-all
	 * buttons, which share one listener.
	 */
	private JPanel createToolsSubPanel() {
		JPanel toolsSubPanel = new JPanel();
		toolsSubPanel.setLayout(new BoxLayout(toolsSubPanel, BoxLayout.Y_AXIS));
		toolsSubPanel.add(createFiltersSubPanel());

		JToolBar toolbar = new JToolBar();

		// Icons are loaded through ProxyChoiceTab's class, so they are looked up next to that
		// class's resources.
		ImageIcon expandAllIcon = new ImageIcon(ProxyChoiceTab.class.getResource("expand.png"));
		expandAllButton = new JButton(expandAllIcon);
		expandAllButton.addActionListener(collapseExpandButtonListener);
		expandAllButton.setToolTipText("Expand All");
		toolbar.add(expandAllButton);

		ImageIcon collapseAllIcon = new ImageIcon(ProxyChoiceTab.class.getResource("collapse.png"));
		collapseAllButton = new JButton(collapseAllIcon);
		collapseAllButton.addActionListener(collapseExpandButtonListener);
		collapseAllButton.setToolTipText("Collapse All");
		toolbar.add(collapseAllButton);

		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolbarPanel.add(toolbar, 0);

		toolsSubPanel.add(toolbarPanel);

		return toolsSubPanel;
	}

	/**
	 * Creates the four filter checkboxes with their listeners, which changeButtonsState enables
	 * and disables.
	 */
	private JPanel createFiltersSubPanel() {
		JPanel filtersSubPanel = new JPanel();
		filtersSubPanel.setLayout(new BoxLayout(filtersSubPanel, BoxLayout.Y_AXIS));
		filtersSubPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// 'Made for STM32' label filter
			filterMade4STM32TPCheckBox = new JCheckBox();
			filterMade4STM32TPCheckBox.setText("Show Only Packs with Label");
			filterMade4STM32TPCheckBox.setToolTipText("Enable/Disable Labelled Packs filtering");
			filterMade4STM32TPCheckBox.setActionCommand("FilterMade4STM32"); // do not translate
			filterMade4STM32TPCheckBox.addActionListener(made4STM32Listener);
			filterMade4STM32TPCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);

			// Unsupported filter
			filterDeniedTPCheckBox = new JCheckBox();
			filterDeniedTPCheckBox.setText("Show unsupported packs");
			filterDeniedTPCheckBox.setToolTipText("Show/Hide unsupported packs.");
			filterDeniedTPCheckBox.setActionCommand("FilterDenied"); // do not translate
			filterDeniedTPCheckBox.addActionListener(deniedFilterListener);
			filterDeniedTPCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);

			// Incompatible filter
			filterCompatibleTPCheckBox = new JCheckBox();
			filterCompatibleTPCheckBox.setText("Show incompatible packs");
			filterCompatibleTPCheckBox.setToolTipText("Show/Hide incompatible packs.");
			filterCompatibleTPCheckBox.setActionCommand("FilterCompatible"); // do not translate
			filterCompatibleTPCheckBox.addActionListener(compatibleFilterListener);
			filterCompatibleTPCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);

			// Deprecated filter
			filterDeprecatedTPCheckBox = new JCheckBox();
			filterDeprecatedTPCheckBox.setText("Show deprecated packs");
			filterDeprecatedTPCheckBox.setToolTipText("Show/Hide deprecated packs.");
			filterDeprecatedTPCheckBox.setActionCommand("FilterDeprecated"); // do not translate
			filterDeprecatedTPCheckBox.addActionListener(deprecatedFilterListener);
			filterDeprecatedTPCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		return filtersSubPanel;
	}

	/**
	 * Hands a local pack file to the caller unless it lies inside the repository folder; returns
	 * true only when the request was sent, which the caller uses to remember the folder.
	 */
	private boolean performLoadLocal(String filename) {
		File selectedFile;
		String currentPathName, repositoryPathName;
		boolean retStatus = false;

		// An empty name is refused without a message.
		if (!filename.isEmpty()) {
			selectedFile = new File(filename);

			// folder of the selected file, compared with the repository path
			currentPathName = selectedFile.getParent().replace("\\", "/");
			// The load proceeds only when a non-empty repository path is known, so before
			// preferences are loaded the method returns false.
			repositoryPathName = "";

			// Preferences are null until the first startCheckNewLibrary call.
			if (userPreferencesMgr != null) {
				repositoryPathName = userPreferencesMgr.getRepositoryPath("");
			}

			// Backslashes are turned into slashes on both sides so the prefix test works with
			// mixed separators.
			if (!repositoryPathName.isEmpty()) {
				repositoryPathName = repositoryPathName.replace("\\", "/");
				// Adds a trailing slash to the file's folder when the repository path has one, so
				// a file directly inside matches, for example folder /home/u/Repo becomes
				// /home/u/Repo/ and starts with /home/u/Repo/.
				if (repositoryPathName.endsWith("/")) {
					currentPathName = currentPathName + "/";
				}
				// Any folder at or below the repository is rejected with an error message.
				if (currentPathName.startsWith(repositoryPathName)) {
					JOptionPane.showMessageDialog(this.getParent(), "You cannot select a file in STM32CubeMx Repository", "Select a STM32Cube Package File", JOptionPane.ERROR_MESSAGE);
				} else {
					// Sends the path to the caller, then locks the UI until the next
					// startCheckNewLibrary.
					callerSignal.firePropertyChange("Updater_LocalFileButton", Boolean.valueOf(false), filename);
					installOngoing = true;
					changeButtonsState(false);
					tabPanel.setEnabled(false);
					retStatus = true;
				}
			}
		}
		return retStatus;
	}

	/**
	 * Enables or disables every button and filter checkbox together; the tab pane is handled
	 * separately by the callers.
	 */
	private void changeButtonsState(boolean enabled) {
		verifyButton.setEnabled(enabled);
		installButton.setEnabled(enabled);
		removeButton.setEnabled(enabled);
		closeButton.setEnabled(enabled);
		expandAllButton.setEnabled(enabled);
		collapseAllButton.setEnabled(enabled);
		localFileButton.setEnabled(enabled);
		manageUserThirdPartyButton.setEnabled(enabled);

		filterMade4STM32TPCheckBox.setEnabled(enabled);
		filterDeniedTPCheckBox.setEnabled(enabled);
		filterCompatibleTPCheckBox.setEnabled(enabled);
		filterDeprecatedTPCheckBox.setEnabled(enabled);
	}

	/**
	 * Builds the header sentence from the time since the last check, truncated to whole hours
	 * below a day and whole days beyond.
	 */
	private String getLastIntervalString() {
		String lastInterval = "";
		Date actualDate, lastCheckDate, intervalDate;
		long interval;

		actualDate = new Date();
		lastCheckDate = readCheckDate();
		// The difference is in milliseconds; a failed date read gives epoch zero, so the text then
		// counts days since 1970.
		intervalDate = new Date(actualDate.getTime() - lastCheckDate.getTime());
		interval = intervalDate.getTime();

		// ( 60 * 60 * 1000 ) milli in one hour
		if (interval < (60 * 60 * 1000)) {
			lastInterval = "less than one hour";
		} else {
			// ( 24 * 60 * 60 * 1000 ) milli in one day
			if (interval < (24 * 60 * 60 * 1000)) {
				// Integer division truncates, for example 5,400,000 ms is 1.5 hours and prints "1
				// hours".
				lastInterval = (interval / (60 * 60 * 1000)) + " hours";
			} else {
				// For example 90,000,000 ms is 25 hours and prints "1 days".
				lastInterval = (interval / (24 * 60 * 60 * 1000)) + " days";
			}
		}

		lastInterval = "Releases Information was last refreshed " + lastInterval + " ago." ;
		return lastInterval;
	}

	/**
	 * Returns the last check time from preferences, or epoch zero when it cannot be read.
	 */
	private Date readCheckDate() {
		Date lastCheckDate;
		Long checkDate;

		// Epoch zero is the fallback result.
		lastCheckDate = new Date(0);
		try {
			checkDate = userPreferencesMgr.getLastCheckDate();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			checkDate = 0L;
		}

		// A null Long from preferences throws NullPointerException on unboxing here, which resets
		// the date to zero.
		try {
			lastCheckDate.setTime(checkDate);
		} catch (Exception ex) {
			lastCheckDate.setTime(0);
		}

		return lastCheckDate;
	}

	/**
	 * Writes the current size to preferences only when preferences are loaded and the size changed
	 * since the last save.
	 */
	private void saveWindowSize() {

		if (userPreferencesMgr != null) {

			int width = getWidth();
			int height = getHeight();

			// Sizes are compared as ints; userDimension is updated after saving so the next call
			// skips an unchanged size.
			if (((int) userDimension.getWidth() != width) || ((int) userDimension.getHeight() != height)) {
				userPreferencesMgr.setNewLibWidth(width);
				userPreferencesMgr.setNewLibHeight(height);
				userPreferencesMgr.save();
				userDimension.setSize(width, height);
			}
		}
	}

	/**
	 * Opens the third-party URL dialog only when the proxy connection check passes; otherwise
	 * shows an error.
	 */
	private ActionListener manageTpButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {

			log.debug("Manage user defined Thirdparty");
			callerSignal.firePropertyChange("AnalyticsEventRequest", Boolean.valueOf(false), Integer.valueOf(3));
			// The check is made with the current preferences manager, which can still be null
			// before the first refresh.
			if (MainUpdater.checkProxyConnection(userPreferencesMgr) == true) {
				if (userTpMgr != null) {
					userTpMgr.setLocationRelativeTo(NewLibManagerDialog.this);
					userTpMgr.startCheckUserTp();
				}
			} else {
				log.debug("No connection to Manage user defined Thirdparty");
				JOptionPane.showMessageDialog(NewLibManagerDialog.this,"Please perform a connection check before defining new embedded software packs." , "Embedded Software Packages Manager", JOptionPane.ERROR_MESSAGE);
			}
		}
	};

	/**
	 * One listener serves both buttons: expand when the source is the expand button, collapse for
	 * anything else, applied to every panel.
	 */
	private ActionListener collapseExpandButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {

			boolean collapse = true;
			Object srcEvt = event.getSource();
			if (srcEvt == expandAllButton) {
				collapse = false;
			}
			if (newObjectPanelList != null) {
				for (NewObjectManagerPanel loopObjectPanel : newObjectPanelList) {
					loopObjectPanel.collapseExpandTable(collapse);
				}
			}
		}
	};

	/**
	 * Refresh saves the size, asks the caller for a forced update check and locks the UI until the
	 * next startCheckNewLibrary.
	 */
	private ActionListener checkButtonListener = new ActionListener() {

		public void actionPerformed(ActionEvent event) {
			callerSignal.firePropertyChange("AnalyticsEventRequest", Boolean.valueOf(false), Integer.valueOf(2));
			saveWindowSize();
			callerSignal.firePropertyChange("Updater_CheckUpdateForced", false, true);
			installOngoing = true;
			changeButtonsState(false);
			tabPanel.setEnabled(false);
		}
	};

	/**
	 * Collects selected entries from every panel and sends them to the caller in one list; an
	 * empty selection shows an error instead.
	 */
	private ActionListener installButtonListener = new ActionListener() {

		public void actionPerformed(ActionEvent event) {
			List<Object> selectedObjectList = new ArrayList<Object>();

			// Get objects to be downloaded / installed
			for (NewObjectManagerPanel newObjectPanel : newObjectPanelList) {
				// Panels are visited in list order, firmware first, so that order is kept in the
				// list sent to the caller.
				selectedObjectList.addAll(newObjectPanel.getSelectedList());
			}
			
			// Size is saved before locking the UI so it is not lost if the caller closes the
			// dialog.
			if (!selectedObjectList.isEmpty()) {
				saveWindowSize();
				callerSignal.firePropertyChange("Updater_InstallButton", Boolean.valueOf(false), selectedObjectList);
				installOngoing = true;
				changeButtonsState(false);
				tabPanel.setEnabled(false);
				callerSignal.firePropertyChange("AnalyticsEventRequest", Boolean.valueOf(false), Integer.valueOf(0));
			} else {
				JOptionPane.showMessageDialog(getParent(),"No library are selected." , "New Library Manager", JOptionPane.ERROR_MESSAGE);
			}
		}
	};

	/**
	 * Gathers entries marked for removal and their name and path lists, asks for confirmation, and
	 * on Yes sends the entries to the caller and locks the UI.
	 */
	private ActionListener removeButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			int retValue = -1;
			List<Object> removeSelectiondObjectList = new ArrayList<Object>();
			List<List<String>> removeSelectionNamePathList = new ArrayList<List<String>>();
			// The flag selects the temporary-frame confirmation path described below.
			boolean macos = ( Utils.getOSType() == 3 );
			// get objects to be deleted
			for (NewObjectManagerPanel newObjectPanel : newObjectPanelList) {
				removeSelectiondObjectList.addAll(newObjectPanel.getRemoveSelectionList());
				removeSelectionNamePathList.addAll(newObjectPanel.getRemoveSelectionPathNameList());
			}

			if (!removeSelectiondObjectList.isEmpty()) {

				// On MacOs the confirmation dialog is attached to a temporary JFrame
				if (macos ){
					// The temporary frame is shown, centred on this dialog, given the same icon
					// and brought to the front before it owns the confirmation dialog.
					JFrame tmpFrame = new JFrame();
					tmpFrame.setVisible(true);
					tmpFrame.setLocationRelativeTo(NewLibManagerDialog.this);
					// same icon as the calling window
					tmpFrame.setIconImage(windowsIcon);
					tmpFrame.toFront();
					
					// showConfirmDialog blocks until the user answers, after which the temporary
					// frame is disposed.
					retValue = JOptionPane.showConfirmDialog(tmpFrame,
							buildDeleteConfirmationPanel(removeSelectionNamePathList), DLG_CONFIRM_TITLE,
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					// now dispose the temporary frame
					tmpFrame.dispose();
				} else {
					retValue = JOptionPane.showConfirmDialog(NewLibManagerDialog.this.getParent(),
							buildDeleteConfirmationPanel(removeSelectionNamePathList), DLG_CONFIRM_TITLE,
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				}

				// No, or closing the confirmation, leaves everything unchanged.
				if (retValue == JOptionPane.YES_OPTION) {
					saveWindowSize();
					callerSignal.firePropertyChange("Updater_RemoveButton", Boolean.valueOf(false),
							removeSelectiondObjectList);
					installOngoing = true;
					changeButtonsState(false);
					tabPanel.setEnabled(false);
				}
			} else {
				JOptionPane.showMessageDialog(NewLibManagerDialog.this.getParent(),"No library are selected.", "New Library Manager", JOptionPane.ERROR_MESSAGE);
			}
			// Sent whatever the outcome, including when nothing was selected or the user said No.
			callerSignal.firePropertyChange("AnalyticsEventRequest", Boolean.valueOf(false), Integer.valueOf(4));
		}
	};

	/**
	 * Each inner list gives the pack name at index 0 and an optional path at index 1, for example
	 * ["PackA", "/p/PackA"] gives the line " - PackA (/p/PackA) " followed by the newline
	 * constant.
	 */
	private JPanel buildDeleteConfirmationPanel(List<List<String>> removeSelectionNamePathList) {
		JPanel deleteConfirmationPanel = new JPanel();
		StringBuilder packDeleteList = new StringBuilder();

		deleteConfirmationPanel.setLayout(new BoxLayout(deleteConfirmationPanel, BoxLayout.Y_AXIS));
		deleteConfirmationPanel.add(new JLabel(DLG_CONFIRM_HEADER));
		deleteConfirmationPanel.add(new JLabel(DLG_CONFIRM_WARNING));

		deleteConfirmationPanel.add(new JLabel(" "));

		JTextArea listTextArea = new JTextArea();
		listTextArea.setFont(getFont());
		listTextArea.setLineWrap(false);
		listTextArea.setWrapStyleWord(false);
		listTextArea.setEditable(false);
		listTextArea.setBackground(new Color(0, 0, 0, 0));
		listTextArea.setOpaque(false);
		listTextArea.setHighlighter(null);

		// A null or empty list leaves the text area empty.
		if (removeSelectionNamePathList != null && removeSelectionNamePathList.size() != 0) {
			for (List<String> lstr : removeSelectionNamePathList) {
				// An empty inner list still contributes a blank line.
				if (!lstr.isEmpty()) {
					packDeleteList.append(DLG_CONFIRM_DASH);
					packDeleteList.append(lstr.get(0));
					// Entries with more than two strings show only the first two.
					if (lstr.size() > 1) {
						// add file path to the confirmation removal list
						packDeleteList.append(" (");
						packDeleteList.append(lstr.get(1));
						packDeleteList.append(") ");
					}
				}
				packDeleteList.append(DLG_CONFIRM_NEWLINE);
			}
		}
		// Replacing the selection fills the area, and moving the caret to 0 keeps the view
		// scrolled to the first line.
		listTextArea.selectAll();
		listTextArea.replaceSelection(packDeleteList.toString());
		listTextArea.setCaretPosition(0);

		STScrollPane scrolledText = new STScrollPane(listTextArea);
		scrolledText.setBorder(new EmptyBorder(0, 0, 0, 0));
		scrolledText.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrolledText.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// fixed size for the scrolled list
		scrolledText.setPreferredSize(new Dimension(100, 80));

		scrolledText.setAlignmentX(Component.LEFT_ALIGNMENT);
		deleteConfirmationPanel.add(scrolledText);

		deleteConfirmationPanel.add(new JLabel(" "));
		deleteConfirmationPanel.add(new JLabel(DLG_CONFIRM_FOOTER));

		return deleteConfirmationPanel;
	}

	/**
	 * Opens a file chooser on the last used local path, hands the chosen file to performLoadLocal,
	 * and on success stores the chosen file's folder as the next starting path.
	 */
	private ActionListener localFileButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {

			String currentPathName, currentPathFileName = "";
			File selectedFile;
			JFileChooser fileChooser = new JFileChooser();

			fileChooser.setFileView(new STFileView());
			fileChooser.setDialogTitle("Select a STM32Cube Package File");
			fileChooser.setFileFilter(packOrZipFileFilter);

			if (userPreferencesMgr != null) {
				// Before preferences are loaded the chooser opens on an empty path.
				currentPathFileName = userPreferencesMgr.getLocalPath("");
			}
			selectedFile = new File(currentPathFileName);

			fileChooser.setSelectedFile(selectedFile);
			// The chooser is modal, so the handler waits for the user's choice.
			int retValue = fileChooser.showOpenDialog(NewLibManagerDialog.this.getParent());

			if (retValue == JFileChooser.APPROVE_OPTION) {
				selectedFile = fileChooser.getSelectedFile();
				currentPathFileName = selectedFile.getPath();

				callerSignal.firePropertyChange("AnalyticsEventRequest", Boolean.valueOf(false), Integer.valueOf(1));
				// The folder is remembered only when the load was actually sent, not when it was
				// refused.
				if (performLoadLocal(currentPathFileName) == true) {

					// update currentpath to remember it for next local file search
					if (userPreferencesMgr != null) {
						// The parent folder, not the file, is stored, with slashes normalised.
						currentPathName = selectedFile.getParent().replace("\\", "/");
						userPreferencesMgr.setLocalPath(currentPathName);
					}
					saveWindowSize();
				}
			}
		}
	};

	/**
	 * Close reports to the caller, saves the size and hides the dialog; unlike closeWindow it does
	 * not check the button state, since a click needs the button enabled.
	 */
	private ActionListener cancelButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {

			// The caller is told before the window is hidden.
			callerSignal.firePropertyChange("Updater_CloseButton", false, true);
			saveWindowSize();
			NewLibManagerDialog.this.setVisible(false);
		}
	};

	/**
	 * Toggles the label filter bit, locks the UI and asks the caller for a refresh; the next
	 * startCheckNewLibrary applies the new mask and unlocks the UI.
	 */
	private ActionListener made4STM32Listener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			log.debug("made4STM32Filter checkbox event.");

			changeButtonsState(false);
			tabPanel.setEnabled(false);

				// XOR flips the bit, so two clicks restore the original mask.
				filterMask ^= NEWOBJMGR_FILTER_MADE4STM32;

			callerSignal.firePropertyChange("NewLibManagerRefresh", false, true);
		}
	};

	private ActionListener compatibleFilterListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			log.debug("compatibleFilter checkbox event.");

			changeButtonsState(false);
			tabPanel.setEnabled(false);

				filterMask ^= NEWOBJMGR_FILTER_INCOMPATIBLE;

			callerSignal.firePropertyChange("NewLibManagerRefresh", false, true);
		}
	};

	private ActionListener deprecatedFilterListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			log.debug("deprecated checkbox event.");

			changeButtonsState(false);
			tabPanel.setEnabled(false);

				filterMask ^= NEWOBJMGR_FILTER_DEPRECATED;

			callerSignal.firePropertyChange("NewLibManagerRefresh", false, true);
		}
	};

	private ActionListener deniedFilterListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			log.debug("deniedFilter checkbox event.");

			changeButtonsState(false);
			tabPanel.setEnabled(false);

				filterMask ^= NEWOBJMGR_FILTER_DENIED;

			callerSignal.firePropertyChange("NewLibManagerRefresh", false, true);
		}
	};

	/**
	 * Closing goes through closeWindow, so the close box is refused while an operation runs; every
	 * activation tells the caller through activateWindow.
	 */
	private WindowAdapter windowAdapter = new WindowAdapter() {
		public void windowClosing(WindowEvent event) {
			closeWindow();
		}

		public void windowActivated(WindowEvent event) {
			activateWindow();
		}
	};

	// File filter accepting zip and pack files only
	private FileFilter packOrZipFileFilter = new FileFilter() {
		// Accepts .zip and .pack files, case-insensitive, and every directory so the user can
		// still browse folders.
		public boolean accept(File file) {
			boolean retStatus = false;
			if (file.isFile()) {
				String fileName = file.getName().toLowerCase();
				retStatus = ((fileName.endsWith(".zip") == true) || (fileName.endsWith(".pack") == true));
			}
			// A path that is neither file nor directory, such as one that does not exist, is
			// rejected.
			return file.isDirectory() || retStatus;
		}

		public String getDescription() {
			return "STM32Cube Packages File (*.zip, *.pack)";

		}
	};

}
