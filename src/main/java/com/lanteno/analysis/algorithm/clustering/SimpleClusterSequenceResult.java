package com.lanteno.analysis.algorithm.clustering;

import com.lanteno.common.utils.arraylist.IntArray;

/**
 * A simple ClusterSequenceResult object for internal use.
 * It uses IntArray objects for storing the cluster sequence.
 */
public class SimpleClusterSequenceResult extends SimpleClusterResult implements ClusterSequenceResult {
    /**
     * No base-class permutation vector is filled here. The order is kept in m_indexArray, split
     * into classes by m_sizeArray.
     */
    public SimpleClusterSequenceResult() {
        m_indexArray = new IntArray();
        m_sizeArray = new IntArray();
    }

    /**
     * Each new class closes the previous one by recording its size. The very first call has
     * nothing to close.
     */
    public void addClass() {
        if (m_currentClassIndex >= 0) {
            m_sizeArray.add(m_currentClassSize);
        }

        ++m_currentClassIndex;
        m_currentClassSize = 0;
    }

    /**
     * Items may be added only after addClass has been called at least once.
     */
    public void addItem(int nodeIndex) {
        if (m_currentClassIndex == -1)
            throw new IllegalArgumentException("Cannot add item before adding class");

        m_indexArray.add(nodeIndex);

        ++m_currentClassSize;
    }

    /**
     * Records the size of the last open class. finish must be called exactly once, because a
     * second call would append that size again.
     */
    public void finish() {
        if (m_currentClassIndex >= 0) {
            m_sizeArray.add(m_currentClassSize);
        }

        super.finish();
    }

    /**
     * Vector storing per-class sizes.
     */
    protected IntArray m_sizeArray;

    /**
     * Vector containing the indices of items within each class, separated such that
     * based on the class sizes in m_sizeArray, an algorithm can perform a complete
     * expansion of the clustering result.
     */
    protected IntArray m_indexArray;

    /**
     * the index of the class being added to the cluster result.
     */
    protected int m_currentClassIndex = -1;

    /**
     * The number of items within the class being added to the cluster result.
     */
    protected int m_currentClassSize = 0;
}
