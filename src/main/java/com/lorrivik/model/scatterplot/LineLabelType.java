/*
 * Each constant carries the display text that toString returns; for example, RCC_FILE_NAME shows
 * as "File Name".
 */
package com.lorrivik.model.scatterplot;

/**
 * Possible labels for lines in scatter plot.
 */
public enum LineLabelType {
    RCC_FILE_NAME("File Name"), DESCRIPTION("Description"), TREATMENT_GROUP("Treatment Group"),
    LANE_SAMPLE_NAME("Lane Sample Name");

    private final String label;

    LineLabelType(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
