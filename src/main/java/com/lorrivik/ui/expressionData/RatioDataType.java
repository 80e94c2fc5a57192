package com.lorrivik.ui.expressionData;

/**
 * Specifies types of data to generate for Ratio samples.
 */

public enum RatioDataType {
    /**
     * Ratios (as a tuple of expression data).
     */
    RATIO("Ratio"),

    /**
     * Fold changes (as a tuple of expression data).
     */
    FOLD_CHANGE("Fold Change"),

    /**
     * Copy numbers (as a tuple of expression data).
     */
    COPY_NUMBER("Copy Number Estimate");

    /**
     * Display label returned by toString, so UI lists and combo boxes show it instead of the
     * constant name.
     */
    private String name;

    RatioDataType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
