package com.st.microxplorer.plugins.updater.util;

/** XML file reader/writer of the updater files and of the CMSIS pack descriptions (.pdsc). */
public class XmlFileManage extends AbstractXmlFileManage {

	private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

	public XmlFileManage() {}

	/** Root attributes xmlns:xsi, xsi:noNamespaceSchemaLocation and version; empty values are not written. */
	public void setRootAttributes(String xmlnsXsi, String schemaLocation, String version) {

		if (root == null) return;

		if (!xmlnsXsi.isEmpty()) root.setAttribute("xmlns:xsi", xmlnsXsi);
		if (!schemaLocation.isEmpty()) root.setAttribute("xsi:noNamespaceSchemaLocation", schemaLocation);
		if (!version.isEmpty()) root.setAttribute("version", version);
	}

	/** CMSIS pack root attributes: schemaVersion and the PACK.xsd schema location. */
	public void setSchemaRootAttributes(String schemaVersion) {

		if (root == null) return;

		root.setAttribute("schemaVersion", schemaVersion);
		root.setAttribute("xmlns:xs", XSI_NAMESPACE);
		root.setAttribute("xs:noNamespaceSchemaLocation", "PACK.xsd");
	}
}
