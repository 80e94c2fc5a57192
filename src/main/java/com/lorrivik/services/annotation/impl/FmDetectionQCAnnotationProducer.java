/*
 * Annotation producer for FM detection QC, returning the raw FM detection QC value from the lane's
 * QC details for the analyte type.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;

public class FmDetectionQCAnnotationProducer extends AbstractLaneAnnotationProducer {

    /**
     * The column label is made specific to the analyte by appending " of " and the analyte type's
     * label.
     */
    public FmDetectionQCAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.FM_DETECTION_QC.getLabel() + " of " + analyteType.getLabel(), analyteType);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return LaneUtil.findQCDetails(lane, getAnalyteType()).getFmDetectionQC();
    }

}
