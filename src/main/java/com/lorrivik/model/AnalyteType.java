/*
 * Lists the analyte types, each with a display label, and resolves a label string back to its
 * constant.
 */
package com.lorrivik.model;

public enum AnalyteType {

    mRNA("mRNA"),
    CNV("CNV"),
    SNV("SNV"),
    miRNA("miRNA"),
    FUSION("Fusion"),
    PROTEIN("Protein"),
    SYSTEM("System");

    private final String label;

    AnalyteType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Matching ignores case, so "fusion" and "FUSION" both give FUSION. A null or unknown label
     * matches nothing and throws IllegalArgumentException.
     */
    public static AnalyteType getAnalyteType(String label) {
        for (AnalyteType analyteType : AnalyteType.values()) {
            if (analyteType.getLabel().equalsIgnoreCase(label)) {
                return analyteType;
            }
        }
        throw new IllegalArgumentException("Analyte Type " + label + "does not exist");
    }

}
