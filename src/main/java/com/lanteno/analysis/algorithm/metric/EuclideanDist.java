package com.lanteno.analysis.algorithm.metric;

import java.util.Arrays;

import org.apache.commons.math3.ml.distance.EuclideanDistance;

/**
 * Euclidean distance over index pairs where both masks allow the index and neither value is NaN.
 */
public final class EuclideanDist extends DistanceMetric {
	/**
	 * Applies this distance to two vectors and returns the result
	 * @param pX the first vector
	 * @param pY the second vector, NaN indicate invalid values
	 * @return the result, should be non negative
	 */
	@Override
	public MetricResult applyMetric(float[] pX, float[] pY) {
		// Null masks mean every index is a candidate; only NaN filtering applies.
		return applyMetric(pX, null, pY, null);
	}

	@Override
	public MetricResult applyMetric(float[] pX, boolean[] maskX, float[] pY, boolean[] maskY) {
		final double[][] xy = getXY(pX, maskX, pY, maskY);
		final EuclideanDistance euclideanDistance = new EuclideanDistance();

		// With no usable pairs both arrays are empty and the distance computed is 0, not
		// m_invalidValue.
		float value = (float)euclideanDistance.compute(xy[0], xy[1]);
		return new MetricResult(value, xy[0].length);
	}

	private static double[][] getXY(float[] x, boolean [] maskX, float[] y, boolean [] maskY) {
		final int rows = x.length;
		// One spare slot beyond the input length; the arrays are trimmed to the used length
		// afterwards.
		final double[][] xy = new double[2][rows+1];

		int j = 0;
		for (int i = 0; i < rows; i++) {
			// A true mask entry includes the index, which is the opposite of Manhattan and
			// Maximum.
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
