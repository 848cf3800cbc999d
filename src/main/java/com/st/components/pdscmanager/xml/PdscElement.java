package com.st.components.pdscmanager.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** A pdsc element kept as read and written back unchanged. */
public abstract class PdscElement {

	private final Node node;
	private final String keyAttribute;

	protected PdscElement(Node node, String keyAttribute) {
		this.node = node;
		this.keyAttribute = keyAttribute;
	}

	/** @return true when the key attribute of the element is present */
	public boolean isCompliant() {
		return node.getAttributes().getNamedItem(keyAttribute) != null;
	}

	public Node addNode(Document document) {
		return document.importNode(node, true);
	}
}
