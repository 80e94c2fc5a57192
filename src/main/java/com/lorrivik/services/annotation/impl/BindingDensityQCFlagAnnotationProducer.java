/*
 * Annotation producer for the binding density QC flag column. It finds the lane's QC details for
 * the analyte type and returns QCFlag.isFlagUp applied to the spot density flag.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;

public class BindingDensityQCFlagAnnotationProducer extends AbstractLaneAnnotationProducer {

    public BindingDensityQCFlagAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.BINDING_DENSITY_QC_FLAG.getLabel(), analyteType);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return QCFlag.isFlagUp(LaneUtil.findQCDetails(lane, getAnalyteType()).getSpotDensityQCFlag());
    }
}
