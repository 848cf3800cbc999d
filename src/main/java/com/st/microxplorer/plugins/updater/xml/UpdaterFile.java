/*
 * Holds a catalogue of update packages read from an XML file: site location fields, plus lists of
 * software, databases, firmwares, snippets, third-party packs, manifests and third-party index
 * URLs. readFile clears everything, collects compliant entries section by section, sorts the
 * package lists in reverse natural order, and then links each firmware to the databases that name
 * it. Because of the sort, lookups that return the first match get the greatest entry. Query
 * methods search these lists, mostly by release or patch name, and checkPresence,
 * updatePackControlFlags and updatePackDependencies mark the entries against a ComputerFile and
 * control flags. createFile writes the package lists back out, and the list getters return the
 * internal lists, so changes made by callers show up here.
 */
package com.st.microxplorer.plugins.updater.xml;

import com.st.microxplorer.plugins.updater.engine.EngineConstants;
import com.st.microxplorer.plugins.updater.util.Utils;
import com.st.microxplorer.plugins.updater.util.XmlFileManage;
import com.st.microxplorer.plugins.updater.xml.manifest.Manifest;
import com.st.microxplorer.plugins.updater.xml.packcontrol.PackControlFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The packages definition file: STMupdaters.xml (ST's catalogue), updaterThirdParties.xml and a pack's pdscpackage.xml.
 * Root {@code <Packages>} holding SiteAccess, SoftUpdates, DataBases, Firmwares, Snippets, ThirdParties,
 * Manifests, ThirdPartyIndexes and ThirdPartyControl. The package lists are kept newest first.
 */
public class UpdaterFile implements UpdtXmlConstants, EngineConstants {

	/**
	 * Site location pieces joined by the path getters below; each stays empty until a SiteAccess
	 * or section element sets it.
	 */
	private String siteUrl = "";
	private String siteRoot = "";
	private String softwareSubPath = "";
	private String dataBaseSubPath = "";
	private String firmwareSubPath = "";
	private String snippetSubPath = "";
	/**
	 * Read from a ThirdPartyControl element; getThirdPartyControlFileName takes its file name from
	 * it.
	 */
	private String thirdPartyControlUrl = "";

	/**
	 * readFile and sortThirdPartyList keep the package lists in reverse natural order, while the
	 * manifest and index URL lists keep the order of the file.
	 */
	private List<Software> softwareList = new ArrayList<Software>();
	private List<DataBase> dataBaseList = new ArrayList<DataBase>();
	private List<Firmware> firmwareList = new ArrayList<Firmware>();
	private List<PackComponent> snippetList = new ArrayList<PackComponent>();
	private List<PackComponent> thirdPartyList = new ArrayList<PackComponent>();
	private List<Manifest> manifestList = new ArrayList<Manifest>();
	private List<String> thirdPartyIndexUrlList = new ArrayList<String>();

	public UpdaterFile() {
	}

	/**
	 * Replace the content by the file's.
	 * @return false if the file is missing or unreadable
	 */
	public boolean readFile(String filePathName) {
		// Clearing first means a missing or unreadable file leaves the object empty rather than
		// holding an older catalogue.
		clear();
		XmlFileManage xmlFileManage = new XmlFileManage();
		if (!xmlFileManage.openXml(filePathName)) {
			return false;
		}
		NodeList rootList = xmlFileManage.getDocument().getElementsByTagName(Element_AllPackagesRootCte);
		// Every matching root element is read, so the content of several roots adds up.
		for (int index = 0; index < rootList.getLength(); index++) {
			NodeList sectionList = rootList.item(index).getChildNodes();
			for (int counter = 0; counter < sectionList.getLength(); counter++) {
				readSection(sectionList.item(counter));
			}
		}
		xmlFileManage.closeXml();

		// Reverse natural order puts the greatest entry first, and both the first-match lookups
		// and the firmware-to-database linking depend on that.
		Collections.sort(softwareList, Collections.reverseOrder());
		Collections.sort(dataBaseList, Collections.reverseOrder());
		Collections.sort(firmwareList, Collections.reverseOrder());
		Collections.sort(snippetList, Collections.reverseOrder());
		sortThirdPartyList();
		// Runs after the database sort, so the first database met for a firmware is the first in
		// sorted order.
		linkDataBasesToFirmwares();
		return true;
	}

	private void readSection(Node section) {
		// Whitespace text and comment nodes between the sections are skipped.
		if (section.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		Element element = (Element) section;
		switch (section.getNodeName()) {
		case Element_SiteAccessCte:
			siteUrl = element.getAttribute(Attribute_UrlCte);
			siteRoot = element.getAttribute(Attribute_SiteRootCte);
			// SiteAccess holds only attributes, so its children are not scanned.
			return;
		case Element_AllSoftUpdatesCte:
			softwareSubPath = element.getAttribute(Attribute_SiteSubPathCte);
			break;
		case Element_AllDataBaseCte:
			dataBaseSubPath = element.getAttribute(Attribute_SiteSubPathCte);
			break;
		case Element_AllFirmwareCte:
			firmwareSubPath = element.getAttribute(Attribute_SiteSubPathCte);
			break;
		case Element_AllSnippetCte:
			snippetSubPath = element.getAttribute(Attribute_SiteSubPathCte);
			break;
		case Element_ThirdPartyControlCte:
			thirdPartyControlUrl = element.getAttribute(Attribute_UrlCte);
			// The same holds for ThirdPartyControl; only its URL is kept.
			return;
		case Element_AllThirdPartyCte:
		case Element_AllManifestCte:
		case Element_ThirdPartyIndexesCte:
			// These sections carry no sub-path of their own; their children are read below.
			break;
		default:
			// Unknown sections are ignored together with their whole content.
			return;
		}
		// Children are matched by element name only, so each entry is filed by its own tag
		// whatever section holds it; for example, a Firmware element inside the Snippets section
		// still goes to the firmware list.
		NodeList nodeList = section.getChildNodes();
		for (int counter = 0; counter < nodeList.getLength(); counter++) {
			Node node = nodeList.item(counter);
			switch (node.getNodeName()) {
			case Element_SoftwareCte:
				Software software = new Software(node);
				// Entries that are not compliant are dropped without any notice.
				if (software.isCompliant()) {
					softwareList.add(software);
				}
				break;
			case Element_DataBaseCte:
				DataBase dataBase = new DataBase(node);
				if (dataBase.isCompliant()) {
					dataBaseList.add(dataBase);
				}
				break;
			case Element_FirmwareCte:
				Firmware firmware = new Firmware(node);
				if (firmware.isCompliant()) {
					firmwareList.add(firmware);
				}
				break;
			case Element_SnippetCte:
				PackComponent snippet = new PackComponent(node);
				if (snippet.isCompliant()) {
					// Snippets and third-party packs share the PackComponent type, so the package
					// type is set here to tell them apart.
					snippet.setPackageType(PackType_SnippetCte);
					snippetList.add(snippet);
				}
				break;
			case Element_ThirdPartyCte:
				PackComponent thirdParty = new PackComponent(node);
				if (thirdParty.isCompliant()) {
					thirdParty.setPackageType(PackType_ThirdPartyCte);
					thirdPartyList.add(thirdParty);
				}
				break;
			case Element_ManifestCte:
				// Manifests are kept without a compliance check.
				manifestList.add(new Manifest(node));
				break;
			case Element_ThirdPartyIndexCte:
				// DOM getAttribute returns "" when the Url attribute is absent, so an empty URL
				// can end up in this list.
				thirdPartyIndexUrlList.add(((Element) node).getAttribute(Attribute_UrlCte));
				break;
			default:
				break;
			}
		}
	}

	/** Every firmware gets the databases that list its release; the newest one is its database release. */
	private void linkDataBasesToFirmwares() {
		for (DataBase dataBase : dataBaseList) {
			for (String release : dataBase.getFirmwareNameList()) {
				for (Firmware firmware : firmwareList) {
					// A database can name a firmware by its release or by its patch name; each
					// database adds its own release to every firmware it names.
					if (firmware.getReleaseName().equals(release) || firmware.getPatchName().equals(release)) {
						firmware.addToDataBaseList(dataBase.getReleaseName());
						// Only the first database linked sets the firmware's database release;
						// later ones are only added to its list.
						if (firmware.getDataBaseRelease().isEmpty()) {
							firmware.setDabaBaseRelease(dataBase.getReleaseName());
						}
					}
				}
			}
		}
	}

	/**
	 * Write the package lists (software, databases, firmwares, snippets, third parties) under a
	 * {@code <Packages>} root (version 2.0). Site access, manifests and index URLs are not written.
	 */
	public boolean createFile(String filePathName) {
		XmlFileManage xmlFileManage = new XmlFileManage();
		// If the file cannot be created, nothing is written and false is returned; otherwise the
		// result is that of closeXml.
		boolean retStatus = xmlFileManage.createXml(filePathName, "1.0");
		if (retStatus) {
			xmlFileManage.setRoot(Element_AllPackagesRootCte, "");
			xmlFileManage.setRootAttributes("", "", PackageDbVersion_Cte);
			addSectionNode(xmlFileManage, Element_AllSoftUpdatesCte, softwareSubPath, softwareList);
			addSectionNode(xmlFileManage, Element_AllDataBaseCte, dataBaseSubPath, dataBaseList);
			addSectionNode(xmlFileManage, Element_AllFirmwareCte, firmwareSubPath, firmwareList);
			addSectionNode(xmlFileManage, Element_AllSnippetCte, snippetSubPath, snippetList);
			// Third-party packs are written without a sub-path.
			addSectionNode(xmlFileManage, Element_AllThirdPartyCte, "", thirdPartyList);
			xmlFileManage.saveRoot();
			retStatus = xmlFileManage.closeXml();
		}
		return retStatus;
	}

	private static void addSectionNode(XmlFileManage xmlFileManage, String sectionName, String subPath,
			List<? extends PackDescription> packList) {
		// An empty list produces no section element at all, so a later readFile leaves that
		// sub-path empty.
		if (!packList.isEmpty()) {
			Element section = xmlFileManage.getDocument().createElement(sectionName);
			if (!subPath.isEmpty()) {
				section.setAttribute(Attribute_SiteSubPathCte, subPath);
			}
			for (PackDescription pack : packList) {
				// Each pack builds its own element through addNode, in list order, so the file
				// keeps the sorted order.
				section.appendChild(pack.addNode(xmlFileManage.getDocument()));
			}
			xmlFileManage.getRoot().appendChild(section);
		}
	}

	/**
	 * Resets every field to its state right after construction; readFile calls this first.
	 */
	public void clear() {
		siteUrl = "";
		siteRoot = "";
		softwareSubPath = "";
		dataBaseSubPath = "";
		firmwareSubPath = "";
		snippetSubPath = "";
		thirdPartyControlUrl = "";
		softwareList.clear();
		dataBaseList.clear();
		firmwareList.clear();
		snippetList.clear();
		thirdPartyList.clear();
		manifestList.clear();
		thirdPartyIndexUrlList.clear();
	}

	// Site paths: SiteAccess Url + SiteRoot + section SiteSubPath
	public String getSoftwarePath() {
		// Plain concatenation with no separator added, so the attributes must carry their own
		// slashes: "a/" + "b/" + "fw/" gives "a/b/fw/".
		return siteUrl + siteRoot + softwareSubPath;
	}

	public String getDataBasePath() {
		return siteUrl + siteRoot + dataBaseSubPath;
	}

	public String getFirmwarePath() {
		return siteUrl + siteRoot + firmwareSubPath;
	}

	public String getSnippetPath() {
		return siteUrl + siteRoot + snippetSubPath;
	}

	// Software
	public List<Software> getSoftwareList() {
		return softwareList;
	}

	public Software getSoftware(int index) {
		// An index out of range gives null instead of an exception.
		return ((index >= 0) && (index < softwareList.size())) ? softwareList.get(index) : null;
	}

	public Software getSoftware(String release) {
		for (Software software : softwareList) {
			// A release string matches either the release or the patch name, and the first match
			// in sorted order wins.
			if (software.getReleaseName().equals(release) || software.getPatchName().equals(release)) {
				return software;
			}
		}
		return null;
	}

	/** @return the newest software of that name ("MX", "UP", ...) */
	public Software getFirstSoftware(String softwareName) {
		for (Software software : softwareList) {
			// Returns the first match in sorted order, which is why the result is the newest.
			if (software.getSoftwareName().equals(softwareName)) {
				return software;
			}
		}
		return null;
	}

	// Databases
	public DataBase getDataBase(String release) {
		for (DataBase dataBase : dataBaseList) {
			// Unlike the firmware and software lookups, only the release name is compared here,
			// never a patch name.
			if (dataBase.getReleaseName().equals(release)) {
				return dataBase;
			}
		}
		return null;
	}

	// Firmwares
	public List<Firmware> getFirmwareList() {
		return firmwareList;
	}

	public List<Firmware> getFirmwareList(String family) {
		List<Firmware> list = new ArrayList<Firmware>();
		for (Firmware firmware : firmwareList) {
			// Builds a new list on each call, keeping the sorted order of the full list.
			if (firmware.getFamily().equals(family)) {
				list.add(firmware);
			}
		}
		return list;
	}

	public Firmware getFirmware(int index) {
		return ((index >= 0) && (index < firmwareList.size())) ? firmwareList.get(index) : null;
	}

	/** @return the firmware whose release or patch is that release name ("FW.F4.1.27.1") */
	public Firmware getFirmware(String release) {
		for (Firmware firmware : firmwareList) {
			if (firmware.getReleaseName().equals(release) || firmware.getPatchName().equals(release)) {
				return firmware;
			}
		}
		return null;
	}

	public List<String> getFirmwareFamilyList() {
		// A TreeSet removes duplicate families and returns them in ascending string order.
		TreeSet<String> familySet = new TreeSet<String>();
		for (Firmware firmware : firmwareList) {
			familySet.add(firmware.getFamily());
		}
		return new ArrayList<String>(familySet);
	}

	/**
	 * @return the firmware names of a family ("STM32Cube FW_F4 V1.27.1"), patch and release, newest first;
	 * with currDbOnly, only the firmwares of the computer's current database
	 */
	public List<String> getFirmwareNameList(String family, ComputerFile computerFile, boolean currDbOnly) {
		List<String> nameList = new ArrayList<String>();
		for (Firmware firmware : getFirmwareList(family)) {
			// computerFile is only used when currDbOnly is true, so it may be null otherwise.
			if (!currDbOnly || firmware.isOnDataBaseList(computerFile.getCurrentDataBaseName())) {
				// A firmware with a patch gives two entries, the patch name just before its
				// release name.
				if (!firmware.getPatchName().isEmpty()) {
					nameList.add(firmware.getPatchFwName());
				}
				nameList.add(firmware.getReleaseFwName());
			}
		}
		return nameList;
	}

	// Manifests
	public Manifest getManifest(String version) {
		for (Manifest manifest : manifestList) {
			if (manifest.getVersion().equals(version)) {
				return manifest;
			}
		}
		return null;
	}

	public String getManifestVersion(String family, ComputerFile computerFile, boolean defaultDb) {
		// When defaultDb is true, the computer's default database release is used; otherwise its
		// current database name is used.
		return getManifestVersion(family,
				defaultDb ? computerFile.getDefaultDataBaseRelease() : computerFile.getCurrentDataBaseName());
	}

	/** @return the manifest release the database uses for the family, "" if none */
	public String getManifestVersion(String family, String dataBaseRelease) {
		DataBase dataBase = getDataBase(dataBaseRelease);
		// A database release that is not in the catalogue gives "".
		return (dataBase == null) ? "" : dataBase.getManifestRelease(family);
	}

	// Third parties
	public List<PackComponent> getThirdPartyList() {
		return thirdPartyList;
	}

	/** Add a pack, replacing the entry of the same vendor, name and version. */
	public void addThirdParty(PackComponent packComponent) {
		for (int index = 0; index < thirdPartyList.size(); index++) {
			PackComponent packLoop = thirdPartyList.get(index);
			// Two entries count as the same pack when vendor, name and displayable name all match;
			// the new entry then takes the old one's place in the list.
			if (packLoop.getPackVendor().equals(packComponent.getPackVendor())
					&& packLoop.getPackName().equals(packComponent.getPackName())
					&& packLoop.getDisplayableName().equals(packComponent.getDisplayableName())) {
				thirdPartyList.set(index, packComponent);
				return;
			}
		}
		// Appending does not sort, so a caller adding a single pack must call sortThirdPartyList
		// itself, as addThirdPartyList does after its loop.
		thirdPartyList.add(packComponent);
	}

	public void addThirdPartyList(List<PackComponent> packList) {
		for (PackComponent packComponent : packList) {
			addThirdParty(packComponent);
		}
		// Sorts once after all additions rather than once per pack.
		sortThirdPartyList();
	}

	public void sortThirdPartyList() {
		Collections.sort(thirdPartyList, Collections.reverseOrder());
	}

	/** Same matching as ComputerFile.getThirdParty(PackComponent): release, then vendor and name when both known. */
	public PackComponent getThirdParty(PackComponent packComponent) {
		// A null argument gives null.
		if (packComponent != null) {
			String name = packComponent.getPackName();
			String vendor = packComponent.getPackVendor();
			String release = packComponent.getReleaseName();
			for (PackComponent packLoop : thirdPartyList) {
				// The release must match the listed pack's release or patch name, and an empty
				// name or vendor on either side matches anything; so a query with no vendor finds
				// the first pack of that name and release from any vendor.
				if ((packLoop.getReleaseName().equals(release) || packLoop.getPatchName().equals(release))
						&& (packLoop.getPackName().isEmpty() || name.isEmpty() || packLoop.getPackName().equals(name))
						&& (packLoop.getPackVendor().isEmpty() || vendor.isEmpty() || packLoop.getPackVendor().equals(vendor))) {
					return packLoop;
				}
			}
		}
		return null;
	}

	public PackComponent getThirdParty(String vendor, String name, String version) {
		for (PackComponent packLoop : thirdPartyList) {
			// Unlike the lookup above, vendor and name must match exactly here, and empty values
			// are not wildcards.
			if (packLoop.getPackVendor().equals(vendor) && packLoop.getPackName().equals(name)
					&& (packLoop.getReleaseName().equals(version) || packLoop.getPatchName().equals(version))) {
				return packLoop;
			}
		}
		return null;
	}

	public boolean isThirdPartyPackExist(PackComponent packComponent) {
		return getThirdParty(packComponent) != null;
	}

	/**
	 * @param all true for every pack version, false for the newest version of each pack only
	 * @return "Vendor.Name.Version" names
	 */
	public List<String> getThirdPartyNameList(boolean all) {
		// Keyed by vendor and name; LinkedHashMap keeps the order in which each pack was first
		// met.
		Map<String, PackComponent> newestMap = new LinkedHashMap<String, PackComponent>();
		List<String> nameList = new ArrayList<String>();
		for (PackComponent packLoop : thirdPartyList) {
			// With all set, every entry goes to the list in sorted order and the map stays empty,
			// so the second loop adds nothing.
			if (all) {
				nameList.add(packLoop.getDisplayableName());
			} else {
				String key = packLoop.getPackVendor() + "." + packLoop.getPackName();
				PackComponent newest = newestMap.get(key);
				// An entry replaces the kept one only when it compares greater, so on a list
				// sorted greatest first the first entry seen stays. For example, pack X in
				// versions 2 and 1 plus pack Y in version 1 give two names, X version 2 and Y,
				// when all is false, and three names when all is true.
				if ((newest == null) || (packLoop.compareTo((Object) newest) > 0)) {
					newestMap.put(key, packLoop);
				}
			}
		}
		for (PackComponent packLoop : newestMap.values()) {
			nameList.add(packLoop.getDisplayableName());
		}
		return nameList;
	}

	public List<String> getThirdPartyVendorList() {
		// Sorted and free of duplicates, in the same way as the family list.
		TreeSet<String> vendorSet = new TreeSet<String>();
		for (PackComponent packLoop : thirdPartyList) {
			vendorSet.add(packLoop.getPackVendor());
		}
		return new ArrayList<String>(vendorSet);
	}

	public List<String> getThirdPartyPackNameList(String vendor) {
		// Pack names of one vendor, sorted and free of duplicates.
		TreeSet<String> nameSet = new TreeSet<String>();
		for (PackComponent packLoop : thirdPartyList) {
			if (packLoop.getPackVendor().equals(vendor)) {
				nameSet.add(packLoop.getPackName());
			}
		}
		return new ArrayList<String>(nameSet);
	}

	/** @return every version of the pack, newest first */
	public List<PackComponent> getThirdPartyListByName(String vendor, String name) {
		List<PackComponent> list = new ArrayList<PackComponent>();
		for (PackComponent packLoop : thirdPartyList) {
			if (packLoop.getPackVendor().equals(vendor) && packLoop.getPackName().equals(name)) {
				list.add(packLoop);
			}
		}
		// Sorts the result on its own, so its order does not depend on whether the full list is
		// currently sorted.
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}

	public String getThirdPartyControlUrl() {
		return thirdPartyControlUrl;
	}

	/** @return the control file name taken from its URL, "" if none */
	public String getThirdPartyControlFileName() {
		return Utils.getFilenameFromUrl(thirdPartyControlUrl);
	}

	public List<String> getThirdPartyIndexUrlList() {
		return thirdPartyIndexUrlList;
	}

	/** @return the file name of index URL i, "" if none */
	public String getThirdPartyindexFileName(int index) {
		// An out-of-range index gives "".
		return ((index >= 0) && (index < thirdPartyIndexUrlList.size()))
				? Utils.getFilenameFromUrl(thirdPartyIndexUrlList.get(index)) : "";
	}

	// Checks against the computer
	/** Mark each package present on the computer. */
	public void checkPresence(ComputerFile computerFile) {
		for (Software software : softwareList) {
			// Each entry's presence is reset first, so repeated calls do not keep marks from an
			// earlier state of the computer.
			software.resetCheckPresence();
			// Software is checked against the computer's single software entry; the other types
			// are checked against every local entry of their type.
			software.checkPresence(computerFile.getSoftware());
		}
		for (DataBase dataBase : dataBaseList) {
			dataBase.resetCheckPresence();
			for (int index = 0; index < computerFile.sizeOfDataBaseList(); index++) {
				dataBase.checkPresence(computerFile.getDataBase(index));
			}
		}
		for (Firmware firmware : firmwareList) {
			firmware.resetCheckPresence();
			for (Firmware localFirmware : computerFile.getFirmwareList()) {
				firmware.checkPresence(localFirmware);
			}
		}
		for (PackComponent snippet : snippetList) {
			snippet.resetCheckPresence();
			for (PackComponent localSnippet : computerFile.getSnippetList()) {
				snippet.checkPresence(localSnippet);
			}
		}
		for (PackComponent thirdParty : thirdPartyList) {
			thirdParty.resetCheckPresence();
			for (int index = 0; index < computerFile.sizeOfThirdPartyList(); index++) {
				thirdParty.checkPresence(computerFile.getThirdParty(index));
			}
		}
	}

	public void updatePackControlFlags(PackControlFlags packControlFlags, String cubeMxVersion) {
		for (PackComponent thirdParty : thirdPartyList) {
			// Each third-party pack builds its own flag list from the control flags and the given
			// version string.
			thirdParty.initFlagList(packControlFlags, cubeMxVersion);
		}
	}

	/** List, for each pack, the dependencies that no installed pack solves. */
	public void updatePackDependencies(ComputerFile computerFile) {
		for (PackComponent thirdParty : thirdPartyList) {
			// Reset first, so dependencies solved since the last call drop out of the list.
			thirdParty.resetMissingDependenciesList();
			for (PackageDependency dependency : thirdParty.getPackageDependencyList()) {
				// A dependency counts as missing when the computer reports no installed pack that
				// solves it.
				if (computerFile.getSolvingPack(dependency) == null) {
					thirdParty.addMissingDependency(dependency);
				}
			}
		}
	}
}
