/*
 * Names shared by the updater XML code: package type codes, file name pieces, XML element and
 * attribute names, status strings, version weighting numbers and integer result codes. As
 * interface fields they are implicitly public, static and final. Classes such as Software
 * implement the interface so they can use these names unqualified. Several names share one value,
 * so code that reads XML cannot tell them apart by the string alone.
 */
package com.st.microxplorer.plugins.updater.xml;

public interface UpdtXmlConstants {

	/**
	 * Both database format version strings are equal.
	 */
	String PackageDbVersion_Cte = "2.0";
	String ComputerDbVersion_Cte = "2.0";
	
	/**
	 * Two-letter type codes; Software.getFileNameHeader maps MX, UP, SX and MF to a file name
	 * prefix and puts the lower-cased code into the name.
	 */
	String PackType_MicroXplorerCte = "MX";
	String PackType_MicroBrowserCte = "MF";
	String PackType_UpdaterCte = "UP";
	String PackType_STM8ConfiguratorCte = "SX";
	/**
	 * PackFile_BaseCte below holds the same prefix as PackFile_SoftwareCte.
	 */
	String PackFile_SoftwareCte     = "stm32cube_";
	String PackFile_SoftwareSTM8Cte = "stm8cube_";
	String PackFile_SoftwareMCUFinderCte = "stmcufinder_";
	String PackType_DataBaseCte = "DB";
	String PackFile_DataBaseCte	= "stm32cube_db_v";

	String PackType_FirmwareCte = "FW";
	String PackFile_FirmwareCte	= "stm32cube_fw_";
	String PackType_SnippetCte = "SP";
	String PackType_ThirdPartyCte = "TP";
	
	String PackType_SoftwareCte     = "SW";
	String PackFile_BaseCte       	= "stm32cube_";
	/**
	 * Software joins these as prefix + lower-case type + _v + version without dots + .zip.
	 */
	String PackFile_VersionCte   	= "_v";
	String PackFile_ExtensionCte	= ".zip";
	String SoftwareVersion_SnapshotCte = "-SNAPSHOT";
	String PackFile_ReleaseExtensionCte	= "RC";
	String FileVersion_AlphaExtensionCte = "-A";
	String FileVersion_BetaExtensionCte  = "-B";
	String FileVersion_ReleaseExtensionCte  = "-RC";
	/**
	 * Group 1 takes everything up to the last hyphen followed by one letter from A or C through Q,
	 * group 2 that hyphen and letter, and group 3 the rest; for 1.2-A3 they are 1.2, -A and 3. B
	 * and R are outside the letter class, so -B or -RC alone do not match.
	 */
	String FileVersion_AlphaVersionExtensionsPattern = "(.*)(-[ACDEFGHIJKLMNOPQ])(.*)";

	/**
	 * The three suffix shifts are negative and ordered alpha below beta below release candidate;
	 * the patch, minor and major factors grow by 1000 and then by 100.
	 */
	int FileVersion_AlphaShiftCte = -100;
	int FileVersion_BetaShiftCte = -60;
	int FileVersion_ReleaseShiftCte = -30;
	long FileVersion_PatchShiftCte = 100;
	long FileVersion_MinorShiftCte = 100000;
	long FileVersion_MajorShiftCte = 10000000;
	
	/**
	 * Category_DataBaseCte equals Element_DataBaseCte, and Category_SnippetPackCte equals
	 * Element_AllSnippetCte.
	 */
	String Vendor_STCte     = "STMicroelectronics";
	String Category_SoftwareCte    = "SoftUpdate";
	String Category_DataBaseCte    = "DataBase";
	String Category_FirmwarePackCte = "FirmPack";
	String Category_SnippetPackCte  = "Snippets";
	
	
	String Element_ComputerRootCte  		 = "Computer";
	String Element_AllPackagesRootCte        = "Packages";
	String Element_PackageRootCte   		 = "Package";
	String Element_SiteAccessCte  			 = "SiteAccess";
	String Element_AllSoftUpdatesCte   		 = "SoftUpdates";
	String Element_AllDataBaseCte        	 = "DataBases";
	String Element_AllFirmwareCte        	 = "Firmwares";
	String Element_AllSnippetCte  			 = "Snippets";
	String Element_AllThirdPartyCte  		 = "ThirdParties";
	String Element_AllManifestCte        	 = "Manifests";
	String Element_ThirdPartyIndexesCte      = "ThirdPartyIndexes";
	String Element_ThirdPartyControlCte      = "ThirdPartyControl";
	
	String Element_SoftwareCte     			 = "Software";
	String Element_DataBaseCte              = "DataBase";
	String Element_FirmwareCte              = "Firmware";
	String Element_SnippetCte 				= "Snippet";
	String Element_ThirdPartyCte 			= "ThirdParty";
	String Element_ThirdPartyIndexCte 		= "ThirdPartyIndex";
	
	/**
	 * DataBaseRelease is read and written by Software.DataBaseRelease, and PackDescription names
	 * the child that Software's Node constructor hands to the superclass.
	 */
	String Element_DataBaseReleaseCte       = "DataBaseRelease";
	String Element_FirmwareReleaseCte       = "FirmwareRelease";

	String Element_PackDescriptionCte       = "PackDescription";
	String Element_PackDependenciesCte      = "PackDependencies";
	String Element_ShortDescription      	= "ShortDescription";
	String Element_SCM      	            = "SCM";

	String Element_NoteCte                  = "Note";

	/**
	 * Element_ManifestFirmwareCte equals Element_FirmwareCte, and Element_ManifestCte equals
	 * Element_ManifestReleaseCte.
	 */
	String Element_ManifestFirmwareCte   = "Firmware";
	String Element_ManifestCte   		 = "Manifest";
	String Element_ManifestReleaseCte    = "Manifest";

//Element_categoryCte is specific for an xml file of a different kind of specification
	String Element_vendorCte      	       = "vendor";
	String Element_defaultUrlCte    	   = "defaultUrl";
	String Element_categoryCte 		       = "category";
	String Element_descriptionCte          = "description";
	String Element_packageCte         	   = "package";



	
	String Attribute_UrlCte       			= "Url";
	String Attribute_SiteRootCte  			= "SiteRoot";
	String Attribute_SiteSubPathCte   		= "SiteSubPath";

	String Attribute_NameCte					= "Name";
	String Attribute_ReleaseCte	   		 	= "Release";
	String Attribute_ReleaseSizeCte	   		= "ReleaseSize";
	String Attribute_ReleaseMD5Cte 	   		= "ReleaseMD5";
	String Attribute_ReleaseUrlCte 			= "ReleaseUrl";
	String Attribute_PatchCte 		   		= "Patch";
	String Attribute_PatchSizeCte 	   		= "PatchSize";
	String Attribute_PatchMD5Cte	   		= "PatchMD5";
	String Attribute_PatchUrlCte   	   		= "PatchUrl";

	String Attribute_FamilyCte             	= "Family";

	String Attribute_StatusCte             	= "Status";
	String Attribute_InstallPath            = "InstallPath";
	String Attribute_RootCte               	= "Root";
	String Attribute_SoftwareCte            = "Software";
	String Attribute_DatabaseCte            = "DataBase";
	String Attribute_FirmwareCte            = "Firmware";

	/**
	 * Read by Software.DataBaseRelease, where ReleaseMax is required and ReleaseMin is optional.
	 */
	String Attribute_ReleaseMaxCte         	= "ReleaseMax";
	String Attribute_ReleaseMinCte        	= "ReleaseMin";
	String Attribute_VendorCte             	= "Vendor";

	String Attribute_DeprecatedCte        	= "Deprecated";
	String Attribute_ReplacementCte        	= "Replacement";
	String Attribute_ReleaseDateCte     	= "ReleaseDate";

//tag attribute element used in XML file of a difference digital specification
	String Attribute_nameCte              	= "name";
	String Attribute_labelCte				= "label";
	String Attribute_versionCte				= "version";
	String Attribute_deviceFamilyCte		= "deviceFamily";
	String Attribute_urlCte					= "url";
	String Attribute_md5Cte					= "md5";
	String Attribute_sizeCte				= "size";

	
	/**
	 * Attribute_ManifestFWNameCte repeats Attribute_NameCte, and both Version constants hold the
	 * same string.
	 */
	String Attribute_ManifestFWNameCte		= "Name";
	String Attribute_ManifestFWVerisonCte 	= "Version";
	String Attribute_ManifestVersionCte		= "Version";
	String Attribute_ManifestReleaseCte	   	= "Release";
	String Attribute_ManifestFamilyCte      = "Family";
	
	String Attribute_SCM_Type  = "type";
	String Attribute_SCM_Tag  = "tag";

	/**
	 * Status_DeprecatedCte has the same value as Attribute_DeprecatedCte.
	 */
	String Status_NewCte         		    = "New";
	String Status_ActiveCte            		= "Active";
	String Status_DeprecatedCte             = "Deprecated";
	String Status_ObsoleteCte               = "Obsolete";
	String Status_ManualCte             	= "Manual";

	/**
	 * Download result codes run from 0 to 22 with no gaps and no repeats, so each name maps to
	 * exactly one int.
	 */
	int DownloadStatus_NoneCte=0;
	int DownloadStatus_FinishCte=1;
	int DownloadStatus_BadUnZipCte=2;
	int DownloadStatus_BadMD5Cte=3;
	int DownloadStatus_BadLoadCte=4;
	int DownloadStatus_CannotAccessCte=5;
	int DownloadStatus_NoDependencyCte=6;
	int DownloadStatus_UnZipOnlyCte=7;
	int DownloadStatus_DownLoadDoneCte=8;
	int DownloadStatus_BadRenameCte=9;
	int DownloadStatus_UserCancelCte=10;
	int DownloadStatus_InvalidUrlCte=11;
	int DownloadStatus_UrlNotFoundCte=12;
	int DownloadStatus_ProxyAuthCte=13;
	int DownloadStatus_TimeoutCte=14;
	int DownloadStatus_UnavailableCte=15;
	int DownloadStatus_GatewayErrorCte=16;
	int DownloadStatus_WriteErrorCte=17;
	int DownloadStatus_AccessForbiddenCte=18;
	int DownloadStatus_UnknownHostCte=19;
	int DownloadStatus_LicenseAgreementDeniedCte=20;
	int DownloadStatus_UnzipWriteOutCte=21;
	int DownloadStatus_PdscCkeckFailed=22;
	
	/**
	 * Delete results and download directory modes reuse small ints that overlap the DownloadStatus
	 * values, so a bare int does not show which set it belongs to.
	 */
	int DELETE_STATUS_OK      = 0;
	int DELETE_STATUS_IN_USE  = 1;
	int DELETE_STATUS_LOCKED  = 2;

	int DownLoadMode_NoDir  = 0;
	int DownLoadMode_NewDir = 1;
	
}
