/*
 * Reads the optional type attribute and the text URI of a pdsc repository element, and writes an
 * equivalent element into another document.
 */
package com.st.components.pdscmanager.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** pdsc &lt;repository type="..."&gt;uri&lt;/repository&gt; */
public class Repository {

	/**
	 * Starts empty, so a missing type attribute reads as "" and addNode then leaves the attribute
	 * out instead of writing type="".
	 */
	private String type = "";
	private String repositoryUri;

	public Repository(Node node) {
		Node typeNode = node.getAttributes().getNamedItem("type");
		if (typeNode != null) {
			type = typeNode.getNodeValue();
		}
		repositoryUri = node.getTextContent();
	}

	public String getType() {
		return type;
	}

	public String getRepositoryUri() {
		return repositoryUri;
	}

	public Node addNode(Document document) {
		Element element = document.createElement("repository");
		if (!type.isEmpty()) {
			element.setAttribute("type", type);
		}
		element.setTextContent(repositoryUri);
		return element;
	}
}
