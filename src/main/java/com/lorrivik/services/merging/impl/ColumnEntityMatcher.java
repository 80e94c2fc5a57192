/*
 * Pairs column annotations by sample name. Two columns match only when both names are non-null and
 * equal, compared case-sensitively. Both significance checks always return true, so no column is
 * ever filtered out.
 */
package com.lorrivik.services.merging.impl;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.services.merging.abstraction.Matchable;

public class ColumnEntityMatcher implements Matchable<AnnotationEntity> {

    @Override
    public boolean isMatched(AnnotationEntity first, AnnotationEntity second) {
        // Both arguments must be ColumnAnnotation instances, or the cast throws
        // ClassCastException.
        String fName = ((ColumnAnnotation)first).getSampleName();
        String sName = ((ColumnAnnotation)second).getSampleName();
        return fName != null && sName != null && fName.equals(sName);
    }

    @Override
    public boolean isSignificant(AnnotationEntity first, AnnotationEntity second) {
        return true;
    }

    @Override
    public boolean isSignificant(AnnotationEntity annotationEntity) {
        return true;
    }

}
