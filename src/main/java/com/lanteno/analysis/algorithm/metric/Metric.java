package com.lanteno.analysis.algorithm.metric;

/**
 * Common base for all metrics; subclasses decide how NaN values and masks select index pairs.
 */
public abstract class Metric {
	
	/**
	 * m_value is the distance or correlation; m_nrValidPointPairs is how many index pairs
	 * contributed to it.
	 */
	public static class MetricResult {
		public float m_value;
		public int m_nrValidPointPairs;
		
		public MetricResult() {}
		public MetricResult(float dist, int noPoints) {
			m_value =dist;
			m_nrValidPointPairs = noPoints;
		}
	}
	
    /**
     * The metric type is a distance metric
     */
    public static final int DISTANCE_METRIC=0;
    /**
     * The metric type is a correlation metric
     */
    public static final int CORRELATION_METRIC=1;
    
    
	/**
	 * Default of one usable pair and NaN as the invalid result; only some subclasses consult these
	 * fields.
	 */
	protected int m_minValidDimension=1;
	protected float m_invalidValue = Float.NaN;
	
	/**
	 * Default constructor
	 */
	protected Metric() {}
	
	/**
	 * Constructor for an object with a non-default minimal valid dimension and invalid value
	 * param minValidDimension the minimal number of dimensions where both vectors contain a valid value
	 * param invalidValue the value to return when the metric cannot be computed
	 */
	protected Metric(int minValidDimension, float invalidValue) {
		m_minValidDimension = minValidDimension;
		m_invalidValue = invalidValue;
	}
	
	/**
	 * Return DISTANCE_METRIC or CORRELATION_METRIC.
	 * @return DISTANCE_METRIC or CORRELATION_METRIC
	 */
	public abstract int metricType();
	
	/**
	 * Return the distance between two vectors
	 * @param pX the first vector
	 * @param pY the second vector
	 * @return the distance between pX and pY
	 */
	public abstract float applyDistance(float pX[], float pY[]);

	/**
	 * Mask polarity is not uniform: some subclasses treat true as include and others treat true as
	 * exclude.
	 */
	public abstract float applyDistance(float[] pX, boolean[] maskX, float[] pY, boolean[] maskY);


    /**
     * Calculate the mean of the pX values.
     * Only indices i with a valid value in pX and pY are used.
     * @param pX one point.
     * @param pY the other point.
     * @return mean of the used pX values or NaN.
     */
    public final float mean(float pX[], float pY[]) {
        // Kept as a double so that the used == 0 test below catches the empty case.
        double used = 0;
        double sum = 0;
        int count = pX.length;
        for (int i=0;i<count;i++) {
            float value = pX[i];
        
            if (!Float.isNaN(value) && !Float.isNaN(pY[i])) {
                sum += (double)value;
                used += 1.0;
            }
        }
        // No index has both values present, so the mean is undefined.
        if (used==0.0) return Float.NaN;
        return (float)(sum / used);
    }
 
    /**
     * Calculate the mean of the pX values.
     * Only indices i with a valid value in pX and pY and not set
     * in maskX and maskY are used.
     * @param pX one point.
     * @param pY the other point.
     * @return mean of the used pX values or NaN.
     */
    public final float mean(float pX[], boolean [] maskX, float pY[], boolean [] maskY) {
        double used = 0;
        double sum = 0;
        int count = pX.length;
        for (int i=0;i<count;i++) {
            float value = pX[i];
        
            // A true mask entry excludes the index here; both masks must be non-null.
            if (!Float.isNaN(value) && !Float.isNaN(pY[i]) &&
                     !maskX[i] && !maskY[i]) {
                sum += (double)value;
                used += 1.0;
            }
        }
        if (used==0.0) return Float.NaN;
        return (float)(sum / used);
    }
    
	/**
	 * Applies this metric to two vectors and returns the result
	 * @param pX the first vector
	 * @param pY the second vector, NaN indicate invalid values
	 * @return the result (distance or correlation)
	 */
	public abstract MetricResult applyMetric(float pX[], float pY[]);

	public abstract MetricResult applyMetric(float[] pX, boolean[] maskX, float[] pY, boolean[] maskY);

	
	/**
	 * True for NaN or exactly zero, either of which cannot serve as an error value.
	 */
	protected static final boolean invalidError(float error) {
		return Float.isNaN(error)  || (error==0f);
	}
	
	
	
}
