package com.st.components.pdscmanager.xml.requirements;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc requirement &lt;compiler name&gt;, kept as read and written back unchanged. */
public class Compiler {

	private final Node node;

	public Compiler(Node node) {
		this.node = node;
	}

	public Node addNode(Document document) {
		return document.importNode(node, true);
	}
}
