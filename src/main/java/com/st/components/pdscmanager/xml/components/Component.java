package com.st.components.pdscmanager.xml.components;

import com.st.components.pdscmanager.xml.PdscElement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** pdsc &lt;component Cgroup&gt;, kept as read and written back unchanged (Cclass may come from the bundle). */
public class Component extends PdscElement {

	/** @param packVendor - the pack vendor, default Cvendor of the component */
	public Component(Node node, String packVendor) {
		super(node, "Cgroup");
	}

	/** @param inBundle - true when written inside a bundle */
	public Node addNode(Document document, boolean inBundle, String packVendor) {
		return addNode(document);
	}
}
