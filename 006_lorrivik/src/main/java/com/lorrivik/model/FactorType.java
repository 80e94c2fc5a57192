/*
 * Types a factor's values may take; each constant pairs a Java value class, returned by getType,
 * with a display title that toString returns, so String shows as Text.
 */
package com.lorrivik.model;

public enum FactorType {

    Number(Double.class, "Numeric"),
    String(java.lang.String.class, "Text"),
    Boolean(java.lang.Boolean.class, "True/False");
    private final Class<?> type;
    private final String title;

    private FactorType(Class<?> type, String title) {
        this.type = type;
        this.title = title;
    }

    public Class<?> getType() {
        return type;
    }

    public String toString() {
        return title;
    }

}
