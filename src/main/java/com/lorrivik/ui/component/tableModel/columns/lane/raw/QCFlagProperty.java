/*
 * Defines a flag column, placed in AREA_RAW_EXPERIMENT_DESIGN, that shows the QC flag stored on
 * the lane itself rather than one taken from per-analyte QC details, so no analyte type is needed.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class QCFlagProperty extends LanePropertyFlag
{
    public QCFlagProperty(Application application, LaneProvider laneProvider)
    {
        super(ColumnName.QC_FLAG.getLabel(), application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        return lane.getQcFlag();
    }
}
