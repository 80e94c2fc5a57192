/*
 * Merging two rows keeps the first annotation, cast to RowAnnotation.
 */
package com.lorrivik.services.merging.impl;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.services.merging.abstraction.Mergeable;
import com.lorrivik.services.merging.abstraction.MergingParameters;

public class RowEntityMerger implements Mergeable<AnnotationEntity, MergingParameters> {

    @Override
    public RowAnnotation merge(AnnotationEntity first, AnnotationEntity second, MergingParameters params) {
        // The second entity and params are never read, and first must be a RowAnnotation for the
        // cast to succeed.
        return (RowAnnotation)first;
    }

}
