package com.st.microxplorer.customgui;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Scaling of the pixel sizes of the GUI to the screen resolution (96 dpi is the reference).
 */
public final class STGuiConst {

  /** Ratio between the screen resolution and the 96 dpi reference */
  public static final double SIZE_COEFF = computeSizeCoeff();

  private STGuiConst() {
  }

  private static double computeSizeCoeff() {
    if (GraphicsEnvironment.isHeadless()) {
      return 1.0;
    }
    return Math.max(1.0, Toolkit.getDefaultToolkit().getScreenResolution() / 96.0);
  }

  public static int resizeInt(int size) {
    return (int) Math.round(size * SIZE_COEFF);
  }

  public static int resizeInt(double size) {
    return (int) Math.round(size * SIZE_COEFF);
  }

  /** Scale a small size (margin, gap) without ever going below the given size */
  public static int resizeIntMin(int size) {
    return Math.max(size, resizeInt(size));
  }
}
