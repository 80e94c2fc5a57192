/*
 * Table column showing the accepted binding density range from the QC parameter of one analyte
 * type's QC details, as a single string.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class BindingDensityQCThresholdProperty extends LaneProperty {

    private final AnalyteType analyteType;

    public BindingDensityQCThresholdProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType) {
        // Declared as String because the value is the two bounds joined as text, not one number.
        // No renderer is overridden here.
        super(ColumnName.BINDING_DENSITY_QC_THRESHOLD.getLabel(), String.class, "QC", application, laneProvider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        QCParameter qcParameter = LaneUtil.findQCDetails(lane, analyteType).getQcParameter();
        // Joins the minimum and maximum with a hyphen. Example: a minimum of 0.1 and a maximum of
        // 2.25 give "0.1-2.25". A negative bound would put a second minus sign beside the hyphen.
        return qcParameter.getMinDensityRange() + "-" + qcParameter.getMaxDensityRange();
    }

}
