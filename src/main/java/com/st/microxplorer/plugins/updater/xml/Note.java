/*
 * Holds the release and optional patch strings of a version note, read from and written to a Note
 * element with Release and Patch attributes. isCompliant reports whether the element that was read
 * had a non-empty Release.
 */
package com.st.microxplorer.plugins.updater.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Note implements UpdtXmlConstants {

	private String release = "";	// Indicates last released
	private String patch = "";		// Indicates last released patch
	private boolean compliant = true ;
	
	public Note(String release, String patch) {
		
		this.release = release;
		this.patch = patch ;
	}

	/**
	 * Patch is read only when Release is non-empty. A missing or empty Release leaves both strings
	 * empty and marks the note non-compliant, which PackDescription.getNode uses to ignore it.
	 */
	public Note(Node node) {
		
		NamedNodeMap nodeMap = node.getAttributes(); 
		if (nodeMap.getNamedItem("Release") != null)
			release = nodeMap.getNamedItem("Release").getNodeValue();
		if ( ! release.isEmpty() ) {
			if (nodeMap.getNamedItem("Patch") != null) 
					patch = nodeMap.getNamedItem("Patch").getNodeValue();
		}
		else compliant = false ;
	}

	public boolean isCompliant() {
		return compliant ;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String version) {
		this.release = version;
	}

	public String getPatch() {
		return patch;
	}

	public void setPatch(String patch) {
		this.patch = patch;
	}
	
	/**
	 * Release is always written, even when empty; Patch only when it is non-empty.
	 */
	public Node addNode(Document document) {
		
		Element nodeElement = document.createElement("Note");
	    nodeElement.setAttribute("Release", release );
	    if (!patch.isEmpty())
	    	nodeElement.setAttribute("Patch", patch );

	    Node node = document.appendChild(nodeElement);
	    return node;
	}
}
