package com.lanteno.analysis.algorithm.hac.dendrogram;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds a dendrogram from the merges of a clustering run. Clusters are addressed by slot: at the
 * start slot i holds observation i; merging slots i and j puts the new branch (left: slot i,
 * right: slot j) into slot i.
 */
public class DendrogramBuilder {

    /**
     * The leaf order of the finished dendrogram, left to right: position p shows observation
     * premutations[p]. Set by {@link #finish()}.
     */
    public int[] premutations;

    private final DendrogramNode[] slots;
    private final BranchNode[] branchNodes;
    private int merges;

    public DendrogramBuilder(int observationCount) {
        slots = new DendrogramNode[observationCount];
        for (int i = 0; i < observationCount; i++) {
            slots[i] = new ObservationNode(i);
        }
        // Zero observations would ask for size -1, so the size is clamped to 0.
        branchNodes = new BranchNode[Math.max(observationCount - 1, 0)];
    }

    public void merge(int i, int j, float dissimilarity) {
        // A branch's index equals its position in branchNodes.
        BranchNode node = new BranchNode(merges, slots[i], slots[j], dissimilarity);
        branchNodes[merges++] = node;
        slots[i] = node;
        // j must name a live slot; after this its node is reachable only through slot i.
        slots[j] = null;
    }

    /** The branch nodes in merge order (the last one is the root). */
    public BranchNode[] getBranchNodes() {
        return branchNodes;
    }

    public DendrogramNode getRoot() {
        // Without merges the root is observation 0, which is the whole tree only when there is one
        // observation.
        return merges > 0 ? branchNodes[merges - 1] : (slots.length > 0 ? slots[0] : null);
    }

    /** Computes the leaf order once all observations are merged. */
    public void finish() {
        premutations = new int[slots.length];
        int position = 0;
        Deque<DendrogramNode> stack = new ArrayDeque<DendrogramNode>();
        if (getRoot() != null) {
            stack.push(getRoot());
        }
        while (!stack.isEmpty()) {
            DendrogramNode node = stack.pop();
            if (node.isLeaf()) {
                premutations[position++] = ((ObservationNode) node).getObservation();
            } else {
                // Right is pushed before left so that left pops first, giving left-to-right order
                // without recursion.
                stack.push(node.getRight());
                stack.push(node.getLeft());
            }
        }
    }
}
