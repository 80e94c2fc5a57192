package com.lanteno.analysis.algorithm.hac.dendrogram;

/**
 * A node of a dendrogram: an observation (leaf) or the merge of two nodes.
 */
public abstract class DendrogramNode {

    /** The merge number of a branch (0 for the first merge); the observation of a leaf. */
    public int index;
    /** The dissimilarity at which the node's two children were merged; 0 for a leaf. */
    public float y;

    /**
     * Leaves return null from getLeft and getRight; branches return their two children.
     */
    public abstract boolean isLeaf();

    public abstract DendrogramNode getLeft();

    public abstract DendrogramNode getRight();
}
