// Stand-in for the chart library's IntervalMarker (commercial, not served): shades the part of a
// chart's plot area between two x values.
package com.jidesoft.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class IntervalMarker implements Drawable {
    private final Chart chart;
    private double min;
    private double max;
    private final Color color;
    private boolean visible = true;
    private boolean atFront;

    public IntervalMarker(Chart chart, double min, double max, Color color) {
        this.chart = chart;
        this.min = min;
        this.max = max;
        this.color = color;
    }

    public void setMin(double min) { this.min = min; }
    public void setMax(double max) { this.max = max; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isAtFront() { return atFront; }
    public void setAtFront(boolean atFront) { this.atFront = atFront; }

    public void draw(Graphics g) {
        if (!visible) {
            return;
        }
        Rectangle area = chart.plotArea();
        int x1 = Math.max(area.x, chart.calculatePixelPoint(new Point2D.Double(min, 0)).x);
        int x2 = Math.min(area.x + area.width, chart.calculatePixelPoint(new Point2D.Double(max, 0)).x);
        if (x2 > x1) {
            g.setColor(color);
            g.fillRect(x1, area.y, x2 - x1, area.height);
        }
    }
}
