package com.lanteno.analysis.algorithm.clustering;

/**
 * A cluster result that provides the concrete permutation of the clustered items.
 */
public interface ConcreteClusterResult extends ClusterResult {
    /**
     * Returns an array of integer indices in the order of the assembled cluster
     * tree after the clustering run has finished.
     */
    public int[] getPermutationVector();
}
