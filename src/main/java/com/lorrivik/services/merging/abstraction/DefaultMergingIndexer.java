/*
 * Records where one matched entity pair sits, as its index in the first input and its index in the
 * second, along with a significance flag.
 */
package com.lorrivik.services.merging.abstraction;

public class DefaultMergingIndexer implements MergingIndexer {

    private int firstIndex;
    private int secondIndex;
    /**
     * Stays true unless the three-argument constructor passes false; no setter changes it.
     */
    private boolean significant = true;

    public DefaultMergingIndexer(int firstIndex, int secondIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    public DefaultMergingIndexer(int firstIndex, int secondIndex, boolean significant) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.significant = significant;
    }

    @Override
    public int getFirstIndex() {
        return firstIndex;
    }

    @Override
    public void setFirstIndex(int index) {
        this.firstIndex = index;
    }

    @Override
    public int getSecondIndex() {
        return secondIndex;
    }

    @Override
    public void setSecondIndex(int index) {
        this.secondIndex = index;
    }

    @Override
    public boolean isSignificant() {
        return significant;
    }
}
