package com.lanteno.analysis.algorithm.metric;

/**
 * Mean absolute difference over usable indices, so the value is divided by the pair count.
 */
public final class ManhattanDistance extends DistanceMetric {
	
	/**
	 * Applies this distance to two vectors
	 * @param pX the first vector
	 * @param pY the second vector
	 * @return the result, a non-negative value (no check is done, and overflow and underflow are possible)
	 */
	@Override
	public MetricResult applyMetric(float pX[], float pY[]) {
		int n = pX.length;
		double sum = 0;
		double sumofweights = 0;
		int nValid = 0;
		for (int i=0;i<n;i++) {
			// A NaN in either input makes diff NaN, which is how missing values are skipped.
			double diff = (double)(pX[i]) - (double)(pY[i]);
			if (!Double.isNaN(diff)) {
				sum += Math.abs(diff);
				sumofweights += 1.0;
				nValid++;
			}
		}
		float value;
		if (nValid < m_minValidDimension || sumofweights == 0.0) {
			value = m_invalidValue;
		}
		else {
			// For x = (1, 4) and y = (3, 1): |−2| + |3| = 5, divided by 2 pairs gives 2.5.
			value = (float)(sum/sumofweights);
		}
		return new MetricResult(value, nValid);
	}


	@Override
	public MetricResult applyMetric(float[] pX, boolean[] maskX, float[] pY, boolean[] maskY) {
		int n = pX.length;
		double sum = 0;
		double sumofweights = 0;
		int nValid = 0;
		for (int i=0;i<n;i++) {
			double diff = (double)(pX[i]) - (double)(pY[i]);
			// A true mask entry excludes the index here; both masks must be non-null.
			if (!Double.isNaN(diff) && !maskX[i] && !maskY[i]) {
				sum += Math.abs(diff);
				sumofweights += 1.0;
				nValid++;
			}
		}
		float value;
		if (nValid < m_minValidDimension || sumofweights == 0.0) {
			value = m_invalidValue;
		}
		else {
			value = (float)(sum/sumofweights);
		}
		return new MetricResult(value, nValid);
	}


}
