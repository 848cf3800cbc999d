/*
 * Collects the constants that the updater's GUI code shares, all in one interface. It holds pixel
 * sizes for dialogs, buttons, fields and icons, and user-facing titles, labels, tooltips and
 * messages. It also holds string keys for dialog commands and events, display-mode and filter
 * codes, file extensions and mouse-button numbers. Every field of an interface is implicitly
 * public, static and final, so no instance or changeable state exists. The size fields are
 * computed through STGuiConst calls once, when the interface is first initialized. The string and
 * plain int literals are compile-time constants that the compiler copies into each class that uses
 * them.
 */
package com.st.microxplorer.plugins.updater.gui;

import java.awt.event.MouseEvent;

import com.st.microxplorer.customgui.STGuiConst;

/**
 * Holds only constant fields. A class can implement it to use the names unqualified, or refer to
 * them as GuiConstants.Name. After changing a string or literal int here, recompile every class
 * that uses it, because those classes keep their own copies of compile-time constant values.
 */
public interface GuiConstants {

	/* -----------------------------
	 * - Boards and Design Constant
	 * ----------------------------- */
	final public static int UpdaterSettings_Width = STGuiConst.resizeInt(600);
	/**
	 * The settings, license-agreement and pdsc-error dialogs all start from the same unscaled 600
	 * by 420 pair, each value passed through STGuiConst.resizeInt separately. These fields are not
	 * compile-time constants, so reading any of them initializes the interface and runs every
	 * STGuiConst call in it.
	 */
	final public static int UpdaterSettings_Height = STGuiConst.resizeInt(420);
	final public static int LICENSEAGREEMENT_WIDTH = STGuiConst.resizeInt(600);
	final public static int LICENSEAGREEMENT_HEIGHT = STGuiConst.resizeInt(420);
	final public static int PDSC_ERROR_WIDTH = STGuiConst.resizeInt(600);
	final public static int PDSC_ERROR_HEIGHT = STGuiConst.resizeInt(420);	
	/**
	 * Margins, separators, small gaps and icon offsets use resizeIntMin, while larger sizes use
	 * resizeInt. Two scaling calls are therefore in play, so a new spacing should use the same
	 * call as its neighbours if it is to scale like them.
	 */
	public static final int Border_WindowsWidthCte = STGuiConst.resizeIntMin(4); /* default */
	public static final int Border_WindowsTopCte = STGuiConst.resizeInt(30); /* default */
	public static final int Border_HMarginCte = STGuiConst.resizeIntMin(10); /* default */
	public static final int Border_VMarginCte = STGuiConst.resizeIntMin(10); /* default */
	/**
	 * Buttons start from 100 by 25 with 20 between them. Radio buttons and check boxes share the
	 * 25 height, so rows that mix them line up as long as these numbers stay equal.
	 */
	public static final int Button_WidthCte = STGuiConst.resizeInt(100);
	public static final int Button_HeightCte = STGuiConst.resizeInt(25);
	public static final int Button_SeparatorCte = STGuiConst.resizeInt(20);
	public static final int RadioButton_HeightCte = STGuiConst.resizeInt(25);
	/**
	 * Field widths rise in unscaled steps of 30, 60, 90 and 150, all with a height of 28. Any new
	 * width has to fit into that order for the "VerySmall" to "Large" names to keep meaning what
	 * they say.
	 */
	public static final int Field_VerySmallWidthCte = STGuiConst.resizeInt(30);
	public static final int Field_SmallWidthCte = STGuiConst.resizeInt(60);
	public static final int Field_MiddleWidthCte = STGuiConst.resizeInt(90);
	public static final int Field_LargeWidthCte = STGuiConst.resizeInt(150);
	public static final int Field_HeightCte = STGuiConst.resizeInt(28);
	public static final int Field_SeparatorCte = STGuiConst.resizeIntMin(5);
	public static final int Field_SmallGapCte = STGuiConst.resizeIntMin(5);
	public static final int Field_MediumGapCte = STGuiConst.resizeIntMin(10);
	/**
	 * The big gap goes through resizeInt, but the small and medium gaps above it go through
	 * resizeIntMin. So the three gaps are not one formula applied to 5, 10 and 20.
	 */
	public static final int Field_BigGapCte = STGuiConst.resizeInt(20);
	public static final int Combo_WidthCte = STGuiConst.resizeInt(300);
	public static final int Combo_HeightCte = STGuiConst.resizeInt(40);
	public static final int CheckBox_WidthCte = STGuiConst.resizeInt(250);
	public static final int CheckBox_HeightCte = STGuiConst.resizeInt(25);
	/**
	 * Icons are square at an unscaled 14 by 14. Icon_HeigthCte keeps its spelling, so code must
	 * refer to it by exactly that name.
	 */
	public static final int Icon_WidthCte = STGuiConst.resizeInt(14);
	public static final int Icon_HeigthCte = STGuiConst.resizeInt(14);
	public static final int Icon_SeparatorCte = STGuiConst.resizeIntMin(10);
	public static final int Icon_OffsetCte = STGuiConst.resizeIntMin(3);
	
	/* Misc Cte */
	public static final int TOP_PROGRESS_BAR = 0;
	/**
	 * The top and bottom codes are plain literals 0 and 1. They only need to differ from each
	 * other; code comparing or switching on them sees these exact values.
	 */
	public static final int BOTTOM_PROGRESS_BAR = 1;
	
	/* ---------------
	 * - All Strings
	 * --------------- */
	public static final String Title_CheckForUpdateCte = "Check Firmware & Software";
	/**
	 * A shorter variant of the check title that leaves out "Firmware &". Two titles exist so the
	 * dialog can be named with or without the firmware part.
	 */
	public static final String Title_CheckForUpdateNoFWCte = "Check Software";
	public static final String Title_DownloadUpdateCte = "Downloading selected software packages";
	public static final String Title_RemoveUpdateCte = "Remove selected Firmware";
	public static final String Title_LoadLocalFileCte = "Load selected File";
	public static final String Title_MxInstallCte = "STM32CubeMX Update";
	public static final String Title_UpInstallCte = "STM32CubeUpdater Update";
	public static final String Title_MbInstallCte = "mcuFinder Update";
	public static final String Title_ScInstallCte = "STM8CubeMX Update";
	/**
	 * Unlike the other install titles, this one describes a file check at first launch rather than
	 * a product update.
	 */
	public static final String Title_DbInstallCte = "STM32CubeMX First Launch : Checking Files";
	public static final String Title_SelectLocalFileCte = "Select a STM32Cube Package File";
	public static final String Title_UrlFileDownloadCte = "Download selected Files";
	/**
	 * The progress labels end with " ..." to show that an operation has started and has not
	 * finished.
	 */
	public static final String Label_StartCheckingUpdateCte = "Checking for Update ...";
	public static final String Label_StartFileUpdateCte = "Checking for Updated Files ...";
	public static final String Label_StartRemoveUpdateCte = "Removing Files ...";
	public static final String Label_StartLocalLoadCte = "Load selected File ...";
	public static final String Label_StartFileCopyCte = "Copy Files for Update ...";
	public static final String Label_TechnicalDescriptionCte = "Details";
	public static final String Label_StartFilesCountCte = "Checking Files for upgrade ...";
	public static final String Label_StartFilesDeleteCte = "Deleting old Files ...";
	public static final String Label_StartFilesCopyCte = "Copying new Files ...";	
	public static final String TabName_UpdaterSettingCte = "Updater Settings";
	public static final String TabName_ConnectionParametersCte = "Connection Parameters";
	public static final String Label_SettingRepositoryCte = "Firmware Repository";
	public static final String Label_SettingRepoFolderCte = "Repository Folder";
	public static final String Label_CheckUpdateCte = "Check and Update Settings";
	public static final String Label_ManualCheckCte = "Manual Check";
	public static final String Label_AutomaticCheckCte = "Automatic Check";
	/**
	 * Both interval labels state their unit as days. Any value shown or entered next to them is
	 * meant to be read in days.
	 */
	public static final String Label_IntervalCheckCte = "Interval between two Checks (days)";
	public static final String Label_DataRefreshCheckCte = "Interval between two data-refreshs (days)";
	public static final String Label_PatchUpdateCte = "Automaticaly Update for a Patch";
	public static final String Label_StartupPanelCte = "Startup Settings";
	/**
	 * The two startup texts differ only by the keep-alive clause, which adds exiting when no
	 * update is available.
	 */
	public static final String Label_StartupCheckCte = "Automatically start STM32CubeUpdater at session logon.";
	public static final String Label_KeepAliveCte = "Automatically start STM32CubeUpdater at session logon, and exit if no update available.";
	public static final String Label_DataRefreshTypeCte = "Data Auto-Refresh";
	/**
	 * The three auto-refresh labels are paired in order with the three tooltips that follow: none,
	 * data-only, and data plus docs.
	 */
	public static final String Label_NoDataRefreshCte = "No Auto-Refresh at Application start";
	public static final String Label_DataOnlyDataRefreshCte = "Auto-Refresh Data-only at Application start";
	public static final String Label_DataDocDataRefreshCte = "Auto-Refresh Data and Docs at Application start";
	public static final String ToolTip_NoDataRefreshCte = "No refresh data at application start";
	public static final String ToolTip_DataOnlyDataRefreshCte = "Automatically refresh data at application start";
	public static final String ToolTip_DataDocDataRefreshCte = "Automatically refresh data and technical documentation at application start";
	/**
	 * The proxy settings offer three modes, given by the next three labels: no proxy, system
	 * parameters and manual configuration.
	 */
	public static final String Label_ProxyServerTypeCte = "Proxy Server Type";	
	public static final String Label_NoProxyCte = "No Proxy";
	public static final String Label_SystemProxyCte = "Use System Proxy Parameters";
	public static final String Label_ManualConfigProxyCte = "Manual Configuration of Proxy Server";
	public static final String Label_ProxyHttpCte = "Proxy HTTP";
	/**
	 * The one-proxy label sits between the HTTP and FTP labels. As text it offers reusing the HTTP
	 * proxy for every protocol instead of setting FTP separately.
	 */
	public static final String Label_OneProxySelectCte = "Use this Proxy Server for all Protocols";
	public static final String Label_ProxyFtpCte = "Proxy FTP";
	public static final String Label_ProxyPortCte = "Port";
	public static final String Label_ProxyAuthCte = "Authentication";
	public static final String Label_AuthRequiredCte = "Require Authentication";
	public static final String Label_RememberAuthCte = "Remember my Credentials";
	public static final String Label_AuthLogginCte = "User Login";
	/**
	 * Password and confirmation are separate labels, so a dialog can show the password field
	 * twice.
	 */
	public static final String Label_AuthPasswordCte = "Password";
	public static final String Label_ConfirmPasswordCte = "Confirm Password";
	public static final String Title_LibManagerCte = "Embedded Software Packages Manager";
	public static final String Comment_PackTypeDefaultCte = "Software";
	
	/* ToolTips */
	public static final String Comment_PackTypeMicroXplorerCte = "Software to configure and manage STM32 MCUs";
	public static final String Comment_PackTypeMicroBrowsergCte = "Software to browse ST MCUs";
	public static final String Comment_PackTypeSTM8ConfigCte = "Software to configure and manage STM8 MCUs";
	public static final String Comment_PackTypeUpdaterCte = "Software to load and update Firmware Packages";
	public static final String Comment_PackTypeFwPackageCte = "Firmware Package for Family STM32";
	/**
	 * The leading text ends in "STM32" with no space, and the trailing text starts with its own
	 * space. Joined around a series code, they give text such as "STM32Cube MCU Package for
	 * STM32F4 Series".
	 */
	public static final String Comment_PackTypeFwPackageLeadingCte = "STM32Cube MCU Package for STM32";
	public static final String Comment_PackTypeFwPackageTrailingCte = " Series";
	public static final String Comment_PackTypeSnippetPackCte = "Snippets Package for Family STM32";
	public static final String Button_AddThirdpPartyCte = "Add a Third Party";
	public static final String Button_RemoveThirdpPartyCte = "Remove selected Third Parties";	
	/**
	 * The message is built from two literals joined with "+". Java folds this at compile time, so
	 * the whole text is still one constant, with embedded "\n" line breaks.
	 */
	public static final String UpdaterAlreadyUsingCte = "Updater is already in use.\nCheck if an Updater window is already open and close it.\n" +
                                                        "Then, please retry launching the Updater after few seconds.";
	/**
	 * The second line of this message says "Then, please retry" even though the first line gives
	 * no step to follow.
	 */
	public static final String UpdaterAlreadyCheckCte = "Updater is already in use and checking Server.\n" +
	                                                    "Then, please retry launching the Updater after few seconds.";
	/**
	 * Same opening two lines as UpdaterAlreadyUsingCte, without the retry sentence, and it ends in
	 * "\n" so more text can follow on a new line.
	 */
	public static final String UpdaterAlreadyUsing2Cte = "Updater is already in use.\nCheck if an Updater window is already open and close it.\n";
	/**
	 * Each of the two subject strings reads as a full sentence when UpdaterAndMx_UsingCte is
	 * appended, because that text starts with a space. For example, "A 'STM32CubeMX'" plus it
	 * gives "A 'STM32CubeMX' software is downloading to the Repository folder."
	 */
	public static final String UpdaterAndMx_MxSoftCte = "A 'STM32CubeMX'";
	public static final String UpdaterAndMx_UpSoftCte = "A 'STM32Cube Updater' (or another 'STM32CubeMX')";
	public static final String UpdaterAndMx_UsingCte = " software is downloading to the Repository folder." + 
	                                                   "\nPlease wait for the download to complete and retry\n";
	/**
	 * Names the database file updaters.xml in the text itself, so renaming that file needs this
	 * message changed by hand.
	 */
	public static final String UpdaterInstallCorrupted = "Cannot load database file: updaters.xml.\n" + 
	                                                     "CubeMX database is corrupted. Please re-install CubeMX.\n";
	/**
	 * Every busy-reason string ends with "\n", so a reason can be followed by an instruction on
	 * its own line.
	 */
	public static final String UpdaterBusy_NewLibCte = "'New Library Manager' window is open.\n";
	public static final String UpdaterBusy_CheckLibCte = "'Check Update Manager' window is open.\n";
	public static final String UpdaterBusy_SettingCte = "'Updater Setting' window is open.\n";
	public static final String UpdaterBusy_DirectLoadCte = "STM32Cube Firmware package download is ongoing.\n";
	public static final String UpdaterBusy_LoadUrlFilesCte = "STM32Cube Files download is ongoing.\n";
	public static final String UpdaterBusy_UnexpectedCte = "Unexpected busy status.\n";
	/**
	 * The close or cancel instructions have no ending, and UpdaterBusy_BeforeExitCte starts with a
	 * space. Together they read "Please cancel download before exiting STM32CubeMX.\n".
	 */
	public static final String UpdaterBusy_CloseCancelCte = "Please close it (or cancel current operation)";
	public static final String UpdaterBusy_CancelCte = "Please cancel download";
	public static final String UpdaterBusy_BeforeExitCte = " before exiting STM32CubeMX.\n";
	/**
	 * The wait instruction also has no trailing newline or period, so whatever is appended has to
	 * supply the rest of the sentence.
	 */
	public static final String UpdaterBusy_WaitCte = "Please wait a few moment";
	public static final String Button_BrowseCte = "Browse";
	public static final String Button_CancelCte = "Cancel";
	public static final String Button_ExitCte = "Exit";
	public static final String Button_CloseCte = "Close";
	public static final String Button_OkCte = "OK";
	public static final String Button_InstallCte = "Install Now";
	public static final String Button_RemoveCte = "Remove Now";
	/**
	 * The install and remove tooltips go with the "Install Now" and "Remove Now" button texts just
	 * above.
	 */
	public static final String ToolTips_InstallCte = "Download and Install Firmware Package from ST Server";
	public static final String ToolTips_RemoveCte = "Remove pack from local repository";
	public static final String Button_CheckCte = "Check";
	public static final String Button_RefreshCte = "Refresh";
	public static final String ToolTips_RefreshCte = "Refresh list with latest available versions";
	public static final String Button_CheckConnectionCte = "Check Connection";
	public static final String Button_LocalFileCte = "From Local ...";
	public static final String ToolTips_LocalFileCte = "Install software package from local folder";
	/**
	 * The field name Button_AddThirdParty holds "From Url ...", and its tooltip describes managing
	 * user-defined pack URLs.
	 */
	public static final String Button_AddThirdParty = "From Url ...";
	public static final String ToolTips_AddThirdParty = "Manage user defined software package urls";
	public static final String USERTP_DLG_TITLE = "User Defined Packs Manager";
	public static final String LABEL_NEWLIB_FILTERS = "Filters";
	public static final String LIC_AGREE_DLG_TITLE = "Licensing Agreement";
	/**
	 * These four values are short identifiers with no spaces, unlike the display texts that
	 * follow. Each is distinct, so each filter check box gets its own name.
	 */
	public static final String CHECKBOX_FILTER_MADE4STM32 = "FilterMade4STM32";
	public static final String CHECKBOX_FILTER_DENIED = "FilterDenied";
	public static final String CHECKBOX_FILTER_COMPATIBLE = "FilterCompatible";
	public static final String CHECKBOX_FILTER_DEPRECATED = "FilterDeprecated";
	public static final String CheckBox_TPShowMade4STM32 = "Show Only Packs with Label";
	public static final String Button_TPShowMade4STM32 = "Show Packs with Label";
	public static final String ToolTips_FilterThirdParty = "Enable/Disable Labelled Packs filtering";
	/**
	 * Each "Show" check-box text pairs with a Show/Hide tooltip: unsupported, incompatible, then
	 * deprecated packs.
	 */
	public static final String CheckBox_TPShowDenied = "Show unsupported packs";
	public static final String ToolTips_FilterDenied = "Show/Hide unsupported packs.";
	public static final String CheckBox_TPShowIncompatible = "Show incompatible packs";
	public static final String ToolTips_FilterIncompatible = "Show/Hide incompatible packs.";
	public static final String CheckBox_TPShowdeprecated = "Show deprecated packs";
	public static final String ToolTips_FilterDeprecated = "Show/Hide deprecated packs.";
	public static final String Button_RemoveSelected = "Remove";
	public static final String ToolTips_RemoveSelected = "Remove selected ThirdParties definitions";
	public static final String Button_AddTPIndexes = "New";
	public static final String ToolTips_AddTPIndexes = "Create a new ThirdParties definition";
	public static final String PACK_NOT_SUPPORTED = "This pack is not supported.";
	/**
	 * The click texts come in pairs of opposite actions: unselect/select for deletion,
	 * collapse/expand, and select/unselect for install.
	 */
	public static final String CLICK_TO_UNSELECT_DEL = "Unselect this item from deletion list.";
	public static final String CLICK_TO_SELECT_DEL  = "Select this item for deletion.";
	public static final String CLICK_TO_COLLAPSE = "Collapse this item.";
	public static final String CLICK_TO_EXPAND = "Expand this item.";
	public static final String CLICK_TO_SELECT_INSTALL = "Select this item for install." ;
	public static final String CLICK_TO_UNSELECT_INSTALL = "Unselect this item from install list.";
	public static final String ADD_USER_THIRDPARTY = "Add new Url";
	/* Commands */
	public static final String ProgressDialog_setText = "Dialog_SetText";
	public static final String ProgressDialog_setErrorText= "Dialog_SetErrorText";
	public static final String ProgressDialog_setInfoDialog= "Dialog_SetInfoDialog";
	public static final String ProgressDialog_setErrorDialog = "Dialog_SetErrorDialog";
	/**
	 * The value "Dialog_SetInde" is shorter than the field name, so code must compare against the
	 * constant, never against a retyped "Dialog_SetIndeterminate".
	 */
	public static final String ProgressDialog_setIndeterminate = "Dialog_SetInde";
	public static final String ProgressDialog_setProgress = "Dialog_SetProgress";
	public static final String ProgressDialog_setProgressText = "Dialog_SetProgressText";
	public static final String ProgressDialog_setProgressVisible = "Dialog_SetProgressVisible";
	public static final String ProgressDialog_setOkButton = "Dialog_SetOkButton";
	public static final String ProgressDialog_pressOkButton = "Dialog_PressOkButton";
	public static final String ProgressDialog_setCancelButton = "Dialog_SetCancelButton";
	public static final String ProgressDialog_OkButton = "Dialog_OkButton";
	public static final String ProgressDialog_CancelButton = "Dialog_CancelButton";
	public static final String ProgressDialog_setVisible = "Dialog_SetVisible";
	/**
	 * There is one focus key for each dialog type: the progress, license and pdsc dialogs each
	 * have their own prefix.
	 */
	public static final String PROGRESSDIALOG_SETFOCUS = "Dialog_SetFocus";
	public static final String LICENSEDIALOG_SETFOCUS = "Lic_Dialog_SetFocus";
	public static final String PDSCDIALOG_SETFOCUS = "PDSC_Dialog_SetFocus";
	/* Events */
	public static final String UpdaterDialog_CheckUpdateForced = "Updater_CheckUpdateForced";
	public static final String UpdaterDialog_CheckUpdateFull = "Updater_CheckUpdateFull";
	public static final String UpdaterDialog_CheckUpdateDesc = "Updater_CheckUpdateDesc";
	public static final String UpdaterDialog_CheckConnection = "Updater_CheckConnection";
	public static final String UpdaterDialog_InstallButton = "Updater_InstallButton";
	public static final String UpdaterDialog_RemoveButton = "Updater_RemoveButton";
	public static final String UpdaterDialog_CloseButton = "Updater_CloseButton";
	public static final String UpdaterDialog_OkButton = "Updater_OkButton";
	public static final String UpdaterDialog_CancelButton = "Updater_CancelButton";
	public static final String UpdaterDialog_LocalFileButton = "Updater_LocalFileButton";
	public static final String UpdaterDialog_Activated = "Updater_GetFocus";
	public static final String UserTpDialog_CheckThirdPartyUrl = "Updater_CheckThirdPartyUrl";
	public static final String UserTpDialog_CloseButton = "UserTpDialog_CloseButton";
	/**
	 * The "at least one" keys name selection states for the new-object, update and user
	 * third-party lists. Add and remove selections in the new-object list have separate keys.
	 */
	public static final String NewObjectManager_AtLeastOneSelected = "NewObject_AtLeastOneSelected" ;
	public static final String NewObjectManager_AtLeastOneRemoveSelected = "NewObject_AtLeastOneRemoveSelected" ;	
	public static final String UpdateManager_AtLeastOneSelected = "Update_AtLeastOneSelected" ;
	public static final String UserTp_AtLeastOneRemoveSelected = "UserTp_AtLeastOneRemoveSelected";
	public static final String UserTp_AtLeastOneModification = "UserTp_AtLeastOneModification";
	
	
	/* -------------------------------
	 * - All user conversation String 
	 * ------------------------------- */
	
	/* Information Messages */
	public static final String Info_UpdaterLoadOnGoingCte = "Download Updater File";
	public static final String Info_CheckConnectionCte = "Check Connection";
	public static final String Info_CheckOnGoingCte = "Check Server for updates on going ...";
	public static final String Info_CheckPacksOnGoingCte = "Check Server for Packs updates on going ...";
	public static final String Info_ConnectionCheckOnGoingCte = "Connection Check on going ...";
	public static final String Info_DownLoadPackCtrlCte = "Download Updater Control File";
	public static final String Info_UpdaterLoadOkCte = "Download Updater Description File OK";
	public static final String Info_ConnectionCheckOkCte = "Connection Check Ok.";
	public static final String Info_FilesLoadServerConnectionCte = "Connection to HTTP Server ...";
	public static final String Info_CheckSelectedFilesCte = "Checking selected Files for update...";
	public static final String Info_PrepareSelectedDeleteCte = "Preparing to delete selected Files...";
	public static final String Info_PrepareSelectedFWPackDeleteCte = "Preparing to delete selected Firmware Packs...";
	public static final String Info_FilesLoadOnGoingCte = "Download and Unzip selected Files";
	/**
	 * Ends with a space so that a file name can be appended directly, as in "Download File " plus
	 * a name.
	 */
	public static final String Info_FileLoadOnGoing2Cte = "Download File ";
	/**
	 * Count messages are built in three parts. For example, "Deleting " + 3 + " items.." gives
	 * "Deleting 3 items..".
	 */
	public static final String Info_FileDeleteOnGoingCte1 = "Deleting ";
	public static final String Info_FileDeleteOnGoingCte2 = " items..";
	public static final String Info_FileDeletePacksOnGoingCte = "Deleting Firmware Packs.. ";
	public static final String Info_FileDeletePackOnGoingCte = "Deleting Firmware ";
	public static final String Info_FilesLoadOkCte = "Download and Unzip selected Files OK";
	/**
	 * Ends with ": \n", so a list of failed files appended to it starts on a new line.
	 */
	public static final String Error_FilesLoadFail1Cte = "Error downloading the following files: \n";
	public static final String Error_FilesLoadFail2Cte = "Problem during Download and/or Unzip of selected Files";
	public static final String Error_FilesdeleteFail2Cte = "Problem during Delete selected Files";
	/**
	 * Like the download-failure header, this ends in ": \n", ready for a list of package names
	 * after it.
	 */
	public static final String Error_FilesDeleteFail1Cte = "These packages have problem during Delete : \n";
	public static final String Error_FilesLoadDownloadFailCte = "Problem during Download of File";
	public static final String Error_FilesLoadSaveFailCte = "Cannot save downloaded File";
	public static final String Error_FilesLoadUserCancelCte = "User Cancel Download";
	/**
	 * Both connection texts end with ": " so the detail of the problem can be appended after the
	 * colon.
	 */
	public static final String Error_FilesLoadServerConnexionCte = "Problem during Server Connexion : ";
	public static final String Error_FileHttpNotFoundCte = "Problem, file not found on Server";
	public static final String Error_FileHttpTimeOutCte = "Problem, Http timeout";
	public static final String Error_FileHttpForbiddenCte = "Problem, Http access forbiden";
	public static final String Error_HttpProxyAuthenticationCte = "Proxy authentication required ";
	public static final String Warning_FilesLoadServerConnexionCte = "Warning during Server Connexion : ";
	/**
	 * Points the user to a menu path written inside the text. If that menu is renamed, this
	 * message has to change too.
	 */
	public static final String Error_FilesLoadServerAccessCte = "Error during Access to HTTP Server.\nPlease check Proxy settings under 'Help > Updater Settings > Connection Parameters'.";
	public static final String Error_HttpConnectionCte = "Error during Access to HTTP Server.";
	public static final String Error_HttpServiceUnavailableCte = "Error HTTP Service temporary unavailable.";
	/**
	 * The local-load step texts follow the checks for a local file: repository, file type, CMSIS
	 * pack content and pdsc, license, names and presence. After those come unzipping, installing
	 * and archiving.
	 */
	public static final String Info_LocalLoadOnGoingCte = "Load selected Files";
	public static final String Info_LocalLoadVerifyRepositoryOkCte = "Verify Repository";
	public static final String Info_LocalLoadVerifyFileTypeCte = "Check File type";
	public static final String Info_LocalLoadVerifyPackEnabledCte = "Verify CMSIS Pack is enabled.";
	public static final String Info_LocalLoadVerifyCMSISPackCte = "Verify CMSIS Pack content.";
	public static final String Info_LocalLoadVerifyPDSCPackCte = "Verify CMSIS Pack pdsc content.";
	public static final String Info_LocalLoadSearchPDSCPackCte = "Search pdsc within CMSIS Pack.";
	public static final String Info_LocalLoadVerifyPackLicenseCte = "Verify CMSIS Pack license.";
	public static final String Info_LocalLoadVerifyPdscSchemaCte = "Verify CMSIS Pack Pdsc integrity.";
	public static final String Info_LocalLoadVerifyPackNameCte = "Verify CMSIS Pack Name integrity.";
	public static final String Info_LocalLoadVerifyPackPresenceCte = "Verify CMSIS Pack presence in repository.";
	public static final String Info_LocalLoadVerifyFirmwarePresenceCte = "Verify Cube Firmware presence in repository.";	
	public static final String Info_LocalLoadVerifyPackIntegrityCte = "Verify Pack integrity.";
	public static final String Info_LocalLoadUnzipPackCte = "Unzip CMSIS Pack.";
	public static final String Info_LocalLoadUnzipFirmwareCte = "Unzip Cube Firmware.";
	public static final String Info_LocalLoadInstallPackCte = "Install CMSIS Pack in repository.";
	public static final String Info_LocalArchivePackPdscCte = "Archiving pdsc file.";
	public static final String Info_LocalLoadInstallFirmwareCte = "Install Cube Firmware in repository.";
	public static final String Info_LocalLoadOkCte = "Load selected File OK";
	/**
	 * Starts and ends with "\n" so it can be appended after another message as a separate
	 * paragraph.
	 */
	public static final String Info_FilesCanLocalLoadCte = "\nFor unavailable files, you can load them manually with the 'From Local' button.\n";
	/* Error Messages */
	public static final String Error_LocalLoadNotManagedOrInvalidCte = "The given file is not recognized as beeing valid.\n" +
	                                                                   " It must eitheir be:\n" +
	                                                                   "- A supported MCU package (ex: stm32cube_fw_f0_v110.zip).\n" +
	                                                                   "- A CMSIS Pack file which follow naming rules. (pack_vendor.pack_name.pack_version.pack).";
	/**
	 * This text is identical to Error_LocalDirectoryAlreadyAvailableCte. The message alone does
	 * not show which of the two checks produced it.
	 */
	public static final String Error_LocalLoadAlreadyAvailableCte = "This Package version is already available on Current STM32CubeMX Repository.";
	public static final String Error_LocalLoadLicenseDeniedCte = "License agreement not accepted.";
	public static final String Error_LocalPdscSchemaInvalidCte = "Pack pdsc schema check failed.";
	public static final String Error_LocalPackNameInvalidCte = "Pack name is invalid or not matching the PDSC defined values.\n" +
	                                                           "Pack name must follow naming rules. (pack_vendor.pack_name.pack_version.pack).";
	public static final String Error_LocalInvalidNameCte = "Invalid Package Name.";
	public static final String Error_LocalPackDeniedCte = "This Package is not supported by STM32CubeMX.";
	public static final String Error_LocalLoadUnzipFailCte = "Problem during Unzip of File.";
	public static final String Error_LocalUnzipWriteOutCte = "Unzip attempted beyond top-level directory.";
	public static final String Error_LocalLoadFailCte = "Problem during load of selected File";
	public static final String Error_LocalLoadMissingDepCte = "Missing dependency for this package.";
	public static final String Error_LocalDirectoryAlreadyAvailableCte = "This Package version is already available on Current STM32CubeMX Repository.";
	public static final String Error_LocalInvalidPackContainsCte = "Pack consistency checks failed.";
	public static final String Error_LocalRenamePackCte = "Pack installation failed. The installation directory may be write locked.";
	public static final String Error_LocalRenameCubeFirmwareCte = "Cube Firmware cannot be installed into repository.\n" +
	                                                             "( A file or directory with same name already exist)";
	/**
	 * Five literals are joined at compile time into a multi-line text. Each supported package kind
	 * sits on its own line with its name in escaped double quotes.
	 */
	public static final String Error_PdscFileMissingCte = "This file is either corrupted or not a recognized package.\n" + 
	                                                      "Only the following packages are supported:\n"               +
	                                                      " -   \"STM32Cube MCU packages\"\n"                         +
	                                            	          " -   \"STM32Cube Expansion Packages enhanced for ST Toolset\"\n" +
	                                                      " -   \"CMSIS-Pack\" compliant packages";
	public static final String Error_PdscFileInvalidNameCte = "Invalid PDSC file name within pack.\n";
	/**
	 * The extension text names only .zip and .pack, with the second sentence on its own line.
	 */
	public static final String Error_LocalInvalidExtension = "Invalid file extension.\n Extension must be of type .zip or .pack";
	public static final String Error_LocalInvalidArchive = "Invalid file.\n This is not a valid archive ";
	public static final String Error_LocalInternalError = "Internal error.";
	/**
	 * The HTTP error texts hold no placeholders. A host name or URL is not part of the message
	 * unless the caller adds it.
	 */
	public static final String Error_HttpInvalidURLCte = "HTTP Problem, invalid URL.";
	public static final String Error_HttpUnknownHostCte = "Unknown host server name.";
	public static final String Error_HttpUnknownServiceCte = "Unknown or unsuppoorted service.";
	public static final String Error_HttpUnknownProtocolCte = "Unknown or unsuppoorted protocol.";
	
	/* Error messages : Folder Copy */
	public static final String COPYFILES_RETRY_OPTION_BUTTON = "Retry";
	public static final String COPYFILES_CANCEL_OPTION_BUTTON = "Cancel Update";
	public static final String COPYFILES_ERROR_FOLDER_ACCESS = "Software Folder Access Error";
	public static final String COPYFILES_TEXT_PROGRESS = "Progress";	
	
	/* Displayed information */
	public static final int Updater_DisplayAllFwPacks = 0;
	public static final int Updater_DisplayMxSupportedFwPacks  = 1;
	public static final int Updater_DisplayMxCurrentFwPacks = 2;
	/**
	 * The default takes the supported-packs mode, so it equals 1. It is a compile-time constant,
	 * which makes it usable as a switch case label.
	 */
	public static final int Updater_DisplayMxFwPacksDefault = Updater_DisplayMxSupportedFwPacks;
	
	/* ---------------------------
	 * - Define name to Vendor -
	 * --------------------------- */
	public static final String Vendor_STCubeCte = "STM32Cube MCU Packages";
	public static final String Vendor_STShortCte = "ST";

	/**
	 * A dotted property key that stores the path of the chosen local file under one fixed name.
	 */
	public static final String PropertyName_FilePathNameCte = "Updater.LocalFilePathName";
	
	/* ---------------------------
	 * - User Third Party Strings - 
	 * --------------------------- */
	public static final String USERTP_INVALID_PDSC_SCHEMA = "The specified Pdsc has an unsupported schema.";
	public static final String USERTP_INVALID_URL_ENTRY = "The specified URL is invalid.";
	public static final String USERTP_COPY = "Copy";
	public static final String USERTP_PASTE = "Paste";
	
	/* -----------------------------
	 * - NewObject Manager Filters -
	 * ----------------------------- */
	public static final int NEWOBJMGR_FILTER_NONE         = 0x00;
	public static final int NEWOBJMGR_FILTER_MADE4STM32   = 0x01;
	public static final int NEWOBJMGR_FILTER_DENIED       = 0x02;
	public static final int NEWOBJMGR_FILTER_INCOMPATIBLE = 0x04;
	public static final int NEWOBJMGR_FILTER_DEPRECATED   = 0x08;
	
	/* ---------------------------
	 * - 3th Party Specific Property names
	 * --------------------------- */
	public static final String USERTP_CHECK_ENTRY = "UserTp_Check";
	public static final String USERTP_CHECK_RESULT = "UserTp_Result";
	public static final String USERTP_MODIFIED = "UserTp_Modified";

	/* -------------------------------
	 * - File extension Specification -
	 * ------------------------------- */
	public static final String FILE_EXT_TXT = ".txt";
	public static final String FILE_EXT_RTF = ".rtf";	
	
	/* --------------------- */
	/* - Mouse Constants   - */
	/* --------------------- */
	public final static int Mouse_LeftButtonCte = MouseEvent.BUTTON1;
	public final static int Mouse_MiddleButtonCte = MouseEvent.BUTTON2;
	public final static int Mouse_RightButtonCte = MouseEvent.BUTTON3;	
	


	
}
