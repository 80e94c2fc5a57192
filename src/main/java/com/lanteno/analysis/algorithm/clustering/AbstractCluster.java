/*
 * Base for clustering algorithms: it holds the distance metric given at construction and lets
 * subclasses poll for thread interruption.
 */
package com.lanteno.analysis.algorithm.clustering;

import com.lanteno.analysis.algorithm.metric.Metric;

public abstract class AbstractCluster implements ClusterCoreInterface {

    public final static String KEY_METRIC = "metric";

    protected AbstractCluster(Metric metric) {
        this.metric = metric;
    }

    @Override
    public Metric getMetric() {
        return metric;
    }

    /**
     * Thread.interrupted() is static and clears the current thread's interrupt flag, so only one
     * check throws per interrupt.
     */
    protected void checkAborted() {
        if (Thread.currentThread().interrupted()) throw new RuntimeException("Cluster operation has been terminated");
    }

    private Metric metric;
}
