package com.lanteno.analysis.algorithm.clustering.agglomerative;

import com.lanteno.analysis.algorithm.clustering.ClusterResult;

import java.util.Arrays;

/**
 * This is a concrete ClusterResult class that allows to lookup nodes by a given index.
 * Note that the coordinates are 'nice' (at least the implementation tries to make them looking nice for a binary tree).
 */

public class BinaryTreeResult implements ClusterResult {

    /**
     * Instantiates a new binary tree result.
     *
     * @param rows the rows
     */

    public BinaryTreeResult(int rows) {
        prepare(rows);
    }

    public void prepare(int numberOfClusters) {
        leafNodes = new LeafNode[numberOfClusters];
        premutations = new int[numberOfClusters];
        // A binary tree over n leaves has n - 1 inner nodes.
        innerNodes = new InnerNode[numberOfClusters - 1];
    }

    public void finish() {
        for (int i = 0; i < innerNodes.length; i++) {
            InnerNode node = innerNodes[i];
            // maxDistance starts at the smallest positive float, so it stays positive and
            // getNormalizedDistance never divides by zero.
            if (node.joinDistance > maxDistance)
                maxDistance = node.joinDistance;
        }
        // After sorting by x, premutations[i] is the input index of the leaf drawn at position i.
        LeafNode[] sortedLeaves = leafNodes.clone();
        Arrays.sort(sortedLeaves);
        for (int i = 0; i < sortedLeaves.length; i++) {
            premutations[i] = sortedLeaves[i].inputIndex;
        }
    }

    public float getNormalizedDistance(int nodeIndex) {
        InnerNode innerNode = innerNodes[nodeIndex];
        // Gives 0 for the largest join and nears 1 for joins close to zero distance.
        return 1.0f - innerNode.joinDistance / maxDistance;
    }

    /**
     * The abstract Node class.
     */
    public static abstract class Node implements Comparable {

        /**
         * Tells if it's a leaf Node
         *
         * @return true, if leaf Node
         */
        abstract boolean isLeaf();

        /**
         * Yields the number of members that are contained in a node
         *
         * @return the number of members
         */
        abstract int numberOfMembers();

        /**
         * Used in the tree-building algorithm to store the index to the parent node.
         *
         * @param index the index
         */
        final void setParentIndex(int index) {
            parentIndex = index;
        }

        /**
         * The parentIndex index to the parent node is used to back trace the tree to the leaf node's root.
         *
         * @return the index
         */
        final int parentIndex() {
            return parentIndex;
        }

        /**
         * Orders nodes by x only; equal x counts as equal, so sorting is by layout position.
         */
        public int compareTo(Object o) {
            final Node node = (Node) o;
            return x < node.x ? -1 : x > node.x ? 1 : 0;
        }

        /**
         * The parent index to the parent node is used for back tracing from the leaf node to
         * the root.
         */
        public int parentIndex;
        /**
         * X and Y coordinates of the node. X indexes the cluster members (leaves are placed at consecutive integers),
         * Y is derived from the join distance.
         */
        public float x, y;
    }

    /**
     * The Class LeafNode.
     */
    public static class LeafNode extends Node {

        /**
         * Instantiates a new leaf node.
         *
         * @param inputIndex the input index
         */
        LeafNode(int inputIndex) {
            this.inputIndex = inputIndex;
        }

        boolean isLeaf() {
            return true;
        }

        int numberOfMembers() {
            return 1;
        }

        final int inputIndex() {
            return inputIndex;
        }

        public int inputIndex;
    }

    /**
     * The Class InnerNode.
     */
    public static class InnerNode extends Node {

        /**
         * Instantiates a new inner node.
         *
         * @param leftChild    the left child
         * @param rightChild   the right child
         * @param index        the index
         * @param joinDistance the join distance
         */
        InnerNode(Node leftChild, Node rightChild, int index, float joinDistance) {
            this.index = index;
            this.joinDistance = joinDistance;
            this.leftChild = leftChild;
            this.rightChild = rightChild;
            // Cached once because children are fixed after construction.
            numberOfMembers = leftChild.numberOfMembers() + rightChild.numberOfMembers();
        }

        /**
         * Left child.
         *
         * @return the node
         */
        Node leftChild() {
            return leftChild;
        }

        /**
         * Right child.
         *
         * @return the node
         */
        Node rightChild() {
            return rightChild;
        }

        /**
         * The joinDistance distance is used in computing the normalized device coordinates in the calculateCoordinates method.
         *
         * @return the joinDistance distance
         */
        float joinDistance() {
            return joinDistance;
        }

        boolean isLeaf() {
            return false;
        }

        int numberOfMembers() {
            return numberOfMembers;
        }

        /**
         * Gets the index.
         *
         * @return the index
         */
        public int getIndex() {
            return index;
        }

        /**
         * Sets the index.
         *
         * @param index the new index
         */
        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * The inner node's index. Indices are used to mark merge order (ascending), leaf nodes don't need indices, they're
         * identified by the inputIndex.
         */
        public int index = -1;

        /**
         * The number of members that reside further down.
         */
        public int numberOfMembers;

        /**
         * The distance at which the two children were joined.
         */

        public float joinDistance;

        public Node leftChild;
        public Node rightChild;
    }

    /**
     * A TempEntry describes an entry in the distance matrix that includes the loosely coupled node.
     */

    public static class TempEntry {

        /**
         * Instantiates a new temp entry.
         *
         * @param node the node
         */
        TempEntry(Node node) {
            this.node = node;
        }

        /**
         * The current distance to the nearest neighbor.
         */
        public float distNearestNeighbor;
        /**
         * The index of the nearest neighbor.
         */
        public int indexNearestNeighbor;
        /**
         * The corresponding node holds pointers to its children, which might be leafs or inner nodes.
         */
        public Node node;
        /**
         * We don't want to touch the array that hosts the distance matrix, so we mark dead slots using this flag.
         */
        public boolean alive = true;
    }

    /**
     * The max join distance.
     */
    public float maxDistance = Float.MIN_VALUE;

    /**
     * The premutations.
     */
    public int[] premutations;

    /**
     * Leaf nodes by inputIndex.
     */
    public LeafNode[] leafNodes;

    /**
     * The inner nodes are ones that connect two nodes anywhere to the upper hierarchy.
     */
    public InnerNode[] innerNodes;
}
