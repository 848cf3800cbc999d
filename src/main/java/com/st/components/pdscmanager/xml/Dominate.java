/*
 * Holds the text of a pdsc dominate element read from a DOM node, and builds a new dominate
 * element with that same text in another document.
 */
package com.st.components.pdscmanager.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** pdsc &lt;dominate&gt;: its presence marks the pack as dominating. */
public class Dominate {

	private String info;

	public Dominate(Node node) {
		info = node.getTextContent();
	}

	public String getInfo() {
		return info;
	}

	public Node addNode(Document document) {
		Element element = document.createElement("dominate");
		element.setTextContent(info);
		return element;
	}
}
