package com.lanteno.analysis.algorithm.clustering;

/**
 * A simple ClusterResult object for internal use that conforms to the generic
 * base type interface.
 */
public class SimpleClusterResult implements ConcreteClusterResult {
    public SimpleClusterResult() {
    }

    /**
     * The vector is created zero-filled and is only meaningful once a subclass has filled every
     * slot. Calling prepare again discards earlier contents.
     */
    public void prepare(int permutationItems) {
        m_permutationItems = permutationItems;
        m_permutationVector = new int[permutationItems];
    }

    public void finish() {
        // do nothing
    }

    public int[] getPermutationVector() {
        return m_permutationVector;
    }

    /**
     * A permutation vector contains the integer indices specifying the order of
     * the sequence of items after the clustering stage is done. It should
     * contain exactly the integer value range from 0 to m_permutationItems - 1.
     * Subclasses should ensure that this constraint is satisfied.
     */
    protected int[] m_permutationVector;

    /**
     * The number of items in permutation vector.
     */
    protected int m_permutationItems;
}
