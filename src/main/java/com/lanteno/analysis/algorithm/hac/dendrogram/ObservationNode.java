package com.lanteno.analysis.algorithm.hac.dendrogram;

/**
 * A leaf of a dendrogram: one observation, by its index in the clustered data.
 */
public class ObservationNode extends DendrogramNode {

    public ObservationNode(int observation) {
        // The observation is stored in index, so getObservation and index hold the same value, and
        // y stays 0.
        index = observation;
    }

    public int getObservation() {
        return index;
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public DendrogramNode getLeft() {
        return null;
    }

    @Override
    public DendrogramNode getRight() {
        return null;
    }
}
