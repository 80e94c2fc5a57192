package com.lanteno.analysis.algorithm.clustering;

/**
 * This special type of <code>ClusterResult</code> contains a dendogram
 * of the clustered items.
 */
public interface ClusterTreeResult extends ClusterResult {
    /**
     * Add a new node in the result's tree structure, specifying the
     * given index, x and y value, and the parent node's index.
     *
     * @param nodeIndex  the index of this node.
     * @param parentIndex the parent index of this node.
     * @param x            the x-coordinate of this node.
     * @param y            the y-coordinate of this node.
     */
    public void addNode(int nodeIndex, int parentIndex, float x, float y);
}
