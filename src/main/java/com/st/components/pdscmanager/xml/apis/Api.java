package com.st.components.pdscmanager.xml.apis;

import com.st.components.pdscmanager.xml.PdscElement;

import org.w3c.dom.Node;

/** pdsc &lt;api Cclass&gt;, kept as read and written back unchanged. */
public class Api extends PdscElement {

	public Api(Node node) {
		super(node, "Cclass");
	}
}
