/*
 * Defines a flag column that shows the QC flag stored directly on each lane sample's lane. Unlike
 * the per-analyte flag columns, it takes no analyte type and does no QC details lookup.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class QCFlagProperty extends LaneSamplePropertyFlag {

    public QCFlagProperty(final LaneSampleProvider provider) {
        // Only the label, the provider and AREA_RAW_EXPERIMENT are passed, as in the other flag
        // columns.
        super(ColumnName.QC_FLAG.getLabel(), provider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        // As in the sibling columns, a sample without a lane yields an empty cell.
        if (laneSample.getLane() == null) {
            return null;
        }
        return laneSample.getLane().getQcFlag();
    }
}
