/*
 * Annotation producer for the sample amplifiability QC column. Its getLaneProperty finds the
 * lane's QC details for this producer's analyte type through LaneUtil and returns the raw sample
 * amplifiability QC value.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;

public class SampleAmplifiabilityQCAnnotationProducer extends AbstractLaneAnnotationProducer {

    public SampleAmplifiabilityQCAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.SAMPLE_AMPLIFIABILITY_QC.getLabel(), analyteType);
    }
    
    @Override
    public Object getLaneProperty(Lane lane) {
        return LaneUtil.findQCDetails(lane, getAnalyteType()).getSampleAmpQC();
    }
    
}
