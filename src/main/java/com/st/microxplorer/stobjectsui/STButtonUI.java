/*
 * Paints Swing buttons as flat shapes whose colors, font and outline depend on the button's class
 * name and the state of its model. paint picks a style from the component's simple class name, or
 * from its superclass's name when that matches ST…Button. Toggle, breadcrumb and arrow buttons
 * draw their own decoration. Every other name goes through setColor, which fills nine per-state
 * color fields, and is then drawn as a border and a body, two nested rounded rectangles. layout
 * writes the text and icon positions into static rectangles that every instance shares, so paint
 * calls it again after each font change and before painting text or icon. Fields such as inset,
 * vArcSize, borderSize and the disabled colors are changed by paint and never reset, so their
 * values carry over into later paints by the same instance.
 */
package com.st.microxplorer.stobjectsui;

import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.stobjects.STDiagramButton;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.text.View;

import org.apache.log4j.Logger;

/**
 * ST Button User Interface.
 */
public class STButtonUI extends BasicButtonUI {

    static final Logger log = Logger.getLogger(STButtonUI.class.getName());
    /**
     * Gap in pixels between the component edge and the drawn border. paint drops it to 0 for
     * components under 20 px in either dimension and for spinner and split buttons, and nothing
     * sets it back to 1.
     */
    private int inset = 1;
    /**
     * Font used both for layout measurement and for drawing the text. Each paint first takes it
     * from the button, then a style may replace it.
     */
    private Font buttonFont;
    /**
     * Text color chosen in paint and read by paintText. Calls to paintText therefore use whatever
     * the most recent paint left here.
     */
    private Color foregroundColor;
    /**
     * Written only by the toggle style, where it is the color of the bar marking the selected
     * toggle.
     */
    private Color backgroundColor;
    // Base colors
    private Color buttonBGColor = STGraphicChart.LightBlue.getColor();
    private Color buttonFGColor = STGraphicChart.WhiteFG.getColor();
    private Color buttonBorderColor = STGraphicChart.LightBlue.getColor();
    // Color when button is selected
    private Color buttonBGColorSelected = STGraphicChart.LightBlue70percent.getColor();
    /**
     * setColor overwrites these nine state colors during paint, but a null argument keeps the old
     * value. A style that passes null therefore inherits the color left by the previous style or
     * paint.
     */
    private Color buttonFGColorSelected = STGraphicChart.BlueTypo.getColor();
    private Color buttonBorderColorSelected = STGraphicChart.LightBlue.getColor();
    // Color when the mouse hovers over the button
    private Color buttonBGColorRollOver = STGraphicChart.WhiteBG.getColor();
    private Color buttonFGColorRollOver = STGraphicChart.LightBlue.getColor();
    private Color buttonBorderColorRollOver = STGraphicChart.LightBlue.getColor();
    // Color when button is disabled
    private Color buttonBGColorDisable = STGraphicChart.VeryLightGray90percent.getColor();
    /**
     * setColor never writes these disabled colors. Only the icon-only branch of paint changes
     * them, to the parent's background, and they keep that value for later paints of this
     * instance.
     */
    private Color buttonFGColorDisable = STGraphicChart.LightGray.getColor();
    private Color buttonBorderColorDisable = STGraphicChart.VeryLightGray90percent.getColor();
    // Style
    private int borderSize = 2;
    // Arc size of the rounded corners
    private int vArcSize = 0;
    /*
     * Shared Rectangles used to avoid unnecessary allocations.
     */
    private static final Rectangle viewRect = new Rectangle();
    /**
     * Because these are static, every STButtonUI instance shares them. layout overwrites all
     * three, so their contents hold only until the next layout call.
     */
    private static final Rectangle textRect = new Rectangle();
    private static final Rectangle iconRect = new Rectangle();

    /**
     * Returns the User Interface for ST Component.
     * @param c ST component
     * @return ST Button UI
     */
    public static ComponentUI createUI(JComponent c) {
        // Each call returns a new instance, so the mutable style fields belong to one button while
        // the static rectangles do not.
        return new STButtonUI();
    }

    /**
     * Install the UI.<br>
     * Hide backgound & border of the button
     * @param c ST component
     */
    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        AbstractButton b = (AbstractButton) c;
        // Turning off Swing's own content fill and border painting leaves only the shapes drawn by
        // paint. This font is what paint reads through getFont unless the application sets another
        // one.
        b.setContentAreaFilled(false);
        b.setBorderPainted(false);
        b.setFont(STFonts.getFONT_SMALL_REGULAR());
    }

    /**
     * paint Method.
     * @param g graphic Element.
     * @param c component to paint.
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        String buttonType = getClassName(c);
        // For an anonymous or custom subclass of an ST button class, the simple name alone would
        // not select a style. The superclass name is checked against ST.*Button further down to
        // catch this case.
        String buttonSuperType = c.getClass().getSuperclass().getSimpleName();

        // Set to true below when the button has an icon and its text is null or empty. It later
        // makes the default style blend the button into its parent's background.
        Boolean iconOnlyButton = false;

        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();

        buttonFont = b.getFont();

        int vWidth = b.getWidth();
        int vHeight = b.getHeight();
        // Small buttons: no rounded corners and no inset
        if ((vWidth < 20) || (vHeight < 20)) {
            // Also zeroes an arc left over from an earlier diagram-button paint. For example, an
            // 18 x 40 button gets a square outline with no margin.
            vArcSize = 0;
            inset = 0;
        }
        // Example: a 100 x 30 button with inset 1 gives a drawn area of 98 x 28, starting at
        // (1,1).
        int vButtonHeight = vHeight - inset * 2;
        int vButtonWidth = vWidth - inset * 2;

        if (b.getIcon() != null) {
            if (b.getText() == null) {
                iconOnlyButton = true;
            } else if (b.getText().equals("")) {
                iconOnlyButton = true;
            }
        }

        // First layout uses the button's own font. The returned string may be clipped with an
        // ellipsis, and that clipped form is what the default style tests for secondary-action
        // words.
        String text = layout(b.getWidth(), b.getHeight(), b, b.getFontMetrics(buttonFont));
        // Zeroing the shift offset means paintText adds nothing to the text position, so pressed
        // buttons do not move their text.
        clearTextShiftOffset();


        // Drawing on a copy keeps the antialiasing hint and the stroke from leaking into the
        // caller's Graphics. The copy is disposed after the switch.
        Graphics2D g2d = (Graphics2D) g.create();
        // Use antialiasing
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // This round-capped 2-px stroke is what gives the breadcrumb chevron its thickness. The
        // default style replaces it with a dashed stroke only for the focus line.
        Stroke stroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2d.setStroke(stroke);

        //If Button is from a specific class, overwrite buttonType with it
        if (buttonSuperType.matches("ST.*Button")) {
            // matches requires the whole name to match. A superclass named STToggleButton
            // qualifies, but one merely containing "Button" in the middle does not.
            buttonType = buttonSuperType;
        }

        // Every case paints into g2d. Only the default case fills a body; the three named cases
        // leave the background to the parent because content filling is off.
        switch (buttonType) {
            // Toggle style: no body fill. A 3-px bar along the bottom marks selection and switches
            // the text to bold. The rollover bar is drawn after it, so hovering over a selected
            // toggle shows the rollover color.
            case "STToggleButton":
                buttonFont = STFonts.getFONT_SMALL_REGULAR();
                foregroundColor = STGraphicChart.BlackTypo.getColor();
                backgroundColor = STGraphicChart.LightBlue.getColor();
                if (model.isEnabled()) {
                    if (model.isSelected()) {
                        g2d.setColor(backgroundColor);
                        // Example: height 30 with inset 1 gives vButtonHeight 28, so the bar
                        // covers y 25 to 27 from x 0.
                        g2d.fillRect(0, vButtonHeight - 3, vButtonWidth, 3);
                        buttonFont = STFonts.getFONT_SMALL_BOLD();
                    }
                    if (model.isRollover()) {
                        g2d.setColor(STGraphicChart.getBasicButtonRolloverColor());
                        g2d.fillRect(0, vButtonHeight - 3, vButtonWidth, 3);
                    }
                } else {
                    foregroundColor = STGraphicChart.LightGray.getColor();
                }

                g2d.setFont(buttonFont);
                // Relaid out with the possibly bold font so that textRect matches the width of the
                // text actually drawn.
                text = layout(b.getWidth(), b.getHeight(), b, b.getFontMetrics(buttonFont));

                if (text != null && !text.equals("")) {
                    // An HTML button stores a View under the "html" client property. That View
                    // renders itself into textRect; plain text goes through paintText instead.
                    View v = (View) c.getClientProperty("html");
                    if (v != null) {
                        v.paint(g2d, textRect);
                    } else {
                        paintText(g2d, b, textRect, text);
                    }
                }
                if (b.getIcon() != null) {
                    paintIcon(g2d, c, iconRect);
                }
                break;
            // Breadcrumb style: white text that turns light blue on hover, and bold medium text
            // when disabled. After the text, a white chevron is drawn at the right edge.
            case "STBreadCrumbButton":
                if (model.isRollover()) {
                    foregroundColor = STGraphicChart.LightBlue.getColor();
                } else {
                    foregroundColor = STGraphicChart.WhiteFG.getColor();
                }
                if (!model.isEnabled()) {
                    buttonFont = STFonts.getFONT_MEDIUM_BOLD();
                } else {
                    buttonFont = STFonts.getFONT_MEDIUM_REGULAR();
                }

                g2d.setFont(buttonFont);
                text = layout(b.getWidth(), b.getHeight(), b, b.getFontMetrics(buttonFont));

                if (text != null && !text.equals("")) {
                    View v = (View) c.getClientProperty("html");
                    if (v != null) {
                        v.paint(g2d, textRect);
                    } else {
                        paintText(g2d, b, textRect, text);
                    }
                }
                g2d.setColor(STGraphicChart.WhiteFG.getColor());
                // Example: drawn area 98 x 28 gives two lines from (98,14) to (84,-1) and to
                // (84,29), a '>' whose ends reach just past the top and bottom edges.
                g2d.drawLine(vButtonWidth, vButtonHeight / 2,
                        vButtonWidth - vButtonHeight / 2, -1);
                g2d.drawLine(vButtonWidth, vButtonHeight / 2,
                        vButtonWidth - vButtonHeight / 2, vButtonHeight + 1);
                break;
            // Arrow style: a white rounded fill plus the icon, and no text is painted.
            case "STArrowButton":

                g2d.setColor(STGraphicChart.getWhiteBackgroundColor());
                g2d.fillRoundRect(inset, inset, vButtonWidth, vButtonHeight, vArcSize, vArcSize);

                if (b.getIcon() != null) {
                    paintIcon(g2d, c, iconRect);
                }
                break;
            default:
                // Resets all nine colors to the light-blue base, because the fields still hold the
                // previous paint's choice. Any class other than STButton whose laid-out caption
                // contains Cancel, Browse, Don't, Restore, Remind, Reset or Close, or starts with
                // No, is then switched to gray.
                setColor(STGraphicChart.LightBlue.getColor(),
                        STGraphicChart.WhiteFG.getColor(),
                        STGraphicChart.LightBlue.getColor(),
                        STGraphicChart.LightBlue70percent.getColor(),
                        STGraphicChart.WhiteFG.getColor(),
                        STGraphicChart.LightBlue.getColor(),
                        STGraphicChart.LightBlue70percent.getColor(),
                        STGraphicChart.WhiteFG.getColor(),
                        STGraphicChart.LightBlue70percent.getColor());

                // Detect type of button
                if (!buttonType.equals("STButton") && text != null
                        && (
                                    (text.contains("Cancel"))
                                    || (text.startsWith("No"))
                                    || (text.contains("Browse"))
                                    || (text.contains("Don't"))
                                    || (text.contains("Restore"))
                                    || (text.contains("Remind"))
                                    || (text.contains("Reset"))
                                    || (text.contains("Close"))
                            )) {
                    // Secondary action button: gray colors
                    setColor(STGraphicChart.LightGray.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.LightGray.getColor(),
                            STGraphicChart.VeryLightGray.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.LightGray.getColor(),
                            STGraphicChart.VeryLightGray.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.VeryLightGray.getColor());
                }

                // Diagram buttons become pills: an arc of vHeight − 2 (28 for a 30-px button)
                // rounds the short ends fully. A custom border color is used for the normal and
                // selected borders, and its brighter() form for the hover border.
                if (buttonType.equals("STDiagramButton")) {
                    vArcSize = vHeight - 2;
                    Color borderColor = ((STDiagramButton) b).getCustomBorderColor();
                    if (borderColor == null) {
                        setColor(STGraphicChart.LightBlue.getColor(),
                                STGraphicChart.WhiteFG.getColor(),
                                STGraphicChart.LightBlue.getColor(),
                                STGraphicChart.LightBlue70percent.getColor(),
                                STGraphicChart.WhiteFG.getColor(),
                                STGraphicChart.LightBlue.getColor(),
                                STGraphicChart.LightBlue70percent.getColor(),
                                STGraphicChart.WhiteFG.getColor(),
                                STGraphicChart.LightBlue70percent.getColor());
                    } else {
                        setColor(STGraphicChart.LightBlue.getColor(),
                                STGraphicChart.WhiteFG.getColor(),
                                borderColor,
                                STGraphicChart.LightBlue70percent.getColor(),
                                STGraphicChart.WhiteFG.getColor(),
                                borderColor,
                                STGraphicChart.LightBlue70percent.getColor(),
                                STGraphicChart.WhiteFG.getColor(),
                                borderColor.brighter());
                    }
                }

                // Top-level buttons receive exactly the base light-blue palette, overriding any
                // gray palette chosen from the caption.
                if (buttonType.equals("STTopLevelButton")) {
                    setColor(STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.LightBlue70percent.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.LightBlue70percent.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.LightBlue70percent.getColor());
                }

                // Level-two buttons always take the gray palette, whatever their caption.
                if (buttonType.equals("STLevelTwoButton")) {
                    setColor(STGraphicChart.LightGray.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.LightGray.getColor(),
                            STGraphicChart.VeryLightGray.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.LightGray.getColor(),
                            STGraphicChart.VeryLightGray.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.VeryLightGray.getColor());
                }

                // Level-three buttons use a white body with light-blue text in the normal state,
                // and a light-blue fill when hovered.
                if (buttonType.equals("STLevelThreeButton")) {
                    setColor(STGraphicChart.WhiteBG.getColor(),
                            STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.LightBlue70percent.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            STGraphicChart.LightBlue.getColor());
                }

                // With borderSize 0 the body covers the whole border area, so the null border
                // arguments simply keep the earlier border colors. borderSize stays 0 for later
                // paints of this instance.
                if (buttonType.equals("STNoHoverButton")) {
                    borderSize = 0;
                    setColor(STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            null,
                            STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            null,
                            STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            null);
                }

                // Square buttons use a 1-px black outline and bold text, and only their text and
                // border turn gray on hover. The bold font is used by the final layout and drawing
                // below.
                if (buttonType.equals("STSquareButton")) {
                    borderSize = 1;
                    buttonFont = STFonts.getFONT_SMALL_BOLD();

                    setColor(STGraphicChart.WhiteBG.getColor(),
                            STGraphicChart.BlackTypo.getColor(),
                            STGraphicChart.BlackTypo.getColor(),
                            STGraphicChart.WhiteBG.getColor(),
                            STGraphicChart.BlackTypo.getColor(),
                            STGraphicChart.BlackTypo.getColor(),
                            STGraphicChart.WhiteBG.getColor(),
                            STGraphicChart.LightGray.getColor(),
                            STGraphicChart.LightGray.getColor());

                }

                // Clickable areas stay white with black text in every state. When disabled, the
                // branch further down also forces a white body and border.
                if (buttonType.equals("STClickableArea")) {
                    setColor(STGraphicChart.WhiteBG.getColor(),
                            STGraphicChart.getBlackFontColor(),
                            STGraphicChart.getWhiteBackgroundColor(),
                            STGraphicChart.WhiteBG.getColor(),
                            STGraphicChart.getBlackFontColor(),
                            STGraphicChart.getWhiteBackgroundColor(),
                            STGraphicChart.WhiteBG.getColor(),
                            STGraphicChart.getBlackFontColor(),
                            STGraphicChart.getWhiteBackgroundColor());
                }

                // Menu buttons have no border and invert on selection or hover: white body,
                // light-blue text.
                if (buttonType.equals("STMenuButton")) {
                    borderSize = 0;
                    setColor(STGraphicChart.LightBlue.getColor(),
                            STGraphicChart.WhiteFG.getColor(),
                            null,
                            STGraphicChart.WhiteBG.getColor(),
                            STGraphicChart.LightBlue.getColor(),
                            null,
                            STGraphicChart.WhiteBG.getColor(),
                            STGraphicChart.LightBlue.getColor(),
                            null);
                }

                // A fully transparent color (alpha 0) for every state means nothing opaque is
                // drawn, so the parent shows through. Only the text is painted, and it too is
                // transparent.
                if (buttonType.equals("STSpinnerButton")) {
                    borderSize = 1;
                    inset = 0;
                    Color parentColor = new Color(0, 0, 0, 0);
                    setColor(parentColor,
                            parentColor,
                            parentColor,
                            parentColor,
                            parentColor,
                            parentColor,
                            parentColor,
                            parentColor,
                            parentColor);
                }

                // Every state uses the same very light gray, and with inset 0 the shape fills the
                // whole component.
                if (buttonType.equals("STSplitButton")) {
                    borderSize = 1;
                    inset = 0;
                    Color buttonColor = STGraphicChart.VeryLightGray.getColor();
                    setColor(buttonColor, buttonColor, buttonColor,
                            buttonColor, buttonColor, buttonColor,
                            buttonColor, buttonColor, buttonColor);
                }
                //Color for buttons that do not have text (icon only)
                if ((iconOnlyButton) && (!buttonType.equals("STSpinnerButton")) && (!buttonType.equals("STSplitButton"))) {
                    // Icon-only buttons blend into the container: every normal color, and the
                    // disabled colors too, become the parent's background. Only selected and
                    // hovered states show a border, so the button needs a parent when painted.
                    borderSize = 1;
                    Color parentColor = c.getParent().getBackground();

                    buttonBGColorDisable = parentColor;
                    buttonFGColorDisable = parentColor;
                    buttonBorderColorDisable = parentColor;

                    // On a light-blue parent the visible border is white; on any other parent it
                    // is light blue.
                    if (parentColor.equals(STGraphicChart.LightBlue.getColor())) {
                        setColor(parentColor, parentColor, parentColor,
                                STGraphicChart.LightBlueForGenericBoxes.getColor(),
                                parentColor,
                                STGraphicChart.WhiteFG.getColor(),
                                parentColor,
                                parentColor,
                                STGraphicChart.WhiteFG.getColor());
                    } else {
                        setColor(parentColor, parentColor, parentColor,
                                STGraphicChart.LightBlueForGenericBoxes.getColor(),
                                parentColor,
                                STGraphicChart.LightBlue.getColor(),
                                parentColor,
                                parentColor,
                                STGraphicChart.LightBlue.getColor());
                    }

                }


                // The states are applied in order: base, then selected, then disabled, then
                // rollover. A later match replaces an earlier one, so hover colors override
                // selection.
                Color buttonColor = buttonBGColor;
                Color borderColor = buttonBorderColor;
                foregroundColor = buttonFGColor;

                if (model.isSelected()) {
                    // Select button appearance.
                    foregroundColor = buttonFGColorSelected;
                    buttonColor = buttonBGColorSelected;
                    borderColor = buttonBorderColorSelected;
                }


                if (!model.isEnabled()) {
                    // Disable button appearance.
                    if (buttonType.equals("STClickableArea")) {
                        // Clickable areas show a white body and border when disabled instead of
                        // the disabled palette.
                        foregroundColor = buttonFGColorDisable;
                        buttonColor = STGraphicChart.getWhiteBackgroundColor();
                        borderColor = STGraphicChart.getWhiteBackgroundColor();
                    } else {
                        foregroundColor = buttonFGColorDisable;
                        buttonColor = buttonBGColorDisable;
                        borderColor = buttonBorderColorDisable;
                    }

                }

                if (model.isRollover()) {
                    // Rollover button appearance.
                    foregroundColor = buttonFGColorRollOver;
                    buttonColor = buttonBGColorRollOver;
                    borderColor = buttonBorderColorRollOver;
                }

                // With rounded corners, the pixels outside the arcs are first painted with the
                // parent's color. Swing's own content fill is off, so nothing else would paint
                // them.
                if (vArcSize > 0) {
                    g2d.setColor(c.getParent().getBackground());
                    g2d.fillRect(0, 0, vWidth, vHeight);
                }

                // size with the inset of this button (spinner and split buttons have none)
                vButtonHeight = vHeight - inset * 2;
                // Example: spinner buttons reset inset to 0 after the first computation, so a 40 x
                // 20 spinner button is drawn at 40 x 20 rather than 38 x 18.
                vButtonWidth = vWidth - inset * 2;
                // button border
                g2d.setColor(borderColor);
                g2d.fillRoundRect(inset, inset, vButtonWidth, vButtonHeight, vArcSize,
                        vArcSize);
                // then we draw the button itself.
                g2d.setColor(buttonColor);
                // The body is inset by borderSize on every side so the border fill shows as a
                // ring. Example: 98 x 28 at (1,1) with borderSize 2 gives a 94 x 24 body at (3,3).
                g2d.fillRoundRect(inset + borderSize, inset + borderSize, vButtonWidth - 2 * borderSize,
                        vButtonHeight - 2 * borderSize, vArcSize, vArcSize);

                g2d.setFont(buttonFont);
                // Final layout with the font chosen by the style, so the text and icon rectangles
                // match what is drawn.
                text = layout(b.getWidth(), b.getHeight(), b, b.getFontMetrics(buttonFont));

                if (text != null && !text.equals("")) {
                    View v = (View) c.getClientProperty("html");
                    if (v != null) {
                        v.paint(g2d, textRect);
                    } else {
                        paintText(g2d, b, textRect, text);
                    }
                }
                if (b.getIcon() != null) {
                    paintIcon(g2d, c, iconRect);
                }

                // The focus mark is a 1-px dotted line in the text color, drawn along the bottom
                // edge of textRect after the text itself.
                g2d.setColor(foregroundColor);
                if (b.isFocusPainted() && b.hasFocus()) {
                    // focus indicator, if necessary.
                    Stroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{1, 1}, 0);
                    g2d.setStroke(dashed);
                    g2d.drawLine(textRect.x, textRect.y + textRect.height, textRect.x + textRect.width, textRect.y + textRect.height);
                }
                break;
        }
        g2d.dispose();
    }

    /**
     * Text Layout.<br>
     * layout the text and icon.
     */
    private String layout(int w, int h, AbstractButton aButton, FontMetrics fontMetrics) {

        // The layout area is the component's bounds minus its insets, in the component's own
        // coordinates.
        Insets insets = aButton.getInsets();
        viewRect.width = w - (insets.right + insets.left);
        viewRect.height = h - (insets.bottom + insets.top);
        viewRect.x = insets.left;
        viewRect.y = insets.top;

        // Clearing both rectangles stops values from the previous call leaking into this one,
        // since the rectangles are shared.
        textRect.x = textRect.y = textRect.width = textRect.height = 0;
        iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;

        // layout the text and icon
        String text = aButton.getText();
        Icon icon = aButton.getIcon();
        int vAlign = aButton.getVerticalAlignment();
        int hAlign = aButton.getHorizontalAlignment();
        int vTextPos = aButton.getVerticalTextPosition();
        int hTextPos = aButton.getHorizontalTextPosition();

        // layoutCompoundLabel fills iconRect and textRect and returns the text, clipped with an
        // ellipsis if it does not fit. The gap is 0 when the button has no text.
        return (SwingUtilities.layoutCompoundLabel(
                aButton,
                fontMetrics,
                text,
                icon,
                vAlign,
                hAlign,
                vTextPos,
                hTextPos,
                viewRect,
                iconRect,
                textRect,
                aButton.getText() == null ? 0 : aButton.getIconTextGap()));

    }

    /**
     * Overriden method that paint text
     * @param g
     * @param c
     * @param textRect
     * @param text
     */
    @Override
    protected void paintText(Graphics g, JComponent c, Rectangle textRect,
            String text) {
        AbstractButton b = (AbstractButton) c;
        Graphics2D g2d = (Graphics2D) g.create();
        // The metrics come from the font already set on g, so the baseline below matches the font
        // paint chose.
        FontMetrics fm = b.getFontMetrics(g.getFont());
        int mnemonicIndex = b.getDisplayedMnemonicIndex();
        // Colors the text with foregroundColor as set by paint, not with the button's own
        // foreground.
        g2d.setColor(foregroundColor);
        // The baseline is textRect.y plus the font ascent. drawStringUnderlineCharAt underlines
        // the mnemonic character when the index is within the text.
        BasicGraphicsUtils.drawStringUnderlineCharAt(g2d, text, mnemonicIndex, textRect.x + getTextShiftOffset(), textRect.y + fm.getAscent() + getTextShiftOffset());
        g2d.dispose();
    }

    /**
     * Paint Text.
     * @param g
     * @param b
     * @param textRect
     * @param text
     */
    @Override
    protected void paintText(Graphics g, AbstractButton b, Rectangle textRect,
            String text) {
        // Routes the AbstractButton overload through the JComponent one, so both entry points use
        // the same color and baseline rules.
        paintText(g, (JComponent) b, textRect, text);
    }

    /**
     * Set Color to each button's state.
     *
     * @param BGColor Color of the button's background.
     * @param FGColor The button's foreground color.
     * @param BorderColor The button's border color.
     * @param BGColorSelected The button's background color when the button is
     * selected.
     * @param FGColorSelected The button's foreground color when the button is
     * selected.
     * @param BorderColorSelected The button's border color when the button is
     * selected.
     * @param BGColorRollOver The button's background color when the mouse is
     * hovering over the button.
     * @param FGColorRollOver The button's foreground color when the mouse is
     * hovering over the button.
     * @param BorderColorRollOver The button's border color when the mouse is
     * hovering over the button.
     */
    public void setColor(Color BGColor, Color FGColor, Color BorderColor, Color BGColorSelected,
            Color FGColorSelected, Color BorderColorSelected, Color BGColorRollOver,
            Color FGColorRollOver, Color BorderColorRollOver) {
        // Each argument is optional: a null leaves its field unchanged. Callers such as the
        // no-hover style rely on this to keep the existing border colors.
        if (BGColor != null) {
            buttonBGColor = BGColor;
        }
        if (FGColor != null) {
            buttonFGColor = FGColor;
        }
        if (BorderColor != null) {
            buttonBorderColor = BorderColor;
        }
        if (BGColorSelected != null) {
            buttonBGColorSelected = BGColorSelected;
        }
        if (FGColorSelected != null) {
            buttonFGColorSelected = FGColorSelected;
        }
        if (BorderColorSelected != null) {
            buttonBorderColorSelected = BorderColorSelected;
        }
        if (BGColorRollOver != null) {
            buttonBGColorRollOver = BGColorRollOver;
        }
        if (FGColorRollOver != null) {
            buttonFGColorRollOver = FGColorRollOver;
        }
        if (BorderColorRollOver != null) {
            buttonBorderColorRollOver = BorderColorRollOver;
        }

    }

    /**
     * Get Class Name.
     *
     * @param component the component to get name from
     * @return the component name
     */
    private String getClassName(JComponent component) {
        // Anonymous classes have an empty simple name. Such components reach a style only through
        // the superclass check in paint.
        return component.getClass().getSimpleName();
    }

}
