package com.lanteno.analysis.algorithm.metric;

/**
 * Base for metrics whose raw result is a similarity, so the distance is one minus that value.
 */
public abstract class CorrelationMetric extends Metric {
    
    /**
     * Return DISTANCE_METRIC or CORRELATION_METRIC.
     * @return CORRELATION_METRIC
     */
    @Override
	public int metricType() { return CORRELATION_METRIC; }
    
    /**
     * Calculate the distance from the correlation.
     * @param pX one point.
     * @param pY the other point.
     * @return One minus the correlation between pX and pY.
     */
    @Override
	public float applyDistance(float pX[], float pY[]) {
    	// A correlation of 1 gives distance 0 and a correlation of -1 gives 2; a NaN correlation
    	// stays NaN.
    	return 1f-applyMetric(pX,pY).m_value;
    }

	@Override
	public float applyDistance(float[] pX, boolean[] maskX, float[] pY, boolean[] maskY) {
		// The masks are handed through unchanged, so their meaning follows the subclass's
		// applyMetric.
		return 1f-applyMetric(pX, maskX, pY, maskY).m_value;
	}

}
