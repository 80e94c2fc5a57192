// Stand-in for the chart library's DefaultChartModel (commercial, not served): a list-backed,
// named series of points that the program fills.
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

import java.util.ArrayList;
import java.util.List;

public class DefaultChartModel implements ChartModel {
    private final List<Chartable> points = new ArrayList<>();
    private String name;

    public DefaultChartModel() {
        this("");
    }

    public DefaultChartModel(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getPointCount() { return points.size(); }
    public Chartable getPoint(int index) { return points.get(index); }

    /**
     * Only stores the point in this stub; the library's model also tells its chart model listeners
     * about the change.
     */
    public DefaultChartModel addPoint(Chartable point) {
        points.add(point);
        return this;
    }

    public DefaultChartModel addPoint(Positionable x, Positionable y) {
        return addPoint(new ChartPoint(x, y));
    }

    public DefaultChartModel addPoint(double x, double y) {
        return addPoint(new ChartPoint(x, y));
    }

    public void clearPoints() {
        points.clear();
    }
}
