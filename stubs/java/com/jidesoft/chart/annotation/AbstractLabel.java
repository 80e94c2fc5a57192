// Stand-in for the chart library's AbstractLabel (commercial, not served): a text with font and
// colour, used for chart titles and axis labels. It starts with the font a chart paints it in
// (the look and feel's panel font, which a chart has); a chart's title sets its own.
package com.jidesoft.chart.annotation;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

public abstract class AbstractLabel {
    private String label;
    private Font font = UIManager.getFont("Panel.font");
    private Color color;

    protected AbstractLabel(String label) {
        this.label = label;
    }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public Font getFont() { return font; }
    public void setFont(Font font) { this.font = font; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
}
