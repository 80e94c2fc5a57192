package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

/**
 * Flag column for the lane's overall QC flag, placed in the raw experiment area.
 */
public class QCFlagProperty extends LaneSamplePropertyFlag {

    public QCFlagProperty(final LaneSampleProvider provider) {
        super(ColumnName.QC_FLAG.getLabel(), provider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        // Unlike the sibling columns there is no null check, so every sample reaching this column
        // must have a lane.
        return laneSample.getLane().getQcFlag();
    }
}
