/*
 * Shows the name of the row's getLane() object itself, one level above the getLane().getLane()
 * object the other raw columns read.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class LaneSampleNameColumn extends NormalizedDataColumn {

    public LaneSampleNameColumn() {
        super("Lane Sample Name", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        return normalizedData.getLane().getName();
    }
}
