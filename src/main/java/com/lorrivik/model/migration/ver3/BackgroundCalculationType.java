/*
 * Background combination methods, each carrying a display title.
 */
package com.lorrivik.model.migration.ver3;

public enum BackgroundCalculationType {
    None("select type"),
    Mean("mean"),
    GeometricMean("geometric mean"),
    Median("median"),
    Max("max");

    private final String title;

    BackgroundCalculationType(String title) {
        this.title = title;
    }

    /**
     * Returns the title, such as "geometric mean" for GeometricMean, rather than name().
     */
    @Override
    public String toString() {
        return title;
    }
}
