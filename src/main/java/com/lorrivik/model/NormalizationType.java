package com.lorrivik.model;

/**
 * Represents Normalization type for experiment.
 * 
 */
public enum NormalizationType {

    /**
     * Positive Control
     */
    POSITIVE("Positive Control Normalization"),

    /**
     * CodeSet Content
     */
    CONTENT("CodeSet Content Normalization");

    /**
     * The label shown for this normalization type; toString returns it, so anything that renders
     * the enum directly shows this text instead of the constant name.
     */
    private final String title;

    private NormalizationType(final String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }

}
