/*
 * Supplies the binding density QC flag for a lane sample's row. It is read from the QC details
 * that LaneUtil finds for the lane and the analyte type set at construction. Lane-less samples
 * yield null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class BindingDensityQCFlagProperty extends LaneSamplePropertyFlag {
    private final AnalyteType analyteType;

    public BindingDensityQCFlagProperty(LaneSampleProvider laneSampleProvider, AnalyteType analyteType) {
        super(ColumnName.BINDING_DENSITY_QC_FLAG.getLabel(), laneSampleProvider, AREA_RAW_EXPERIMENT);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        // The binding density flag column is fed by the spot density QC flag held in the QC
        // details.
        return LaneUtil.findQCDetails(lane, analyteType).getSpotDensityQCFlag();
    }

}
