/*
 * Yes, No and N/A call values, each with a display label.
 */
package com.lorrivik.model;

public enum DECallType {
    YES("Yes"),
    NO("No"),
    NA("N/A");

    private final String label;

    DECallType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Compares exactly with "Yes", so "yes" or "N/A" gives false. A null argument throws.
     */
    public static boolean isFlagUp(String deCallType) {
        return deCallType.equals(DECallType.YES.getLabel());
    }
}
