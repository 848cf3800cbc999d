package com.st.components.pdscmanager.xml.generators;

import com.st.components.pdscmanager.xml.PdscElement;

import org.w3c.dom.Node;

/** pdsc &lt;generator id&gt;, kept as read and written back unchanged. */
public class Generator extends PdscElement {

	public Generator(Node node) {
		super(node, "id");
	}
}
