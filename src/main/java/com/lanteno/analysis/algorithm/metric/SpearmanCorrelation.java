package com.lanteno.analysis.algorithm.metric;

import java.util.Arrays;

import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;

/**
 * Rank correlation over index pairs that are non-NaN and allowed by the mask.
 */
public class SpearmanCorrelation extends CorrelationMetric {

    /**
     * Applies this metric to two vectors and returns the result
     * @param pX the first vector
     * @param pY the second vector, NaN indicate invalid values
     * @return the result (distance or correlation)
     */
    @Override
    public MetricResult applyMetric(float pX[], float pY[]) {
        return applyMetric(pX,null,pY,null);
    }

    @Override
    public MetricResult applyMetric(float[] pX, boolean[] maskX, float[] pY, boolean[] maskY) {
        // Only maskY is used for selection; maskX is ignored.
        final double[][] xy = getXY(pX, pY, maskY);
        final SpearmansCorrelation spearmansCorrelation = new SpearmansCorrelation();

        // With fewer than two pairs the library throws, so a call with a tiny overlap does not
        // yield NaN.
        float value = (float)spearmansCorrelation.correlation(xy[0], xy[1]);
        return new MetricResult(value, xy[0].length);
    }


    private static double[][] getXY(float[] x, float[] y, boolean [] mask) {
        final int rows = x.length;
        final double[][] xy = new double[2][rows+1];

        int j = 0;
        for (int i = 0; i < rows; i++) {
            // A true mask entry includes the index; a null mask includes every index.
            if ((mask == null || mask[i])) {
                final float xValue = x[i];
                final float yValue = y[i];
                if (!Float.isNaN(yValue) && !Float.isNaN(xValue)) {
                    xy[0][j] = xValue;
                    xy[1][j] = yValue;
                    j++;
                }
            }
        }

        xy[0] = Arrays.copyOf(xy[0], j);
        xy[1] = Arrays.copyOf(xy[1], j);
        return xy;
    }
}
