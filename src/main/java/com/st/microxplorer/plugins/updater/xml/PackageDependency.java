/*
 * Wraps a pack dependency, built from an XML node or copied from an existing Package, and renders
 * it as text: either a one-line name with its version range or an HTML list item for a tooltip.
 */
package com.st.microxplorer.plugins.updater.xml;

import com.st.components.pdscmanager.xml.requirements.Package;

import org.w3c.dom.Node;

/**
 * Manages the PackageDependency xml element extending the com.st.components.pdscmanager.xml.requirements Package class.
 */
public class PackageDependency extends Package {
	
	public PackageDependency( Package pack) {
		super(pack);
	}
	
	public PackageDependency(Node packageNode) {
		super(packageNode);
	}
	
	/**
	 * Joins vendor, name and getVersionRange with single spaces; an empty range still leaves a
	 * trailing space.
	 */
	public String getDependencyName() {
		StringBuilder depName = new StringBuilder();
		depName.append(getVendor());
		depName.append(" ");
		depName.append(getName());
		depName.append(" ");
		depName.append(getVersionRange());				
		return depName.toString();
	}
	
	/**
	 * minVersion must be non-null. Equal bounds print one version; otherwise each non-empty bound
	 * adds "from" or "up to", e.g. min 1.0 and max 2.0 give <li>V N from 1.0 up to 2.0</li>. Two
	 * empty bounds count as equal and leave a trailing space.
	 */
	public String buildDependencyNameListEntry() {
		StringBuilder toolTipString = new StringBuilder("<li>");
		toolTipString.append(getVendor());
		toolTipString.append(" ");
		toolTipString.append(getName());
		String minVersion = getMininumVersion();
		String maxVersion = getMaxinumVersion();
		if ( minVersion.equals(maxVersion) ) {
			toolTipString.append(" ");
			toolTipString.append(minVersion);
		} 
		else {
			if ( ! minVersion.isEmpty() ){
				toolTipString.append(" from ");
				toolTipString.append(minVersion);
			}
			if ( ! maxVersion.isEmpty() ){
				toolTipString.append(" up to ");
				toolTipString.append(maxVersion);
			}
		}
		toolTipString.append("</li>");		
		return toolTipString.toString();
	}

}
