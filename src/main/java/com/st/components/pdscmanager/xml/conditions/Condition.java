package com.st.components.pdscmanager.xml.conditions;

import com.st.components.pdscmanager.xml.PdscElement;

import org.w3c.dom.Node;

/** pdsc &lt;condition id&gt;, kept as read and written back unchanged. */
public class Condition extends PdscElement {

	public Condition(Node node) {
		super(node, "id");
	}
}
