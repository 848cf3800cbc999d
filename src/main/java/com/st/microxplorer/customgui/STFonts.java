package com.st.microxplorer.customgui;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gather all ST font style rules
 *
 */
public class STFonts {

  // BOLD Fonts
  /** Extra Extra Large Bold Font */
  public static final Font FONT_XXLARGE_BOLD = new Font("Dialog", Font.BOLD, 21);

  /** Extra Large Bold Font */
  public static final Font FONT_XLARGE_BOLD = new Font("Dialog", Font.BOLD, 19);

  /** Large Bold Font */
  public static final Font FONT_LARGE_BOLD = new Font("Dialog", Font.BOLD, 17);

  /** Medium Bold Font */
  public static final Font FONT_MEDIUM_BOLD = new Font("Dialog", Font.BOLD, 15);

  /** Small Bold Font */
  public static final Font FONT_SMALL_BOLD = new Font("Dialog", Font.BOLD, 13);

  /** Extra Small Bold Font */
  public static final Font FONT_XSMALL_BOLD = new Font("Dialog", Font.BOLD, 11);

  /** Extra Extra Small Bold Font */
  public static final Font FONT_XXSMALL_BOLD = new Font("Dialog", Font.BOLD, 9);

  /** Size 7 Bold Font */
  public static final Font FONT_7_BOLD = new Font("Dialog", Font.BOLD, 7);

  /** Extra Extra Extra Small Bold Font */
  public static final Font FONT_XXXSMALL_BOLD = new Font("Dialog", Font.BOLD, 6);

  // Regular Fonts

  /** Extra Extra Large Regular Font mostly opposed to one bold version. */
  public static final Font FONT_XXLARGE_REGULAR = new Font("Dialog", Font.PLAIN, 21);

  /** Extra Large Regular Font mostly opposed to one bold version. */
  public static final Font FONT_XLARGE_REGULAR = new Font("Dialog", Font.PLAIN, 19);

  /** Large Regular Font mostly opposed to one bold version. */
  public static final Font FONT_LARGE_REGULAR = new Font("Dialog", Font.PLAIN, 17);

  /** Medium Regular Font mostly opposed to one bold version. */
  public static final Font FONT_MEDIUM_REGULAR = new Font("Dialog", Font.PLAIN, 15);

  /** Small Regular Font mostly opposed to one bold version. */
  public static final Font FONT_SMALL_REGULAR = new Font("Dialog", Font.PLAIN, 13);

  /** Extra Small Regular Font mostly opposed to one bold version. */
  public static final Font FONT_XSMALL_REGULAR = new Font("Dialog", Font.PLAIN, 11);

  /** Extra Extra Small Regular Font mostly opposed to one bold version. */
  public static final Font FONT_XXSMALL_REGULAR = new Font("Dialog", Font.PLAIN, 9);

  // Italic Fonts

  /** Extra Extra Large Italic Font */
  public static final Font FONT_XXLARGE_ITALIC = new Font("Dialog", Font.ITALIC, 21);

  /** Extra Large Italic Font */
  public static final Font FONT_XLARGE_ITALIC = new Font("Dialog", Font.ITALIC, 19);

  /** Large Italic Font */
  public static final Font FONT_LARGE_ITALIC = new Font("Dialog", Font.ITALIC, 17);

  /** Medium Italic Font */
  public static final Font FONT_MEDIUM_ITALIC = new Font("Dialog", Font.ITALIC, 15);

  /** Small Italic Font */
  public static final Font FONT_SMALL_ITALIC = new Font("Dialog", Font.ITALIC, 13);

  /** Extra Small Italic Font */
  public static final Font FONT_XSMALL_ITALIC = new Font("Dialog", Font.ITALIC, 11);

  /** Extra Extra Small Italic Font */
  public static final Font FONT_XXSMALL_ITALIC = new Font("Dialog", Font.ITALIC, 9);

  /** Normal text for submenu texts */
  public static final Font FONT_SUBMENU = FONT_MEDIUM_REGULAR;

  /** Normal text for top menu texts */
  public static final Font FONT_TOPMENU = FONT_LARGE_REGULAR;

  /** Normal text for menu accelerators */
  public static final Font FONT_ACCELERATORMENU = FONT_XSMALL_REGULAR;

  /**
   * The list holds eight entries, with the extra-small size three times. The methods below use
   * only its size, 8, as the number of steps. Each call builds new scaled fonts.
   */
  public static List<Font> getBoldFontList() {
    return Arrays.asList(STFonts.autoFont(FONT_XSMALL_BOLD), STFonts.autoFont(FONT_XSMALL_BOLD),
            STFonts.autoFont(FONT_XSMALL_BOLD), STFonts.autoFont(FONT_SMALL_BOLD), STFonts
                    .autoFont(FONT_MEDIUM_BOLD), STFonts.autoFont(FONT_LARGE_BOLD), STFonts
                    .autoFont(FONT_XLARGE_BOLD), STFonts.autoFont(FONT_XXLARGE_BOLD));
  }

  /** @see {@link STFonts#calculateScaleFactor(int, int, int , int)} */
  public static int calculateScaleFactor(int value, int min, int max) {
    // With eight bold fonts this passes steps = 8, which gives six segments.
    final int steps = getBoldFontList().size();
    return calculateScaleFactor(value, steps, min, max);
  }

  /**
   * Method calculating scale factor, to calculate a scaled value from a given <br>
   * value dependent from the maximum and minimum of the passed interval<br>
   * <br>
   * Scale factor examples:<br>
   * given min = 10 and max = 45. Steps = 5 (scale factor 0 is always a value within [min,min], <br>
   * and last scale factor is always a value outside [min, max]<br>
   * - value length is segmented in steps - 2 segments. in this case = 3<br>
   * - segment length is (max - min) / segments<br>
   * - scale factor of any value within ]min,max] is then 1 plus the number of whole <br>
   * segment lengths between min and the value. For instance:<br>
   * -- value 15 has scale factor 1<br>
   * -- value 25 has scale factor 2<br>
   * 
   * @param value
   * @param steps
   * @param min
   * @param max
   * @return scale factor depending on the position of value in interval [min,max]
   */
  public static int calculateScaleFactor(int value, int steps, int min, int max) {
    // Keeping at least three steps leaves steps - 2 at one or more, so the segment length never
    // divides by zero.
    if (steps < 3) {
      steps = 3;
    }

    // An empty or reversed interval gives 0 for every value. This is checked before value is
    // looked at.
    if (min >= max) {
      return 0;
    }

    if (value <= min) {
      return 0;
    }

    if (value > max) {
      return steps - 1;
    }

    // compute length of scale factor segments
    final double segmentLength = (Double.valueOf(max - min)) / (Double.valueOf(steps - 2));
    final double lengthWithFactor = Double.valueOf(value - min);
    final int factor = (int) Math.floor(1. + lengthWithFactor / segmentLength);
    return factor;
  }

  /**
   * @return a list of double values, one per bold font, representing values growing equally from <br>
   *         min to max.
   */
  public static List<Double> getFactorListIncreasing(double min, double max) {
    final List<Double> factorList = new ArrayList<Double>();
    final int nbFonts = getBoldFontList().size();

    // With eight fonts there are seven equal steps. For min 1.0 and max 2.4 each step is 0.2 and
    // the list is 1.0, 1.2, ... 2.4, up to rounding. If min exceeds max the step is negative and
    // the list falls instead.
    double step = (max - min) / Double.valueOf(nbFonts - 1);
    for (int i = 0; i < nbFonts; i++) {
      factorList.add(min + step * i);
    }
    return factorList;
  }

  /**
   * @return a list of double values, one per bold font, representing values decreasing equally from <br>
   *         max to min.
   */
  public static List<Double> getFactorListDecreasing(double min, double max) {
    final List<Double> factorList = new ArrayList<Double>();
    final int nbFonts = getBoldFontList().size();

    // This uses the same step as the increasing list but counts down from max. For min 1.0 and max
    // 2.4 it starts at 2.4 and ends near 1.0.
    double step = (max - min) / Double.valueOf(nbFonts - 1);
    for (int i = 0; i < nbFonts; i++) {
      factorList.add(max - step * i);
    }
    return factorList;
  }

  /**
   * The public constants hold unscaled sizes. These getters return a copy scaled by autoFont on
   * each call.
   */
  public static Font getFONT_XXLARGE_BOLD() {
    return autoFont(FONT_XXLARGE_BOLD);
  }

  public static Font getFONT_XLARGE_BOLD() {
    return autoFont(FONT_XLARGE_BOLD);
  }

  public static Font getFONT_LARGE_BOLD() {
    return autoFont(FONT_LARGE_BOLD);
  }

  public static Font getFONT_MEDIUM_BOLD() {
    return autoFont(FONT_MEDIUM_BOLD);
  }

  public static Font getFONT_SMALL_BOLD() {
    return autoFont(FONT_SMALL_BOLD);
  }

  public static Font getFONT_XSMALL_BOLD() {
    return autoFont(FONT_XSMALL_BOLD);
  }

  public static Font getFONT_XXSMALL_BOLD() {
    return autoFont(FONT_XXSMALL_BOLD);
  }

  public static Font getFONT_XXXSMALL_BOLD() {
    return autoFont(FONT_XXXSMALL_BOLD);
  }

  public static Font getFONT_XXLARGE_REGULAR() {
    return autoFont(FONT_XXLARGE_REGULAR);
  }

  public static Font getFONT_XLARGE_REGULAR() {
    return autoFont(FONT_XLARGE_REGULAR);
  }

  public static Font getFONT_LARGE_REGULAR() {
    return autoFont(FONT_LARGE_REGULAR);
  }

  public static Font getFONT_MEDIUM_REGULAR() {
    return autoFont(FONT_MEDIUM_REGULAR);
  }

  public static Font getFONT_SMALL_REGULAR() {
    return autoFont(FONT_SMALL_REGULAR);
  }

  public static Font getFONT_XSMALL_REGULAR() {
    return autoFont(FONT_XSMALL_REGULAR);
  }

  public static Font getFONT_XXSMALL_REGULAR() {
    return autoFont(FONT_XXSMALL_REGULAR);
  }

  public static Font getFONT_XXLARGE_ITALIC() {
    return autoFont(FONT_XXLARGE_ITALIC);
  }

  public static Font getFONT_XLARGE_ITALIC() {
    return autoFont(FONT_XLARGE_ITALIC);
  }

  public static Font getFONT_LARGE_ITALIC() {
    return autoFont(FONT_LARGE_ITALIC);
  }

  public static Font getFONT_MEDIUM_ITALIC() {
    return autoFont(FONT_MEDIUM_ITALIC);
  }

  public static Font getFONT_SMALL_ITALIC() {
    return autoFont(FONT_SMALL_ITALIC);
  }

  public static Font getFONT_XSMALL_ITALIC() {
    return autoFont(FONT_XSMALL_ITALIC);
  }

  public static Font getFONT_XXSMALL_ITALIC() {
    return autoFont(FONT_XXSMALL_ITALIC);
  }

  /**
   * FONT_SUBMENU is the same object as FONT_MEDIUM_REGULAR, so both getters give the same font.
   */
  public static Font getFONT_SUBMENU() {
    return autoFont(FONT_SUBMENU);
  }

  public static Font getFONT_TOPMENU() {
    return autoFont(FONT_TOPMENU);
  }

  public static Font getFONT_ACCELERATORMENU() {
    return autoFont(FONT_ACCELERATORMENU);
  }

  public static Font autoFont(Font myFont) {
    // SIZE_COEFF must be a double for the result to box to Long, so Math.round yields a long and
    // sizes snap to whole points. For a coefficient of 1.5, size 13 becomes 19.5 and then 20.
    Long mySize = Math.round(myFont.getSize() * STGuiConst.SIZE_COEFF);
    // A long widens to float but not to int, so this call picks deriveFont(float size) and keeps
    // family and style. Passing an int would pick deriveFont(int style) and change the style
    // instead.
    return myFont.deriveFont(mySize.longValue());
  }

}
