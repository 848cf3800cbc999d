package com.st.microxplorer.plugins.updater.xml.packcontrol;

import com.st.microxplorer.plugins.updater.util.XmlFileManage;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The pack control file (PacksControlFlags.xml) that ST publishes beside STMupdaters.xml:
 * <pre>
 * &lt;Packs&gt;
 *   &lt;Pack vendor="Vendor" name="Name" versionMin="1.0.0" versionMax="1.9.9"&gt;
 *     &lt;Flag name="Denied"/&gt; &lt;Flag name="Made4STM32" value="V2"/&gt; &lt;Flag name="MXVersion" value="6.0.0:"/&gt;
 *   &lt;/Pack&gt;
 * &lt;/Packs&gt;
 * </pre>
 * The first {@code <Pack>} whose vendor and name are equal and whose version range holds the version applies.
 */
public class PackControlFlags {

	private List<FlagList> packList = new ArrayList<FlagList>();

	public PackControlFlags() {
	}

	/**
	 * Replace the current content by the content of a pack control file.
	 * @return false if the file is missing or unreadable
	 */
	public boolean readFile(String filePathName) {
		packList.clear();
		XmlFileManage xmlFileManage = new XmlFileManage();
		boolean retStatus = xmlFileManage.openXml(filePathName);
		if (retStatus) {
			NodeList nodeList = xmlFileManage.getDocument().getElementsByTagName("Pack");
			for (int index = 0; index < nodeList.getLength(); index++) {
				packList.add(new FlagList((Element) nodeList.item(index)));
			}
			xmlFileManage.closeXml();
		}
		return retStatus;
	}

	/**
	 * @return the flags of the pack version, null if no entry applies
	 */
	public FlagList getFlagList(String vendor, String name, String version) {
		for (FlagList flagList : packList) {
			if (flagList.matches(vendor, name, version)) {
				return flagList;
			}
		}
		return null;
	}

	public boolean isFlagDefined(String vendor, String name, String version, String flagName) {
		FlagList flagList = getFlagList(vendor, name, version);
		return (flagList != null) && flagList.isFlagDefined(flagName);
	}

	public String getFlagValue(String vendor, String name, String version, String flagName) {
		FlagList flagList = getFlagList(vendor, name, version);
		return (flagList == null) ? "" : flagList.getFlagValue(flagName);
	}
}
