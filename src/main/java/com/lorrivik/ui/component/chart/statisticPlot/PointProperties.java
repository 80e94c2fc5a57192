package com.lorrivik.ui.component.chart.statisticPlot;

import com.jidesoft.chart.PointShape;
import com.lorrivik.model.scatterplot.LineLabelType;

import java.awt.Color;

/**
 * Display settings of one line of points on a scatter plot; the name is kept with the label type
 * it was given under, since names differ by label type.
 */
public class PointProperties {
    /**
     * Nothing is defaulted: name, color, shape and lineLabelType start null and size starts at 0.
     */
    private String name;
    private Color color;
    private int size;
    private PointShape shape;
    private LineLabelType lineLabelType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        // Stored as given with no range check, so zero or negative sizes are kept.
        this.size = size;
    }

    public PointShape getShape() {
        return shape;
    }

    public void setShape(PointShape shape) {
        this.shape = shape;
    }

    public LineLabelType getLineLabelType() {
        return lineLabelType;
    }

    public void setLineLabelType(LineLabelType lineLabelType) {
        this.lineLabelType = lineLabelType;
    }
}
