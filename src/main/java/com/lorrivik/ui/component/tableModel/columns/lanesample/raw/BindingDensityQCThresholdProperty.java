/*
 * Supplies the allowed binding density range for a lane sample's row as text. The range is built
 * from the minimum and maximum density bounds of the QCParameter found for the lane and the
 * analyte type given at construction. Lane-less samples yield null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class BindingDensityQCThresholdProperty extends LaneSampleProperty {
    private final AnalyteType analyteType;

    public BindingDensityQCThresholdProperty(LaneSampleProvider laneSampleProvider, AnalyteType analyteType) {
        super(ColumnName.BINDING_DENSITY_QC_THRESHOLD.getLabel(), String.class, "QC", laneSampleProvider, AREA_NONE);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        QCParameter parameter = LaneUtil.findQCDetails(lane, analyteType).getQcParameter();
        // String concatenation joins the two bounds with a hyphen. For bounds of 0.1 and 2.25 this
        // gives "0.1-2.25", which is why the column is declared as String.
        return parameter.getMinDensityRange() + "-" + parameter.getMaxDensityRange();
    }
}
