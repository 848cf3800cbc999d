/*
 * Maps each named chart colour to an AWT Color built from its 0xRRGGBB value. The colour is
 * available as a Color or as an HTML hex string, and static shortcuts return the background, font
 * and rollover colours.
 */
package com.st.microxplorer.customgui;

import java.awt.Color;

/**
 * ST colour chart used by the GUI components.
 */
public enum STGraphicChart {

  LightBlue(0x3CB4E6), LightBlue70percent(0x77CBEE), LightBlueForGenericBoxes(0xD8F0FA), BlueTypo(0x03234B),
  WhiteFG(0xFFFFFF), WhiteBG(0xFFFFFF), BlackTypo(0x464650), BlackFG(0x000000), Fuchsia(0xE6007E),
  LightGray(0xB9C4CA), VeryLightGray(0xE8EBED), VeryLightGray90percent(0xF3F5F6);

  private final Color color;

  private STGraphicChart(int rgb) {
    color = new Color(rgb);
  }

  public Color getColor() {
    return color;
  }

  /** @return the colour as "#RRGGBB" for HTML and CSS */
  public String getHexaColor() {
    // getRGB includes an alpha byte of FF, so it is masked off; LightBlue then gives "#3CB4E6"
    // instead of the eight-digit "#FF3CB4E6".
    return String.format("#%06X", color.getRGB() & 0xFFFFFF);
  }

  public static Color getWhiteBackgroundColor() {
    return WhiteBG.getColor();
  }

  public static Color getBlackFontColor() {
    return BlackTypo.getColor();
  }

  public static Color getBasicButtonRolloverColor() {
    return LightBlue70percent.getColor();
  }
}
