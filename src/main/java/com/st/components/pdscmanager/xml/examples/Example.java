package com.st.components.pdscmanager.xml.examples;

import com.st.components.pdscmanager.xml.PdscElement;

import org.w3c.dom.Node;

/** pdsc &lt;example name&gt;, kept as read and written back unchanged. */
public class Example extends PdscElement {

	public Example(Node node) {
		super(node, "name");
	}
}
