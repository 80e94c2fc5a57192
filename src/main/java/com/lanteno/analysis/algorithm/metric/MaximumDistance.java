package com.lanteno.analysis.algorithm.metric;

/**
 * Takes the largest absolute difference over the valid pairs, as coded below.
 */
public final class MaximumDistance extends DistanceMetric {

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
            double diff = (double)(pX[i]) - (double)(pY[i]);
            if (!Double.isNaN(diff)) {
                // The running maximum starts at 0, which is valid because absolute differences are
                // never negative.
                sum = Math.max(sum, Math.abs(diff));
                sumofweights += 1.0;
                nValid++;
            }
        }
        float value;
        if (nValid < m_minValidDimension || sumofweights == 0.0) {
            value = m_invalidValue;
        }
        else {
            // For x = (1, 4) and y = (3, 1): max of 2 and 3 is 3.
            value = (float)sum;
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
			// A true mask entry excludes the index, matching Manhattan and Metric.mean.
			if (!Double.isNaN(diff) &&  !maskX[i] && !maskY[i]) {
				sum = Math.max(sum, Math.abs(diff));
				sumofweights += 1.0;
				nValid++;
			}
		}
		float value;
		if (nValid < m_minValidDimension || sumofweights == 0.0) {
			value = m_invalidValue;
		}
		else {
			value = (float)sum;
		}
		return new MetricResult(value, nValid);
	}

}
