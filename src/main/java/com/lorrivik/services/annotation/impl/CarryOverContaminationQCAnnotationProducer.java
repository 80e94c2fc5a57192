/*
 * Annotation producer for the carry-over contamination QC column. Its getLaneProperty finds the
 * lane's QC details for this producer's analyte type through LaneUtil and returns the raw
 * carry-over QC value.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;

public class CarryOverContaminationQCAnnotationProducer extends AbstractLaneAnnotationProducer {

    public CarryOverContaminationQCAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.CARRY_OVER_CONTAMINATION_QC.getLabel(), analyteType);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return LaneUtil.findQCDetails(lane, getAnalyteType()).getCarryOverQC();
    }

}
