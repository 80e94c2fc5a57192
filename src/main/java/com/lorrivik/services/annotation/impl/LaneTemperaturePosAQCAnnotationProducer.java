/*
 * Annotation producer for the lane temperature position A QC column. Its getLaneProperty finds the
 * lane's QC details for this producer's analyte type and returns the raw position A temperature QC
 * value.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;

public class LaneTemperaturePosAQCAnnotationProducer extends AbstractLaneAnnotationProducer {
    
    public LaneTemperaturePosAQCAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.LANE_TEMPERATURE_POS_A_QC.getLabel(), analyteType);
    }
    
    @Override
    public Object getLaneProperty(Lane lane) {
        return LaneUtil.findQCDetails(lane, getAnalyteType()).getLaneTemperaturePosAQC();
    }
}
