package com.st.microxplorer.plugins.updater.gui;

import com.st.microxplorer.plugin.IPluginWinMgrActions;
import com.st.microxplorer.plugin.IPluginWinMgrCallbacks;
import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.plugins.updater.util.UserPreferencesManager;
import com.st.microxplorer.plugins.updater.xml.ComputerFile;
import com.st.microxplorer.plugins.updater.xml.UpdaterFile;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * A non-modal dialog that lists available updates from its panels. It reports refresh, install and
 * close requests to the caller as property change events.
 */
public class UpdateManagerDialog extends JDialog implements GuiConstants, EngineConstants, UpdtXmlConstants, PropertyChangeListener, IPluginWinMgrCallbacks {

	// Debug / development tags

	final static Logger log = Logger.getLogger(UpdateManagerDialog.class.getName());

	private final static boolean COLOR_DEBUG = false;	  // debug color for window elements

	// Window characteristics
	private static final long serialVersionUID = -3955943559496940495L;
	private static final int CHECK_UPDATE_DIALOG_WIDTH  			= 830;
	private static final int CHECK_UPDATE_DIALOG_SMALL_HEIGHT		= 480;
	private static final int CHECK_UPDATE_DIALOG_DEFAULT_HEIGHT		= 580;
	private static final int PERCENT_WINDOWS_HEIGHT					= 90;

	//--- Windows components
	private Frame parentFrame;
	private JLayeredPane layerPanel;
	private JLabel iconUpdaterLabel;
	private JLabel presentationLabel;
	private JButton verifyButton, installButton, closeButton;
	private UpdateManagerPanel updateManagerPanel;
	private List<UpdateManagerPanel> updatePanelList;

	//--- Other elements
	private UserPreferencesManager userPreferencesMgr = null;			// user preferences manager
	private PropertyChangeSupport		callerSignal;					// signaling mechanism to be able to send
	// information to the parent class
	private Dimension minimumSize;
	private Dimension userDimension;

	private String updaterPathName = "";								// path used to store update files

	private boolean firstStartCheck;									// true if startCheckUpdate has not been called yet
	private boolean installOngoing = false;								// true if installations are in progress
	private int updaterType = -1;    
	private IPluginWinMgrActions iPluginWinMgrActions = null;			// plugin window manager interface

	/**
	 * constructor
	 * @param callerObject : property change listener to notify
	 * @param callerFrame
	 * @param windowsIcon
	 * @param needUpdaterType
	 * @param iPluginWinMgrActions
	 */
	public UpdateManagerDialog(Object callerObject, Frame callerFrame, Image windowsIcon, int needUpdaterType, IPluginWinMgrActions iPluginWinMgrActions) {

		super(callerFrame, "Check Update Manager", false);

		setIconImage(windowsIcon);

		this.parentFrame = callerFrame;

		// The list must exist before defineWindowsFields adds the center panel to it.
		updatePanelList = new ArrayList<UpdateManagerPanel>();

		updaterPathName = System.getProperty("user.home") + "/.stm32cubemx/plugins/updater/";

		// This must be set before any setVisible call, including the one at the end of this
		// constructor, because the override routes through it.
		this.iPluginWinMgrActions = iPluginWinMgrActions;

		// This must be set before defineWindowsFields, because the center panel receives the type
		// when it is built.
		this.updaterType = needUpdaterType;

		// If window is small enough, use small height
		// If window is large, user default height
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Screen height is a double, so 90% keeps its fraction before rounding. For example, 1080
		// gives 972 and 600 gives 540.
		double maxScreenHeight = Math.round(screenSize.getHeight() * PERCENT_WINDOWS_HEIGHT/100);
		// If 90% of the screen is less than 580, the 480 minimum is used so the dialog still fits.
		if (maxScreenHeight < CHECK_UPDATE_DIALOG_DEFAULT_HEIGHT) {
			minimumSize = new Dimension(CHECK_UPDATE_DIALOG_WIDTH, CHECK_UPDATE_DIALOG_SMALL_HEIGHT);
		}
		else {
			minimumSize = new Dimension(CHECK_UPDATE_DIALOG_WIDTH, CHECK_UPDATE_DIALOG_DEFAULT_HEIGHT);
		}

		// The real size is set on the first startCheckUpdate. Before that, saveWindowSize does
		// nothing because no preference manager is set.
		userDimension = new Dimension(0,0);

		firstStartCheck = true; // indicate resize has not been done

		// --- create the signal to communicate
		this.callerSignal = new PropertyChangeSupport (this);

		// signal the main caller class about property change
		this.callerSignal.addPropertyChangeListener ((PropertyChangeListener)callerObject);

		// Disable default closing without any event
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Add windows listener to control the close button
		addWindowListener(windowAdapter); // set window listeners

		//----- WINDOWS SETUP -----
		// Define windows fields
		defineWindowsFields();

		// Setup windows or dialog
		if (iPluginWinMgrActions != null) {
			// Call window managers for Window creation setup
			iPluginWinMgrActions.create(this);
		}

		// Keep the dialog hidden until a check is started
		setVisible(false);

	}

	/**
	 * startCheckUpdate
	 * @param callerPreferenceMgr : the user's preference manager
	 * @param computerFile : data
	 * @param updaterFile : data
	 */
	public void startCheckUpdate(UserPreferencesManager callerPreferenceMgr, ComputerFile computerFile, UpdaterFile updaterFile) {

		// Status bits from all panels are combined with OR before the type mask is applied.
		int upd = 0;
		boolean invalidSize = false;

		// The manager must not be null, because it is used right away to read the path and sizes.
		this.userPreferencesMgr = callerPreferenceMgr;

		// Retrieve installation path to use it if not already received
		updaterPathName = userPreferencesMgr.getUpdaterPath(updaterPathName);

		// if first time that mode is started, set window size with user preferences
		if (firstStartCheck == true) {

			int width  = userPreferencesMgr.getCheckLibWidth();
			int height = userPreferencesMgr.getCheckLibHeight();

			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			double maxScreenHeight = Math.round(screenSize.getHeight() * PERCENT_WINDOWS_HEIGHT/100);

			// check if values are ok
			if (maxScreenHeight < height || height < minimumSize.getHeight()) {
				invalidSize = true;
			}

			if (width < minimumSize.getWidth()) {
				invalidSize = true;
			}

			if (invalidSize) {
				// reset user dimensions if any wrong values
				userDimension.setSize(minimumSize);
			}
			else {
				// correct value, use user's size
				userDimension.setSize(width, height);
			}

			// force dialog size
			this.setPreferredSize(userDimension);
			// pack is needed for the preferred size set above to take effect on the dialog.
			this.revalidate();
			this.pack();

			firstStartCheck = false; // First size change is made so don't do it again
		}

		// Enable buttons
		changeButtonsState(true);

		// Disable install button as nothing is known
		installButton.setEnabled(false);
		// Clearing this lets selection events enable the install button again after a finished
		// operation.
		installOngoing = false;

		// start check update for each panel
		for(UpdateManagerPanel clUpdatePanel: updatePanelList) {

			clUpdatePanel.startCheckUpdate(userPreferencesMgr, computerFile, updaterFile);

			// combine the update status of all panels
			upd |= clUpdatePanel.getUpdateStatus();

		}

		// change the upd selection according to updaterType option
		switch(updaterType)	{
		case 2:
		case 5:
			// Types 2 and 5 keep only bits 0x04, 0x08, 0x20 and 0x40, so only the MCU package and
			// software pack parts of the title can appear. For example, 0x7d becomes 0x6c.
			upd &= 0x6c;
			break;
		case 3:
		case 4:
			// Types 3 and 4 keep only bits 0x01 and 0x10, so only the tool's own name can appear
			// in the title.
			upd &= 0x11;
			break;
		default:
			break;
		}

		presentationLabel.setText("<html><b>" + getUpdateTitle(upd) + "</b><br><br>" + getLastIntervalString()+ "</html>");

		setVisible(true);
	}

	/**
	 * When a window manager is present, it controls visibility instead of the dialog itself.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (iPluginWinMgrActions!=null) {
			iPluginWinMgrActions.setVisible(this, visible);
		}
		else {
			super.setVisible(visible);
		}
	}

	@Override
	public void activateWindow() {
		// Activation is passed on to the caller as a focus request.
		callerSignal.firePropertyChange("Updater_GetFocus", false, true);
	}

	@Override
	public boolean closeWindow() {
		boolean closeOk = true;

		log.debug("Trying to close windows");

		// The close button is disabled while a refresh or install is running, so closing is
		// refused until startCheckUpdate enables it again.
		if (closeButton != null && closeButton.isEnabled()) {
			// save windows sizes if needed
			saveWindowSize();
			// After saving, notify parent to indicate it has to be canceled
			callerSignal.firePropertyChange("Updater_CloseButton", false, true);
			setVisible(false);
		}
		else{
			// cannot close
			log.debug("close windows not authorized while close button not enabled.");
			closeOk = false;
		}
		return closeOk;
	}

	/**
	 * propertyChange
	 * 
	 * @param event
	 *            the event to deal with
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// manage update selection
		if (event.getPropertyName().equals("Update_AtLeastOneSelected")) {
			// While a refresh or install is running, selection changes must not re-enable the
			// install button. The flag is cleared only in startCheckUpdate.
			if (installOngoing == false){
				// control selection is about to change and no install ongoing
				installButton.setEnabled((Boolean)event.getNewValue());
			}
		}
	}

	/**
	 * defineWindowsFields
	 *
	 */
	private void defineWindowsFields() {

		// Create the Layout Panel
		layerPanel = new JLayeredPane();
		layerPanel.setLayout(new BorderLayout());

		//*************************
		//** North part : common **
		//*************************

		JPanel northPanel = new JPanel();
		northPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		iconUpdaterLabel = new JLabel(new ImageIcon(UpdateManagerDialog.class.getResource("update_manager.png")));
		northPanel.add(iconUpdaterLabel);
		northPanel.add(Box.createRigidArea(new Dimension(Field_SmallGapCte,0)));

		presentationLabel = new JLabel();
		northPanel.add(presentationLabel);

		layerPanel.add(northPanel, BorderLayout.NORTH);

		//**************************
		//** Center part : common **
		//**************************

		updateManagerPanel = new UpdateManagerPanel(this, "", updaterType);
		updatePanelList.add(updateManagerPanel);
		layerPanel.add(updateManagerPanel, BorderLayout.CENTER);

		//**************************
		//** South part  : common **
		//**************************

		JPanel southPanel = new JPanel();
		southPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		southPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);

		JPanel buttonPanel = new JPanel();
		// One row of three equal-width buttons with 5-pixel gaps.
		buttonPanel.setLayout(new GridLayout(1,3,5,5));

		// add the verify button
		verifyButton = new JButton();
		verifyButton.setText("Refresh");
		verifyButton.setActionCommand("Refresh");
		verifyButton.setToolTipText("Refresh list with latest available versions");
		verifyButton.addActionListener(checkButtonListener);
		buttonPanel.add(verifyButton);

		// add the Install button
		installButton = new JButton();
		installButton.setText("Install Now");
		installButton.setActionCommand("Install Now");
		installButton.addActionListener(installButtonListener);
		buttonPanel.add(installButton);

		// add the Close button
		closeButton = new JButton();
		closeButton.setText("Close");
		closeButton.setActionCommand("Close");
		closeButton.addActionListener(cancelButtonListener);
		buttonPanel.add(closeButton);

		southPanel.add(buttonPanel);

		layerPanel.add(southPanel, BorderLayout.SOUTH);

		//*****************
		//** Overall part**
		//*****************

		setContentPane(layerPanel);

		// Set minimum size
		setMinimumSize(minimumSize);
		setLocationRelativeTo(parentFrame);

		this.validate();
	}

	/**
	 * getUpdateTitle
	 * @param upd : identification of installation kind to know list of concerned files
	 * @return a string indicating the mode
	 */
	private String getUpdateTitle(int upd) {

		String title = "";

		// When nothing is left after the type mask, the up-to-date message for this updater type
		// is shown.
		if (upd == 0) {
			switch(updaterType)	{
			case 3:
				title = "STMCUFinder is up-to-date.";
				break;
			case 4:
				title = "STM8CubeMX is up-to-date.";
				break;
			default:
				title = "STM32CubeMX ,STM32Cube MCU packages and embedded software packs are up-to-date.";
				break;
			}
		}
		else {
			title = "Updates are available for ";
			boolean addComma = false;
			// Each category has two status bits, and either one is enough to list it. For example,
			// with upd = 0x09 and the default type, the title is "Updates are available for
			// STM32CubeMX, embedded software packs."
			if ((upd & 0x01) == 0x01 ||
					(upd & 0x10) == 0x10 ) {
				switch(updaterType)	{
				case 3:
					title = title + "STMCUFinder";
					break;
				case 4:
					title = title + "STM8CubeMX";
					break;
				default:
					title = title + "STM32CubeMX";
					break;
				}
				addComma = true;
			}
			if ((upd & 0x04) == 0x04 ||
					(upd & 0x20) == 0x20) {
				// A comma is added only when an earlier category was already listed.
				if (addComma) {
					title = title + ",";
				}
				title = title + " STM32Cube MCU Packages";
				addComma = true;
			}
			if ((upd & 0x08) == 0x08 ||
					(upd & 0x40) == 0x40 ) {
				if (addComma) {
					title = title + ",";
				}
				title = title + " embedded software packs";
			}
			title = title + ".";
		}

		return title;
	}

	/**
	 * getLastIntervalString
	 * @return the string giving the time lapse since last check
	 */
	private String getLastIntervalString() {

		String retInterval = "";

		Date actualDate = new Date();
		Date lastCheckDate = readCheckDate();

		// With no stored date, the last check falls back to the epoch, so a very large day count
		// is shown. If the clock has moved back, the interval is negative and shows as "less than
		// one hour".
		Date intervalDate = new Date(actualDate.getTime() - lastCheckDate.getTime());
		long interval = intervalDate.getTime();
		if(interval < 3600000L){
			retInterval = "less than one hour";
		}
		else if(interval < 86400000L) {
			// Integer division rounds down. For example, 5,399,999 ms shows as "1 hours" and
			// 90,000,000 ms as "1 days".
			retInterval = (interval / 3600000L) + " hours";
		}
		else {
			retInterval = (interval / 86400000L) + " days";
		}

		retInterval = "Update Information was last refreshed " + retInterval + " ago.";

		return retInterval;
	}

	/**
	 * readCheckDate
	 * @return the millisec since last check from user's preference, 0 if nothing
	 */
	private Date readCheckDate() {

		// Any failure while reading falls back to 0. A null Long fails when unboxed in setTime and
		// is reset by the second catch.
		Date lastCheckDate = new Date(0);
		Long checkDate;
		try {
			checkDate = userPreferencesMgr.getLastCheckDate();
		}
		catch (Exception ex) {

			log.error(ex.getMessage());

			checkDate = 0L;
		}

		try {
			// initialize the date with the millisec value received
			lastCheckDate.setTime(checkDate);
		}
		catch (Exception ex) {
			lastCheckDate.setTime(0);
		}

		return lastCheckDate;
	}

	/**
	 * changeButtonsState
	 *
	 * @param enable : state to set for buttons
	 */
	private void changeButtonsState(boolean enable) {

		verifyButton.setEnabled(enable);
		installButton.setEnabled(enable);
		closeButton.setEnabled(enable);
	}

	/**
	 * saveWindowSize permits to save user windows size
	 */
	private void saveWindowSize() {

		if (userPreferencesMgr != null) {

			int width  = getWidth();
			int height = getHeight();

			// compare new values to old ones
			if ((int)userDimension.getWidth() != width || (int)userDimension.getHeight() != height) {
				// different so save
				userPreferencesMgr.setCheckLibWidth(width);
				userPreferencesMgr.setCheckLibHeight(height);
				userPreferencesMgr.save();
				userDimension.setSize(width, height);
			}
		}
	}

	/**
	 * event when check button is pushed
	 */
	private ActionListener checkButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {

			// save windows sizes if needed
			saveWindowSize();

			// get the name of property according to installation mode
			String updateProperty;
			// Types 3 and 4 ask for a description check. All other types ask for a full check.
			switch(updaterType) {
			case 3:
			case 4:
				updateProperty = "Updater_CheckUpdateDesc";
				break;
			case 0:
			case 1:
			case 2:
			case 5:
			default:
				updateProperty = "Updater_CheckUpdateFull";
				break;
			}
			// then call the property to update lists and icons
			callerSignal.firePropertyChange(updateProperty, false, true);

			// set install ongoing to avoid buttons interactions before
			// we know if there are updates
			installOngoing = true;

			// disable buttons while operation is in progress
			changeButtonsState(false);
			callerSignal.firePropertyChange("AnalyticsEventRequest", false, 5);
		}
	};

	/**
	 * event for install button
	 */
	private ActionListener installButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {

			List<Object> selectedObjectList = new ArrayList<Object>();

			// get all panel selection
			for(UpdateManagerPanel updatePanel: updatePanelList) {
				selectedObjectList.addAll(updatePanel.getSelectedList());
			}

			// With an empty selection, nothing is sent to the parent and the buttons keep their
			// state.
			if (selectedObjectList.isEmpty() != true) {
				//--- save windows sizes if needed
				saveWindowSize();
				// send a message to parent frame to indicate installation is requested
				callerSignal.firePropertyChange("Updater_InstallButton", false, selectedObjectList);
				// disable buttons while operation is in progress
				// Set installOngoing true to avoid buttons interactions
				installOngoing = true;
				changeButtonsState(false);
				callerSignal.firePropertyChange("AnalyticsEventRequest", false, 6);
			}
			else {
				// don't install if nothing is selected
				JOptionPane.showMessageDialog(getParent(),"No update are selected.","Update Manager", JOptionPane.ERROR_MESSAGE);
			}
		}
	};

	/**
	 * event when cancel button is pushed
	 */
	private ActionListener cancelButtonListener = new ActionListener() {
		public void actionPerformed(ActionEvent event) {
			// save windows sizes if needed
			saveWindowSize();
			// After saving, notify parent to indicate it has to be canceled
			callerSignal.firePropertyChange("Updater_CloseButton", false, true);
			UpdateManagerDialog.this.setVisible(false);
		}
	};

	/**
	 * handles window closing and activation
	 */
	private WindowAdapter windowAdapter = new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent event) {
			// The window's close control uses the same rule as closeWindow. Because of
			// DO_NOTHING_ON_CLOSE, a refused close leaves the dialog open.
			closeWindow();
		}
		@Override
		public void windowActivated(WindowEvent event) {
			activateWindow();
		}
	};

}
