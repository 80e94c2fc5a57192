// Stand-in for the chart library's ChartStyle (commercial, not served): how a model is drawn
// (points, lines and/or bars; colours, point shape and size, line width and stroke).
package com.jidesoft.chart.style;

import com.jidesoft.chart.PointShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class ChartStyle {
    private Color pointColor;
    private Color lineColor;
    private Color barColor;
    private PointShape pointShape = PointShape.DISC;
    private int pointSize = 6;
    private int lineWidth = 1;
    private Stroke lineStroke;
    private boolean pointsVisible = true;
    private boolean linesVisible;
    private boolean barsVisible;

    public ChartStyle(Color color) {
        pointColor = color;
        lineColor = color;
        barColor = color;
    }

    public ChartStyle(Color color, PointShape shape) {
        this(color);
        pointShape = shape;
    }

    public ChartStyle(Color color, boolean pointsVisible, boolean linesVisible) {
        this(color);
        this.pointsVisible = pointsVisible;
        this.linesVisible = linesVisible;
    }

    public ChartStyle(ChartStyle other) {
        pointColor = other.pointColor;
        lineColor = other.lineColor;
        barColor = other.barColor;
        pointShape = other.pointShape;
        pointSize = other.pointSize;
        lineWidth = other.lineWidth;
        lineStroke = other.lineStroke;
        pointsVisible = other.pointsVisible;
        linesVisible = other.linesVisible;
        barsVisible = other.barsVisible;
    }

    /** Lines only. */
    public ChartStyle withLines() {
        return show(false, true, false);
    }

    /** Points only. */
    public ChartStyle withPoints() {
        return show(true, false, false);
    }

    /** Bars only. */
    public ChartStyle withBars() {
        return show(false, false, true);
    }

    private ChartStyle show(boolean points, boolean lines, boolean bars) {
        pointsVisible = points;
        linesVisible = lines;
        barsVisible = bars;
        return this;
    }

    public boolean isPointsVisible() { return pointsVisible; }
    public boolean isLinesVisible() { return linesVisible; }
    public boolean isBarsVisible() { return barsVisible; }

    public Color getPointColor() { return pointColor; }
    public void setPointColor(Color pointColor) { this.pointColor = pointColor; }
    public Color getLineColor() { return lineColor; }
    public void setLineColor(Color lineColor) { this.lineColor = lineColor; }
    public Color getBarColor() { return barColor; }
    public PointShape getPointShape() { return pointShape; }
    public void setPointShape(PointShape pointShape) { this.pointShape = pointShape; }
    public int getPointSize() { return pointSize; }
    public void setPointSize(int pointSize) { this.pointSize = pointSize; }
    public int getLineWidth() { return lineWidth; }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        lineStroke = null;
    }

    /** The stroke set last, or a plain one of the line width. */
    public Stroke getLineStroke() {
        return lineStroke != null ? lineStroke : new BasicStroke(lineWidth);
    }

    public void setLineStroke(Stroke lineStroke) {
        this.lineStroke = lineStroke;
    }
}
