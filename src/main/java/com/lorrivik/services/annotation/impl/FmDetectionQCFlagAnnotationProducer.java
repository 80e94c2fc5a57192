/*
 * Annotation producer for the FM detection QC flag, returning QCFlag.isFlagUp of the FM detection
 * flag for the analyte type.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;

public class FmDetectionQCFlagAnnotationProducer extends AbstractLaneAnnotationProducer {

    /**
     * As with the value column, the label gets " of " plus the analyte type's label appended.
     */
    public FmDetectionQCFlagAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.FM_DETECTION_QC_FLAG.getLabel() + " of " + analyteType.getLabel(), analyteType);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return QCFlag.isFlagUp(LaneUtil.findQCDetails(lane, getAnalyteType()).getFmDetectionFlag());
    }

}
