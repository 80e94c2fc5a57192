/*
 * Drawable text box painted on a chart. setBound turns a number into its text, setLocation places
 * the box's top-left corner, and draw paints nothing until setVisible(true) has been called.
 */
package com.lorrivik.ui.component.chart;

import com.jidesoft.chart.Drawable;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Small box drawn on a chart next to the mouse, showing the value of the bound being moved.
 */
public class ToolTip implements Drawable {
	private static final int PADDING = 3;

	private String text = "";
	private Point location = new Point();
	private boolean visible;

	public void setBound(double bound) {
		text = String.valueOf(bound);
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public void draw(Graphics g) {
		if (!visible) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		// The box is sized from the current font on each draw; text 40 pixels wide gives a box 46
		// pixels wide, with 3 pixels of padding on each side.
		int width = fm.stringWidth(text) + 2 * PADDING;
		int height = fm.getHeight() + 2 * PADDING;
		g.setColor(new Color(255, 255, 225));
		g.fillRect(location.x, location.y, width, height);
		g.setColor(Color.GRAY);
		// drawRect spans width + 1 and height + 1 pixels, so the grey border lies one pixel beyond
		// the fill on the right and bottom.
		g.drawRect(location.x, location.y, width, height);
		g.setColor(Color.BLACK);
		// The baseline sits at the top padding plus the ascent, so the text starts inside the box.
		g.drawString(text, location.x + PADDING, location.y + PADDING + fm.getAscent());
	}
}
