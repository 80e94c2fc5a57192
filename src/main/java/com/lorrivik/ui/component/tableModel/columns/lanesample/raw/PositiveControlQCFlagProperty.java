/*
 * Defines a flag column whose value, per lane sample, is getPositiveControlQCFlag from the QC
 * details LaneUtil finds for the sample's lane and a fixed analyte type. It is placed under
 * AREA_RAW_EXPERIMENT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class PositiveControlQCFlagProperty extends LaneSamplePropertyFlag {

    /**
     * Fixed when the column is built and used for every row's lookup.
     */
    private final AnalyteType analyteType;

    public PositiveControlQCFlagProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        super(ColumnName.POSITIVE_CONTROL_QC_FLAG.getLabel(), provider,AREA_RAW_EXPERIMENT);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // A sample without a lane gives null here rather than reaching findQCDetails.
        if(lane == null)
            return null;

        return LaneUtil.findQCDetails(lane, analyteType).getPositiveControlQCFlag();
    }

}
