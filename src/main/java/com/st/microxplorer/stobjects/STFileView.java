package com.st.microxplorer.stobjects;

import javax.swing.filechooser.FileView;

/**
 * File chooser view of the ST GUI components; names and icons are the look and feel's.
 */
public class STFileView extends FileView {
}
