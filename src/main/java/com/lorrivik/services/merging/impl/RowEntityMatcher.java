/*
 * Pairs row annotations by probe ID and decides which rows count as significant. Rows whose class
 * name is positive or negative are not significant, and a pair is significant only when both rows
 * are.
 */
package com.lorrivik.services.merging.impl;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.services.merging.abstraction.Matchable;

public class RowEntityMatcher implements Matchable<AnnotationEntity> {

    public static final String NEGATIVE = "negative";
    public static final String POSITIVE = "positive";

    @Override
    public boolean isMatched(AnnotationEntity first, AnnotationEntity second) {
        long fID = ((RowAnnotation)first).getProbeId();
        long sID = ((RowAnnotation)second).getProbeId();
        // A probe ID of zero never matches, so two rows that both have ID 0 are not paired.
        return fID != 0 && sID != 0 && fID == sID;
    }

    @Override
    public boolean isSignificant(AnnotationEntity first, AnnotationEntity second) {
        return isSignificant(first) && isSignificant(second);
    }

    /**
     * Rows of the positive or negative class are not significant.
     */
    @Override
    public boolean isSignificant(AnnotationEntity annotationEntity) {
        String className = ((RowAnnotation)annotationEntity).getClassName();
        // The comparison ignores case, so "Positive" or "NEGATIVE" also makes a row insignificant.
        // The class name must be non-null for equalsIgnoreCase to be called.
        boolean insignificant = className.equalsIgnoreCase(POSITIVE) || className.equalsIgnoreCase(NEGATIVE);
        return !insignificant;
    }

}
