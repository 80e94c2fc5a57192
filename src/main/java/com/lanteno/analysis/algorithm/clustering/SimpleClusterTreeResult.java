/*
 * Collects a dendrogram as a flat node array filled in call order and sized by prepare() for n
 * items. addNode puts each node in the next slot, and the first n nodes added also form the
 * permutation vector. Callers must therefore add the leaves first, in display order. emit replays
 * the stored nodes into another ClusterTreeResult, and nodes sort by x.
 */
package com.lanteno.analysis.algorithm.clustering;

/**
 * A simple ClusterTreeResult object for internal use.
 * It uses ClusterTreeNode objects for storing the generic
 * cluster result.
 */
public class SimpleClusterTreeResult extends SimpleClusterResult implements ClusterTreeResult, ConcreteClusterResult {
    public static class ClusterTreeNode implements Comparable {
        public ClusterTreeNode(int nodeIndex, int parentIndex, float x, float y) {
            m_nodeIndex = nodeIndex;
            m_parentIndex = parentIndex;
            m_x = x;
            m_y = y;
        }

        /**
         * The four-argument constructor leaves isLeaf at its default of true; this one lets inner
         * nodes set false.
         */
        public ClusterTreeNode(int nodeIndex, int parentIndex, float x, float y, boolean isLeaf) {
            m_nodeIndex = nodeIndex;
            m_parentIndex = parentIndex;
            m_x = x;
            m_y = y;
            this.isLeaf = isLeaf;
        }

        public final int nodeIndex() {
            return m_nodeIndex;
        }

        public final int parentIndex() {
            return m_parentIndex;
        }

        public final float x() {
            return m_x;
        }

        public void setX(float x) {
            m_x = x;
        }

        public final float y() {
            return m_y;
        }

        /**
         * Orders nodes by their x-coordinate.
         */
        public int compareTo(Object o) {
            ClusterTreeNode c = (ClusterTreeNode) o;

            // A NaN x fails both tests, so that node compares equal to every other node.
            if (m_x < c.m_x)
                return -1;
            else if (m_x > c.m_x)
                return +1;
            else
                return 0;
        }

        public boolean isLeaf() {
            return isLeaf;
        }

        boolean isLeaf = true;
        private float m_x;
        private float m_y;
        private int m_nodeIndex;
        private int m_parentIndex;
    }

    public SimpleClusterTreeResult() {
    }

    @Override
    public void prepare(int permutationItems) {
        super.prepare(permutationItems);
        // n leaves need n - 1 inner nodes, so there are 2n - 1 slots; 4 items give 7. Zero items
        // give -1, and array creation throws NegativeArraySizeException.
        int nodes = permutationItems * 2 - 1;

        treeNodes = new ClusterTreeNode[nodes];
    }

    public void addNode(int nodeIndex, int parentIndex, float x, float y) {
        // prepare() must come first, or this throws NullPointerException; a node beyond 2n - 1
        // throws ArrayIndexOutOfBoundsException.
        if (currentIndex < m_permutationItems)
            m_permutationVector[currentIndex] = nodeIndex;

        treeNodes[currentIndex++] = new ClusterTreeNode(nodeIndex, parentIndex, x, y);
    }

    public void addNode(int nodeIndex, int parentIndex, float x, float y, boolean isLeaf) {
        if (currentIndex < m_permutationItems)
            m_permutationVector[currentIndex] = nodeIndex;

        treeNodes[currentIndex++] = new ClusterTreeNode(nodeIndex, parentIndex, x, y, isLeaf);
    }

    /**
     * Returns array of ClusterTreeNode objects associated with this
     * ClusterTreeResult.
     */
    public ClusterTreeNode[] getTreeNodes() {
        return treeNodes;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        // Every slot must be filled first; an unfilled slot is null and throws
        // NullPointerException here.
        for (int index = 0; index < treeNodes.length; index++) {
            final ClusterTreeNode treeNode = treeNodes[index];

            result.append("Index: " + treeNode.nodeIndex() +
                    " Parent: " + treeNode.parentIndex() +
                    " x: " + treeNode.x() +
                    " y: " + treeNode.y() + "\n");
        }

        return result.toString();
    }

    public void emit(ClusterTreeResult out) {
        for (int index = 0; index < treeNodes.length; index++) {
            final ClusterTreeNode node = treeNodes[index];

            // Calls the four-argument addNode, so isLeaf is not passed on.
            out.addNode(node.nodeIndex(), node.parentIndex(), node.x(), node.y());
        }
    }

    /**
     * The tree nodes in the order they were added. The size is
     * 2 * m_permutationItems - 1, as set by prepare().
     */
    protected ClusterTreeNode[] treeNodes;
    /**
     * Next free slot in treeNodes, which is also the permutation position while it stays below
     * m_permutationItems.
     */
    protected int currentIndex = 0;
}
