/*
 * Extends a pack description with the state an updater needs to compare an installed firmware
 * against server entries. The family is parsed out of the release name. checkPresence and
 * checkUpdate match candidates of the same family, record result codes, and keep the first newer
 * release and the first newer patch found. The update getters (name, size, note, file information)
 * read those kept entries, so checkUpdate has to run first. Name helpers turn the family and
 * versions into archive, display and folder names, and addNode nests the inherited pack XML inside
 * a Firmware element.
 */
package com.st.microxplorer.plugins.updater.xml;

import com.st.microxplorer.plugins.updater.engine.EngineConstants;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Firmware extends PackDescription implements Comparable, UpdtXmlConstants, EngineConstants {

	private boolean selectedForUpdate = false; 
	// Check results
	private int checkPresence = 0 ;
	/**
	 * Bit flags OR-ed in by checkUpdate: 0x20 when a newer patch of the same release was kept, 4
	 * when a newer release was kept. Only clearCheckUpdate resets them.
	 */
	private int checkUpdate = 0 ;
	/**
	 * Set only through setDownloadType and carried over by the copy constructor; nothing in this
	 * class reads it otherwise.
	 */
	private int downloadType = 0 ;
	
	// DataBase information
	private String dataBaseRelease = "" ;
	/**
	 * getDataBaseList returns a new list and setDataBaseList copies into this one, so no caller
	 * ever holds this list itself.
	 */
	private List<String> dataBaseList = new ArrayList<String>() ;
	
	// Update information (filled from server information)
	private Firmware releaseFirmware = null ;
	/**
	 * Newer patch and release entries found by checkUpdate. Each slot is filled at most once until
	 * clearCheckUpdate sets it back to null.
	 */
	private Firmware patchFirmware = null ;

	// Actual folder name 
	private static final String FWPACK_FILENAME_HEADER = "STM32Cube_FW_";
	/**
	 * Pieces of the install sub-folder name built by getSubPathFolderName, in the order header,
	 * family, version tag, version.
	 */
	private static final String FWPACK_VERSION_TAG = "_V";

	/**
	 * Construct a firmware object from a release and patch name
	 * @param release
	 * @param patch
	 */
	public Firmware(String release, String patch) {
		super(release,patch);
	}

	/**
	 * Construct a firmware object from a release and patch name and note
	 * @param release
	 * @param patch
	 * @param note
	 */
	public Firmware(String release, String patch , Note note) {
		super(release, patch, note);
	}

	/**
	 * Construct a firmware object from a pack description
	 * @param packDescription
	 */
	public Firmware(PackDescription packDescription) {
		super(packDescription);
	}

	/**
	 * Construct a firmware object from a pack description and an installation path
	 * @param packDescription
	 * @param installPath
	 */
	public Firmware(PackDescription packDescription, String installPath) {
		super(packDescription);
		// Set after the superclass copy, so it overrides the install path copied from
		// packDescription.
		setInstallPath(installPath);
	}

	/**
	 * Construct a firmware object from another firmware object
	 * @param firmware
	 */
	public Firmware(Firmware firmware) {
		
		// The superclass copy shares the release, patch and note objects with the source; only the
		// firmware-specific state below is copied separately.
		super(firmware);
		
		selectedForUpdate = firmware.selectedForUpdate;
		checkPresence = firmware.checkPresence;
		checkUpdate = firmware.checkUpdate;
		downloadType = firmware.downloadType;
		
		dataBaseRelease = firmware.dataBaseRelease ;
		// Copies the entries into this instance's own list rather than keeping the source's list.
		setDataBaseList(firmware.dataBaseList);
		// Kept update entries are copied recursively, so the copy holds its own Firmware objects
		// for them.
		if ( firmware.releaseFirmware != null )
			releaseFirmware = new Firmware(firmware.releaseFirmware);
		if ( firmware.patchFirmware != null )
			patchFirmware = new Firmware(firmware.patchFirmware);
	}

	/**
	 * Construct a firmware object from the xml node holding a PackDescription child
	 * @param node
	 */
	public Firmware(Node node) {
		
		// Starts from the empty superclass state, so release stays null unless a child named
		// PackDescription is found. With several such children, each later one overwrites the
		// fields it sets.
		NodeList subNodeList = node.getChildNodes();
		for( int counter=0 ;  counter< subNodeList.getLength(); counter++){ 
			Node subNode = subNodeList.item(counter);
			if ( subNode.getNodeName().equals("PackDescription"))
				super.getNode(subNode);	
		}
	}

	/**
	 * Requires the same non-empty family and the same release name, ignoring -SNAPSHOT. If the
	 * patches also match, it sets checkPresence to 2 and returns false. If they don't match but
	 * both patch names read as empty, it sets 1 and returns true. Otherwise checkPresence is left
	 * unchanged.
	 */
	public boolean checkPresence(Firmware userFirmware) {
		
		boolean retStatus = false ;
		if ( ( userFirmware != null ) && isSameFamily(userFirmware) && isSameRelease(userFirmware) ) {
			if ( isSameReleasePatch(userFirmware) ) {
				checkPresence = 2 ;
			}
			else if ( getPatchName().isEmpty() && userFirmware.getPatchName().isEmpty() ) {
				checkPresence = 1 ;
				retStatus = true ;
			}
		}
		return retStatus;
	}

	@Override
	public  String getDisplayableName() {
		String displayableName = getPatchName() ;
		if ( displayableName.isEmpty()) 
			displayableName = getReleaseName();
		return displayableName ;
	}
	
	public int getCheckPresence() {
		return checkPresence ;
	}

	public void resetCheckPresence() {
		checkPresence = 0 ;
	}

	/**
	 * Non-Firmware objects always give -1. Within one family the call resolves to the inherited
	 * compareTo(PackDescription) overload, which compares release then patch; across families the
	 * family strings are compared lexically.
	 */
	@Override
	public int compareTo(Object object) {
		
		int retvalue = -1;
		if (object instanceof Firmware) {
			Firmware firmware = (Firmware)object;
			if ( getFamily().equals(firmware.getFamily())) 
				retvalue = compareTo(firmware);
			else 
				retvalue = getFamily().compareTo(firmware.getFamily());
		}
		return retvalue;
	}
	
	/**
	 * Accumulates flags over repeated calls with server entries. A same-release candidate with a
	 * higher patch number is kept as patchFirmware, and a different release with a higher release
	 * number as releaseFirmware; only the first of each kind is kept. Example: installed patch
	 * number 3, candidate 5, no patch kept yet, so 0x20 is added and the candidate stored. Returns
	 * the accumulated flags, not just this call's result.
	 */
	public int checkUpdate(Firmware updateFirmware) {
		
		if ( (updateFirmware != null) && getFamily().equals(updateFirmware.getFamily()) ) {
			if ( isSameRelease(updateFirmware) ) {
				if ( ( patchFirmware == null ) && ( updateFirmware.getPatchNumber() > getPatchNumber()) ) {
					checkUpdate |= 0x20 ;			// This patch is more recent
					patchFirmware = updateFirmware ;
				}
			}
			else if ( ( releaseFirmware == null ) && ( updateFirmware.getReleaseNumber() > getReleaseNumber() ) ) {
					checkUpdate |= 4 ;		// Only a newer release is available
					releaseFirmware = updateFirmware ;
			}
		}
		
		return checkUpdate ;
	}
	
	public int getCheckUpdate() {
		return checkUpdate ;
	}

	/**
	 * Must run before checking against a fresh server list, because kept entries block any later
	 * candidate of the same kind.
	 */
	public void clearCheckUpdate() {
		checkUpdate = 0 ;
		releaseFirmware = null;
		patchFirmware = null ;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public int getDownLoadType() {
		return downloadType;
	}

	@Override
	public String getFamily() {
		
		String family = "";
		
		final char PACK_TOKEN_DELIMITER = '.';
		String release = getReleaseName() ;
		int indexStart = release.indexOf(PACK_TOKEN_DELIMITER) ;
		if (indexStart != -1) {
			indexStart ++ ;
			int indexStop = release.indexOf(PACK_TOKEN_DELIMITER,indexStart) ;
			if ( indexStop != -1)
				family = release.substring(indexStart, indexStop);
		}
		
		return family;
	}

	/**
	 * An empty family on the argument never matches, unlike the plain equality test in
	 * checkUpdate.
	 */
	public boolean isSameFamily(Firmware firmware) {
		
		boolean retStatus = false ;
		if ( firmware != null ) {
			String family = firmware.getFamily() ;
			if (!family.isEmpty() && getFamily().equals(family)) 
				retStatus = true ;
		}
		
		return retStatus;
	}
	
	/**
	 * Example: family "B1" and release version "1.2.0" give the lowercase prefix followed by
	 * "b1_v120.zip". Returns an empty string when there is no release name.
	 */
	public String getReleaseFileName() {
		final String FILE_EXT = ".zip";
		if (! getReleaseName().isEmpty())
			return "stm32cube_fw_" + getFamily().toLowerCase()+ "_v" + getReleaseVersion().replace(".", "") + FILE_EXT;
		else
			return "";
	}
	
	/**
	 * Display form of the release: the fixed prefix, the family as stored, " V", then the dotted
	 * version.
	 */
	public String getReleaseFwName() {
		if (! getReleaseName().isEmpty())
			return "STM32Cube FW_" + getFamily() + " V" + getReleaseVersion();
		else
			return "";
	}

	public static String getFirmwareName(String releaseFwName) {
		String name = "";
		
		int index = releaseFwName.indexOf("STM32Cube FW_");
		if (index == 0) {
			index = releaseFwName.indexOf("FW");
			if (index != -1) {
				releaseFwName = releaseFwName.substring(index);
				releaseFwName = releaseFwName.replace(" V", ".");
				releaseFwName = releaseFwName.replace("_", ".");
				name = releaseFwName ;
			}
		}
		
		return name;
	}

	/**
	 * These release-update getters assume checkUpdate has kept a release entry, since
	 * releaseFirmware is null otherwise. The patch-update getters instead fall back to empty or
	 * null values.
	 */
	public String getReleaseUpdate() {
		return releaseFirmware.getReleaseName();
	}

	public String getReleaseUpdateSize() {
		return releaseFirmware.getReleaseSize();
	}

	public Firmware getReleaseUpdateFirmware() {
		return releaseFirmware;
	}
	
	public FileInformation getReleaseUpdateFileInformation() {
		return releaseFirmware.getReleaseFileInformation();
	}

	public Note getReleaseUpdateNote() {
		return releaseFirmware.getNote() ;
	}
	
	/**
	 * Same pattern as getReleaseFileName but with the patch version; empty when there is no patch
	 * name.
	 */
	public String getPatchFileName() {
		final String FILE_EXT = ".zip";
		if (! getPatchName().isEmpty())
			return "stm32cube_fw_" + getFamily().toLowerCase()+ "_v" + getPatchVersion().replace(".", "") + FILE_EXT;
		else
			return "";
	}
	
	public String getPatchFwName() {
		if (!  getPatchName().isEmpty())
			return "STM32Cube FW_" + getFamily() + " V" + getPatchVersion();
		else
			return "";
	}
	
	public String getPatchUpdate() {
	
		String sValue = "";
		
		if ( patchFirmware != null )
			sValue = patchFirmware.getPatchName();
	
		return sValue ;
	}
	
	/**
	 * Returns the SubPathFolderName for the given Firmware
	 * @param oldNamingMode : if true only the release version is returned, else a patch version wil be returned if present 
	 * @return the sub folder name
	 */
	public String getSubPathFolderName(boolean oldNamingMode) {
		String subPathName = "";
		
		String version = "";
		// With oldNamingMode true the patch is ignored; otherwise the patch version is used
		// whenever a patch name exists. Example: family B1, release 1.2.0, patch 1.2.1 end in "B1"
		// + tag + "1.2.0" in old mode and "1.2.1" otherwise.
		if (!oldNamingMode) 
			version = getPatchName();
		
		if (version.isEmpty())
			version = getReleaseVersion(); 
		else 
			version = getPatchVersion();
		subPathName = FWPACK_FILENAME_HEADER + getFamily() + FWPACK_VERSION_TAG + version;
		
		return subPathName;
	}
	
	public String getPatchUpdateSize() {
		
		String retValue = "";
		
		if ( patchFirmware != null )
			retValue = patchFirmware.getPatchSize();
	
		return retValue ;
	}

	public Firmware getPatchUpdateFirmware() {
		return patchFirmware;
	}

	public Note getPatchUpdateNote() {
		
		Note note = null;
		
		if ( patchFirmware != null )
				note = patchFirmware.getNote() ;
	
		return note;
	}

	public FileInformation getPatchUpdateFileInformation() {
		
		if ( patchFirmware != null )
			return patchFirmware.getPatchFileInformation();
		
		return null ;
	}
	
	public void setSelectedForUpdate(boolean selectedForUpdate) {
		this.selectedForUpdate = selectedForUpdate;
	}
	
	public boolean isSelectedForUpdate() {
		return selectedForUpdate ;
	}

	public void setDabaBaseRelease(String dataBaseRelease) {
		this.dataBaseRelease = dataBaseRelease;
	}

	public String getDataBaseRelease() {
		return dataBaseRelease;
	}

	public void addToDataBaseList(String dataBaseReleaseVersion) {
		dataBaseList.add(dataBaseReleaseVersion) ;
	}

	/**
	 * Returns a fresh copy, so callers cannot change this firmware's list through it.
	 */
	public List<String>  getDataBaseList() { 
		List<String> retDataBaseList = new ArrayList<String>() ;
		if ( ! dataBaseList.isEmpty() ) {
			retDataBaseList.addAll(dataBaseList);
		}
		return retDataBaseList; 
	}

	public void setDataBaseList(List<String> dbList) { 
		dataBaseList.clear();
		dataBaseList.addAll(dbList);
	}

	public boolean isOnDataBaseList(String dataBaseReleaseVersion) {
		return dataBaseList.contains(dataBaseReleaseVersion);
	}

	public boolean isOnSupportedDataBaseList(String dataBaseReleaseVersion) {
		boolean isSupported = false ;
		
		// If no compatibility is directly found in database list, check if there is a compatible existing one
		isSupported =  isOnDataBaseList(dataBaseReleaseVersion) ;
        // An empty list skips the fallback, so the method returns false whenever there is no exact
        // match.
        if ( ( isSupported == false ) && ! dataBaseList.isEmpty() ) {
    		DataBase dbToCheck = new DataBase(dataBaseReleaseVersion, "") ;
    		long dbToCheckVer = dbToCheck.getReleaseNumber() ;
    		for ( String currDB : dataBaseList ) {
    			DataBase dbLoop = new DataBase(currDB, "");
    			long dbLoopVer = dbLoop.getReleaseNumber() ;
    			// Stops at the first listed entry whose release number is not above the query's.
    			// Example: listed numbers 130 then 110 with query 120 succeed on 110.
    			if (  dbToCheckVer >= dbLoopVer )  {
    				isSupported = true ;
    				break ;
    			}
    		}			            	
        }

		return isSupported;
	}
	
	/**
	 * super.addNode appends the pack element to the document. Appending it to nodeElement then
	 * moves it, because DOM appendChild first detaches a node from its current parent. The
	 * Firmware element is then appended to the document and returned.
	 */
	@Override
	public Node addNode(Document document) {
		
		Element nodeElement = document.createElement("Firmware");
	    
	    Node subNode = super.addNode(document) ;
	    nodeElement.appendChild(subNode);
	    
		Node node = document.appendChild(nodeElement);
		return node;
	}
}
