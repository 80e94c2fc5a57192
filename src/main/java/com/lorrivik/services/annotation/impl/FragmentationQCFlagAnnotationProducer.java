/*
 * Annotation producer for the fragmentation QC flag column. Its getLaneProperty finds the lane's
 * QC details for the analyte type and returns what QCFlag.isFlagUp reports for the fragmentation
 * flag.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;

public class FragmentationQCFlagAnnotationProducer extends AbstractLaneAnnotationProducer {

    public FragmentationQCFlagAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.FRAGMENTATION_QC_FLAG.getLabel(), analyteType);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return QCFlag.isFlagUp(LaneUtil.findQCDetails(lane, getAnalyteType()).getFragmentationQCFlag());
    }

}
