package com.st.components.pdscmanager.xml;

/** Pack schemas (XSD) a pdsc file can be checked against; the resource is a class-path name next to this class. */
public enum PackXsdList {

	/** schema used by default for the pack checks */
	MX_SUPPORTED("1.2.0", "PACK.xsd"),
	/** latest known schema */
	LATEST("1.2.0", "PACK.xsd");

	private final String schemaVersion;
	private final String xsdResource;

	PackXsdList(String schemaVersion, String xsdResource) {
		this.schemaVersion = schemaVersion;
		this.xsdResource = xsdResource;
	}

	public String getSchemaVersion() {
		return schemaVersion;
	}

	public String getXsdResource() {
		return xsdResource;
	}
}
