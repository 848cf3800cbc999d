/*
 * Describes one pack as a release plus an optional patch, each held as a FileInformation, with
 * vendor, name, category, family, status and an optional Note. Instances are built from name
 * strings, from a pdsc package release, by copying, or from a PackDescription XML element read by
 * getNode. addNode writes the same attribute names back, so the two must stay in step. The
 * compliant flag records whether the source carried a usable release, and the comparison helpers
 * strip any -SNAPSHOT suffix before matching names.
 */
package com.st.microxplorer.plugins.updater.xml;

import com.st.components.pdscmanager.xml.PdscPackages;
import com.st.components.pdscmanager.xml.common.Release;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PackDescription implements UpdtXmlConstants {

	private FileInformation release = null ;	// The root release and its information
	/**
	 * Null when there is no patch; the patch getters then fall back to empty strings and 0.
	 */
	private FileInformation patch = null;		// A patch description
	private String status = "";
	private Note note = null;					// A note of the last version
	private String installationPath = "";		// The installation path
	/**
	 * Cleared when a copy source has no release or an XML element lacks a non-empty Release;
	 * getNode sets it back to true on success.
	 */
	private boolean compliant = true;
	
	/**
	 * The default of 2 stays unless setLicenseAcceptMode is called; the copy constructor does not
	 * carry it over.
	 */
	private int licenseAcceptMode = 2 ;

	private String category = "" ;
	private String packName = "" ;	
	private String packVendor = "" ;
	private String packLabel = "" ;
	private String packType = "" ;
	private String packFamily = "" ;
	
	/**
	 * Construct an empty pack description
	 */
	public PackDescription() {
	}
	
	/**
	 * Construct a pack description from a release and patch name
	 * @param release
	 * @param patch
	 */
	public PackDescription(String release, String patch) {
		this.release = new FileInformation(release);
		// An empty patch name leaves patch null rather than creating an empty entry.
		if ( ! patch.isEmpty() )
			this.patch = new FileInformation(patch);
	}
	/**
	 * Construct a pack description from a release and patch name and note
	 * @param release
	 * @param patch
	 * @param note
	 */
	public PackDescription(String release, String patch, Note note) {
		this.release =  new FileInformation(release);
		if ( ! patch.isEmpty() )
			this.patch = new FileInformation(patch);
		this.note = note;
	}

	/**
	 * Construct a PackDescription from an external pdsc Package Release 
	 */
	public PackDescription(PdscPackages pdscpack, Release packRelease) {
		
		Release currRelease = packRelease;
		String releaseNote = "" ;
		// A null packRelease falls back to the package's latest release. If that is null too, the
		// constructor throws IllegalArgumentException.
		if ( currRelease == null)
			currRelease = pdscpack.getLatestRelease() ;
		if ( currRelease != null) {
			packName = pdscpack.getPackName() ;	
			packVendor = pdscpack.getPackVendor();
			packLabel = pdscpack.getPackDescription();
			status = "New";
			packType = "TP" ;
			
			// build url name
			String url = currRelease.getUrl();
			// When the release has no URL, one is built from the package base URL: vendor "V",
			// name "P" and version "1.0.0" append "V.P.1.0.0.pack".
			if (url.isEmpty()) {
				url = pdscpack.getPackUrl();
				url += packVendor + "." + packName + "." + currRelease.getVersion() + ".pack"; 
			}
			
			// The release is named by its version only, and no patch is created.
			release = new FileInformation(currRelease.getVersion());
			release.setFileUrl(url);
			
			packFamily = pdscpack.searchKeywordFamily();
			if (!currRelease.getDescription().isEmpty()) {
				releaseNote = currRelease.getDescription();
			}
			
			// The release description becomes the note's release text, or an empty string when it
			// has none.
			note = new Note(releaseNote,"");
		}
		else throw new IllegalArgumentException("Null release value");
	}

	/**
	 * Construct a pack description from another pack description
	 * @param packDescription
	 */
	public PackDescription( PackDescription packDescription ){
		
		// A source without a release yields an empty, non-compliant description. Otherwise
		// release, patch and note are the same objects as the source's, so changes made through
		// setters such as setReleaseName show in both.
		if (packDescription.release != null) {
			release  = packDescription.release ;
			patch = packDescription.patch;
			packName = packDescription.packName ;
			packVendor = packDescription.packVendor;
			category = packDescription.category ;
			packLabel = packDescription.packLabel;
			status = packDescription.status;
			packType = packDescription.packType ;
			packFamily = packDescription.packFamily ;
			
			note = packDescription.note;
			compliant = packDescription.compliant;
			installationPath = packDescription.installationPath;
		}
		else compliant = false;
	}
	
	/**
	 * Construct a pack description from the PackDescription xml node
	 * @param node
	 */
	public PackDescription(Node node) {
		
		// Any other element name leaves every field at its default and marks the description
		// non-compliant.
		if (node.getNodeName().equals("PackDescription"))
			getNode(node);
		else compliant = false ;
	}
	
	/**
	 * Construct a pack description from the PackDescription xml node
	 * @param node
	 * @param vendor
	 * @param category
	 */
	public PackDescription(Node node, String vendor, String category) {
		
		if (node.getNodeName().equals("PackDescription")) {
			getNode(node);
			// Vendor and category come from the arguments after getNode; they are never read from
			// the element.
			packVendor = vendor ;
			this.category = category ;
		}
		else compliant = false ;
	}

	public boolean isCompliant() {
		return compliant ;
	}

	public void setInstallPath(String installPath) {
		 installationPath = installPath ;
	}
	
	public String getInstallPath() {
		 return installationPath ;
	}
	
	public void setReleaseName(String release) {
		this.release.setName(release);
	}
		
	public String getReleaseName() {
		return release.getName();
	}
	
	public String getDisplayableName() {
		return getReleaseName();
	}
	
	public String getReleaseFileUrl() {
		return release.getFileUrl();
	}
	
	public void  setReleaseFileUrl(String fileUrl) {
		release.setFileUrl(fileUrl) ;
	}

	public String getReleaseSize() {
		return release.getSize();
	}

	public float  getReleaseSizeBytes() {
		return release.getSizeBytes();
	}
	
	public String getReleaseMD5() {
		return release.getMD5();
	}

	public String getReleaseVersion() {
		return release.getVersion();
	}

	public long getReleaseNumber() {
		return release.getNumber();
	}

	public FileInformation getReleaseFileInformation() {
		return release;
	}
	
	public boolean isSameRelease(PackDescription packDescription) {
		
		boolean retStatus = false ;
		if (packDescription != null) {
			// Example: "1.2.0-SNAPSHOT" and "1.2.0" match; the suffix is removed wherever it
			// occurs in the name.
			String name = release.getName().replace("-SNAPSHOT", "");
			String currPackName = packDescription.getReleaseName().replace("-SNAPSHOT", "");
			retStatus = name.equals(currPackName);
		}
		
		return retStatus;
	}
	
	public boolean isSameReleasePatch(PackDescription packDescription) {
		
		boolean retStatus = false ;
		if (packDescription != null) {
			if ( isSameRelease(packDescription) ) {
				// Without a patch here, only a candidate whose patch name is empty matches.
				if ( patch == null ) {
					retStatus = packDescription.getPatchName().isEmpty();
				} else {
						String name = patch.getName().replace("-SNAPSHOT", "");
						String currPackName = packDescription.getPatchName().replace("-SNAPSHOT", "");
						retStatus = name.equals(currPackName);
				}
			}
		}
		
		return retStatus;
	}
	
	/**
	 * Returns 0 for matching release and patch. Returns 1 when this has a higher patch number on
	 * the same release, or a higher release number on a different one. Every other case gives -1,
	 * including equal numbers under differing names.
	 */
	public int compareTo(PackDescription packDescription) {
		
		int retValue = -1;
		
		if ( isSameRelease(packDescription) ) {
			if (isSameReleasePatch(packDescription) ) {
				retValue = 0 ;
			}
			else if ( getPatchNumber() > packDescription.getPatchNumber())
				retValue = 1 ;
		} 
		else if( getReleaseNumber() > packDescription.getReleaseNumber()) 
			retValue = 1;

		return retValue;
	}

	/**
	 * Creates the patch entry on first use, so the patch getters then return its values instead of
	 * the defaults.
	 */
	public void setPatchName(String patchName) { 
		if ( patch == null )
			patch = new FileInformation(patchName); 
		else patch.setName(patchName);	
	}
	
	public String getPatchName() {
		String retName = "" ;
		if (patch != null )
			retName = patch.getName();
		return retName;
	}
	
	public String getPatchFileUrl() {
		String fileUrl = "" ;
		if (patch != null )
			fileUrl = patch.getFileUrl();
		return fileUrl;
	}
	
	public String getPatchSize() {
		String size = "";
		if (patch != null)
			size = patch.getSize();
		return size;
	}
	
	public float  getPatchSizeBytes() {
		float size = 0 ;
		if (patch != null)
			size = patch.getSizeBytes();
		return size ;
	}

	public String getPatchMD5() {
		String md5 = "" ;
		if (patch != null)
			md5 = patch.getMD5();
		return md5 ;
	}

	public String  getPatchVersion() {
		String version = "" ;
		if (patch != null)
			version = patch.getVersion();
		return version ;
	}
	
	public long getPatchNumber() {
		long number = 0 ;
		if (patch != null)
			number = patch.getNumber();
		return number ;
	}

	public FileInformation getPatchFileInformation() {
		return patch ;
	}
	
	/**
	 * The server URL goes to the release and, when present, the patch; a patch created later does
	 * not receive it.
	 */
	public void setServerUrl(String serverUrl) {
		release.setServerUrl(serverUrl);
		if ( patch != null )
			patch.setServerUrl(serverUrl);
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String name) {
		packName = name;
	}
	
	public String getPackVendor() {
		return packVendor;
	}
	
	public void setPackVendor(String vendor) {
		this.packVendor = vendor;
	}

	public String getPackCategory() {
		return category;
	}

	public void setPackCategory(String category) {
		this.category = category;
	}
	
	public String getPackLabel() {
		return packLabel;
	}

	public void setPackLabel(String label) {
		this.packLabel = label;
	}

	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Only New, Active and Manual count as active, and the comparison is case-sensitive.
	 */
	public boolean isStatusActive() {
		return (status.equals("New") || status.equals("Active") || status.equals("Manual")) ;
	}

	public void setPackageType(String packType) {
		this.packType = packType;
	}
	
	/**
	 * Uses the release-name prefix before the first '.' when it is made only of letters A to Z,
	 * else the stored packType. "ABC.1.0" gives "ABC", while "Ab.1", "A1.1" or a name without a
	 * dot give packType.
	 */
	public String getPackageType() {
		
		final char PACK_TOKEN_DELIMITER = '.';
		String typeName = "";
		String releaseName = release.getName() ;		
		int indexStop = releaseName.indexOf(PACK_TOKEN_DELIMITER) ;
		if (indexStop != -1) {
			typeName = releaseName.substring(0, indexStop) ;
		}
		if ( (typeName.matches(".*[^A-Z].*")) || (typeName.isEmpty()) )
			typeName = packType;
		
		return typeName ;
	}
	
	public void setLicenseAcceptMode(int licenseAcceptMode) {
		this.licenseAcceptMode = licenseAcceptMode;
	}
	
	public int getLicenseAcceptMode() {
		return licenseAcceptMode;
	}
	
	public void setFamily(String family) {
		this.packFamily = family;
	}
	
	/**
	 * Returns the stored family; Firmware overrides this to derive the family from the release
	 * name.
	 */
	public String getFamily() {
		return packFamily ;
	}
	
	public Note getNote() {
		return note;
	}
	
	public void setNote(Note note) {
		this.note = note;
	}
	
	/**
	 * A missing or empty Release marks the description non-compliant; a missing attribute also
	 * leaves any earlier release in place. Every other attribute is read only after a non-empty
	 * Release. A missing or empty Patch leaves any earlier patch untouched.
	 */
	public void getNode(Node node) {
		
		String releaseName = "" ;
		String patchName = "" ;	
		NamedNodeMap nodeMap = node.getAttributes(); 
		if (nodeMap.getNamedItem("Release") != null) {
			releaseName = nodeMap.getNamedItem("Release").getNodeValue();
			release = new FileInformation(releaseName);
		}
		if ( ! releaseName.isEmpty() ) {
			if (nodeMap.getNamedItem("InstallPath") != null)  
					installationPath = nodeMap.getNamedItem("InstallPath").getNodeValue();
			if (nodeMap.getNamedItem("ReleaseSize") != null) 
					release.setSize(nodeMap.getNamedItem("ReleaseSize").getNodeValue());
			if (nodeMap.getNamedItem("ReleaseMD5") != null) 
					release.setMD5(nodeMap.getNamedItem("ReleaseMD5").getNodeValue());
			if (nodeMap.getNamedItem("ReleaseUrl") != null) 
					release.setFileUrl(nodeMap.getNamedItem("ReleaseUrl").getNodeValue());
			
			if (nodeMap.getNamedItem("Patch") != null) 
					patchName = nodeMap.getNamedItem("Patch").getNodeValue();
			if ( ! patchName.isEmpty() ) {
				patch = new FileInformation(patchName);
				if (nodeMap.getNamedItem("PatchSize") != null) 
						patch.setSize(nodeMap.getNamedItem("PatchSize").getNodeValue());
				if (nodeMap.getNamedItem("PatchMD5") != null) 
						patch.setMD5(nodeMap.getNamedItem("PatchMD5").getNodeValue());
				if (nodeMap.getNamedItem("PatchUrl") != null) 
						patch.setFileUrl(nodeMap.getNamedItem("PatchUrl").getNodeValue());

			}
			if (nodeMap.getNamedItem("Family") != null)  
				packFamily = nodeMap.getNamedItem("Family").getNodeValue();
			if (nodeMap.getNamedItem("Status") != null)  
				status = nodeMap.getNamedItem("Status").getNodeValue();
			NodeList subNodeList = node.getChildNodes();
			// Only compliant Note children replace the note, and with several of them the last one
			// wins.
			for( int counter=0 ;  counter< subNodeList.getLength(); counter++){ 
				Node subNode = subNodeList.item(counter);
				String subNodeName = subNode.getNodeName();
				if (subNodeName.equals("Note")) {
					Note newNote = new Note(subNode);
					if ( newNote.isCompliant() )
						note = newNote ;
				}
			}
			compliant = true ;
		}
		else compliant = false ;
	}
	
	/**
	 * Mirrors getNode: Release is always written and the other attributes only when non-empty.
	 * Patch attributes are written only for a non-empty patch name, and the note goes in as a
	 * child element. The element is appended to the document before being returned, and
	 * Firmware.addNode then moves it under its own element.
	 */
	public Node addNode(Document document) {
			
		Element nodeElement = document.createElement("PackDescription");
	    nodeElement.setAttribute("Release", release.getName() );
	    if (!installationPath.isEmpty())
	    	nodeElement.setAttribute("InstallPath", installationPath );
	    if (!release.getSize().isEmpty()) 
	    	nodeElement.setAttribute("ReleaseSize", release.getSize());
	    if (!release.getMD5().isEmpty()) 
	    	nodeElement.setAttribute("ReleaseMD5", release.getMD5());
	    if (!release.getFileUrl().isEmpty()) 
	    	nodeElement.setAttribute("ReleaseUrl", release.getFileUrl());

	    if ( ( patch != null ) && (!patch.getName().isEmpty() ) ) { 
			nodeElement.setAttribute("Patch", patch.getName()) ;	
		    if (!patch.getSize().isEmpty()) 
		    	nodeElement.setAttribute("PatchSize", patch.getSize());
		    if (!patch.getMD5().isEmpty())
		    	nodeElement.setAttribute("PatchMD5", patch.getMD5());
		    if (!patch.getFileUrl().isEmpty()) 
		    	nodeElement.setAttribute("PatchUrl", patch.getFileUrl());
		}
	    if (!packFamily.isEmpty()) 
	    	nodeElement.setAttribute("Family", packFamily);
	    if (!status.isEmpty()) 
	    	nodeElement.setAttribute("Status", status);
	    if (note != null ) {
	    	Node subNode = note.addNode(document) ;
	    	nodeElement.appendChild(subNode);
	    }
	    Node node = document.appendChild(nodeElement);
	    
	    return node;
	}
	
}
