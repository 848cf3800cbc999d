/*
 * Replaces the Metal slider's track and thumb painting. The track becomes a thin light-blue
 * outline centred across trackRect, and the thumb is drawn as one of two icons depending on
 * whether the slider is enabled. Both methods translate the Graphics to their rectangle's origin,
 * draw at local coordinates, and translate back by the same amount, so the caller's origin is
 * unchanged.
 */
package com.st.microxplorer.stobjectsui;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalSliderUI;

/**
 * Slider Custom UI.
 *
 */
public class STSliderUI extends MetalSliderUI {

    /**
     * Loaded once for the class and shared by every slider this UI paints.
     */
    private static final Icon THUMB_ICON = IconsList.SliderThumb.getIcon();
    private static final Icon THUMB_ICON_DISABLED = IconsList.SliderThumbDisabled.getIcon();

    /**
     * Create UI.
     *
     * @param c component
     * @return the UI ComponentUI
     */
    public static ComponentUI createUI(JComponent c) {
        return new STSliderUI();
    }

    /**
     * Draw Slider rectangle.
     *
     * @param g graphic object
     */
    @Override
    public void paintTrack(Graphics g) {
        Rectangle trackBnds = trackRect;

        g.setColor(STGraphicChart.LightBlue.getColor());
        if (slider.getOrientation() == JSlider.HORIZONTAL) {
            // Centres a 4-px-tall outline: with a track height of 20, y is 8, so the outline
            // covers rows 8 to 11 of trackRect.
            int y = (trackBnds.height / 2) - 2;
            g.translate(trackBnds.x, trackBnds.y + y);

            int width = trackBnds.width;
            // The four lines form the outline: right edge, bottom edge, a short left edge and the
            // top edge, each one pixel wide.
            g.drawLine(width, 0, width, 3);
            g.drawLine(0, 3, width, 3);
            g.drawLine(0, 1, 0, 2);
            g.drawLine(0, 0, width - 1, 0);

            g.translate(-trackBnds.x, -(trackBnds.y + y));
        } else {
            // VERTICAL
            int x = (trackBnds.width / 2) - 2;
            g.translate(trackBnds.x + x, trackBnds.y);

            int height = trackBnds.height;
            g.drawLine(0, height, 3, height);
            g.drawLine(3, 0, 3, height);
            g.drawLine(1, 0, 2, 0);
            g.drawLine(0, 0, 0, height - 1);

            g.translate(-(trackBnds.x + x), -trackBnds.y);
        }
    }

    /**
     * Draw Slider Thumb Rectangle.
     *
     * @param g
     */
    @Override
    public void paintThumb(Graphics g) {
        Rectangle knobBounds = thumbRect;
        g.translate(knobBounds.x, knobBounds.y);

        // Orientation does not change the icon; only the enabled state selects between the normal
        // and disabled thumbs.
        if (slider.isEnabled()) {
            if (slider.getOrientation() == JSlider.HORIZONTAL) {
                THUMB_ICON.paintIcon(slider, g, 0, 0);
            } else {
                THUMB_ICON.paintIcon(slider, g, 0, 0);
            }
        } else {
            if (slider.getOrientation() == JSlider.HORIZONTAL) {
                THUMB_ICON_DISABLED.paintIcon(slider, g, 0, 0);
            } else {
                THUMB_ICON_DISABLED.paintIcon(slider, g, 0, 0);
            }
        }

        // Undoes the translation above so later painting uses the original origin.
        g.translate(-knobBounds.x, -knobBounds.y);
    }

}
