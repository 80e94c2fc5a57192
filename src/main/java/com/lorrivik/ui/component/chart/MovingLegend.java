package com.lorrivik.ui.component.chart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.Legend;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows a legend floating over a chart, at the legend's own location, and lets the user drag it
 * to another place with the mouse. {@link #remove()} takes it off the chart again.
 */
public class MovingLegend {
	private final Chart chart;
	private final Legend legend;
	private final MouseAdapter mover;

	public MovingLegend(Chart chart, Legend legend) {
		this.chart = chart;
		this.legend = legend;
		mover = new MouseAdapter() {
			private Point start;

			@Override
			public void mousePressed(MouseEvent e) {
				// e's coordinates are relative to the legend, which moves with the pointer, so
				// start stays the grab offset throughout the drag.
				start = e.getPoint();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// The legend moves by the distance the mouse moved since it was pressed.
				if (start != null) {
					legend.setLocation(legend.getX() + e.getX() - start.x, legend.getY() + e.getY() - start.y);
					chart.repaint();
				}
			}
		};
		legend.addMouseListener(mover);
		legend.addMouseMotionListener(mover);
		legend.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		chart.add(legend);
		// The size is taken once from the preferred size and is not recomputed if the legend's
		// content changes later.
		legend.setSize(legend.getPreferredSize());
		chart.revalidate();
		chart.repaint();
	}

	/**
	 * Takes the legend off the chart and stops moving it.
	 */
	public void remove() {
		// Both listener registrations are removed so a removed legend no longer reacts to
		// dragging.
		legend.removeMouseListener(mover);
		legend.removeMouseMotionListener(mover);
		legend.setCursor(Cursor.getDefaultCursor());
		chart.remove(legend);
		chart.repaint();
	}
}
