package com.lanteno.analysis.algorithm.clustering;

/**
 * A base interface that all cluster result objects implement.
 */
public interface ClusterResult {
    /**
     * Must be called at the start of a clustering run.  The given number of
     * items is the length of the permutation vector that is the final result
     * of the clustering method.
     *
     * @param nPermutationItems the number of elements in the permutation vector.
     */
    public void prepare(int nPermutationItems);

    /**
     * Indicates to the receiver that the sending object has concluded all
     * addition operations on this cluster result.
     */
    public void finish();
}
