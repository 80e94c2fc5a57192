/*
 * Merges two column annotations into a new NormalizeColumn built from the first NormalizedData
 * entry whose sample name equals both annotations' names. The new column takes the entry's own ID,
 * its lane IDs and treatment group, plus the ID of the sample pattern given at construction. The
 * calibration reference flag carries over if either input has it set. Without a matching entry the
 * first annotation is returned unchanged, and params is not read.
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
    public AnnotationEntity merge(AnnotationEntity first, AnnotationEntity second, MergingParameters params) {
        for (NormalizedData normalizedData : normalizedDataList) {
            String sampleName = normalizedData.getSampleName();
            String annotationSampleName = ((ColumnAnnotation) first).getSampleName();
            // The same matching rule applies as for lane-sample columns: the entry name and the
            // first name must be non-null, and all three names must be equal.
            if (sampleName != null && annotationSampleName != null && sampleName.equals(annotationSampleName) &&
                    sampleName.equals(((ColumnAnnotation) second).getSampleName())) {
                // Arguments in order are the entry ID, the inner lane ID, the lane ID, the
                // treatment group ID and the pattern's sample ID.
                NormalizeColumn normalizeColumn = new NormalizeColumn(normalizedData.getId(),
                        normalizedData.getLane().getLane().getId(),
                        normalizedData.getLane().getId(),
                        normalizedData.getLane().getTreatmentGroup().getId(),
                        fakeSample.getId());
                // Both inputs are cast to NormalizeColumn, so each must be one. If either is a
                // calibration reference, the merged column is one too, for instance true merged
                // with false gives true.
                if (((NormalizeColumn) first).getCalibrationReferenceFlag() || ((NormalizeColumn) second).getCalibrationReferenceFlag()) {
                    normalizeColumn.setCalibrationReferenceFlag(true);
                }
                return normalizeColumn;
            }
        }
        return first;
    }

}
