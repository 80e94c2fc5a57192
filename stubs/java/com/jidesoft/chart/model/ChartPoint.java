// Stand-in for the chart library's ChartPoint (commercial, not served): a point with movable
// x and y positions.
package com.jidesoft.chart.model;

import com.jidesoft.range.Positionable;

public class ChartPoint implements Chartable {
    private Positionable x;
    private Positionable y;

    public ChartPoint(Positionable x, Positionable y) {
        this.x = x;
        this.y = y;
    }

    public ChartPoint(double x, double y) {
        this(new Position(x), new Position(y));
    }

    public Positionable getX() { return x; }
    public void setX(Positionable x) { this.x = x; }
    public Positionable getY() { return y; }
    public void setY(Positionable y) { this.y = y; }

    /** A plain numeric position. */
    private static final class Position implements Positionable {
        private final double value;

        Position(double value) { this.value = value; }

        public double position() { return value; }

        public int compareTo(Positionable o) { return Double.compare(value, o.position()); }
    }
}
