/*
 * System types resolved from free text by substring match.
 */
package com.lorrivik.model;

public enum SystemType {
    NONE, GEN3, SPRINT;

    /**
     * The first constant, in declaration order, whose name occurs case-insensitively in the text
     * wins, so "Gen3 unit" gives GEN3.
     */
    public static SystemType getSystemType(String name) {
        if (name == null || name.isEmpty()) {
            return NONE;
        }
        for (SystemType systemType : SystemType.values()) {
            if (name.toLowerCase().contains(systemType.name().toLowerCase())) {
                return systemType;
            }
        }
        return NONE;
    }
}
