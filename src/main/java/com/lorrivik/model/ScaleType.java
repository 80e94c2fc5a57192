/*
 * Four scales for expression data; toString gives the display title, so LOG2 prints as Log2 while
 * name() keeps the constant.
 */
package com.lorrivik.model;

/**
 * Represents different scales available for expression data.
 * 
 */
public enum ScaleType {
    LINEAR("Linear"), COPY_NUMBER("Copy Number"), LOG2("Log2"), LOG10("Log10");

    private final String title;

    private ScaleType(final String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }

}
