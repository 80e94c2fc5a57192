// Stand-in for the chart library's Axis (commercial, not served): a range with a label, tick
// placement and drawing settings. Numeric ranges get evenly spaced "nice" ticks.
package com.jidesoft.chart.axis;

import com.jidesoft.chart.annotation.AbstractLabel;
import com.jidesoft.range.Range;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Axis {
    private Range<?> range;
    private final AbstractLabel label;
    private DefaultCategoryTickCalculator tickCalculator;
    private Color axisColor = Color.BLACK;
    private double tickLabelRotation;
    private boolean visible = true;

    public Axis(Range<?> range, String label) {
        this.range = range;
        this.label = new AbstractLabel(label) {
        };
    }

    public Range<?> getRange() { return range; }
    public void setRange(Range<?> range) { this.range = range; }
    public AbstractLabel getLabel() { return label; }
    public Color getAxisColor() { return axisColor; }
    public void setAxisColor(Color axisColor) { this.axisColor = axisColor; }
    public double getTickLabelRotation() { return tickLabelRotation; }
    public void setTickLabelRotation(double tickLabelRotation) { this.tickLabelRotation = tickLabelRotation; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void setTickCalculator(DefaultCategoryTickCalculator tickCalculator) {
        this.tickCalculator = tickCalculator;
    }

    public Tick[] getTicks() {
        if (tickCalculator != null) {
            return tickCalculator.calculateTicks(range);
        }
        return numericTicks(range.minimum(), range.maximum());
    }

    /** About eight ticks on multiples of 1, 2 or 5 times a power of ten. */
    static Tick[] numericTicks(double min, double max) {
        List<Tick> ticks = new ArrayList<>();
        double span = max - min;
        if (!(span > 0) || Double.isInfinite(span)) {
            return new Tick[0];
        }
        double raw = span / 8;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude * (raw / magnitude < 2 ? 2 : raw / magnitude < 5 ? 5 : 10);
        DecimalFormat format = new DecimalFormat("0.###");
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-9; v += step) {
            ticks.add(new Tick(v, format.format(Math.abs(v) < step * 1e-9 ? 0 : v)));
        }
        return ticks.toArray(new Tick[0]);
    }
}
