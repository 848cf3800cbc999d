package com.st.components.pdscmanager.xml.apis;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc &lt;api Cclass&gt;, kept as read and written back unchanged. */
public class Api {

	private final Node node;

	public Api(Node node) {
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
