/*
 * Keeps a pdsc bundle DOM node whole so it can be written back. While constructing, it wraps each
 * direct child named component in a Component and keeps only those that have a Cgroup attribute.
 */
package com.st.components.pdscmanager.xml.components;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** pdsc &lt;bundle Cbundle Cclass&gt; and its components, written back unchanged. */
public class Bundle {

	private final Node node;

	private final List<Component> componentList = new ArrayList<Component>();

	public Bundle(Node node, String packVendor) {
		this.node = node;
		NodeList subNodeList = node.getChildNodes();
		for (int count = 0; count < subNodeList.getLength(); count++) {
			// Only direct children are scanned; text and comment nodes fail this name test and are
			// skipped.
			if (subNodeList.item(count).getNodeName().equals("component")) {
				Component component = new Component(subNodeList.item(count), packVendor);
				if (component.isCompliant()) {
					componentList.add(component);
				}
			}
		}
	}

	/** @return true when the Cbundle and Cclass attributes are present */
	public boolean isCompliant() {
		return node.getAttributes().getNamedItem("Cbundle") != null && node.getAttributes().getNamedItem("Cclass") != null;
	}

	public List<Component> getComponentList() {
		return componentList;
	}

	/**
	 * Writes a deep copy of the stored node, so neither componentList nor packVendor changes the
	 * output.
	 */
	public Node addNode(Document document, String packVendor) {
		return document.importNode(node, true);
	}
}
