package com.lanteno.analysis.algorithm.metric;

import java.util.Arrays;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

/**
 * Pearson correlation over index pairs that are non-NaN and allowed by maskY.
 */
public final class PearsonCorrelation extends CorrelationMetric {
	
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
	public MetricResult applyMetric(float pX[], boolean[] maskX, float pY[], boolean[] maskY) {
		// maskX is not forwarded, so only maskY takes part in selecting indices.
		final double[][] xy = getXY(pX, null, pY, maskY);
		final PearsonsCorrelation pearsonCorrelation = new PearsonsCorrelation();

		// With fewer than two pairs the library throws rather than returning NaN.
		float value = (float)pearsonCorrelation.correlation(xy[0], xy[1]);
		return new MetricResult(value, xy[0].length);
	}

	private static double[][] getXY(float[] x, boolean [] maskX, float[] y, boolean [] maskY) {
		final int rows = x.length;
		// One spare slot beyond the input length; the arrays are trimmed to the used length
		// afterwards.
		final double[][] xy = new double[2][rows+1];

		int j = 0;
		for (int i = 0; i < rows; i++) {
			if ((maskX == null || maskX[i]) && (maskY == null || maskY[i])) {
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
