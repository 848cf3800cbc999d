package com.st.components.pdscmanager.xml.common;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc taxonomy &lt;description Cclass&gt;, kept as read and written back unchanged. */
public class Description {

	private final Node node;

	public Description(Node node) {
		this.node = node;
	}

	/** @return true when the Cclass attribute is present */
	public boolean isCompliant() {
		return node.getAttributes().getNamedItem("Cclass") != null;
	}

	public Node addNode(Document document) {
		return document.importNode(node, true);
	}
}
