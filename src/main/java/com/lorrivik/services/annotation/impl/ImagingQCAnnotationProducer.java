/*
 * Annotation producer for the imaging QC column. Its getLaneProperty finds the lane's QC details
 * for this producer's analyte type and returns the raw FOV QC value.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;

public class ImagingQCAnnotationProducer extends AbstractLaneAnnotationProducer {

    public ImagingQCAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.IMAGINE_QC.getLabel(), analyteType);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return LaneUtil.findQCDetails(lane, getAnalyteType()).getFovQC();
    }

}
