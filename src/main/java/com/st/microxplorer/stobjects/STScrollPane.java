package com.st.microxplorer.stobjects;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane of the ST GUI components.
 */
public class STScrollPane extends JScrollPane {

  private static final long serialVersionUID = 1L;

  public STScrollPane(Component view) {
    // Scroll bars appear only when the view does not fit.
    super(view);
  }
}
