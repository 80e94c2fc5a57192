/*
 * Lists the preprocessing choices with display labels; ClusterRunner transforms the data for five
 * of them and leaves NONE and COPY_NUMBER unchanged.
 */
package com.lanteno.analysis.algorithm.clustering;

public enum PreprocessingType {

    NONE("None"),
    Z_SCORE("z-Score Genes and Samples"),
    Z_SCORE_GENES("z-Score Genes"),
    Z_SCORE_ARRAYS("z-Score Samples"),
    LOG2("Log2"),
    FOLD_CHANGE("Fold Change"),
    COPY_NUMBER("Copy Number");

    private final String label;

    PreprocessingType(String label) {
        this.label = label;
    }

    /**
     * Exact, case-sensitive label match: "Log2" gives LOG2, while "log2" or unknown text gives
     * null.
     */
    public static PreprocessingType fromString(String label) {
        for (PreprocessingType type : values())
            if (type.label.equals(label))
                return type;
        return null;
    }

    public String labelValue() {
        return label;
    }
}
