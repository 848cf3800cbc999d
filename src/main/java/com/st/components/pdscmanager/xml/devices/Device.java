package com.st.components.pdscmanager.xml.devices;

import com.st.components.pdscmanager.xml.PdscElement;

import org.w3c.dom.Node;

/** pdsc device &lt;family Dfamily&gt;, kept as read and written back unchanged. */
public class Device extends PdscElement {

	public Device(Node node) {
		super(node, "Dfamily");
	}
}
