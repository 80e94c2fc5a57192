// Stand-in for the chart library's PointShape (commercial, not served): the marker shapes a
// ChartStyle can draw points with.
package com.jidesoft.chart;

public enum PointShape {
    DISC, CIRCLE, BOX, SQUARE, DIAMOND, UP_TRIANGLE, DOWN_TRIANGLE, HORIZONTAL_LINE, VERTICAL_LINE,
    UPRIGHT_CROSS, DIAGONAL_CROSS
}
