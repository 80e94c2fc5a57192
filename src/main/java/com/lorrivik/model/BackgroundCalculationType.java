/*
 * Lists ways to compute a background value. toString gives the lowercase title, and None shows
 * "select type".
 */
package com.lorrivik.model;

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

    public String toString() {
        return title;
    }
}
