package com.st.components.pdscmanager.xml.examples;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc &lt;example name&gt;, kept as read and written back unchanged. */
public class Example {

	private final Node node;

	public Example(Node node) {
		this.node = node;
	}

	/** @return true when the name attribute is present */
	public boolean isCompliant() {
		return node.getAttributes().getNamedItem("name") != null;
	}

	public Node addNode(Document document) {
		return document.importNode(node, true);
	}
}
