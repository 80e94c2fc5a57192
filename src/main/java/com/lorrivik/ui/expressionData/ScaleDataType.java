/*
 * Enumerates scale types, each with a display label returned by toString and two integers exposed
 * through getters. The two integers are equal for every constant except LOG2_RATIO, which has 0
 * and 2.
 */
package com.lorrivik.ui.expressionData;

public enum ScaleDataType {

    RATIO("Ratio", 0, 0),
    FOLD_CHANGE("Fold Change", 1, 1),
    COPY_NUMBER("Copy Number Estimate", 1, 1),
    LOG2_RATIO("Log2 Ratio", 0, 2),
    LOG10_RATIO("Log10 Ratio", 0, 0),
    LOG2("Log2", 0, 0),
    LOG10("Log10", 0, 0),
    LINEAR("Counts", 0, 0);

    private String name;
    private int indexTuples;
    private int realIndexTuplex;

    ScaleDataType(String name, int indexTuples, int realIndexTuplex) {
        this.name = name;
        this.indexTuples = indexTuples;
        this.realIndexTuplex = realIndexTuplex;
    }

    public int getIndexTuples() {
        return indexTuples;
    }

    public int getRealIndexTuplex() {
        return realIndexTuplex;
    }

    /**
     * Returns the label rather than the constant name, so LINEAR is displayed as Counts.
     */
    @Override
    public String toString() {
        return name;
    }
}
