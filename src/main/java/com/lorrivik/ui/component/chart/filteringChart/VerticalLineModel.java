/*
 * Builds a vertical line at one x position by giving both end points that x and extreme y values.
 * Moving it rewrites both points' coordinates in place through the setters of LineModel.
 */
package com.lorrivik.ui.component.chart.filteringChart;

import com.jidesoft.chart.model.ChartPoint;

public class VerticalLineModel extends LineModel {

	public VerticalLineModel(double position) {
		super(new ChartPoint(position, Double.MAX_VALUE), new ChartPoint(position, Double.MIN_VALUE));
	}

	public double getPosition() {
		// The position is read from the start point's x.
		return getStartPoint().getX().position();
	}

	public void setPosition(double position) {
		setStartPoint(new ChartPoint(position, Double.MAX_VALUE));
		setEndPoint(new ChartPoint(position, Double.MIN_VALUE));
	}
}
