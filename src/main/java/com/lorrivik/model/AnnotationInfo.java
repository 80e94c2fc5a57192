package com.lorrivik.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An annotation offered for analysis: the short (property) name, the name shown to the user and
 * its type.
 */
@Getter
@AllArgsConstructor
public class AnnotationInfo {
    /**
     * Fields are final, so an instance never changes after construction.
     */
    private final String shortName;
    private final String fullName;
    private final AnnotationType type;
}
