package com.lanteno.datacube.internal.impl;

/**
 * The separator between the values of one CSV line.
 */
public enum Delimiter {
    /**
     * Written as is between two neighbouring values of one line.
     */
    COMA(",");

    private final String value;

    Delimiter(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
