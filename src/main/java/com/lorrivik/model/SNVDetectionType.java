/*
 * Three SNV detection states, each paired with a display label that serves both for output and for
 * reverse lookup.
 */
package com.lorrivik.model;

/**
 * Represents SNV detection status.
 * 
 * 
 */
public enum SNVDetectionType {
    NOT_DETECTED("Not Detected"), NO_CALL("No call"), DETECTED("Detected");
    private final String label;

    private SNVDetectionType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Matches the label case-insensitively, so "detected" gives DETECTED; an unknown or null label
     * falls back to NO_CALL.
     */
    public static SNVDetectionType getSNVDetectionType(String label) {
        SNVDetectionType[] detectionTypes = SNVDetectionType.values();
        for (SNVDetectionType snvDetectionType : detectionTypes) {
            if (snvDetectionType.getLabel().equalsIgnoreCase(label)) {
                return snvDetectionType;
            }
        }
        return NO_CALL;
    }

}
