/*
 * Estimates a density curve from a sample at 20 evenly spaced x positions across the data's range.
 * compute sets steps to those positions, then sums each sample value's kernel weight at every
 * step, divides by count times bandwidth, and keeps the peak in yRange. The getters return the
 * last compute results, or null and 0 before it runs.
 */
package com.lorrivik.ui.component.chart.statisticPlot.kernel;

import com.jidesoft.range.NumericRange;
import com.lorrivik.ui.component.chart.statisticPlot.StatisticData;

import java.util.List;

public class KernelDensity {

    private final Kernel kernel;

    private final float h;
    private float yRange;
    private float[] densities;
    private float[] steps;

    public KernelDensity(Kernel kernel, float bandwidth) {
        this.kernel = kernel;
        this.h = bandwidth;
    }

    public void compute(StatisticData data) {
        final NumericRange range = data.getRange();
        steps = enumerate(range);
        final List<Float> values = data.getValues();
        densities = new float[steps.length];
        float yMax = 0;
        for (int i = 0; i < steps.length; i++) {
            final float x = steps[i];
            float y = 0;
            for (float xi : values) {
                // Distance in bandwidth units: x = 5, xi = 3, h = 2 gives mu = 1.
                final float mu = (x - xi) / h;
                y += kernel.fn(mu);
            }
            y /= (values.size() * h);
            densities[i] = y;
            if (y > yMax)
                yMax = y;
        }
        yRange = yMax;
    }

    public float[] getDensities() {
        return densities;
    }

    public float yRange() {
        return yRange;
    }

    public float[] getSteps() {
        return steps;
    }

    /**
     * Enumerate the given range: get indicies for the Density function.
     * 
     * @param range
     * @return
     */
    public final float[] enumerate(NumericRange range) {
        final int size = 20;
        float[] values = new float[size];
        // Dividing by 19, not 20, puts the last step exactly at min plus size: min 2 and size 38
        // give steps 2, 4, ..., 40.
        final float increment = (float) range.size() / (values.length - 1); // inclusive functionlity
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) range.getMin() + i * increment;

        }
        return values;
    }

}
