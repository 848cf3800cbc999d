/*
 * Builds and runs a modal two-tab settings dialog that edits a UserPreferencesManager and reports
 * the outcome to a single caller through PropertyChangeSupport events. newSettings either loads
 * the preferences and shows the dialog, or, when the dialog is already shown, only refreshes the
 * connection status and re-enables the controls. When it shows the dialog, newSettings blocks
 * until the dialog is hidden. OK validates every field, writes the fields to the preferences,
 * saves them and fires the OK event. Cancel and the window close button fire the cancel event,
 * while the proxy tab's check button saves only the proxy settings, locks the controls and fires
 * the check event. The checkOnGoing and mcuLoaded flags, together with the OK button's enabled
 * state, decide which controls can be used at any moment.
 */
package com.st.microxplorer.plugins.updater.gui;

import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.stobjects.STFileView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * Modal "Updater Settings" dialog: repository, checks, data refresh, start-up (tab 0) and connection parameters (tab 1).
 * The caller (MainUpdater) is told the end with Updater_OkButton (new value: repository changed) or Updater_CancelButton,
 * and asked for a connection check with Updater_CheckConnection, after which it calls newSettings again.
 */
public class UpdaterSettingDialog extends JDialog implements GuiConstants, PropertyChangeListener {

	final static Logger log = Logger.getLogger(UpdaterSettingDialog.class.getName());

	private static final long serialVersionUID = -6410925118834012733L;

	private static final String TITLE = "Updater Settings";

	private int updaterType;
	/**
	 * Set through setMcuLoadedState; while true, the repository field is read-only and the browse
	 * button is disabled, whatever state the other controls are in.
	 */
	private boolean mcuLoaded = false;
	/**
	 * True from the moment a connection check is fired until newSettings runs again; while it is
	 * set, the window close button is ignored, so the dialog cannot close with its controls
	 * locked.
	 */
	private boolean checkOnGoing = false;
	private UserPreferencesManager userPreferencesMgr = null;
	/**
	 * Repository path as loadSettings read it; on OK it is compared with the saved path to tell
	 * the caller whether the repository changed.
	 */
	private String initialRepositoryPath = "";
	/**
	 * Carries the dialog's events to the caller registered in the constructor, with this dialog as
	 * the event source.
	 */
	private PropertyChangeSupport callerSignal;

	private JTabbedPane tabPanel;
	private JTextField repositoryField;
	private JButton browseButton;
	private JRadioButton manualCheckButton;
	private JRadioButton automaticCheckButton;
	private JTextField intervalCheckField;
	private JRadioButton[] dataRefreshButtons;
	private JTextField dataRefreshIntervalField;
	private JCheckBox keepAliveCheckBox;
	private ProxyChoiceTab proxyChoiceTab;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * class constructor
	 * @param caller object notified of the dialog's events (MainUpdater)
	 * @param parentFrame parent window (may be null)
	 * @param windowsIcon windows icon
	 * @param updaterType type of application using the updater
	 */
	public UpdaterSettingDialog(Object caller, Frame parentFrame, Image windowsIcon, int updaterType) {
		// The dialog is modal, so setVisible(true) in newSettings does not return until
		// closeDialog hides the dialog.
		super(parentFrame, TITLE, true);
		setIconImage(windowsIcon);
		this.updaterType = updaterType;

		callerSignal = new PropertyChangeSupport(this);
		// The caller must implement PropertyChangeListener; otherwise this cast throws
		// ClassCastException while the dialog is being built.
		callerSignal.addPropertyChangeListener((PropertyChangeListener) caller);

		// Closing is left to the window listener below, so a close during a connection check can
		// be refused and a normal close reports the same event as the Cancel button.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				if (!checkOnGoing) {
					closeDialog("Updater_CancelButton", false, true);
				}
			}
		});

		tabPanel = new JTabbedPane();
		tabPanel.addTab(TabName_UpdaterSettingCte, createSettingsTab());
		// The listener fields are instance initializers, which run before this constructor body,
		// so checkConnectionListener, okListener, cancelListener and browseListener are already
		// set when they are passed here.
		proxyChoiceTab = new ProxyChoiceTab(checkConnectionListener);
		tabPanel.addTab(TabName_ConnectionParametersCte, proxyChoiceTab);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(Field_MediumGapCte, 0, 0, 0));
		okButton = createButton(Button_OkCte, okListener);
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(Button_SeparatorCte, 0)));
		cancelButton = createButton(Button_CancelCte, cancelListener);
		buttonPanel.add(cancelButton);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(Border_VMarginCte, Border_HMarginCte, Border_VMarginCte, Border_HMarginCte));
		mainPanel.add(tabPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(mainPanel);

		pack();
		// Keeps at least the packed size, and grows to the configured minimum width and height
		// when the packed layout is smaller.
		setSize(Math.max(UpdaterSettings_Width, getWidth()), Math.max(UpdaterSettings_Height, getHeight()));
		setLocationRelativeTo(parentFrame);
	}

	private JButton createButton(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.setPreferredSize(new Dimension(Button_WidthCte, Button_HeightCte));
		button.addActionListener(listener);
		return button;
	}

	private JPanel createGroup(String title) {
		JPanel group = new JPanel(new GridBagLayout());
		group.setBorder(BorderFactory.createTitledBorder(title));
		return group;
	}

	/**
	 * Grid cell at column x and row y, aligned to the line start, with a small gap on the left,
	 * right and bottom but none on top.
	 */
	private GridBagConstraints cell(int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0, Field_SmallGapCte, Field_SmallGapCte, Field_SmallGapCte);
		return c;
	}

	private JTextField createSmallField() {
		// Four columns wide, which is enough for a day count.
		return new JTextField(4);
	}

	/**
	 * Build the "Updater Settings" tab
	 */
	private JPanel createSettingsTab() {
		JPanel tab = new JPanel(new GridBagLayout());
		tab.setBorder(BorderFactory.createEmptyBorder(Border_VMarginCte, Border_HMarginCte, Border_VMarginCte, Border_HMarginCte));
		GridBagConstraints t = new GridBagConstraints();
		t.gridx = 0;
		t.gridy = 0;
		t.weightx = 1;
		t.fill = GridBagConstraints.HORIZONTAL;
		t.anchor = GridBagConstraints.FIRST_LINE_START;

		// Repository
		JPanel repoGroup = createGroup(Label_SettingRepositoryCte);
		repoGroup.add(new JLabel(Label_SettingRepoFolderCte), cell(0, 0));
		repositoryField = new JTextField();
		GridBagConstraints c = cell(1, 0);
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		repoGroup.add(repositoryField, c);
		browseButton = createButton(Button_BrowseCte, browseListener);
		repoGroup.add(browseButton, cell(2, 0));
		tab.add(repoGroup, t);

		// Check and update
		t.gridy++;
		JPanel checkGroup = createGroup(Label_CheckUpdateCte);
		ButtonGroup checkButtons = new ButtonGroup();
		manualCheckButton = new JRadioButton(Label_ManualCheckCte);
		automaticCheckButton = new JRadioButton(Label_AutomaticCheckCte);
		checkButtons.add(manualCheckButton);
		checkButtons.add(automaticCheckButton);
		ActionListener checkTypeListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The interval only matters for automatic checks, so the field is enabled only
				// while that radio button is selected.
				intervalCheckField.setEnabled(automaticCheckButton.isSelected());
			}
		};
		manualCheckButton.addActionListener(checkTypeListener);
		automaticCheckButton.addActionListener(checkTypeListener);
		checkGroup.add(manualCheckButton, cell(0, 0));
		checkGroup.add(automaticCheckButton, cell(0, 1));
		checkGroup.add(new JLabel(Label_IntervalCheckCte), cell(1, 1));
		intervalCheckField = createSmallField();
		c = cell(2, 1);
		c.weightx = 1;
		checkGroup.add(intervalCheckField, c);
		tab.add(checkGroup, t);

		// Data refresh (not for the stand-alone updater)
		dataRefreshButtons = new JRadioButton[] { new JRadioButton(Label_NoDataRefreshCte),
				new JRadioButton(Label_DataOnlyDataRefreshCte), new JRadioButton(Label_DataDocDataRefreshCte) };
		// The three refresh buttons and the interval field are created even when their group is
		// not added. This lets loadSettings and saveSettings touch them without null checks; for
		// updater type 1 they stay off screen and their values are not saved.
		dataRefreshButtons[0].setToolTipText(ToolTip_NoDataRefreshCte);
		dataRefreshButtons[1].setToolTipText(ToolTip_DataOnlyDataRefreshCte);
		dataRefreshButtons[2].setToolTipText(ToolTip_DataDocDataRefreshCte);
		dataRefreshIntervalField = createSmallField();
		if (updaterType != 1) {
			t.gridy++;
			JPanel refreshGroup = createGroup(Label_DataRefreshTypeCte);
			ButtonGroup refreshButtons = new ButtonGroup();
			for (int index = 0; index < dataRefreshButtons.length; index++) {
				refreshButtons.add(dataRefreshButtons[index]);
				c = cell(0, index);
				c.gridwidth = 2;
				refreshGroup.add(dataRefreshButtons[index], c);
			}
			refreshGroup.add(new JLabel(Label_DataRefreshCheckCte), cell(0, 3));
			c = cell(1, 3);
			c.weightx = 1;
			refreshGroup.add(dataRefreshIntervalField, c);
			tab.add(refreshGroup, t);
		}

		// Start-up of the stand-alone updater
		keepAliveCheckBox = new JCheckBox(Label_KeepAliveCte);
		// In the same way, the keep-alive box always exists, but it is shown and saved only for
		// updater type 1.
		if (updaterType == 1) {
			t.gridy++;
			JPanel startupGroup = createGroup(Label_StartupPanelCte);
			c = cell(0, 0);
			c.weightx = 1;
			startupGroup.add(keepAliveCheckBox, c);
			tab.add(startupGroup, t);
		}

		// Filler
		t.gridy++;
		// The glue row takes all spare height, so the groups stay packed at the top of the tab.
		t.weighty = 1;
		tab.add(Box.createVerticalGlue(), t);
		return tab;
	}

	/**
	 * Set the MCU loaded state: the repository cannot change while a project is open
	 * @param mcuLoaded true when an MCU is loaded
	 */
	public void setMcuLoadedState(boolean mcuLoaded) {
		// The flag is written on the calling thread, while the controls are updated on the event
		// dispatch thread.
		this.mcuLoaded = mcuLoaded;
		runOnEdt(new Runnable() {
			public void run() {
				updateRepositoryState();
			}
		});
	}

	/**
	 * Show the settings, or refresh them when the dialog is already shown (after a connection check).
	 * Blocks until the dialog is closed when it was not shown yet.
	 * @param prefs user preferences
	 * @param tabNumber tab to select, -1 to keep the current one
	 */
	public void newSettings(final UserPreferencesManager prefs, final int tabNumber) {
		// Stored before any queued work, so that later button handlers write to these preferences.
		userPreferencesMgr = prefs;
		// Already visible means a connection check has ended: the fields keep what the user typed,
		// and only the status and the controls are refreshed.
		if (isVisible()) {
			runOnEdt(new Runnable() {
				public void run() {
					checkOnGoing = false;
					proxyChoiceTab.setConnectionStatus(prefs.getProxyConnectionStatus());
					setControlsEnabled(true);
					selectTab(tabNumber);
				}
			});
		} else {
			// When newSettings is called off the event dispatch thread, this loading is queued and
			// runs inside the modal loop started by setVisible below; on that thread it runs at
			// once, before the dialog appears.
			runOnEdt(new Runnable() {
				public void run() {
					checkOnGoing = false;
					loadSettings(prefs);
					setControlsEnabled(true);
					selectTab(tabNumber);
				}
			});
			setVisible(true);
		}
	}

	private void runOnEdt(Runnable runnable) {
		// Runs the task at once on the Swing thread and otherwise queues it there, so callers need
		// not care which thread they are on.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	private void selectTab(int tabNumber) {
		// Out-of-range values, -1 among them, leave the current tab selected.
		if (tabNumber >= 0 && tabNumber < tabPanel.getTabCount()) {
			tabPanel.setSelectedIndex(tabNumber);
		}
	}

	private void loadSettings(UserPreferencesManager prefs) {
		initialRepositoryPath = prefs.getRepositoryPath("");
		repositoryField.setText(initialRepositoryPath);
		// Any stored check type other than 1 is shown as a manual check.
		boolean automatic = prefs.getCheckUpdateType() == 1;
		automaticCheckButton.setSelected(automatic);
		manualCheckButton.setSelected(!automatic);
		intervalCheckField.setText(String.valueOf(prefs.getIntervalDayCheck()));
		int refreshType = prefs.getDataRefreshType();
		// Stored refresh types outside 0 to 2 select the second button; for example, a stored 5
		// selects index 1.
		dataRefreshButtons[(refreshType >= 0 && refreshType <= 2) ? refreshType : 1].setSelected(true);
		dataRefreshIntervalField.setText(String.valueOf(prefs.getDataRefreshInterval()));
		// The box shows the inverse of the stored keep-alive flag, and saveSettings stores the
		// inverse of the box, so a value that is read and saved unchanged stays the same.
		keepAliveCheckBox.setSelected(!prefs.getKeepAlive(false));
		proxyChoiceTab.loadSettings(prefs);
	}

	private void setControlsEnabled(boolean enabled) {
		okButton.setEnabled(enabled);
		cancelButton.setEnabled(enabled);
		proxyChoiceTab.setTabEnabled(enabled);
		tabPanel.setEnabled(enabled);
		intervalCheckField.setEnabled(enabled && automaticCheckButton.isSelected());
		// This call must come after okButton.setEnabled, because updateRepositoryState reads the
		// OK button's state as the dialog's enabled flag.
		updateRepositoryState();
	}

	private void updateRepositoryState() {
		// The OK button is disabled during a connection check, so the repository is locked then,
		// as well as while an MCU is loaded.
		boolean editable = !mcuLoaded && okButton.isEnabled();
		repositoryField.setEditable(editable);
		browseButton.setEnabled(editable);
	}

	/**
	 * Read an interval field
	 * @return the value, or -1 when it is not a positive or null integer
	 */
	private int readInterval(JTextField field) {
		try {
			// Surrounding spaces are ignored: " 7 " gives 7 and "0" gives 0, while "-3", "" and
			// "abc" all give -1.
			int value = Integer.parseInt(field.getText().trim());
			return value >= 0 ? value : -1;
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	/**
	 * Check the fields of the settings tab and write them to the preferences
	 * @return false when a field is invalid
	 */
	private boolean saveSettings() {
		// Backslashes become slashes and a trailing slash is added, so "C:\data\repo" becomes
		// "C:/data/repo/"; this same form is written back to the field on success.
		String repositoryPath = repositoryField.getText().trim().replace("\\", "/");
		if (!repositoryPath.isEmpty() && !repositoryPath.endsWith("/")) {
			repositoryPath = repositoryPath + "/";
		}
		File repository = new File(repositoryPath);
		// A missing folder is created here, with its parents, before the other fields are checked,
		// so the folder remains even when a later check stops the save.
		if (repositoryPath.isEmpty() || (!repository.isDirectory() && !repository.mkdirs())) {
			tabPanel.setSelectedIndex(0);
			JOptionPane.showMessageDialog(this, "The repository folder cannot be created: " + repositoryPath, TITLE, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int intervalCheck = readInterval(intervalCheckField);
		// For updater type 1 the refresh field is not read, and 0 lets the check below pass.
		int dataRefreshInterval = (updaterType != 1) ? readInterval(dataRefreshIntervalField) : 0;
		if (intervalCheck < 0 || dataRefreshInterval < 0) {
			tabPanel.setSelectedIndex(0);
			JOptionPane.showMessageDialog(this, "The intervals must be numbers of days.", TITLE, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The proxy tab runs its own checks; on failure its tab is selected and nothing below is
		// written.
		if (!proxyChoiceTab.saveSettings(userPreferencesMgr)) {
			tabPanel.setSelectedIndex(1);
			return false;
		}
		// Nothing from the settings tab is written to the preferences until all checks, including
		// the proxy tab's, have passed.
		repositoryField.setText(repositoryPath);
		userPreferencesMgr.setRepositoryPath(repositoryPath);
		userPreferencesMgr.setCheckUpdateType(automaticCheckButton.isSelected() ? 1 : 0);
		userPreferencesMgr.setIntervalDayCheck(intervalCheck);
		if (updaterType != 1) {
			for (int index = 0; index < dataRefreshButtons.length; index++) {
				if (dataRefreshButtons[index].isSelected()) {
					// The buttons share one group, so at most one type is stored; if none is
					// selected, the stored type is left as it was.
					userPreferencesMgr.setDataRefreshType(index);
				}
			}
			userPreferencesMgr.setDataRefreshInterval(dataRefreshInterval);
		} else {
			userPreferencesMgr.setKeepAlive(!keepAliveCheckBox.isSelected());
		}
		return true;
	}

	/**
	 * Notify the caller then hide the dialog
	 */
	private void closeDialog(String eventName, Object oldValue, Object newValue) {
		// PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
		// so every call here passes two different values.
		callerSignal.firePropertyChange(eventName, oldValue, newValue);
		// Hiding the dialog ends the modal loop and lets the blocked newSettings call return.
		setVisible(false);
	}

	private ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			if (saveSettings()) {
				// Preferences are saved before the event is fired, so the caller reads the saved
				// values.
				userPreferencesMgr.save();
				String newPath = userPreferencesMgr.getRepositoryPath("");
				// Paths are compared as absolute File objects, which drop a trailing separator, so
				// "repo/" and "repo" count as the same folder, as do a relative path and its
				// absolute form.
				boolean changed = !new File(newPath).getAbsoluteFile().equals(new File(initialRepositoryPath).getAbsoluteFile());
				log.debug("Settings saved, repository changed: " + changed);
				// The two values are opposite booleans, so the event always fires; the new value
				// is true when the repository changed.
				closeDialog("Updater_OkButton", !changed, changed);
			}
		}
	};

	private ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// Cancel writes nothing, but proxy settings saved by an earlier connection check stay
			// saved.
			closeDialog("Updater_CancelButton", false, true);
		}
	};

	private ActionListener checkConnectionListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// Only the proxy tab's fields are checked and saved here, not the settings tab's.
			if (proxyChoiceTab.saveSettings(userPreferencesMgr)) {
				userPreferencesMgr.save();
				checkOnGoing = true;
				setControlsEnabled(false);
				// The status is reset to -1 until newSettings passes the status read from the
				// preferences.
				proxyChoiceTab.setConnectionStatus(-1);
				callerSignal.firePropertyChange("Updater_CheckConnection", false, true);
			}
		}
	};

	private ActionListener browseListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileView(new STFileView());
			fileChooser.setDialogTitle(Label_SettingRepoFolderCte);
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			File current = new File(repositoryField.getText().trim());
			// The chooser opens in the typed folder only if that folder exists; otherwise it uses
			// its default folder.
			if (current.isDirectory()) {
				fileChooser.setCurrentDirectory(current);
			}
			if (fileChooser.showOpenDialog(UpdaterSettingDialog.this) == JFileChooser.APPROVE_OPTION) {
				// The chosen folder is stored in the same form that saveSettings produces, with
				// slashes and a trailing slash.
				repositoryField.setText(fileChooser.getSelectedFile().getPath().replace("\\", "/") + "/");
			}
		}
	};

	/**
	 * Nothing is sent to the dialog on its signal
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}
}
