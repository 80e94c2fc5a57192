/*
 * Shows the lane number read from the lane object behind the row, with the column typed as int.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class LaneNumberColumn extends NormalizedDataColumn {

    public LaneNumberColumn() {
        super("Lane Number", int.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        return normalizedData.getLane().getLane().getLaneNumber();
    }
}
