/*
 * Defines a flag column whose value, per lane sample, is getLigationQCFlag from the QC details
 * LaneUtil finds for the sample's lane and a fixed analyte type.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class LigationQCFlagProperty extends LaneSamplePropertyFlag {

    private final AnalyteType analyteType;

    public LigationQCFlagProperty(final LaneSampleProvider provider, final AnalyteType analytyType) {
        // Registered with AREA_RAW_EXPERIMENT, like the other flag columns here.
        super(ColumnName.LIGATION_QC_FLAG.getLabel(), provider, AREA_RAW_EXPERIMENT);
        this.analyteType = analytyType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // Returning null here keeps findQCDetails from being called without a lane.
        if(lane == null)
            return null;

        return LaneUtil.findQCDetails(lane, analyteType).getLigationQCFlag();
    }

}
