package com.st.components.pdscmanager.xml;

/** Marker of the classes that handle CMSIS pack descriptions (.pdsc); PdscPackages writes its names as literals. */
public interface PdscXmlConstants {
}
