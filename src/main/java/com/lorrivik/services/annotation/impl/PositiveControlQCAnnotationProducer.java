/*
 * Annotation producer for the positive control QC column. Its getLaneProperty finds the lane's QC
 * details for this producer's analyte type through LaneUtil and returns the raw positive control
 * QC value.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;

public class PositiveControlQCAnnotationProducer extends AbstractLaneAnnotationProducer {

    public PositiveControlQCAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.POSITIVE_CONTROL_QC.getLabel(), analyteType);
    }
    
    @Override
    public Object getLaneProperty(Lane lane) {
        return LaneUtil.findQCDetails(lane, getAnalyteType()).getPositiveControlQC();
    }
}
