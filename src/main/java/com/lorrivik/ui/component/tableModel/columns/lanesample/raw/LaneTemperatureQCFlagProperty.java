/*
 * Defines a flag column that shows, per lane sample, the getLaneTemperatureQCFlag value from the
 * QC details LaneUtil finds for the sample's lane and a fixed analyte type. The flag superclass
 * takes only the label, the provider and the area.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class LaneTemperatureQCFlagProperty extends LaneSamplePropertyFlag {

    private final AnalyteType analyteType;

    public LaneTemperatureQCFlagProperty(final LaneSampleProvider provider, final AnalyteType analyteType) {
        // AREA_RAW_EXPERIMENT is the area given to every flag column in this package.
        super(ColumnName.LANE_TEMPERATURE_QC_FLAG.getLabel(), provider, AREA_RAW_EXPERIMENT);
        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        final Lane lane = laneSample.getLane();
        // No lane means no QC details to search, so the cell is null.
        if(lane == null)
            return null;

        return LaneUtil.findQCDetails(lane, analyteType).getLaneTemperatureQCFlag();
    }

}
