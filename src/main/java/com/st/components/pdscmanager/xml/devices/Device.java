package com.st.components.pdscmanager.xml.devices;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc device &lt;family Dfamily&gt;, kept as read and written back unchanged. */
public class Device {

	private final Node node;

	public Device(Node node) {
		this.node = node;
	}

	/** @return true when the Dfamily attribute is present */
	public boolean isCompliant() {
		return node.getAttributes().getNamedItem("Dfamily") != null;
	}

	public Node addNode(Document document) {
		return document.importNode(node, true);
	}
}
