// Stand-in for the chart library's ChartModel (commercial, not served): a named series of points.
package com.jidesoft.chart.model;

public interface ChartModel {
    String getName();

    int getPointCount();

    Chartable getPoint(int index);
}
