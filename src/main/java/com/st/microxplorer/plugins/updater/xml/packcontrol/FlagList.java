package com.st.microxplorer.plugins.updater.xml.packcontrol;

import com.st.microxplorer.plugins.updater.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The flags of one {@code <Pack vendor name versionMin versionMax>} entry of the pack control file.
 * Each bound of the version range is optional and inclusive.
 */
public class FlagList {

	private String vendor;
	private String name;
	private String versionMin;
	private String versionMax;
	private Map<String, String> flags = new HashMap<String, String>();

	FlagList(Element packElement) {
		vendor = packElement.getAttribute("vendor");
		name = packElement.getAttribute("name");
		versionMin = packElement.getAttribute("versionMin");
		versionMax = packElement.getAttribute("versionMax");
		NodeList subNodeList = packElement.getChildNodes();
		for (int counter = 0; counter < subNodeList.getLength(); counter++) {
			Node subNode = subNodeList.item(counter);
			if (subNode.getNodeName().equals("Flag")) {
				Element flag = (Element) subNode;
				flags.put(flag.getAttribute("name"), flag.getAttribute("value"));
			}
		}
	}

	boolean matches(String vendor, String name, String version) {
		return this.vendor.equals(vendor) && this.name.equals(name)
				&& (versionMin.isEmpty() || Utils.compareVersion(version, versionMin) >= 0)
				&& (versionMax.isEmpty() || Utils.compareVersion(version, versionMax) <= 0);
	}

	public boolean isFlagDefined(String flagName) {
		return flags.containsKey(flagName);
	}

	/**
	 * @return true when the flag is defined and its value is neither "false" nor "0"
	 */
	public boolean isFlagEnabled(String flagName) {
		String value = flags.get(flagName);
		return (value != null) && !value.equalsIgnoreCase("false") && !value.equals("0");
	}

	/**
	 * @return the flag value, "" when the flag or its value is absent
	 */
	public String getFlagValue(String flagName) {
		String value = flags.get(flagName);
		return (value == null) ? "" : value;
	}
}
