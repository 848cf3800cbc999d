package com.st.microxplorer.stobjects;

import java.awt.Color;

import javax.swing.JButton;

/**
 * Pill shaped button drawn by STButtonUI; a null border colour means the default one.
 */
public class STDiagramButton extends JButton {

  private static final long serialVersionUID = 1L;

  private Color customBorderColor = null;

  /**
   * Returns null unless a colour was set on this button.
   */
  public Color getCustomBorderColor() {
    return customBorderColor;
  }
}
