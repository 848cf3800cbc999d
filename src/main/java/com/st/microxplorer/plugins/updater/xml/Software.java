/*
 * Holds one software package entry that is read from or written to the updater XML: the inherited
 * pack description, an optional database release range, and the results of comparing this entry
 * with others. The Node constructor parses the PackDescription child and compliant DataBaseRelease
 * children, and addNode writes them back in that order. checkPresence and checkUpdate store their
 * results in fields that later getters read. Callers therefore run checkUpdate before the release
 * or patch update getters, and clear that state with resetCheckPresence or clearCheckUpdate before
 * a new round. Update file names are built from the package type and version.
 */
package com.st.microxplorer.plugins.updater.xml;

import com.st.microxplorer.plugins.updater.engine.EngineConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Software extends PackDescription implements Comparable, UpdtXmlConstants,EngineConstants {

	private boolean 		selectedForUpdate 	= false;
	/**
	 * 0 when unchecked or no match, 1 when a compared entry has the same release, 2 when it also
	 * has the same patch; only checkPresence sets it, and it stays until resetCheckPresence.
	 */
	private int 			checkPresence = 0;
	/**
	 * Bit set where 1 means a newer full release was found and 0x10 a newer patch of the same
	 * release; both can be set at once, giving 0x11.
	 */
	private int 			checkUpdate = 0;
	private int 			downloadType = 0;
	private DataBaseRelease dataBaseRelease = null;
	/**
	 * First newer release seen by checkUpdate; the release update getters dereference it, so they
	 * require bit 1 of checkUpdate.
	 */
	private Software 		releaseSoftware = null;
	private Software 		patchSoftware = null;

	
    public Software (String release, String patch)
    {
    	super(release,patch);
    }
    
    public Software (PackDescription packDescription)
    {
    	super(packDescription);
    }


	/**
	 * Only direct children are inspected and other child names are ignored; a DataBaseRelease
	 * child without ReleaseMax is skipped, and when several compliant ones exist the last one
	 * wins.
	 */
	public Software ( Node node){
		NodeList subNodeList = node.getChildNodes();
		for ( int counter =0 ; counter < subNodeList.getLength(); counter++ ){
			Node subNode = subNodeList.item(counter);
			String subNodeName = subNode.getNodeName();
			if ( subNodeName.equals(Element_PackDescriptionCte) ){
				super.getNode(subNode);
			} else if ( subNodeName.equals(Element_DataBaseReleaseCte)){
				DataBaseRelease dataBaseRel = new DataBaseRelease(subNode);
				if (dataBaseRel.isCompliant()){
					dataBaseRelease = dataBaseRel;
				}
			}
		}
	}

	/**
	 * Overloads rather than overrides Object.equals, so hash-based collections and calls through
	 * an Object-typed reference do not use it; null gives false.
	 */
	public boolean equals( Software software ){
		boolean retStatus = false;
		if (software != null){
			if (isSameReleasePatch(software)) {
				retStatus = true;
			}
		}
		return retStatus;
	}
	
	/**
	 * Returns true on a release match but leaves checkPresence untouched on a miss, so an earlier
	 * 1 or 2 survives until resetCheckPresence.
	 */
	public boolean checkPresence( Software software ){
		boolean retStatus = false;
		if (software != null){
			if (isSameRelease(software)) {
				if ( isSameReleasePatch(software) ){
					 checkPresence = 2; // software with patch
				} else {
					 checkPresence = 1; // software only
				}
				retStatus = true;
			}
		}
		return retStatus;
	}

	
	public int getCheckPresence(){
		return checkPresence;
	}
	

	public void resetCheckPresence(){
		checkPresence = 0;
	}

	/**
	 * Any non-Software argument, including null, orders as -1; Software arguments go to the
	 * overload that takes a Software.
	 */
	@Override 
	public int compareTo ( Object object) {
		int retValue = -1;
		if ( object instanceof Software ) {
			Software software = (Software)object;
			retValue = compareTo(software);
		}
		return retValue;
	}
	
	/**
	 * Candidates of another package type are ignored. Example: this entry is release 3 patch 1; a
	 * same-release candidate with patch 2 sets 0x10, and a later candidate of release 4 sets bit
	 * 1, giving 0x11. Any later same-release candidate whose patch exceeds this entry's replaces
	 * patchSoftware, while releaseSoftware keeps the first newer release found.
	 */
	public int checkUpdate( Software software ){
		if (( software != null ) && (getPackageType().equals(software.getPackageType()))  ){
			if (isSameRelease(software)) {
				if ( software.getPatchNumber()> getPatchNumber() ){
					checkUpdate |= 0x10; // patch update available
					patchSoftware = software;
				}
			} else {
				if (( releaseSoftware == null ) && (software.getReleaseNumber()> getReleaseNumber()) ){
					 checkUpdate |= 1; // full release update available
					 releaseSoftware = software;
				}
			}
		}
		return checkUpdate;
	}

	
	public int getCheckUpdate(){
		return checkUpdate;
	}
	

	public void clearCheckUpdate(){
		checkUpdate = 0;
		releaseSoftware = null;
		patchSoftware = null;
	}
	

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}
	

	public int getDownLoadType(){
		return this.downloadType;
	}


	public String getSoftwareName(){
		return super.getPackageType();
	}
	
	
	/**
	 * Example: type MX with release version 4.2.0 gives stm32cube_mx_v420.zip, because the dots
	 * are removed.
	 */
	public String getReleaseFileName() {
		String releaseFileName = getFileNameHeader();		
		releaseFileName = releaseFileName + getReleaseVersion().replace(".", "") +PackFile_ExtensionCte ;
		return releaseFileName;
	}	


	/**
	 * Throws NullPointerException unless checkUpdate has recorded a newer release; the size, file
	 * information and note getters below share this precondition.
	 */
	public String getReleaseUpdate() {
		return releaseSoftware.getReleaseName();
	}	


	public String getReleaseUpdateSize() {
		return releaseSoftware.getReleaseSize();
	}
	
	
	public Software getReleaseUpdateSoftware() {
		return releaseSoftware;
	}


	public FileInformation getReleaseUpdateFileInformation() {
		return releaseSoftware.getReleaseFileInformation();
	}

	
	public Note getReleaseUpdateNote() {
		return releaseSoftware.getNote();
	}

	
	public String getPatchFileName() {
		String patchFileName = getFileNameHeader();
		patchFileName = patchFileName + getPatchVersion().replace(".", "") + PackFile_ExtensionCte;
		return patchFileName;
	}	
	
	
	/**
	 * Returns an empty string when no patch was recorded; getPatchUpdateNote returns null in that
	 * case, while getPatchUpdateFileInformation has no such check.
	 */
	public String getPatchUpdate() {
		String retValue="";
		if (patchSoftware != null){
			retValue = patchSoftware.getPatchName();
		}
		return retValue;
	}	


	public String getPatchUpdateSize() {
		String retValue="";
		if (patchSoftware != null){
			retValue = patchSoftware.getPatchSize();
		}
		return retValue;
	}	
	

	public Software getPatchUpdateSoftware() {
		return patchSoftware;
	}
	

	public Note getPatchUpdateNote() {
		Note note = null;
		if (patchSoftware != null){
			note = patchSoftware.getNote();
		}
		return note;
	}
	

	public FileInformation getPatchUpdateFileInformation() {
		return patchSoftware.getPatchFileInformation();
	}


	public void setSelectedForUpdate ( boolean selectedForUpdate ){
		this.selectedForUpdate = selectedForUpdate;
	}
	
	
	public boolean isSelectedForUpdate(){
		return this.selectedForUpdate;
	}
	
	
	public void setDataBase( DataBaseRelease dataBaseRelease ){
		this.dataBaseRelease = dataBaseRelease;
	}


	public DataBaseRelease getDataBase() {
		return dataBaseRelease;
	}
	
	
	/**
	 * Empty string when no database release is attached.
	 */
	public String getDataBaseMaxVersion() {
		if (dataBaseRelease != null){
			return dataBaseRelease.getMaxVersion();
		}
		return "";
	}


	/**
	 * The inherited description element is nested first and the database release second, under the
	 * same child names the Node constructor reads back.
	 */
	@Override 
	public Node addNode(Document document){
		
		// create the software element
		Element nodeElement = document.createElement(Element_SoftwareCte);
		Node subNode = super.addNode(document);		
		nodeElement.appendChild(subNode);

		// add database release if any
		if (dataBaseRelease != null){
			subNode = dataBaseRelease.addNode(document);
			nodeElement.appendChild(subNode);
		}

		// append the element to the document
		Node node =  document.appendChild(nodeElement);	
		
		return node;	
	}
	
	
	/**
	 * A null or empty type falls back to MX. The prefix is chosen by type, then the lower-cased
	 * type and _v are appended: SX gives stm8cube_sx_v, MF gives stmcufinder_mf_v, and MX, UP or
	 * any unknown type use stm32cube_.
	 */
	private String getFileNameHeader() {
		String fileNameHeader = "";

		String packType = getSoftwareName();
		if ( (packType == null) || (packType.isEmpty())){
			packType = PackType_MicroXplorerCte; // default to the MicroXplorer type
		}		
		switch ( packType ){
		case PackType_MicroXplorerCte:
		case PackType_UpdaterCte:
			fileNameHeader = PackFile_SoftwareCte;
          	break;
		case PackType_STM8ConfiguratorCte:
			fileNameHeader = PackFile_SoftwareSTM8Cte;
			break;
		case PackType_MicroBrowserCte:
			fileNameHeader = PackFile_SoftwareMCUFinderCte;
			break;
		default:
			fileNameHeader = PackFile_SoftwareCte;
			break;
		}		
		fileNameHeader = fileNameHeader + packType.toLowerCase() + PackFile_VersionCte;
		
		return fileNameHeader;
	}	

	
	
	/**
	 * Inner class, so each instance belongs to an enclosing Software.
	 */
	public class DataBaseRelease implements UpdtXmlConstants{
		
		private String maxVersion 	= "";
		private String minVersion 	= "";
		private boolean compliant 	= true;
		
		public DataBaseRelease (String maxVersion, String minVersion){
			this.maxVersion= maxVersion;
			this.minVersion = minVersion;
		}
		
		/**
		 * A missing or empty ReleaseMax marks the element not compliant, and ReleaseMin is then
		 * not read; a missing ReleaseMin leaves it empty.
		 */
		public DataBaseRelease (Node node){
			NamedNodeMap nodeMap = node.getAttributes();
			if (nodeMap.getNamedItem(Attribute_ReleaseMaxCte) != null){
				maxVersion = nodeMap.getNamedItem(Attribute_ReleaseMaxCte).getNodeValue();
			}
			if ( !maxVersion.isEmpty() ){
				if (nodeMap.getNamedItem(Attribute_ReleaseMinCte) !=null){
					minVersion = nodeMap.getNamedItem(Attribute_ReleaseMinCte).getNodeValue();
				}
			} else {
				compliant=false;
			}
		}
		
		public boolean isCompliant() {
			return compliant;
		}
		
		public String getMaxVersion() {
			return maxVersion;
		}

		public void setMaxVersion(String maxVersion) {
			this.maxVersion = maxVersion;
		}

		public String getMinVersion() {
			return minVersion;
		}

		public void setMinVersion(String minVersion) {
			this.minVersion = minVersion;
		}


		/**
		 * ReleaseMax is always written, but ReleaseMin only when non-empty, matching how the Node
		 * constructor treats it as optional.
		 */
		public Node addNode(Document document) {
			Element nodeElement = document.createElement(Element_DataBaseReleaseCte);
			
			nodeElement.setAttribute(Attribute_ReleaseMaxCte, maxVersion);
			if (!minVersion.isEmpty()){
				nodeElement.setAttribute(Attribute_ReleaseMinCte, minVersion);
			}

			Node node =  document.appendChild(nodeElement);	
			
			return node;		
		}
	}
}
