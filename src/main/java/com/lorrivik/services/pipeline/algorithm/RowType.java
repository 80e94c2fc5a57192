/*
 * Lists three row kinds, each holding a lowercase label that toString returns and getEnum maps
 * back.
 */
package com.lorrivik.services.pipeline.algorithm;

public enum RowType {
    CODESET_RECORD("codesetRecord"),
    PROBE("probe"),
    GENE("gene");

    private String name;

    RowType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * It matches labels exactly and case-sensitively, not constant names. Unknown or null input
     * throws IllegalArgumentException.
     */
    public static RowType getEnum(String name) {
        for (RowType tmp : values()) {
            if (tmp.toString().equals(name)) {
                return tmp;
            }
        }
        throw new IllegalArgumentException();
    }
}
