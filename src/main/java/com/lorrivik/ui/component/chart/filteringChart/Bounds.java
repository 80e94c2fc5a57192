/*
 * Draws one or two draggable vertical lines on a chart that mark a filter range, shades the region
 * outside it with interval markers, and notifies listeners when a line moves. On press, the
 * chart's mouse listeners pick the nearer line if it is within 4 pixels, and drags move that line
 * until release. Each move goes through calculateNewPosition, which keeps lower below upper and
 * both between the first and last threshold. The matching marker edge is then updated and a
 * ChangeBoundEvent is fired. TypeBounds decides which lines are shown and which one cannot be
 * grabbed.
 */
package com.lorrivik.ui.component.chart.filteringChart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.IntervalMarker;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.chart.style.StripePaint;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.component.chart.ToolTip;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Bounds for filter range.
 */
public class Bounds {
    private final Chart chart;
    private final Float[] thresholds;
    private VerticalLineModel lowerBound;
    private VerticalLineModel upperBound;
    /**
     * The line being dragged between press and release; null when no drag is active.
     */
    private VerticalLineModel highlighted;

    /**
     * The line that the mouse may not grab; stays null for ALL and NONE.
     */
    private VerticalLineModel blocked;
    private ToolTip toolTip;

    private ChartStyle lineStyle;

    private final IntervalMarker lowerMarker;
    private final IntervalMarker upperMarker;

    /**
     * Pixel distance from a line within which the mouse captures it.
     */
    private final double minLengthForCapture = 4;
    private final double step;
    /**
     * With an inverse selection the values between the bounds are left out, so the one shaded
     * area (lowerMarker) spans from the lower to the upper bound.
     */
    private final boolean inverse;
    private Point2D toolTipLocation;
    /**
     * Every listener is called through changeLowerBound for moves of either bound; the event
     * carries which bound moved.
     */
    ArrayList<ChangeBoundListener> listeners = new ArrayList<ChangeBoundListener>();

    public Bounds(Chart chart, Float[] thresholds, final float step, TypeBounds typeBounds, boolean inverse) {
        this.chart = chart;
        this.step = step;
        this.inverse = inverse;
        this.thresholds = thresholds;
        // thresholds must not be empty; the bounds start at the first and last threshold, i.e. the
        // whole range is selected.
        double min = thresholds[0];
        double max = thresholds[thresholds.length - 1];

        lowerBound = new VerticalLineModel(min);
        upperBound = new VerticalLineModel(max);

        Color boundColor = new Color(0xAA, 0xAA, 0xAA);
        lineStyle = new ChartStyle(boundColor).withLines();
        lineStyle.setLineWidth(2);

        StripePaint inactivePaint = new StripePaint(StrictMath.PI / 4, 40);
        inactivePaint.setBackground(new Color(0xFF, 0xFF, 0xFF, 0));
        inactivePaint.setForeground(boundColor);

        Color outBarColor = new Color(255, 100, 100, 60);
        // Shaded areas cover what lies outside the range: one step below the lower bound and ten
        // steps above the upper bound. An inverse selection shades the range itself instead.
        lowerMarker = inverse ? new IntervalMarker(chart, min, max, outBarColor) : new IntervalMarker(chart, min - step, min, outBarColor);
        upperMarker = new IntervalMarker(chart, max, max + 10 * step, outBarColor);
        upperMarker.setVisible(!inverse);

        lowerMarker.setAtFront(true);
        upperMarker.setAtFront(true);

        // NONE matches no case, so no lines or markers are added to the chart.
        switch (typeBounds) {
            case LOWER_BOUND:
                chart.addDrawable(lowerMarker);
                chart.addModel(lowerBound, lineStyle);
                upperMarker.setVisible(false);
                blocked = upperBound;
                break;
            case UPPER_BOUND:
                chart.addDrawable(upperMarker);
                chart.addModel(upperBound, lineStyle);
                lowerMarker.setVisible(false);
                blocked = lowerBound;
                break;
            case ALL:
                chart.addModel(lowerBound, lineStyle).addModel(upperBound, lineStyle);
                chart.addDrawable(lowerMarker).addDrawable(upperMarker);
                break;
        }

        // The tooltip is created only here. Only the listeners registered here call the tooltip
        // helpers, so with NONE it stays null without being used.
        if (typeBounds != TypeBounds.NONE) {
            chart.addMouseListener(new MouseListenerForBound());
            chart.addMouseMotionListener(new MouseMotionListenerForBound());

            toolTip = new ToolTip();
            chart.addDrawable(toolTip);
        }

        chart.repaint();
    }

    /**
     * Clamps the position, then moves the lower marker edge. Normally the marker's max follows the
     * bound, so the shading runs from one step below the first threshold up to the bound. With
     * inverse, the marker's min follows the bound instead, so the shading starts at the lower
     * bound.
     */
    public Bounds setLowerBoundPosition(double position) {
        position = calculateNewPosition(position, TypeBounds.LOWER_BOUND);
        if (inverse) {
            lowerMarker.setMin(position);
        } else {
            lowerMarker.setMax(position);
        }
        lowerBound.setPosition(position);
        chart.repaint();
        fireEvent(new ChangeBoundEvent(lowerBound.getPosition(), TypeBounds.LOWER_BOUND));
        return this;
    }

    /**
     * Mirrors setLowerBoundPosition. With inverse, the single shaded marker's max follows the
     * upper bound; otherwise the upper marker's min does.
     */
    public Bounds setUpperBoundPosition(double position) {
        position = calculateNewPosition(position, TypeBounds.UPPER_BOUND);
        upperBound.setPosition(position);
        if (inverse) {
            lowerMarker.setMax(position);
        } else {
            upperMarker.setMin(position);
        }
        chart.repaint();
        fireEvent(new ChangeBoundEvent(upperBound.getPosition(), TypeBounds.UPPER_BOUND));
        return this;
    }

    /**
     * First keeps the bounds from crossing by placing the moved one 0.1 inside the other. It then
     * clamps to the threshold range. For example, with thresholds from -3 to 5 and upper at 2, a
     * lower request of 4 becomes 1.9 and a request of -7 becomes -3. If upper sits at -3, lower
     * becomes -3.1 and is then clamped to -3, so both bounds can end up equal.
     */
    private double calculateNewPosition(double position, TypeBounds bounds) {
        if (bounds == TypeBounds.LOWER_BOUND && position > upperBound.getPosition()) {
            position = upperBound.getPosition() - 0.1;
        }
        if (bounds == TypeBounds.UPPER_BOUND && position < lowerBound.getPosition()) {
            position = lowerBound.getPosition() + 0.1;
        }
        double start = thresholds[0];
        double end = thresholds[thresholds.length - 1];
        position = start <= position ? position : start;
        position = end >= position ? position : end;
        return position;
    }

    /**
     * The cast truncates toward zero, e.g. 2.9 gives 2 and -0.5 gives 0.
     */
    public int getLowerBoundPosition() {
        return (int) lowerBound.getPosition();
    }

    /**
     * One less than the truncated position, e.g. 4.7 gives 3.
     */
    public int getUpperBoundPosition() {
        return (int) upperBound.getPosition() - 1;
    }

    private class MouseListenerForBound implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        /**
         * Only the nearer line is considered, and ties go to the upper one. If the nearer line is
         * blocked or too far away, nothing is grabbed, even when the other line is within reach.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            // determine if you clicked on bound
            double pos = e.getPoint().getX();
            double dL = StrictMath.abs(chart.calculatePixelPoint(new Point2D.Double(lowerBound.getPosition(), 0)).getX() - pos);
            double dU = StrictMath.abs(chart.calculatePixelPoint(new Point2D.Double(upperBound.getPosition(), 0)).getX() - pos);

            if (dL < dU) {
                if (dL <= minLengthForCapture) {
                    if (blocked != lowerBound) {
                        setSelected(lowerBound);
                        showLowerToolTip(e.getX(), e.getY());
                    }
                }
            } else {
                if ((dU <= minLengthForCapture)) {
                    if (blocked != upperBound) {
                        setSelected(upperBound);
                        showUpperToolTip(e.getX(), e.getY());
                    }
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Ends any drag. The cursor keeps its shape until the next mouse move resets it.
            highlighted = null;
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
            hideToolTip();
            chart.repaint();
        }


        private void setSelected(VerticalLineModel verticalLineModel) {
            // highlighted stays set until the button is released, so drags until then move this
            // line.
            highlighted = verticalLineModel;
            chart.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        }
    }

    private class MouseMotionListenerForBound implements MouseMotionListener {
        @Override
        public void mouseDragged(MouseEvent e) {
            if (highlighted != null) {
                if (highlighted == lowerBound) {
                    // The clamped value is clamped again inside the setter, which leaves it
                    // unchanged.
                    setLowerBoundPosition(calculateNewPosition(chart.calculateUserPoint(e.getPoint()).getX(), TypeBounds.LOWER_BOUND));
                    showLowerToolTip(e.getX(), e.getY());
                } else {
                    setUpperBoundPosition(calculateNewPosition(chart.calculateUserPoint(e.getPoint()).getX(), TypeBounds.UPPER_BOUND));
                    showUpperToolTip(e.getX(), e.getY());
                }
            }
        }

        /**
         * Unlike a press, hover tests the lower line first. When both lines are within 4 pixels,
         * the lower line wins. If it is blocked, the cursor and tooltip are left as they were.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            double pos = e.getPoint().getX();
            double dL = StrictMath.abs(chart.calculatePixelPoint(new Point2D.Double(lowerBound.getPosition(), 0)).getX() - pos);
            double dU = StrictMath.abs(chart.calculatePixelPoint(new Point2D.Double(upperBound.getPosition(), 0)).getX() - pos);

            if (dL <= minLengthForCapture) {
                if (lowerBound != blocked) {
                    chart.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                    showLowerToolTip(e.getX(), e.getY());
                }
            } else if (dU <= minLengthForCapture) {
                if (upperBound != blocked) {
                    chart.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                    showUpperToolTip(e.getX(), e.getY());
                }
            } else {
                hideToolTip();
                chart.setCursor(Cursor.getDefaultCursor());
            }
            chart.repaint();
        }
    }

    private void hideToolTip() {
        toolTip.setVisible(false);
    }

    private void showLowerToolTip(int x, int y) {
        // Shows 2 raised to the bound's position, passed through cropNumberAfterComma with 4
        // digits; a position of 3 shows 8. The tooltip sits to the right of and above the pointer.
        toolTip.setBound(NumberUtil.cropNumberAfterComma(StrictMath.pow(2, lowerBound.getPosition()), 4));
        toolTip.setLocation(new Point(x + 15, y - 12));
        toolTip.setVisible(true);
    }

    private void showUpperToolTip(int x, int y) {
        toolTip.setBound(NumberUtil.cropNumberAfterComma(StrictMath.pow(2, upperBound.getPosition()), 4));
        // The upper tooltip is offset 75 pixels to the left of the pointer instead of to the
        // right.
        toolTip.setLocation(new Point(x - 75, y - 12));
        toolTip.setVisible(true);
    }

    private void fireEvent(ChangeBoundEvent event) {
        for (ChangeBoundListener listener : listeners) {
            listener.changeLowerBound(event);
        }
    }

    public void addChangeBoundListener(ChangeBoundListener changeBoundListener) {
        listeners.add(changeBoundListener);
    }

    /**
     * Called by FilteringChart before it replaces this object, so a discarded Bounds stops
     * notifying.
     */
    public void removeChangeBoundListeners() {
        listeners.clear();
    }
}
