// Stand-in for the chart library's Drawable (commercial, not served): something a Chart paints
// over its plot area, such as a marker or a tooltip.
package com.jidesoft.chart;

import java.awt.Graphics;

public interface Drawable {
    void draw(Graphics g);
}
