package com.lanteno.analysis.algorithm.metric;

/**
 * Base for metrics whose raw result is already a distance, so applyDistance passes it through
 * unchanged.
 */
public abstract class DistanceMetric extends Metric {

	/**
	 * Return DISTANCE_METRIC or CORRELATION_METRIC.
	 * @return DISTANCE_METRIC
	 */
	@Override
	public int metricType() { return DISTANCE_METRIC; }



	/**
	 * Applies this metric to two vectors, uses only complete pairs
	 * @param pX the first vector
	 * @param pY the second vector
	 * @return the result of the metric application
	 */
	@Override
	public float applyDistance(float pX[], float pY[]) {
		// Invalid inputs surface as whatever the subclass returns, typically NaN or
		// m_invalidValue.
		return applyMetric(pX, pY).m_value;
	}

	@Override
	public float applyDistance(float[] pX, boolean[] maskX, float[] pY, boolean[] maskY) {
		return applyMetric(pX, maskX, pY, maskY).m_value;
	}



}
