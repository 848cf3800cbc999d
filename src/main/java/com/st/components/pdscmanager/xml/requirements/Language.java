package com.st.components.pdscmanager.xml.requirements;

import com.st.components.pdscmanager.xml.PdscElement;

import org.w3c.dom.Node;

/** pdsc requirement &lt;language name&gt;, kept as read and written back unchanged. */
public class Language extends PdscElement {

	public Language(Node node) {
		super(node, "name");
	}
}
