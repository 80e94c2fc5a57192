/*
 * Defines a LanePropertyFlag column, placed in AREA_RAW_EXPERIMENT_DESIGN, that shows the lane
 * temperature QC flag from a lane's QC details for one analyte type. The constructor passes no
 * column type, so that comes from LanePropertyFlag.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class LaneTemperatureQCFlagProperty extends LanePropertyFlag
{
    private final AnalyteType analyteType;

    public LaneTemperatureQCFlagProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType)
    {
        super(ColumnName.LANE_TEMPERATURE_QC_FLAG.getLabel(), application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);

        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        // Only the flag is read here; the position A and D values are shown by their own columns.
        return LaneUtil.findQCDetails(lane, analyteType).getLaneTemperatureQCFlag();
    }
}
