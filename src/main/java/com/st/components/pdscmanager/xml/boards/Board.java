package com.st.components.pdscmanager.xml.boards;

import com.st.components.pdscmanager.xml.PdscElement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc &lt;board name&gt; or &lt;kit name&gt;, kept as read and written back unchanged. */
public class Board extends PdscElement {

	public Board(Node node) {
		super(node, "name");
	}

	/** @param typePdsc - the detail mask of the file written; the board is written whole */
	public Node addNode(Document document, int typePdsc) {
		return addNode(document);
	}
}
