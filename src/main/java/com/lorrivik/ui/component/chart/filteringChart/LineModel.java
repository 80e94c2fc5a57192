/*
 * Holds a two-point line as a chart model. The constructor adds the start point and then the end
 * point. The setters copy coordinates into those same point objects instead of replacing them, so
 * the model keeps drawing the points it was built with.
 */
package com.lorrivik.ui.component.chart.filteringChart;

import com.jidesoft.chart.model.ChartPoint;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;

public class LineModel extends DefaultChartModel {
	ChartPoint startPoint;
	ChartPoint endPoint;

	public LineModel(ChartPoint startPoint, ChartPoint endPoint) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		addPoint(startPoint).addPoint(endPoint);
	}

	public Chartable getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(ChartPoint startPoint) {
		this.startPoint.setX(startPoint.getX());
		this.startPoint.setY(startPoint.getY());
	}

	public Chartable getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(ChartPoint endPoint) {
		this.endPoint.setX(endPoint.getX());
		this.endPoint.setY(endPoint.getY());
	}
}
