/*
 * Merges two column annotations into a new LaneSampleColumn taken from the first NormalizedData
 * entry whose sample name equals both annotations' sample names. The new column uses that entry's
 * lane IDs and treatment group, plus the ID of the sample pattern given at construction. When no
 * entry matches, the first annotation comes back unchanged, and params is never read.
 */
package com.lorrivik.services.merging.impl;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.merging.abstraction.Mergeable;
import com.lorrivik.services.merging.abstraction.MergingParameters;

import java.util.List;

public class LaneSampleColumnEntityMerger implements Mergeable<AnnotationEntity, MergingParameters> {

    private final List<NormalizedData> normalizedDataList;
    private final CodesetSamplePattern fakeSample;

    public LaneSampleColumnEntityMerger(List<NormalizedData> normalizedDataList, CodesetSamplePattern fakeSample) {
        this.normalizedDataList = normalizedDataList;
        this.fakeSample = fakeSample;
    }

    @Override
    public AnnotationEntity merge(AnnotationEntity first, AnnotationEntity second, MergingParameters params) {
        // List order matters, because the first matching entry wins and later ones are ignored.
        for (NormalizedData normalizedData : normalizedDataList) {
            String sampleName = normalizedData.getSampleName();
            String annotationSampleName = ((ColumnAnnotation)first).getSampleName();
            // The null checks on the entry's name and the first name leave only the second name
            // unchecked. Because equals is called on the non-null entry name, a null second name
            // simply fails the match.
            if (sampleName != null && annotationSampleName != null && sampleName.equals(annotationSampleName) && sampleName.equals(((ColumnAnnotation)second).getSampleName())) {
                 // Arguments in order are the entry's lane ID, the ID of that lane's own lane, the
                 // pattern's sample ID and the treatment group ID.
                 return new LaneSampleColumn(normalizedData.getLane().getId(),
                        normalizedData.getLane().getLane().getId(),
                        fakeSample.getId(),
                        normalizedData.getLane().getTreatmentGroup().getId());
            }
        }
        // No sample-name agreement, for instance "S1" against "S2", falls through to returning
        // first as is.
        return first;
    }

}
