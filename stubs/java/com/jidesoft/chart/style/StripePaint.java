// Stand-in for the chart library's StripePaint (commercial, not served): a paint of diagonal
// stripes at a given angle and spacing, in a foreground colour over a background colour.
package com.jidesoft.chart.style;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public class StripePaint implements Paint {
    private final double angle;
    private final double spacing;
    private Color background = Color.WHITE;
    private Color foreground = Color.BLACK;

    public StripePaint(double angle, double spacing) {
        this.angle = angle;
        this.spacing = spacing;
    }

    public void setBackground(Color background) { this.background = background; }
    public void setForeground(Color foreground) { this.foreground = foreground; }

    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
        int size = Math.max(2, (int) Math.round(spacing));
        BufferedImage tile = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = tile.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, size, size);
        g.setColor(foreground);
        g.rotate(-angle, size / 2.0, size / 2.0);
        g.drawLine(-size, size / 2, 2 * size, size / 2);
        g.dispose();
        return new TexturePaint(tile, new Rectangle(0, 0, size, size))
                .createContext(cm, deviceBounds, userBounds, xform, hints);
    }

    public int getTransparency() {
        return background.getAlpha() == 255 && foreground.getAlpha() == 255 ? OPAQUE : TRANSLUCENT;
    }
}
