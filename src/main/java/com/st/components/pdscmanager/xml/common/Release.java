/*
 * Captures the version, date, deprecated, replacement, url and tag attributes and the text of a
 * pdsc release element, or only a version. It then rebuilds the element, writing an attribute
 * other than version only when it is non-empty.
 */
package com.st.components.pdscmanager.xml.common;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** pdsc &lt;release version date deprecated replacement url tag&gt;description&lt;/release&gt; */
public class Release {

	/**
	 * Every field defaults to "", so the version-only constructor leaves the others empty and
	 * addNode omits them.
	 */
	private String version = "";
	private String date = "";
	private String deprecated = "";
	private String replacement = "";
	private String url = "";
	private String tag = "";
	private String description = "";

	public Release(Node node) {
		NamedNodeMap nodeMap = node.getAttributes();
		version = attribute(nodeMap, "version");
		date = attribute(nodeMap, "date");
		deprecated = attribute(nodeMap, "deprecated");
		replacement = attribute(nodeMap, "replacement");
		url = attribute(nodeMap, "url");
		tag = attribute(nodeMap, "tag");
		description = node.getTextContent();
	}

	public Release(String version) {
		this.version = version;
	}

	/**
	 * An absent attribute maps to "" and never to null, so isCompliant and addNode can call
	 * isEmpty without a null check.
	 */
	private static String attribute(NamedNodeMap nodeMap, String name) {
		Node node = nodeMap.getNamedItem(name);
		return (node != null) ? node.getNodeValue() : "";
	}

	/** @return true when the release has a version */
	public boolean isCompliant() {
		return !version.isEmpty();
	}

	public String getVersion() {
		return version;
	}

	public String getDate() {
		return date;
	}

	public String getDeprecated() {
		return deprecated;
	}

	public String getReplacement() {
		return replacement;
	}

	public String getUrl() {
		return url;
	}

	public String getTag() {
		return tag;
	}

	public String getDescription() {
		return description;
	}

	public Node addNode(Document document) {
		Element element = document.createElement("release");
		// Version is written even when empty, while the attributes below are skipped when empty;
		// for example Release("1.0.0") writes only version="1.0.0" with empty text.
		element.setAttribute("version", version);
		String[][] attributes = { { "date", date }, { "deprecated", deprecated }, { "replacement", replacement },
				{ "url", url }, { "tag", tag } };
		for (String[] attr : attributes) {
			if (!attr[1].isEmpty()) {
				element.setAttribute(attr[0], attr[1]);
			}
		}
		element.setTextContent(description);
		return element;
	}
}
