/*
 * Adapts an update engine, MainUpdater, to the host application's plugin view contract. It adds
 * Help-menu entries, answers busy and status queries, and turns numbered task requests in
 * getSpecificTask into engine calls. Setup happens in two phases. The constructor builds the menu
 * items and maps applicationType to an updater type code. initPhase2 builds the MainUpdater once
 * application information has been handed in, plus user preferences when the type is 5; the
 * setters can arrive in either order. Until the engine exists, the listeners do nothing, busy
 * queries report idle, and task requests and repository notifications return 21.
 */
package com.st.microxplorer.plugins.updater;

import com.lowagie.text.Document;
import com.st.microxplorer.plugin.IPluginApplicationInformation;
import com.st.microxplorer.plugin.IPluginDBAccessor;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginRibbonBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.IPluginUserPreferences;
import com.st.microxplorer.plugin.IPluginUserPreferencesChange;
import com.st.microxplorer.plugin.IPluginWinMgrActions;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.updater.cli.UpdaterCli;
import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.plugins.updater.engine.MainUpdater;
import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Also receives preference-change callbacks: initPhase2 and setUserPreferencesHandler register
 * this instance through setUserPreferenceChangeNotification.
 */
public class Updater extends PluginView implements EngineConstants, UpdtXmlConstants, IPluginUserPreferencesChange {

    /**
     * One logger shared by all instances; static main also uses it to report reflection failures.
     */
    static final Logger log = Logger.getLogger(Updater.class.getName());

    //-------------------------------------------------------------
    // Constants and Internal enumerate
    //-------------------------------------------------------------

    private static final boolean DEBUG_ACTION_ENABLED = false;
    /**
     * Returned by both getViewName and getName, so the view and the plugin are known by the same
     * string.
     */
    private static final String PLUGIN_NAME = "Updater";

    /**
     * Menu labels, shown exactly as written.
     */
    private static final String MENU_CHEKCUPDATE = "Check for Updates";
    private static final String MENU_INSTALLNEWLIB = "Manage embedded software packages ";
    private static final String MENU_SETTINGS = "Updater Settings ...";
    private static final String MENU_DEBUG_ACTION = "Updater Debug Action ...";

    /**
     * Tooltips for the menu items built in initMenuToolBar.
     */
    private static final String  TOOLTIPS_CHECKUPDATE = "Check if updates are available for STM32CubeMX & embedded software packages.";
    private static final String  TOOLTIPS_INSTALLNEW = "Install, Remove, check for new embedded software package releases.";
    private static final String  TOOLTIPS_SETTINGS = "Settings for the Updater";
    private static final String  TOOLTIPS_UPDATER = "Updates are available";

    /**
     * Compared with the simple class name of a task parameter. Only a class whose name after the
     * last dot is exactly ArrayList passes: java.util.ArrayList does, while a LinkedList or the
     * list from Arrays.asList (simple name Arrays$ArrayList) is treated as an invalid parameter.
     */
    private static final String ARRAY_LIST_TYPE= "ArrayList";
    /**
     * Resource path resolved relative to this class's package; loaded only when the host supplies
     * no application icon.
     */
    private static final String DEFAULT_PRODUCT_ICON = "gui/FallbackLogo.png";

    //-------------------------------------------------------------
    // Attributes
    //-------------------------------------------------------------
    private IPluginDBAccessor	    dbAccessor = null;
    /**
     * Created once by initPhase2. A null value means phase 2 has not completed, and almost every
     * method checks it before delegating.
     */
    private MainUpdater             mainUpdater = null;
    /**
     * Filled lazily by getUI or by initPhase2; it can stay null while no application information
     * is available.
     */
    private Frame                   mainFrame = null;

    /**
     * Created at the end of initPhase2 with this plugin and the engine.
     */
    private UpdaterCli              updaterCli = null;

    private JToolBar                updaterToolBar;
    private JButton                 updaterButton;

    private ImageIcon               checkLibIcon;
    private ImageIcon               newLibIcon;
    private ImageIcon               needUpdateIcon;
    private ImageIcon               settingsIcon;

    private JMenuItem               checkUpdatesMenu;
    private JMenuItem               installNewLibMenu;
    private JMenuItem               settingsMenu;
    private JMenuItem               debugActionMenu = null;

    /**
     * -1 means discoverUpdaterType found no match. initPhase2 refuses to run in that case, and the
     * value also decides menu content (4 hides package management), the pack prefix, and whether
     * settings can open (5 blocks them).
     */
    private int						updaterType = -1;
    /**
     * Passed to the MainUpdater constructor; the fallback resource replaces it when the host gives
     * none.
     */
    private Image 					productIcon = null;

    // Variable to handle external MXplorer dependencies.
    private boolean applicationInfoInitialized = false;
    /**
     * One-shot guards for the three host setters. Each is set after the first accepted call, and
     * later calls only log an error.
     */
    private boolean userPreferencesInitialized = false;
    private boolean externalWinMgrInitialized = false;

    //-------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------

    public Updater()
    {
        // Phase 1 needs no host interfaces: it only builds Swing objects and reads
        // applicationType.
        log.debug("Start updater initialization phase1");
        // Stays false until initPhase2 succeeds, so the host can tell that the plugin is not
        // usable yet.
        isInitialized = false; // finish initialization in a second phase.

        // Java runs the instance field initializers before the constructor body. The listener
        // fields declared further down are therefore already set when initMenuToolBar attaches
        // them.
        initMenuToolBar();
        // The boolean result is not used here; a failed discovery shows up later as updaterType ==
        // -1 in initPhase2.
        discoverUpdaterType();
        log.debug("End updater initialization phase1");
    }

    @Override
    public Component getUI()
    {
        // Always returns null. This plugin has no panel of its own and uses the call only as a
        // hook to pass the main frame to the engine once.
        Component component = null;
        // Fetched only while unset. If getMainFrame still returns null, the next call tries again.
        if( mainFrame == null ) {
            mainFrame = getMainFrame();
            if (mainFrame != null) {
                if (mainUpdater != null) {
                    mainUpdater.setMainWindowFrame(mainFrame);
                }
            }
        }
        return component;
    }

    @Override
    public void addToRibbonBar(IPluginRibbonBar ribbon)
    {
        // Not Implemented
    }

    @Override
    public void UpdateRibbonBar( String newCurrentRibbonLocation,
                                 String newMcuButtonLbl,
                                 String newProjectButtonLbl,
                                 String newConfigurationButtonLbl)
    {

    }

    @Override
    public String getPathName()
    {
        return "";
    }

    @Override
    public String getViewName()
    {
        return PLUGIN_NAME;
    }

    @Override
    public boolean isVisible()
    {
        return true;
    }

    /**
     * Status codes: 21 before the engine exists and 2 while the engine is working. Otherwise it
     * returns whatever updateRepositoryPath() returns.
     */
    @Override
    public int changeRepositoryNotification()
    {
        int retStatus = 10;
    	if( mainUpdater != null ) {
            log.debug("Change repository callback received");
            // Refuses to move the repository during a running job instead of waiting for it.
            if( !isBusy()) {
            	retStatus = mainUpdater.updateRepositoryPath();
            }
            else
            	retStatus = 2;
        } else {
    		retStatus = 21;
        }
    	
    	return retStatus;
    }

    /**
     * Reports false before initialization, so the host never sees the plugin as busy before
     * MainUpdater exists.
     */
    @Override
    public boolean isBusy()
    {
        boolean busy = false;
        if (mainUpdater != null) {
            busy = mainUpdater.isWorking();
        }
        return busy;
    }


    /**
     * Empty string before initialization, which matches isBusy returning false.
     */
    @Override
    public String getBusyText()
    {
        String busyText = "";
        if (mainUpdater != null) {
            busyText = mainUpdater.getWorkingText();
        }
        return busyText;
    }

    @Override
    public void resize()
    {
    }

    /**
     * Adds no chapters: it hands back the chapter counter unchanged so later report sections keep
     * their numbering.
     */
    @Override
    public int generatePdfReport(Document document, int chapterNb)
    {
        return chapterNb;
    }

    /**
     * Writes nothing and reports success.
     */
    @Override
    public boolean generateTextReport(PrintWriter out)
    {
        return true;
    }

    @Override
    public void skipToError(String error)
    {
    }

    @Override
    public void addToToolBar(IPluginToolBar toolbar)
    {
        // Not Implemented
    }

    /**
     * Items go at the end of the host's standard Help menu, after a separator. The menu items are
     * shared single instances, so calling this twice would move them rather than duplicate them.
     */
    @Override
    public void addToMenuBar(IPluginMenuBar mainMenu)
    {
        JMenu helpMenu = mainMenu.getStandardMenu(IPluginMenuBar.standardMenu.HELP_MENU);

        // Add a separator before adding Updater menus
        helpMenu.add(new JSeparator());

        // Add new menu item to the standard Help menu
        helpMenu.add(checkUpdatesMenu);
        // Type 4 (STM8CUBEMX) gets no package-management entry, so its menu has two updater items
        // instead of three.
        if (updaterType != 4) {
            helpMenu.add(installNewLibMenu);
        }
        helpMenu.add(settingsMenu);
    }

    @Override
    public void addToOutputTab(JTabbedPane outputTab)
    {
        // Not Implemented
    }

    @Override
    public String getName()
    {
        return PLUGIN_NAME;
    }

    /**
     * Dispatches a numeric task code to the engine. Invalid or mistyped parameters usually yield
     * 9, or for codes 41 to 43 a one-element list [9]. Several codes cast paramTask without
     * checking its type, so callers must send the expected type.
     */
    @Override
    public Object getSpecificTask(int typeTask, Object paramTask)
    {
        String firmwareName= "";
        String databaseName = "";
        String softwareName = "";
        // Holds [9]; codes 41, 42 and 43 return it when paramTask is not a String.
        List<Object> returnInvalidParameterList = new ArrayList<Object>();
        returnInvalidParameterList.add(9);
        // Default answer for a rejected parameter or an unknown code. Some branches overwrite it
        // with an engine status before returning.
        int result = 9;
        log.debug("Updater getSpecificTask: " + typeTask);

        // Returns 21 before phase 2, the same code changeRepositoryNotification uses for an
        // uninitialized engine.
        if( mainUpdater == null ) {
            log.fatal("Updater called before beeing initialized");
            return 21;
        }

        switch( typeTask ) {
            // Codes 1 and 2 call the same engine method and differ only in the boolean flag, false
            // or true.
            case 1:
                return mainUpdater.getFirmwareNameList((String) paramTask, false);
            case 2:
                return mainUpdater.getFirmwareNameList((String) paramTask, true);
            case 3:
                return mainUpdater.getRepositoryFolder();
            case 4:
                return mainUpdater.checkFirmwareName((String) paramTask);
            case 5:
                // Fixed extra arguments false and 2, as in the other engine calls from this class
                // that pass 2.
                return mainUpdater.loadFirmwareName((String) paramTask, false, 2);
            case 6:
                // Opens settings with no parent frame on tab argument 1, whereas code 14 and the
                // settings menu use the main frame and -1.
                settingDisplay(null, 1);
                return true;
            case 7:
                // Expects an ArrayList of three Strings: firmware name, database name and software
                // name. Always returns a two-element list [status, selected database version]. The
                // status stays 9 if the parameter is rejected.
                String selectedDbVersion = "";
                List<Object> returnList = new ArrayList<Object>();
                if(paramTask != null){
                    // Checks the type through the simple class name (see ARRAY_LIST_TYPE), not
                    // through instanceof.
                    String paramClassName = paramTask.getClass().toString();
                    int lastDot = paramClassName.lastIndexOf('.');
                    String className = paramClassName.substring(lastDot + 1);
                    if( className.equals(ARRAY_LIST_TYPE)) {
                        List<Object> paramList = (List< Object>) paramTask;
                        // Size should be 3 with the database type, name and software name
                        if (paramList.size() == 3 && paramList.get(0) instanceof String && paramList.get(1) instanceof String && paramList.get(2) instanceof String)
                        {
                            firmwareName = (String) paramList.get(0);
                            databaseName = (String) paramList.get(1);
                            softwareName = (String) paramList.get(2);
                            // A non-empty firmware name selects that database. An empty one resets
                            // to the default database with an empty installation path and status
                            // 1, for example ["", "db", "sw"] gives [1, current default version].
                            if(!firmwareName.isEmpty()) {
                                List<String> stringList = mainUpdater.setSelectedDataBase(firmwareName, databaseName, softwareName);
                                // The engine returns its status as text in element 0. Parsing
                                // fails with an exception if that text is not an integer.
                                result = new Integer(stringList.get(0)).intValue();
                                // Only statuses 1 and 4 push the new installation path (element 1)
                                // and version to the host DB accessor. Other statuses leave the
                                // host settings unchanged.
                                if( (result == 1) || (result == 4)){
                                    dbAccessor.setDataBaseInstallationPath(stringList.get(1), true);
                                    dbAccessor.setDataBaseVersion(mainUpdater.getSelectedDataBase(), true);
                                }
                                // The version is optional third output of the engine. Without it
                                // the reply carries an empty string.
                                if(stringList.size() > 2) {
                                    selectedDbVersion = stringList.get(2);
                                }

                            } else {
                                mainUpdater.setDefaultDataBase();
                                dbAccessor.setDataBaseInstallationPath("", true);
                                dbAccessor.setDataBaseVersion(mainUpdater.getSelectedDataBase(), true);
                                result = 1;
                                selectedDbVersion = mainUpdater.getSelectedDataBase();
                            }
                        }
                    }
                }
                // Element order [status, version] is what callers of code 7 read back.
                returnList.add(result);
                returnList.add(selectedDbVersion);
                return returnList;
            case 8:
                return mainUpdater.checkProxyConnection();
            case 9:
                return mainUpdater.getSelectedDataBase();
            case 10:
                return mainUpdater.loadDatabaseName((String) paramTask);
            case 11:
                return mainUpdater.isDefaultDataBase();
            case 12:
            {
                // Expects a five-element list [display flag, unzip flag, overwrite mode Integer,
                // target path String, list of string lists]. The fifth element's type is not
                // checked before the cast.
                List<Object> paramList = (List< Object>) paramTask;
                //3rd parameter is the kind of the overwrite mode
                if ((paramList.size() == 5) && (paramList.get(0) instanceof Boolean) && (paramList.get(1) instanceof Boolean) && (paramList.get(2) instanceof Integer) && (paramList.get(3) instanceof String))
                {
                    // The list order and loadUrlFiles' argument order differ: display comes first
                    // here but is passed fourth.
                    boolean display = ((Boolean) paramList.get(0)).booleanValue();
                    boolean doUnzip = ((Boolean) paramList.get(1)).booleanValue();
                    int overwriteMode = ((Integer) paramList.get(2)).intValue();
                    String pathName = (String) paramList.get(3);
                    List<List<String>> listStringList = (List< List<String>>) paramList.get(4);
                    return mainUpdater.loadUrlFiles(listStringList, pathName, doUnzip, display, overwriteMode);
                }
                // A rejected parameter list returns [9] here, not the bare 9.
                List<Object> invalidParameterList = new ArrayList<Object>();
                invalidParameterList.add(result);
                return invalidParameterList;
            }
            case 13:
                return mainUpdater.getFirmwareSubPath((String) paramTask);
            case 14:
                // Same path as the settings menu item: main frame as parent, tab argument -1.
                settingDisplay(getMainFrame(), -1);
                return true;
            case 15:
                return mainUpdater.getUserRootFolder();
            case 16:
                return mainUpdater.getDataRefreshType();
            case 17:
                // Returns "" unless paramTask is an Integer application type.
                String appPath = "";
                if (paramTask instanceof Integer) {
                    int appType = ((Integer) paramTask).intValue();
                    appPath = mainUpdater.getApplicationInstallPath(appType);
                }
                return appPath;
            case 18:
                // Same call as the Check for Updates menu item; the result is always true
                // regardless of what the check finds.
                mainUpdater.checkForUpdate(getMainFrame(), false, 2);
                return true;
            case 19:
                return mainUpdater.isDataRefreshRequired();
            case 20:
                // Only a java.util.Date is accepted; any other type returns false and changes
                // nothing.
                if (paramTask instanceof Date) {
                    Date newDate = (Date) paramTask;
                    mainUpdater.setDataRefreshDate(newDate);
                    return true;
                }
                return false;
            case 21:
                if (paramTask instanceof String) {
                    // result becomes the engine's status only for a String pack name; otherwise 9
                    // is returned.
                    result = mainUpdater.verifyThirdPartyPack((String) paramTask);
                }
                return result;
            case 22:
                if (paramTask instanceof Boolean) {
                    // The second argument is always true here; the caller only controls the first
                    // flag.
                    return mainUpdater.getThirdPartyNameList(((Boolean) paramTask).booleanValue(), true);
                }
                return result;
            case 23:
                return mainUpdater.getThirdPartiesRepositoryFolder();
            case 24:
                return mainUpdater.getThirdPartyRepositoryFolder((String) paramTask);
            case 25:
                if (paramTask instanceof String) {
                    result = mainUpdater.downloadThirdPartyPack((String) paramTask, 2);
                }
                return result;
            case 26:
                // Codes 26 and 27 both require an ArrayList of pack names, checked by simple class
                // name, and return 9 otherwise.
                if(paramTask != null){
                    String paramClassName = paramTask.getClass().toString();
                    int lastDot = paramClassName.lastIndexOf('.');
                    String className = paramClassName.substring(lastDot + 1);
                    if( className.equals(ARRAY_LIST_TYPE)) {
                        return mainUpdater.getThirdPartyDeniedPacksFromList((List<String>) paramTask);
                    }
                }
                return result;
            case 27:
                if(paramTask != null){
                    String paramClassName = paramTask.getClass().toString();
                    int lastDot = paramClassName.lastIndexOf('.');
                    String className = paramClassName.substring(lastDot + 1);
                    if( className.equals(ARRAY_LIST_TYPE)) {
                        return mainUpdater.getThirdPartyLabelValueFromList((List<String>) paramTask);
                    }
                }
                return result;
            case 28:
            	return mainUpdater.applyProxySettings();
            case 29:
                mainUpdater.installNewLibraries(getMainFrame(), "", 2);
                return true;
            case 30:
                return mainUpdater.setSSLContext();
            case 31:
            {
                // Defaults: quick check with a 5000 timeout. A Boolean overrides only the mode,
                // and an ArrayList [Boolean, Integer] overrides both. For example [false, 10000]
                // runs a full check with timeout 10000, and a mistyped list keeps the defaults.
                boolean quickCheck = true;
                int timeout = 5000;
                if (paramTask instanceof Boolean) {
                    quickCheck =  ((Boolean) paramTask).booleanValue();
                } else if(paramTask != null) {
                    String paramClassName = paramTask.getClass().toString();
                    int lastDot = paramClassName.lastIndexOf('.');
                    String className = paramClassName.substring(lastDot + 1);
                    if( className.equals(ARRAY_LIST_TYPE)) {
                        List<Object> paramList = (List< Object>) paramTask;
                        // Size should be 2
                        if (paramList.size() == 2 && paramList.get(0) instanceof Boolean && paramList.get(1) instanceof Integer) {
                            quickCheck = ((Boolean)  paramList.get(0)).booleanValue();
                            timeout = ((Integer) paramList.get(1)).intValue();
                        }
                    }
                }
                return mainUpdater.performConnectionCheck(quickCheck, timeout);
            }
            case 32:
                if (paramTask instanceof Integer) {
                    // result takes the engine's status only when paramTask is an Integer.
                    result = mainUpdater.setDataRefreshType(((Integer) paramTask).intValue());
                }
                return result;
            case 33:
                // Codes 33 and 34 read a manifest version for the same name and differ only in the
                // boolean flag. Code 36 uses the two-String overload instead.
                if(paramTask != null && paramTask instanceof String)
                    return mainUpdater.getManifestVersion((String) paramTask, true);
                else
                    return result;

            case 34:
                if(paramTask != null && paramTask instanceof String)
                    return mainUpdater.getManifestVersion((String) paramTask, false);
                else
                    return result;
            case 35:
                if(paramTask != null && paramTask instanceof String)
                    return mainUpdater.getManifestDescription((String) paramTask);
                else
                    return result;
            case 36:
                 if(paramTask != null){
                     // Needs exactly two Strings in an ArrayList; any other shape returns 9.
                     String paramClassName = paramTask.getClass().toString();
                     int lastDot = paramClassName.lastIndexOf('.');
                     String className = paramClassName.substring(lastDot + 1);
                     if( className.equals(ARRAY_LIST_TYPE)) {
                         List<Object> paramList = (List< Object>) paramTask;
                         // Size should be 2
                         if (paramList.size() == 2 && paramList.get(0) instanceof String && paramList.get(1) instanceof String) {
                             return mainUpdater.getManifestVersion((String)  paramList.get(0), (String) paramList.get(1));
                         }
                     }
                 }
                 return result;
            case 37:
                return mainUpdater.getProgressBar();
            case 38:
            	if (paramTask instanceof String) {
            		return mainUpdater.getThirdPartyPackCompatibility((String) paramTask);
            	}
            	return result;
            case 39:
                if(paramTask != null && paramTask instanceof String){
                     // The MCU-loaded flag is set around the repository move and always reset to
                     // false afterwards, so the engine only sees it during this call.
                     mainUpdater.setMcuLoadedState(isMcuActive());
                     result = mainUpdater.updateRepositoryPath((String) paramTask);
                     mainUpdater.setMcuLoadedState(false);
                }
                return result;
            case 40:
                // Returns false when no parent panel exists or the query throws; see isMcuActive.
                return isMcuActive();
            case 41:
                // Codes 41 to 43 answer a bad parameter with the list [9] instead of the integer
                // 9.
                if(paramTask != null && paramTask instanceof String)
                    return mainUpdater.getFirmwareSize((String) paramTask);
                else
                    return returnInvalidParameterList;
			case 42:
                if(paramTask != null && paramTask instanceof String)
                    return mainUpdater.getThirdPartyPackSize((String) paramTask);
                else
                    return returnInvalidParameterList;

            case 43: // return cubeIDE FW_package version from cubeMX DB version in input
                if(paramTask != null && paramTask instanceof String)
                    return mainUpdater.getCubeIdeVersionFromCubeMXVersion((String) paramTask);
                else
                    return returnInvalidParameterList;
            case 44:
                // The (boolean) cast unboxes the Boolean already checked by instanceof.
                if(paramTask != null && paramTask instanceof Boolean)
                    return mainUpdater.performRefresh((boolean) paramTask);
                else
                    return result;
            case 45:
                if (paramTask != null && paramTask instanceof String) {
                    return mainUpdater.checkFirmwareNameExtended((String) paramTask);
                }
                return result;
            case 46:
                return mainUpdater.getThirdPartiesStatus();
            default:
                // Unknown codes are logged and answered with 9, the same value as a rejected
                // parameter.
                log.warn("Unsupported task request: " + typeTask);
                return result;
        }
    }
    //-------------------------------------------------------------
    // Private Method
    //-------------------------------------------------------------
    private void initMenuToolBar() {
        // Initialize pointers.
        checkUpdatesMenu = null;
        installNewLibMenu = null;
        settingsMenu = null;
        debugActionMenu = null;

        // get icons from source directory
        checkLibIcon = new ImageIcon(Updater.class.getResource("gui/updater_check_16x16.png"));
        // Icons are loaded from resources next to this class; the four are loaded here but none is
        // attached to a menu item in this method.
        newLibIcon = new ImageIcon(Updater.class.getResource("gui/updater_newlib_16x16.png"));
        needUpdateIcon = new ImageIcon( Updater.class.getResource("gui/updater_greenarrow_16x16.png"));
        settingsIcon = new ImageIcon( Updater.class.getResource("gui/updater_settings_16x16.png"));

        // Create menu item
        checkUpdatesMenu = new JMenuItem(MENU_CHEKCUPDATE);
        // Shortcuts are Alt+C, Alt+U and Alt+S for check, package management and settings.
        checkUpdatesMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK ));
        checkUpdatesMenu.setToolTipText(TOOLTIPS_CHECKUPDATE);
        // The listeners ignore clicks until mainUpdater exists, so menu items added before phase 2
        // are inert.
        checkUpdatesMenu.addActionListener(checkForUpdateListener);

        installNewLibMenu = new JMenuItem(MENU_INSTALLNEWLIB);
        installNewLibMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.ALT_DOWN_MASK ));
        installNewLibMenu.setToolTipText(TOOLTIPS_INSTALLNEW);
        installNewLibMenu.addActionListener(newLibrariesListener);

        settingsMenu = new JMenuItem(MENU_SETTINGS);
        settingsMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_DOWN_MASK ));
        settingsMenu.setToolTipText(TOOLTIPS_SETTINGS);
        settingsMenu.addActionListener(updaterSettingListener);
    }

    /**
     * Maps updaterType to the two-letter prefix that initPhase2 puts in front of the application
     * version: 0 gives MX, 3 gives MF, 4 gives SX and 1 gives UP.
     */
    private String getPackType() {
        String packType;

        switch (updaterType) {
            case 0:   //  cubemx
                packType="MX";
                break;
            case 3:
                packType="MF";
                break;
            case 4: //  stm8Cubemx
                packType="SX";
                break;
            case 1:   // updater
                packType="UP";
                break;
            // Types 2, 5 and the undiscovered -1 fall back to MX.
            default:
                packType="MX";
                break;
        }
        return packType;
    }
    
    /**
     * Reads applicationType once, from the constructor. The codes are 0 for STM32CUBEMX, 1 for
     * STANDALONEUPDATER, 4 for STM8CUBEMX, 3 for STANDALONEMCUFINDER, 5 for CUBEIDEPLUGIN and 2
     * for ECLIPSEPLUGIN.
     */
    private boolean discoverUpdaterType() {
    	boolean found = false;
    	log.debug("applicationType: " + applicationType );
    	switch (applicationType) {
	        case STM32CUBEMX: {
	        	updaterType = 0;
	        	found = true;
	        }
	        break;
	        case STANDALONEUPDATER:{
	        	updaterType = 1;
	        	found = true;
	        }
	        break;
	        case STM8CUBEMX: {
	        	updaterType = 4;
	        	found = true;
	        }
	        break;
	        case STANDALONEMCUFINDER:{
	        	updaterType = 3;
	        	found = true;
	        }
	        break;
	        case CUBEIDEPLUGIN:{
	        	found = true;
	        	updaterType = 5;
	        }
	        break;
	        case ECLIPSEPLUGIN:{
	        	updaterType = 2;
	        	found = true;
	        }
	        break;
    	    // An unmatched type leaves updaterType at -1, and initPhase2 then throws on every
    	    // attempt.
    	    default:
    	    	log.error("Unexpected application type discovered.");
    	    	break;
    	}
        if(!found){
            log.fatal("Unable to discover updater type.");
        }

        return found;
    }

    /**
     * Field initializers are used so these listeners exist before the constructor body calls
     * initMenuToolBar.
     */
    private ActionListener checkForUpdateListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            if (mainUpdater != null) {
                mainUpdater.checkForUpdate(getMainFrame(), false, 2);
            }
        }
    };

    /**
     * The empty string and 2 match the arguments of getSpecificTask code 29, so the menu and the
     * task behave the same.
     */
    private ActionListener newLibrariesListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            if (mainUpdater != null) {
                mainUpdater.installNewLibraries(getMainFrame(), "", 2);
            }
        }
    };

    /**
     * Goes through settingDisplay, so for type 5 a click does nothing even after initialization.
     */
    private ActionListener updaterSettingListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            if (mainUpdater != null) {
                settingDisplay(getMainFrame(), -1);
            }
        }
    };

    /**
     * Returns null until application information has been supplied. Callers pass that null
     * straight on as the dialog parent.
     */
    private Frame getMainFrame() {
        Frame frame;
        if (applicationInformation != null) {
            frame = applicationInformation.getApplicationMainFrame();
        } else {
            frame = null;
        }
        return frame;
    }

    /**
     * Sets the engine's MCU-loaded flag for the duration of the dialog call and clears it
     * afterwards, the same pattern as task 39.
     */
    private void settingDisplay(Frame frame, int tabNumber) {
    	// Settings are never shown for updater type 5 or before the engine exists.
    	if ((mainUpdater != null) && (updaterType != 5)) {
    		mainUpdater.setMcuLoadedState(isMcuActive());
    		mainUpdater.settingDisplay(frame, tabNumber);
    		mainUpdater.setMcuLoadedState(false);
    	}
    }

    /**
     * Any Throwable from the parent panel, including errors, is logged and turned into false. A
     * broken panel therefore reads as "no MCU loaded".
     */
    private boolean isMcuActive()
    {
    	boolean mcuActive = false;
    	try {
	   		if (parentPanel != null)
	   			mcuActive = parentPanel.isMcuLoaded();
    	}
    	catch(Throwable ex)
    	{
    		log.error("Unable to get mcu loaded state.");
    		mcuActive = false;
    	}
    	
    	return mcuActive;
    }
   
    // This function is intended for test purpose only when the test action is enabled.
    private ActionListener updaterDebugActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {

            log.debug("Invoked Updater debugAction");

            List<Object> paramList = new ArrayList<Object>();
            String p1 = "Keil.MDK-Middleware.6.5.0";
            String p2 = "Keil.MDK-Middleware.7.2.0";
            String p3 = "Keil.MDK-Middleware.7.3.0";
            String p4 = "lwIP.lwIP.1.4.1";
            String p5 = "STMicroelectronics.X-CUBE-MEMS1.6.0.0";

            String fw1 = "1234567";
        }
    };

	/**
	 * Builds the engine once all prerequisites are present. It throws when called again after
	 * success or when the type is unknown. It returns silently, leaving isInitialized false, while
	 * application information is missing, or for type 5 while user preferences are missing. The
	 * setters call it again when more interfaces arrive.
	 */
	private void initPhase2() throws Exception {
		String softVersion = "";
        String dbVersion = "";
        String applicationFolderName = "";
        boolean debugMode = false;

        // This check is what makes phase 2 run only once. Both setters catch the exception and
        // only log it.
        if( mainUpdater != null ) {
            log.debug("Initialization phase2 already done");
            throw new Exception("Initialization failure: init already done.");
        }

        // fail to discover updater type it will never work.
        if( updaterType == -1 ) {
            log.error("fail to discover updaterType");
            throw new Exception("Initialization failure: Cannot discover updater type.");
        }

        log.debug("Start updater initialization phase2");
        // If application information interface is not set, we cannot initialize the plugin.
        if( (applicationInformation != null) && !((updaterType==5) && (externalUserInterface == null))) {  //CIDE
            // get database accessor
            dbAccessor = applicationInformation.getPluginDBAccessor();
            // Without a DB accessor the attempt fails with an exception, not a silent wait.
            // Because the setter guards are already set, no later call retries.
            if(dbAccessor != null) {
                // get folder path
                applicationFolderName = dbAccessor.getApplicationInstallationPath();
                // Get debugMode information from updater framework
                debugMode= applicationInformation.isDebugMode();
                log.debug("Debug mode is: "+ debugMode);

                // The pack prefix follows updaterType; see getPackType.
                String packType = getPackType();
                softVersion = applicationInformation.getApplicationVersion();
                
                log.info("Updater Version found : " + softVersion );
                log.debug("Updater Type found : " + updaterType );
                log.debug("Updater PackType found : " + packType );

                // in debug mode bypass version check.
                if( !softVersion.contains("-") && StandAloneUpdater.isTestServerDebug()) {
                    // A version without '-' is replaced by the standalone updater's version only
                    // when the test-server debug switch is on.
                    softVersion = StandAloneUpdater.getVersion();
                }
                // Add the default application type prefix
                if( !softVersion.startsWith(packType) ) {
                    // Adds the prefix only if it is missing. For example "6.2.0" with pack type MX
                    // becomes "MX.6.2.0", and "MX.6.2.0" is left as it is.
                    softVersion = packType + "." + softVersion;
                }

                // Read now so the engine gets a parent frame from the start; getUI fills the field
                // later if this returns null.
                mainFrame = getMainFrame();
                
                // Get Product reference icon from Views.
                productIcon = applicationInformation.getApplicationIcon();

                // A null host icon is replaced by the bundled fallback image so the engine always
                // receives an icon.
                if( productIcon == null) {
                	log.error("Application Icon not available use fallback icon.");
                	productIcon = Toolkit.getDefaultToolkit().getImage(Updater.class.getResource(DEFAULT_PRODUCT_ICON));
                }
                // Both the current and the old database installation paths come from the accessor,
                // which ties the engine to the host's database settings.
                mainUpdater = new MainUpdater(mainFrame, updaterType, softVersion,
                                applicationFolderName, dbAccessor.getDataBaseInstallationPath(), debugMode, productIcon, 
                                dbAccessor.getOldDataBaseInstallationPath(), externalUserInterface);

                // The host's default and current database versions are overwritten with the
                // engine's selection, so both sides start from the same version.
                dbVersion = mainUpdater.getSelectedDataBase();
                // sync default database version with current one
                dbAccessor.setDefaultDataBaseVersion(dbVersion);
                dbAccessor.setDataBaseVersion(dbVersion , false);

                // Registers for preference changes only when the handler already exists. If it
                // arrives later, setUserPreferencesHandler registers instead.
                if( externalUserInterface != null ) {
                    externalUserInterface.setUserPreferenceChangeNotification(this);
                }

                // The CLI wrapper is built only after the engine exists, because it is handed that
                // engine.
                updaterCli = new UpdaterCli(this,mainUpdater);

                // Set last, so isInitialized is true only when every step above has succeeded.
                isInitialized = true;
                log.debug("End updater initialization phase2");
            } else {
                log.error("fail to obtain a DB Accessor");
                throw new Exception("Initialization failure: Missing DBAccessor Interface.");
            }
        } else {
            // A normal state, not an error: a later setter call completes initialization.
            log.debug("waiting prerequisites to perform initialization phase2");
        }
	
	}

    //-------------------------------------------------------------
    // Other Method
    //-------------------------------------------------------------

	@Override
    public void setExternalWinMgrHandler(IPluginWinMgrActions externalWindowManager) {
		
		// Note: The order is important, do the calling setExternalWinMgrHandler first to properly 
		// initialize the external interface variables before calling mainUpdater associated API.  
    	if(!externalWinMgrInitialized){
    		// If the engine does not exist yet, this superclass call still runs but the guard
    		// stays false. A later call then repeats both steps, and that call can reach the
    		// engine.
    		super.setExternalWinMgrHandler(externalWindowManager);
    		if(mainUpdater != null) {
    			mainUpdater.setExternalWinMgrHandler(externalWindowManager);
                externalWinMgrInitialized = true;
            } else {
                // The handler is not buffered; the host must call again after phase 2 for the
                // engine to get it.
                log.error("MainUpdater not yet initialized. External WinMGr cannot be set.");
            }
        } else {
            log.error("Updater application setExternalWinMgrHandler initialization already performed. Should not be called again");
        }
    }
    
    @Override
    public void setUserPreferencesHandler(IPluginUserPreferences externalUserInterface ) {
        // Unlike the window-manager setter, the guard is set before initialization is tried, so
        // only one attempt is ever made with preferences.
        if (!userPreferencesInitialized) {
            super.setUserPreferencesHandler(externalUserInterface);
            // The superclass call runs before initPhase2 so that the type-5 check of
            // externalUserInterface sees the new handler.
            userPreferencesInitialized = true;
            try {
                // initPhase2 a second time as we found user interface.
                if (mainUpdater == null) {
                    // For type 5 this can be the call that finally creates the engine, if
                    // application information came first.
                    initPhase2();
                } else if (externalUserInterface != null) {
                    // initialization already done with the application information: hand the preferences over
                    mainUpdater.setUserPreferencesHandler(externalUserInterface);
                    // The engine already exists here, so initPhase2 will not run again, and this
                    // branch is the only place the later-arriving handler gets registered.
                    externalUserInterface.setUserPreferenceChangeNotification(this);
                }
            } catch (Exception ex) {
                log.fatal( ex.getMessage());
            }
        } else {
            log.error("Updater application setUserPreferencesHandler initialization already performed. Should not be called again");
        }
    }
    
	/**
	 * Usually the trigger for phase 2. If this arrives before preferences for type 5, initPhase2
	 * only waits and setUserPreferencesHandler finishes the job.
	 */
	@Override
	public void setApplicationInformation( IPluginApplicationInformation applicationInformation) {
        if (!applicationInfoInitialized) {
            super.setApplicationInformation(applicationInformation);
            // Set before initPhase2 so a failure is not retried by another call to this setter.
            applicationInfoInitialized = true;
            try {
                // Will initPhase2 perform a second time if needed
                initPhase2();
            } catch (Exception ex) {
                // Initialization errors are logged and swallowed; the plugin stays with
                // isInitialized false and answers 21 to task requests.
                log.fatal( ex.getMessage());
            }
        } else {
            log.error("Updater application information initialization already performed should not be called again");
        }
    }

    /**
     * Runs the plugin on its own: creates it through reflection, which runs the phase-1
     * constructor, then registers it as a debug plugin view.
     */
    public static void main(String[] args) {
        // Create an instance of the Updater Plugin
        Object object = null;
    	Class pluginClass = Updater.class;
    	
    	try {
    		// Class.newInstance calls the public no-argument constructor; a failure leaves object
    		// null, and nothing is registered.
    		object = pluginClass.newInstance();
    	} catch (InstantiationException ex) {
    		log.fatal("Exception caught", ex);
    	} catch (IllegalAccessException ex) {
    		log.fatal("Exception caught", ex);
    	}
    	
    	// Start the plugin as a standalone application
    	if (object != null) {
    		// Phase 2 is not started here; it depends on the host later calling the setters.
    		PluginManage.addDebugPluginView((PluginView)object);
    	}
    }

}
