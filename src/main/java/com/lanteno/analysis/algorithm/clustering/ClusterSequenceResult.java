package com.lanteno.analysis.algorithm.clustering;

/**
 * This special type of <code>ClusterResult</code> contains a sequence
 * of item classes, and can therefore identify sets of items which in a
 * particular clustering run are deemed to be similar.
 *
 * <p>Implementors of this interface should follow the following usage.
 * For each class (set of items) in the resulting sequence of items, add a new
 * class via the <code>addClass()</code> method.
 * For each item in a given set, call the <code>addItem(index)</code> method.
 * After having iterated through all possible sets in the result, call the
 * <code>finish()</code> method.
 */
public interface ClusterSequenceResult extends ClusterResult {
    /**
     * Add a new class in the result's sequence of item classes.
     */
    public void addClass();

    /**
     * Add an item, specified by its index within the data matrix handled
     * to the ClusterSequenceResult's <code>prepare()</code> method,
     * to the most recently prepared class.
     *
     * @param nodeIndex the index of the next item which is member of the most recently
     *                  prepared class.
     */
    public void addItem(int nodeIndex);
}
