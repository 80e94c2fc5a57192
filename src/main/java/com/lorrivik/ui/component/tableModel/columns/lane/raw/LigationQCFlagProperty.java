/*
 * Defines a flag column on LanePropertyFlag that shows the ligation QC flag from a lane's QC
 * details for the analyte type given at construction, placed in AREA_RAW_EXPERIMENT_DESIGN.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class LigationQCFlagProperty extends LanePropertyFlag
{
    /**
     * Chooses which analyte's QC details are read. Because it is final, showing a different
     * analyte type needs a new column instance.
     */
    private final AnalyteType analyteType;

    public LigationQCFlagProperty(Application application, LaneProvider laneProvider, AnalyteType analyteType)
    {
        super(ColumnName.LIGATION_QC_FLAG.getLabel(), application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);

        this.analyteType = analyteType;
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        return LaneUtil.findQCDetails(lane, analyteType).getLigationQCFlag();
    }
}
