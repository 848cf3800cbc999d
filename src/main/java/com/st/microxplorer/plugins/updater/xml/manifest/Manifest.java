/*
 * Reads a Manifest element into its Version attribute and a map from firmware name to firmware
 * version. The map is a LinkedHashMap, so entries keep document order. A repeated firmware name
 * overwrites the earlier version but keeps the first position.
 */
package com.st.microxplorer.plugins.updater.xml.manifest;

import com.st.microxplorer.plugins.updater.xml.UpdtXmlConstants;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A platform manifest: {@code <Manifest Version="..."><Firmware Name="..." Version="..."/>...</Manifest>}.
 */
public class Manifest implements UpdtXmlConstants {

	private String version = "";
	private Map<String, String> manifestFirmwares = new LinkedHashMap<String, String>();

	public Manifest(Node node) {
		version = ((Element) node).getAttribute(Attribute_ManifestVersionCte);
		NodeList subNodeList = node.getChildNodes();
		// getChildNodes returns only direct children, text nodes included, so the name check also
		// filters those out.
		for (int counter = 0; counter < subNodeList.getLength(); counter++) {
			Node subNode = subNodeList.item(counter);
			if (subNode.getNodeName().equals(Element_ManifestFirmwareCte)) {
				Element element = (Element) subNode;
				manifestFirmwares.put(element.getAttribute(Attribute_ManifestFWNameCte),
						element.getAttribute(Attribute_ManifestFWVerisonCte));
			}
		}
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return the firmware versions of this manifest, by firmware name, in file order
	 */
	public Map<String, String> getManifestFirmwares() {
		// Returns the field itself, so a caller's changes alter this manifest.
		return manifestFirmwares;
	}
}
