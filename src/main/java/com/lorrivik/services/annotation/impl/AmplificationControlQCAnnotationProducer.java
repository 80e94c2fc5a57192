/*
 * Annotation producer for the amplification control QC column. Its getLaneProperty looks up the
 * lane's QC details for this producer's analyte type through LaneUtil and returns the raw
 * amplification control QC value.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;

public class AmplificationControlQCAnnotationProducer extends AbstractLaneAnnotationProducer {

    public AmplificationControlQCAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.AMPLIFICATION_CONTROL_QC.getLabel(), analyteType);
    }
    
    @Override
    public Object getLaneProperty(Lane lane) {
        return LaneUtil.findQCDetails(lane, getAnalyteType()).getAmpControlQC();
    }
}
