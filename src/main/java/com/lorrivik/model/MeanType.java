/*
 * Kinds of mean; toString gives a lowercase title such as geometric mean.
 */
package com.lorrivik.model;

public enum MeanType {

    Mean("mean"),
    GeometricMean("geometric mean");

    private final String title;

    private MeanType(String title) {

        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
