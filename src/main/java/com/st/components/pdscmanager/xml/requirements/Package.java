package com.st.components.pdscmanager.xml.requirements;

import com.vdurmont.semver4j.Semver;
import com.vdurmont.semver4j.Semver.SemverType;
import com.vdurmont.semver4j.SemverException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * pdsc required pack &lt;package vendor name version&gt;.
 * The version is a range "min:max"; a single value is the minimum only.
 */
public class Package {

	private String vendor = "";
	private String name = "";
	private String versionRange = "";

	public Package(Package pack) {
		vendor = pack.vendor;
		name = pack.name;
		versionRange = pack.versionRange;
	}

	public Package(Node node) {
		NamedNodeMap nodeMap = node.getAttributes();
		if (nodeMap.getNamedItem("vendor") != null) vendor = nodeMap.getNamedItem("vendor").getNodeValue();
		if (nodeMap.getNamedItem("name") != null) name = nodeMap.getNamedItem("name").getNodeValue();
		if (nodeMap.getNamedItem("version") != null) versionRange = nodeMap.getNamedItem("version").getNodeValue();
	}

	public String getVendor() {
		return vendor;
	}

	public String getName() {
		return name;
	}

	public String getVersionRange() {
		return versionRange;
	}

	/** @return the range minimum, "" when none */
	public String getMininumVersion() {
		int sep = versionRange.indexOf(':');
		return (sep < 0) ? versionRange : versionRange.substring(0, sep);
	}

	/** @return the range maximum, "" when none */
	public String getMaxinumVersion() {
		int sep = versionRange.indexOf(':');
		return (sep < 0) ? "" : versionRange.substring(sep + 1);
	}

	/**
	 * @return true when the pack vendor.name.version is this package and its version lies within the range
	 */
	public boolean isResolvedBy(String vendor, String name, String version) {
		if (!this.vendor.equals(vendor) || !this.name.equals(name)) {
			return false;
		}
		try {
			Semver packVersion = new Semver(version, SemverType.LOOSE);
			String min = getMininumVersion();
			String max = getMaxinumVersion();
			return (min.isEmpty() || !packVersion.isLowerThan(new Semver(min, SemverType.LOOSE)))
					&& (max.isEmpty() || !packVersion.isGreaterThan(new Semver(max, SemverType.LOOSE)));
		} catch (SemverException ex) {
			return false;
		}
	}

	public Node addNode(Document document) {
		Element element = document.createElement("package");
		element.setAttribute("vendor", vendor);
		element.setAttribute("name", name);
		if (!versionRange.isEmpty()) {
			element.setAttribute("version", versionRange);
		}
		return element;
	}
}
