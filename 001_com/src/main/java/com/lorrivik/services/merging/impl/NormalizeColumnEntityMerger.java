/*
 * Merges two column annotations into a normalized-data column when both share a sample name with a
 * stored NormalizedData entry; the constructor fixes the list searched and the
 * CodesetSamplePattern whose ID each produced column carries.
 */
package com.lorrivik.services.merging.impl;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.merging.abstraction.Mergeable;
import com.lorrivik.services.merging.abstraction.MergingParameters;

import java.util.List;

public class NormalizeColumnEntityMerger implements Mergeable<AnnotationEntity, MergingParameters> {

    private final List<NormalizedData> normalizedDataList;
    private final CodesetSamplePattern fakeSample;

    public NormalizeColumnEntityMerger(List<NormalizedData> normalizedDataList, CodesetSamplePattern fakeSample) {
        this.normalizedDataList = normalizedDataList;
        this.fakeSample = fakeSample;
    }

    @Override
    public AnnotationEntity merge(AnnotationEntity first, AnnotationEntity second, MergingParameters entity) {
        for (NormalizedData normalizedData : normalizedDataList) {
            String sampleName = normalizedData.getSampleName();
            // Both arguments are cast to ColumnAnnotation, so any other AnnotationEntity type
            // throws ClassCastException.
            String annotationSampleName = ((ColumnAnnotation) first).getSampleName();
            // A null sample name never matches, and both annotations must equal the entry's name
            // exactly; the first matching entry wins.
            if (sampleName != null && annotationSampleName != null && sampleName.equals(annotationSampleName) && sampleName.equals(((ColumnAnnotation) second).getSampleName())) {
                return new NormalizeColumn(normalizedData.getId(), normalizedData.getLane().getLane().getId(),
                        normalizedData.getLane().getId(), normalizedData.getLane().getTreatmentGroup().getId(), fakeSample.getId());
            }
        }
        // With no matching entry, first comes back unchanged and second is dropped.
        return first;
    }
}
