package com.st.components.pdscmanager.xml.components;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc &lt;component Cgroup&gt;, kept as read and written back unchanged. */
public class Component {

	private final Node node;

	/** @param packVendor - the pack vendor, default Cvendor of the component */
	public Component(Node node, String packVendor) {
		this.node = node;
	}

	/** @return true when the Cgroup attribute is present (Cclass may come from the bundle) */
	public boolean isCompliant() {
		return node.getAttributes().getNamedItem("Cgroup") != null;
	}

	/** @param inBundle - true when written inside a bundle */
	public Node addNode(Document document, boolean inBundle, String packVendor) {
		return document.importNode(node, true);
	}
}
