/*
 * Wraps another look and feel and forwards each overridden call to it, except getDisabledIcon,
 * which is replaced with its own greyscale rendering. To build a disabled icon it paints the
 * original into an ARGB buffer, runs every pixel through an inner filter that averages the colour
 * channels and lifts the result toward white while keeping alpha, then wraps the filtered image as
 * a UI resource icon. The wrapped instance must be non-null, because each delegating method
 * dereferences it.
 */
package com.lorrivik.ui;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LayoutStyle;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;

import sun.swing.ImageIconUIResource;

public class LookAndFeelWrapper extends LookAndFeel {
    /**
     * The delegated look and feel, set once in the constructor and never replaced.
     */
    private final LookAndFeel lookAndFeel;

    public LookAndFeelWrapper(LookAndFeel lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
    }

    @Override
    public LayoutStyle getLayoutStyle() {
        return lookAndFeel.getLayoutStyle();
    }

    @Override
    public void provideErrorFeedback(Component component) {
        lookAndFeel.provideErrorFeedback(component);
    }

    @Override
    public Icon getDisabledSelectedIcon(JComponent component, Icon icon) {
        return lookAndFeel.getDisabledSelectedIcon(component, icon);
    }

    @Override
    public String getName() {
        return lookAndFeel.getName();
    }

    @Override
    public String getID() {
        return lookAndFeel.getID();
    }

    @Override
    public String getDescription() {
        return lookAndFeel.getDescription();
    }

    @Override
    public boolean getSupportsWindowDecorations() {
        return lookAndFeel.getSupportsWindowDecorations();
    }

    @Override
    public boolean isNativeLookAndFeel() {
        return lookAndFeel.isNativeLookAndFeel();
    }

    @Override
    public boolean isSupportedLookAndFeel() {
        return lookAndFeel.isSupportedLookAndFeel();
    }

    @Override
    public void initialize() {
        lookAndFeel.initialize();
    }

    @Override
    public void uninitialize() {
        lookAndFeel.uninitialize();
    }

    @Override
    public UIDefaults getDefaults() {
        return lookAndFeel.getDefaults();
    }

    @Override
    public String toString() {
        return lookAndFeel.toString();
    }

    @Override
    public Icon getDisabledIcon(JComponent component, Icon icon) {
        Icon newIcon;
        // Only an icon with positive width and height and a non-null component is converted,
        // because the buffer needs real dimensions and the component creates the final image;
        // anything else falls back to the base class's default.
        if (icon != null && component != null && icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
            BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            icon.paintIcon(component, image.getGraphics(), 0, 0);
            ImageFilter filter = new DisabledIconFilter();
            ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
            Image resultImage = component.createImage(producer);
            // Wrapping it as a UIResource lets Swing treat the icon as supplied by the look and
            // feel rather than set by the application.
            newIcon = new ImageIconUIResource(resultImage);
        } else {
            newIcon = super.getDisabledIcon(component, icon);
        }
        return newIcon;
    }


    private class DisabledIconFilter extends RGBImageFilter {
        private DisabledIconFilter() {
            // Setting canFilterIndexColorModel lets the filter be applied to an indexed palette
            // instead of to every pixel, which holds because filterRGB ignores x and y.
            canFilterIndexColorModel = true;
        }

        @Override
        public int filterRGB(int x, int y, int rgb) {
            //Converts RGB to Gray color
            float avg = ((rgb >> 16 & 0xff) / 255f + (rgb >> 8 & 0xff) / 255f + (rgb & 0xff) / 255f) / 3;
            // Alpha is read out separately so transparent areas stay transparent once the colour
            // channels are replaced.
            float alpha = ((rgb >> 24 & 0xff) / 255f);
            //Scales from range [0..1] to [.36..1]
            avg = Math.min(1f, (1f - avg) / 2.7777777f + avg);

            // For an opaque black pixel avg is 0 and becomes (1 - 0) / 2.7777777, about 0.36,
            // giving channel value 91; white stays at 1 and gives 255, so every output grey lies
            // between those two.
            return ((int) (alpha * 255)) << 24 | ((int) (avg * 255)) << 16 | ((int) (avg * 255)) << 8 |
                    ((int) (avg * 255));
        }
    }
}
