// Stand-in for the chart library's Chartable (commercial, not served): a point of a chart model.
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

public interface Chartable {
    Positionable getX();

    Positionable getY();
}
