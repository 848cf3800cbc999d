package com.st.components.pdscmanager.xml.generators;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc &lt;generator id&gt;, kept as read and written back unchanged. */
public class Generator {

	private final Node node;

	public Generator(Node node) {
		this.node = node;
	}

	/** @return true when the id attribute is present */
	public boolean isCompliant() {
		return node.getAttributes().getNamedItem("id") != null;
	}

	public Node addNode(Document document) {
		return document.importNode(node, true);
	}
}
