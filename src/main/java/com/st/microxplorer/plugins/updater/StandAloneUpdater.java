package com.st.microxplorer.plugins.updater;

import com.st.microxplorer.plugins.updater.engine.CopyFilesThread;
import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.plugins.updater.engine.MainUpdater;
import com.st.microxplorer.plugins.updater.gui.AboutDialog;
import com.st.microxplorer.plugins.updater.gui.GuiConstants;
import com.st.microxplorer.plugins.updater.gui.ProgressBarDialog;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class StandAloneUpdater extends JFrame implements EngineConstants, GuiConstants, UpdtXmlConstants,PropertyChangeListener {

	private static final long	serialVersionUID			= 996283535826721346L;

	final static Logger log = Logger.getLogger(StandAloneUpdater.class.getName());
	
	private static final String SOFT_NAME				= "Updater for STM32Cube";
	private static final String MENU_CHEKCUPDATE = "Check for Updates";
	private static final String MENU_NEWINSTALL = "Install New Libraries...";
	private static final String MENU_SETTINGS = "Updater Settings";
	private static final String MENU_ABOUT = "About";
	private static final String MENU_EXIT = "Exit";
	
	private static final String UPDATER_TESTSERVER 		= "TESTSERVER";
	private static final String SNAPSHOT_VERSION_EXTENSION = "-SNAPSHOT";

	/** System Tray management */
	private TrayIcon trayIcon;
	private SystemTray sysTray;
	private MenuItem menuCheckUpdate;
	private MenuItem menuNewInstall;
	private MenuItem menuSettings;
	/** Font Management */
	private Font normalFont, boldFont;
	private Image iconImage;

	/** Update engine */
	private MainUpdater mainUpdater = null;

	/** Copy Files Thread, Progress Bar, Signal*/
	private CopyFilesThread mxCopyFiles = null;
	private ProgressBarDialog progDialog = null;
	private PropertyChangeSupport pcs;

	/**
	 * Starts the tray application, or the software update copy when called with "SoftUpdate"
	 * @param args 
	 */
	public StandAloneUpdater(String args[]) {

		super(SOFT_NAME);
		boolean err=false;

		String cmd="";

		if (args.length!=0)
			cmd = args[0];

		// Check if called by STM32CubeMX to Complete Installation
		// Copy required files from Updater Sandbox to STM32CubeMX Installation
		if (cmd.equals("SoftUpdate")) {

			// Check type of Call
			String CMD_MX2UPDT = "MX";
			// With no second argument the type defaults to "MX"; any value other than MX, UP, MF
			// or SX sets err and no copy thread starts.
			if (args.length>1) CMD_MX2UPDT = args[1];
			log.info("Start Software Updater type ("+CMD_MX2UPDT+")");

			// Initialize Progress Bar()
			progDialog = new ProgressBarDialog(this,this,iconImage);
			pcs = new PropertyChangeSupport(this);
			pcs.addPropertyChangeListener(progDialog);

			// Called to Install from STM32CubeMX
			if (CMD_MX2UPDT.equals("MX")){
				progDialog.initProgressBar("STM32CubeMX Update","Checking Files for upgrade ...");
			}
			else
				// Called to Install from STM32CubeUpdater
				if (CMD_MX2UPDT.equals("UP")){
					progDialog.initProgressBar("STM32CubeUpdater Update","Checking Files for upgrade ...");
				}
				else
					// Called to Install from mcuFinder
					if (CMD_MX2UPDT.equals("MF")){
						progDialog.initProgressBar("mcuFinder Update","Checking Files for upgrade ...");
					}
					// Called to Install from STM8CubeMX
					else if (CMD_MX2UPDT.equals("SX")){
						progDialog.initProgressBar("STM8CubeMX Update","Checking Files for upgrade ...");
					}
					else err=true;

			// Process the update
			if (!err){
				// Start Thread to copy files to destination
				mxCopyFiles = new CopyFilesThread(pcs,CMD_MX2UPDT,getVersion());
				//...Start Thread
				mxCopyFiles.start();
				// Show ProgressBar... ENDS WHEN MXCopyFiles expires...
				progDialog.startProgressBar(this, true);
				log.debug("Software update : ProgressBar Return now");
			}
			else
				log.error("Invalid upgrade parameter");
			// Reached on both the copy path and the invalid-type path, so the dialog is always
			// released before System.exit(0).
			progDialog.dispose();

			// Exit... we are terminated...
			System.exit(0);

		}		


		// Tray mode
		if (!cmd.equals("SoftUpdate")) {
			if (SystemTray.isSupported()) {
				// Load Image
				iconImage = Toolkit.getDefaultToolkit().getImage(
						StandAloneUpdater.class.getResource("gui/update_manager.png"));
				if (mainUpdater == null) {
					// The version is passed with a "UP." prefix, e.g. "UP.4.6.0".
					mainUpdater = new MainUpdater(this, 1, "UP." + getVersion(),
							getApplicationPath(), "", false,iconImage);
				}
				
				sysTray = SystemTray.getSystemTray();
				PopupMenu trayPopupMenu = new PopupMenu();
				updatePopupMenu(trayPopupMenu);
									
				trayIcon = new TrayIcon(iconImage, SOFT_NAME,trayPopupMenu);
				trayIcon.setImageAutoSize(true);
				trayIcon.addMouseListener(trayIconListener);
				try {
					sysTray.add(trayIcon);
					// The frame stays hidden; the application is reachable only through the tray
					// icon.
					setVisible(false);
				} catch (AWTException e) {
					// If the icon cannot be added, the constructor continues without it.
					log.error("unable to add to tray");
				}
				
				// Disable PopupMenu (wait until network subsystem is ready...)
				trayPopupMenu.setEnabled(false);

				// Wait till mainUpdater ends Settings (to be sure network subsystem is OK before doing any download...
				while (mainUpdater.isWorking()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				trayPopupMenu.setEnabled(true);


				// A freshly created INI means first run, so the settings dialog is shown before
				// anything else.
				if (mainUpdater.isIniFileCreated()) {
					// If INI does not exists, use empty string
					// Then force INI Write once process as been completed
					mainUpdater.settingDisplay(null, -1); // Force Settings and wait...
					checkFont();

				} else {
					// INI Exists ... Not First Execution after Install

					// If called at MXBEAN Icon Startup... Only if Network is OK
					if (cmd.equals("StartWindows")) {
						// If new update -> Automatic Installation, Else Quit...
						if (mainUpdater.checkProxyConnection() && mainUpdater.isUpdateAvailable()) {
							mainUpdater.checkForUpdate(null, false, 2);
							checkFont();	
						} else {
							// If Do not ever Keep alive, exit
							if (!mainUpdater.isStartupKeepAlive())
								System.exit(0);
						}

					} else {
						// Checking Proxy Setting & Configuration Properties File
						if (!mainUpdater.checkProxyConnection())
							mainUpdater.settingDisplay(null, 1);
								
						// Install New Library (Checking consistency+lock)
						if (mainUpdater.checkProxyConnection()) {
							mainUpdater.installNewLibraries(null, "", 2);
							checkFont();
						}
					}
				}
			}
			else
			{
				log.error("System tray not supported");
				showMessageDialog("STM32Cube Updater is not supported on your System", "STM32Cube Updater", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		}

		// Reached only in tray mode, since the SoftUpdate branch always exits.
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	@Override
	public void propertyChange(PropertyChangeEvent arg0) {}

	public static String getApplicationPath() {
		//Get the Plugin path to JAR
		String pluginFile="";
		URL mainJar = StandAloneUpdater.class.getProtectionDomain().getCodeSource().getLocation();;
		URI path = null;
		try {
			File jarFileF;
			
			try {
				path = mainJar.toURI();
				jarFileF=new File(path);
			} catch (Exception e) {
				// If the code-source URL cannot be turned into a URI, its raw path is used
				// instead.
				jarFileF = new File(mainJar.getPath());
			}

			// When running from a classes directory the directory itself is the install path; when
			// running from a jar, the jar's folder is.
			if (jarFileF.isDirectory())
				pluginFile = jarFileF.getPath();
			else	
				pluginFile=jarFileF.getParentFile().getPath();
			
		} catch (IllegalArgumentException ex) {
			log.error(path.getPath()+ " URI could not be loaded (Network path,...) ?: "+ex.getMessage());
			// new File(URI) rejects URIs with an authority part, such as network shares; the
			// working directory, with backslashes turned into slashes, is used instead.
			pluginFile = System.getProperty("user.dir").replace("\\","/");
		} finally {
			log.info("Using Application install path:"+pluginFile);
		}

		// The result always ends with "/", so callers can append file names directly.
		return pluginFile+"/";
	}

	/** 
	 * returns true if enviromnent variable or cmd line parameter TESTSERVER is set to true.
	 * This command disable release candidate filter
	 * @return
	 */
	protected static boolean isTestServerDebug() {
		boolean testserver_debug = false;

		// The environment variable takes precedence over the system property; any value other than
		// "true" (case-insensitive) yields false.
		String s = System.getenv(UPDATER_TESTSERVER);
		if (s == null)
			s = System.getProperty(UPDATER_TESTSERVER);
		if (s != null) {
			testserver_debug = Boolean.parseBoolean(s);
		}
		return testserver_debug;
	}


	/**
	 * Get current Version from Maven properties
	 * 
	 * @return
	 */
	protected static String getVersion() {
		String currentVersion;

		// Reading VERSION Info 
		// When running from jar
		try (InputStream istream = StandAloneUpdater.class.getClassLoader().getResourceAsStream(
					"META-INF/maven/com.st.microxplorer/updater/pom.properties")) {
			Properties prop= new Properties();
			// getResourceAsStream returns null when the jar entry is absent; load then throws and
			// the catch falls back to the build-directory file.
			prop.load(istream);
			currentVersion= prop.getProperty("version");
		} catch (Exception e) {
			// When running as a stand alone plugin
			try (InputStream istream = new FileInputStream("target/maven-archiver/pom.properties")) {
				{
					Properties prop = new Properties();
					prop.load(istream);
					currentVersion = prop.getProperty("version");
				}
			} catch (Exception e1) {
				// Used only when neither properties file can be read.
				currentVersion="4.6.0-RC1";
			}
		}

		// Everything from the last "-SNAPSHOT" on is dropped, e.g. "4.6.0-RC1-SNAPSHOT" becomes
		// "4.6.0-RC1".
		int index = currentVersion.lastIndexOf(SNAPSHOT_VERSION_EXTENSION);
		if (index != -1) {
			currentVersion = currentVersion.substring(0, index);
		}
		
		// The RC suffix is kept only in test-server mode: "4.6.0-RC1" stays as is with
		// TESTSERVER=true and becomes "4.6.0" otherwise.
		index = currentVersion.lastIndexOf("-RC");
		if (index != -1) {
			if (isTestServerDebug() == false) {
				currentVersion = currentVersion.substring(0, index);
			}
		}
		
		// In test-server mode a plain release gets "-RC1", e.g. "4.6.0" becomes "4.6.0-RC1", so
		// the version always carries an RC suffix there.
		if (!currentVersion.contains("-"))
		{
			if (isTestServerDebug())
			{
				currentVersion = currentVersion + "-" + "RC" +  "1";
			}
		}
		
		return  currentVersion;
	}



	private void updatePopupMenu(PopupMenu trayPopupMenu) {

		// Create a popup menu
		menuCheckUpdate = new MenuItem(MENU_CHEKCUPDATE);
		menuCheckUpdate.addActionListener(checkForUpdateListener);
		trayPopupMenu.add(menuCheckUpdate);
		menuNewInstall = new MenuItem(MENU_NEWINSTALL);
		menuNewInstall.addActionListener(newLibrariesListener);
		trayPopupMenu.add(menuNewInstall);
		menuSettings = new MenuItem(MENU_SETTINGS);
		menuSettings.addActionListener(updaterSettingListener);
		trayPopupMenu.add(menuSettings);

		trayPopupMenu.addSeparator();
		MenuItem menuAbout = new MenuItem(MENU_ABOUT);
		menuAbout.addActionListener(aboutDialogListener);
		trayPopupMenu.add(menuAbout);
		MenuItem menuExit = new MenuItem(MENU_EXIT);
		menuExit.addActionListener(exitListener);
		trayPopupMenu.add(menuExit);
	}

	/**
	 * Display Install Bold...
	 */
	private void checkFont(){
		// Initialize Font Variables
		if (normalFont==null){
			normalFont=getFont();
			// getFont may return null for this hidden frame; then the menu fonts are left
			// unchanged and normalFont is retried on the next call.
			if (normalFont!=null)
				boldFont = normalFont.deriveFont(Font.BOLD);
		}
		// If we have 2 differents fonts ... So update
		if (normalFont != null) {
			// Bold marks the next step the user needs: Settings while there is no connection,
			// Install New Libraries once there is one.
			if (!mainUpdater.checkProxyConnection()){
				menuNewInstall.setFont(normalFont);
				menuSettings.setFont(boldFont);
			} else {
				menuNewInstall.setFont(boldFont);
				menuSettings.setFont(normalFont);				
			}
		}
	}

	/**
	 * Display MessageDialog & OK
	 * 
	 * @param a_Message
	 * @param a_Title
	 * @param a_TypeError
	 */
	static private void showMessageDialog(String a_Message, String a_Title, int a_TypeError) {
		JOptionPane optionPane = new JOptionPane(a_Message, a_TypeError);
		JDialog dialog = optionPane.createDialog(null, a_Title);
		// The dialog has no owner frame, so it is kept on top to stay visible; it is modal and is
		// disposed after the user dismisses it.
		dialog.setAlwaysOnTop(true);
		dialog.setVisible(true);
		dialog.dispose();
	}

	/** Listener for Menu Item "Check for Update" */
	private ActionListener checkForUpdateListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {

			if (!mainUpdater.checkProxyConnection()) {
				showMessageDialog("You need to set 'Connection Parameters' before using " + MENU_CHEKCUPDATE,
						"STM32Cube Updater", JOptionPane.WARNING_MESSAGE);
				mainUpdater.settingDisplay(null, 1);
				checkFont();
			}
			if (mainUpdater.checkProxyConnection()) {
				mainUpdater.checkForUpdate(null, false, 2);
			}
		}
	};

	/** Listener for SubMenu Item "New Libraries" */
	private ActionListener newLibrariesListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			if (!mainUpdater.checkProxyConnection()) {
				showMessageDialog("You need to set 'Connection Parameters' before Install New Libraries", "STM32Cube Updater", JOptionPane.WARNING_MESSAGE);
				mainUpdater.settingDisplay(null, 1);
				checkFont();
			}
			if (mainUpdater.checkProxyConnection()) {
				mainUpdater.installNewLibraries(null, "", 2);
			}
		}
	};

	/** Listener for SubMenu Item "Updater Setting" */
	private ActionListener updaterSettingListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			mainUpdater.settingDisplay(null, -1); // Wait for window end
			checkFont();
		}
	};

	/** Listener for SubMenu Item "about" */
	private ActionListener aboutDialogListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {

			// Inside this anonymous class, this refers to the listener, not the frame.
			new AboutDialog(this, null, getVersion());
		}
	};

	/** Listener for SubMenu Item "exit" */
	private ActionListener exitListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			// Exit is refused while the engine is working.
			if (!mainUpdater.isWorking())
				System.exit(0);
			else {
				showMessageDialog("Updater is already in use.\nCheck if an Updater window is already open and close it.\n","STM32Cube Updater",JOptionPane.WARNING_MESSAGE);
			}
		}
	};


	/** MouseListener for Tray Item */
	private MouseListener trayIconListener = new MouseAdapter() {

		public void mouseClicked(MouseEvent e) {
			// Call Display mode for Update
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (!mainUpdater.checkProxyConnection()) {
					mainUpdater.settingDisplay(null, 1);
					checkFont();
				} else mainUpdater.installNewLibraries(null, "", 2);
			} else checkFont(); // update font ...
		}
	};
	
	private static void setup_log4j() {
		String LOG4J_CFG = "log4j.configuration";
		// Try to load a configuration file from home directory
		if(System.getProperty(LOG4J_CFG)==null) {
			String config_file = System.getProperty("user.home") + "/.stm32cubeup" + "/log4j.properties";
			// Check if file in user home exists
			if(new File(config_file).exists()) {
				System.out.println("Configure log4j with user file: " + config_file);
				System.setProperty(LOG4J_CFG, "file:" + config_file);
				PropertyConfigurator.configure(config_file);
			} else {
				System.out.println("log4j user configuration file not found: " + config_file);
			}
		} else {
			System.out.println("Configure log4j with defined file: " + System.getProperty(LOG4J_CFG));
		}
		// Sill not configured, default settings are loaded
		if(System.getProperty(LOG4J_CFG)==null) {
			URL config_file = ClassLoader.getSystemResource("log4j/log4j.stm32cubeup.properties");
			if(config_file!=null) {
				System.out.println("Configure log4j with default settings from " + config_file);
				System.setProperty(LOG4J_CFG, config_file.toString());
				PropertyConfigurator.configure(config_file);
			} else {
				System.out.println("log4j default configuration file not found")	;
			}
		}
		
		if(System.getProperty(LOG4J_CFG)==null) {
			System.out.println("log4j is not configured!");
		}
	}

	/**
	 * Main Method
	 * 
	 * @param args 
	 */
	public static void main(String[] args) {
		boolean lockAcquired=false;
		RandomAccessFile lockFile=null;
		FileLock lock = null;
		setup_log4j();
		// Getting Default UI Look'n Feel (if not supported fall back to cross platform)
		String lnfName = UIManager.getSystemLookAndFeelClassName();
		// The GTK look and feel is replaced by the cross-platform one; Nimbus is tried only if
		// setting the chosen one throws.
		if (lnfName.equals("com.sun.java.swing.plaf.gtk.GTKLookAndFeel"))
			lnfName=UIManager.getCrossPlatformLookAndFeelClassName();
		try {
			UIManager.setLookAndFeel(lnfName);
		} catch (Exception e) {
			for (UIManager.LookAndFeelInfo laf : UIManager.getInstalledLookAndFeels()) {
				if (laf.getName().equals("Nimbus")) {
					try {
						UIManager.setLookAndFeel(laf.getClassName());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}	

		// Avoid Starting Multiple Updater Instance
		String updtDirPath= System.getProperty("user.home") + "/.stm32cubeup/";
		File appHomeDirectory = new File(updtDirPath);
		if (!appHomeDirectory.exists())
            appHomeDirectory.mkdirs();
		try
		{
			// Every mode, SoftUpdate included, runs only when this lock is obtained. main never
			// closes lockFile or releases the lock, so it stays held while the channel is open.
			lockFile = new  RandomAccessFile(updtDirPath + "lockupdater.txt", "rw");
		    FileChannel channel = lockFile.getChannel();
		    // tryLock returns null, rather than blocking, when another process already holds the
		    // lock.
		    lock=channel.tryLock();
		    if (lock==null)
		    	showMessageDialog("STM32Cube Updater is already running and is on Tray.","STM32Cube Updater", JOptionPane.ERROR_MESSAGE);
		    else
		    	lockAcquired=true;
		}
		catch (IOException ex)
		{
			// On I/O failure lockAcquired stays false, so no updater is started.
			log.error(ex.getMessage());
		}

		// Check if we can run (no other instance)
		if (lockAcquired)
			new StandAloneUpdater(args);
	}
	
}
