/*
 * Holds a first and a second index and reports whether the pair is significant.
 */
package com.lorrivik.services.merging.abstraction;

public interface MergingIndexer {

    int getFirstIndex();

    void setFirstIndex(int selectedIndexFirst);

    int getSecondIndex();

    void setSecondIndex(int selectedIndexSecond);

    boolean isSignificant();
}
