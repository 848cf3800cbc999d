/*
 * Holds the release and family attributes of a database's Manifest element. It reads them from a
 * node, and addNode writes them back.
 */
package com.st.microxplorer.plugins.updater.xml.manifest;

import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The manifest a database uses for a family: {@code <Manifest Release="..." Family="..."/>} inside a {@code <DataBase>}.
 */
public class ManifestRelease implements UpdtXmlConstants {

	private String release = "";
	private String family = "";

	public ManifestRelease(Node node) {
		Element element = (Element) node;
		release = element.getAttribute(Attribute_ManifestReleaseCte);
		family = element.getAttribute(Attribute_ManifestFamilyCte);
	}

	public boolean isValid() {
		// A DOM getAttribute gives "" for an absent attribute, so a missing attribute makes the
		// entry invalid.
		return !release.isEmpty() && !family.isEmpty();
	}

	public String getFamily() {
		return family;
	}

	public String getRelease() {
		return release;
	}

	public Node addNode(Document document) {
		// Both attributes are written even when empty.
		Element element = document.createElement(Element_ManifestReleaseCte);
		element.setAttribute(Attribute_ManifestReleaseCte, release);
		element.setAttribute(Attribute_ManifestFamilyCte, family);
		return element;
	}
}
