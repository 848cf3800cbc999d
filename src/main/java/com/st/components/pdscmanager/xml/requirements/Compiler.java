package com.st.components.pdscmanager.xml.requirements;

import com.st.components.pdscmanager.xml.PdscElement;

import org.w3c.dom.Node;

/** pdsc requirement &lt;compiler name&gt;, kept as read and written back unchanged. */
public class Compiler extends PdscElement {

	public Compiler(Node node) {
		super(node, "name");
	}
}
