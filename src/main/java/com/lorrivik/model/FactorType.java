/*
 * Value types a factor can take, each with its Java class and a display title returned by
 * toString.
 */
package com.lorrivik.model;

public enum FactorType {
    Number(Double.class, "Numeric"),
    String(String.class, "Text"),
    Boolean(Boolean.class, "True/False");

    private final Class<?> type;
    private final String title;

    FactorType(Class<?> type, String title) {
        this.type = type;
        this.title = title;
    }

    public Class<?> getType() {
        return type;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Converts through the value's text. Number parses a double and throws on text such as abc.
     * String drops every double quote, so "dose" becomes dose. Boolean is true only for true, in
     * any letter case.
     */
    public static Object getCastedValue(Object value, FactorType factorType) {
        switch (factorType) {
            case Number:
                return Double.parseDouble(value.toString());
            case String:
                return value.toString().replace("\"", "");
            case Boolean:
                // qualified because the constant Boolean shadows java.lang.Boolean here
                return java.lang.Boolean.parseBoolean(value.toString());
            default:
                return value;
        }
    }
}
