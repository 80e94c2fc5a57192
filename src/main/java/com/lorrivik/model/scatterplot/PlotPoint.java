package com.lorrivik.model.scatterplot;

import com.jidesoft.chart.model.ChartPoint;

import java.awt.Color;

/**
 * A scatter plot point of one row (gene or probe). Points are equal when they belong to the same
 * row id; the color is kept once a group has colored the point.
 */
public class PlotPoint extends ChartPoint {
    private String name;
    private long id;
    private boolean changed;
    private Color pointColor;

    /**
     * Leaves id at 0 and name null, so all points built this way are equal to each other.
     */
    public PlotPoint(final RealPosition x, final RealPosition y) {
        super(x, y);
    }

    public PlotPoint(final String name, final long id, final RealPosition x, final RealPosition y) {
        super(x, y);
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(final boolean changed) {
        this.changed = changed;
    }

    public Color getPointColor() {
        return pointColor;
    }

    public void setPointColor(final Color pointColor) {
        this.pointColor = pointColor;
    }

    @Override
    public boolean equals(final Object o) {
        // Name, coordinates and color are ignored. Two points with one id but different positions
        // are equal, so a HashSet keeps just one.
        return o instanceof PlotPoint && ((PlotPoint) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
