package com.st.microxplorer.plugins.updater.xml;

import com.st.microxplorer.plugins.updater.util.XmlFileManage;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The package.xml at the root of an installed firmware, snippet or database folder:
 * {@code <Package><PackDescription Release="FW.F4.1.2.0" Patch="FW.F4.1.2.1"/></Package>}.
 */
public class PackageFile implements UpdtXmlConstants {

	private PackDescription packDescription = null;

	public PackageFile() {
	}

	/**
	 * Read a package.xml, replacing what a previous read gave.
	 * @return false if the file is missing, unreadable or holds no valid PackDescription
	 */
	public boolean readFile(String filePathName) {
		packDescription = null;
		XmlFileManage xmlFileManage = new XmlFileManage();
		if (xmlFileManage.openXml(filePathName)) {
			NodeList rootList = xmlFileManage.getDocument().getElementsByTagName(Element_PackageRootCte);
			for (int index = 0; (index < rootList.getLength()) && (packDescription == null); index++) {
				NodeList nodeList = rootList.item(index).getChildNodes();
				for (int counter = 0; (counter < nodeList.getLength()) && (packDescription == null); counter++) {
					Node node = nodeList.item(counter);
					if (node.getNodeName().equals(Element_PackDescriptionCte)) {
						PackDescription description = new PackDescription(node);
						if (description.isCompliant()) {
							packDescription = description;
						}
					}
				}
			}
			xmlFileManage.closeXml();
		}
		return packDescription != null;
	}

	/**
	 * @return the type prefix of the release ("FW", "DB", "SP"), "" when nothing was read
	 */
	public String getPackageType() {
		return (packDescription == null) ? "" : packDescription.getPackageType();
	}

	public PackDescription getPackDescription() {
		return packDescription;
	}
}
