package com.st.components.pdscmanager.xml.common;

import com.st.components.pdscmanager.xml.PdscElement;

import org.w3c.dom.Node;

/** pdsc taxonomy &lt;description Cclass&gt;, kept as read and written back unchanged. */
public class Description extends PdscElement {

	public Description(Node node) {
		super(node, "Cclass");
	}
}
