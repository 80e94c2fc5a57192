package com.lanteno.analysis.algorithm.hac.dendrogram;

/**
 * An inner node of a dendrogram: the merge of two nodes at a dissimilarity.
 */
public class BranchNode extends DendrogramNode {

    private final DendrogramNode left;
    private final DendrogramNode right;

    /**
     * The children are final; y is the dissimilarity passed to DendrogramBuilder.merge.
     */
    public BranchNode(int index, DendrogramNode left, DendrogramNode right, float y) {
        this.index = index;
        this.left = left;
        this.right = right;
        this.y = y;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public DendrogramNode getLeft() {
        return left;
    }

    @Override
    public DendrogramNode getRight() {
        return right;
    }
}
