/*
 * Holds one pdsc entry of a pack index. It is built either from the attributes of a pdsc element
 * or by splitting a full pdsc URL, and addNode writes it back as an element. getFullUrl rebuilds
 * the URL from url, vendor and name. A DOM getAttribute returns "" for an absent attribute, so
 * deprecated and replacement hold "" when not set.
 */
package com.st.microxplorer.plugins.updater.xml.indexes.pindexes;

import com.st.microxplorer.plugins.updater.util.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A {@code <pdsc url vendor name version [deprecated] [replacement]/>} entry of a CMSIS pack index.
 */
public class Pdsc {

	private String url;
	private String vendor;
	private String name;
	private String version;
	private String deprecated;
	private String replacement;

	public Pdsc(Element element) {
		url = element.getAttribute("url");
		vendor = element.getAttribute("vendor");
		name = element.getAttribute("name");
		version = element.getAttribute("version");
		deprecated = element.getAttribute("deprecated");
		replacement = element.getAttribute("replacement");
	}

	/**
	 * Entry for the pdsc file at a full URL ".../Vendor.Name.pdsc".
	 */
	public Pdsc(String pdscUrl, String version) {
		int slash = pdscUrl.lastIndexOf('/') + 1;
		String[] fileName = pdscUrl.substring(slash).replaceAll("\\.pdsc$", "").split("\\.", 2);
		url = pdscUrl.substring(0, slash);
		vendor = fileName[0];
		// A file name with no dot leaves name empty.
		name = (fileName.length > 1) ? fileName[1] : "";
		this.version = version;
		deprecated = "";
		replacement = "";
	}

	public String getPdscFilename() {
		return vendor + "." + name + ".pdsc";
	}

	public String getFullUrl() {
		// A slash is added only when url does not already end with one.
		return (url.endsWith("/") ? url : url + "/") + getPdscFilename();
	}

	public boolean isDeprecated() {
		// Any non-empty value counts as deprecated, even "false".
		return !deprecated.isEmpty();
	}

	/**
	 * @return true when this entry's version is higher than the given one
	 */
	public boolean isNewerThan(String otherVersion) {
		return Utils.compareVersion(version, otherVersion) > 0;
	}

	public Element addNode(Document document) {
		Element element = document.createElement("pdsc");
		element.setAttribute("url", url);
		element.setAttribute("vendor", vendor);
		element.setAttribute("name", name);
		element.setAttribute("version", version);
		// Optional attributes are written only when non-empty, so an entry read without them is
		// written back without them.
		if (!deprecated.isEmpty()) {
			element.setAttribute("deprecated", deprecated);
		}
		if (!replacement.isEmpty()) {
			element.setAttribute("replacement", replacement);
		}
		return element;
	}
}
