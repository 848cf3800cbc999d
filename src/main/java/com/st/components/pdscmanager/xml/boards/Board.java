package com.st.components.pdscmanager.xml.boards;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc &lt;board name&gt; or &lt;kit name&gt;, kept as read and written back unchanged. */
public class Board {

	private final Node node;

	public Board(Node node) {
		this.node = node;
	}

	/** @return true when the name attribute is present */
	public boolean isCompliant() {
		return node.getAttributes().getNamedItem("name") != null;
	}

	/** @param typePdsc - the detail mask of the file written; the board is written whole */
	public Node addNode(Document document, int typePdsc) {
		return document.importNode(node, true);
	}
}
