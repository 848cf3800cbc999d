package com.st.components.pdscmanager.xml.requirements;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc requirement &lt;language name&gt;, kept as read and written back unchanged. */
public class Language {

	private final Node node;

	public Language(Node node) {
		this.node = node;
	}

	public Node addNode(Document document) {
		return document.importNode(node, true);
	}
}
