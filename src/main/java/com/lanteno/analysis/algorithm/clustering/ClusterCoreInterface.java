package com.lanteno.analysis.algorithm.clustering;

import com.lanteno.analysis.algorithm.metric.Metric;

/**
 * A generic interface that is satisfied by all clustering algorithms.
 */
public interface ClusterCoreInterface {
    /**
     * The name of the field that contains the plugin identifier of the
     * clustering method.
     */
    public static final String FIELD_PLUGIN_IDENTIFIER = "PLUGIN_IDENTIFIER";
    /**
     * The name of the field that contains the identifier of the cluster result type.
     */
    public static final String FIELD_CLUSTER_RESULT_TYPE = "CLUSTER_RESULT_IDENTIFIER";

    /**
     * Executes the clustering algorithm and returns a clustering output object
     * implementing <code>ClusterResult</code>.
     *
     * @param dataMatrix  a two-dimensional array with one row for each data item
     * and one column per data value.
     * The <code>maskMatrix</code> array can be used to query whether the data
     * value at a given data item row and data value column is valid or
     * invalid.
     * @param maskMatrix a two-dimensional array of same dimensions as
     * <code>dataMatrix</code>. Data values with false values in this
     * matrix should be ignored during computations.
     * @return the clustering output.
     *
     * @throws Exception
     * if any kind of unexpected error occurs during the run.
     */
    public ClusterResult performClustering(float[][] dataMatrix, boolean[][] maskMatrix) throws Exception;

    /**
     * Returns the metric used by this clustering object.
     */
    public Metric getMetric();
}
