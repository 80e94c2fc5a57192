/*
 * Maps three annotation groups to their display labels and finds a group from its label.
 */
package com.lorrivik.services.analysis;

public enum AnnotationDescription {

    IDENTIFIERS("Identifiers"),
    ADDITIONAL_ATTRIBUTES("RCC annotations"),
    EXPERIMENT_ANNOTATIONS("Experiment annotations");

    private String label;

    AnnotationDescription(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Matches without regard to case, so "rcc ANNOTATIONS" returns ADDITIONAL_ATTRIBUTES; a label
     * that matches none, or null, returns null.
     */
    public static AnnotationDescription getAnnotationDescription(String label) {
        for (AnnotationDescription annotationDescription : AnnotationDescription.values()) {
            if (annotationDescription.getLabel().equalsIgnoreCase(label)) {
                return annotationDescription;
            }
        }
        return null;
    }
}
