package com.lanteno.analysis.algorithm.metric;

/**
 * Cosine similarity over index pairs where both values are usable, without centring on the mean.
 */
public final class CosineCorrelation extends CorrelationMetric {
	
	/**
	 * Applies cosine correlation two vectors
	 * @param pX the first vector
	 * @param pY the second vector, NaN indicate invalid values
	 * @return one minus the correlation between pX and pY, or the invalid value if the correlation could not be computed
	 */
	@Override
	public float applyDistance(float pX[], float pY[]) {
		int n = pX.length;
		int nvalid=0;

		double dot=0.;
		double sumXSquared=0;
		double sumYSquared=0;
		for (int i=0;i<n;i++) {
			float px_i = pX[i];
			float py_i = pY[i];
			if (!Float.isNaN(px_i) && !Float.isNaN(py_i)) {
				double x = (double)px_i;
				double y = (double)py_i;
				dot += x*y;
				sumXSquared += x*x;
				sumYSquared +=y*y;
				nvalid += 1;
			}
		}
		float value;
		// Like the other correlation metrics, this returns one minus the cosine; unlike applyMetric,
		// it honours m_minValidDimension and m_invalidValue.
		if (nvalid >= m_minValidDimension && sumXSquared != 0.0 && sumYSquared != 0.0) {
			// For x = (1, 0) and y = (1, 1): dot 1, squares 1 and 2, so 1 - 1 / sqrt(2) ≈ 0.293.
			value = 1f-(float)(dot/(Math.sqrt(sumXSquared*sumYSquared)));
		}
		else {
			value = m_invalidValue;
		}
		return value;
	}
	
	/**
	 * Applies this metric to two vectors and returns the result
	 * @param pX the first vector
	 * @param pY the second vector, NaN indicate invalid values
	 * @return the correlation between pX and pY or Float.NaN if the correlation could not be computed
	 */
	@Override
	public MetricResult applyMetric(float pX[], float pY[]) {
		int n = pX.length;
		int nvalid=0;

		double dot=0.;
		double sumXSquared=0;
		double sumYSquared=0;
		for (int i=0;i<n;i++) {
			float px_i = pX[i];
			float py_i = pY[i];
			if (!Float.isNaN(px_i) && !Float.isNaN(py_i)) {
				double x = (double)px_i;
				double y = (double)py_i;
				dot += x*y;
				sumXSquared += x*x;
				sumYSquared +=y*y;
				nvalid += 1;
			}
		}
		float value;
		// An all-zero side has no direction, so the cosine is undefined and NaN is returned even
		// when m_invalidValue differs.
		if (nvalid == 0 || sumXSquared == 0.0 || sumYSquared == 0.0) {
			value = Float.NaN;
		}
		else  {
			value = (float)(dot/(Math.sqrt(sumXSquared*sumYSquared)));
		}
		return new MetricResult(value, nvalid);
	}


	@Override
	public MetricResult applyMetric(float[] pX, boolean[] validSpotsXMutual, float[] pY, boolean[] validSpotsYMutual) {
		int n = pX.length;
		int nvalid = 0;

		double dot = 0.;
		double sumXSquared = 0;
		double sumYSquared = 0;
		for (int i = 0; i < n; i++) {
			// Here a true mask entry includes the index, and NaN values are not filtered out, so a
			// NaN that passes the masks makes the result NaN.
			if (validSpotsXMutual[i] && validSpotsYMutual[i]) {
				double x = (double) pX[i];
				double y = (double) pY[i];
				dot += x * y;
				sumXSquared += x * x;
				sumYSquared += y * y;
				nvalid++;
			}
		}
		MetricResult result = new MetricResult();
		result.m_nrValidPointPairs = nvalid;
		if (nvalid == 0 || sumXSquared == 0.0 || sumYSquared == 0.0) {
			result.m_value = Float.NaN;
		}
		else  {
			result.m_value = (float)(dot/(Math.sqrt(sumXSquared*sumYSquared)));
		}
		return result;
	}

}
