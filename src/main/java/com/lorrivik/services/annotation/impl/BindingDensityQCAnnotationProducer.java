/*
 * Annotation producer for the binding density QC column.
 */
package com.lorrivik.services.annotation.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;

public class BindingDensityQCAnnotationProducer extends AbstractLaneAnnotationProducer {

    public BindingDensityQCAnnotationProducer(AnalyteType analyteType) {
        super(ColumnName.BINDING_DENSITY_QC.getLabel(), analyteType);
    }
    
    /**
     * Reads the spot density QC value straight from the lane rather than through
     * LaneUtil.findQCDetails, so the analyte type only reaches the superclass.
     */
    @Override
    public Object getLaneProperty(Lane lane) {
        return lane.getSpotDensityQC();
    }
}
