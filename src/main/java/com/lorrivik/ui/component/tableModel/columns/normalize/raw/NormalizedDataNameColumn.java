/*
 * Shows the normalized data name stored directly on the row, without looking at any merged
 * entries.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class NormalizedDataNameColumn extends NormalizedDataColumn {

    public NormalizedDataNameColumn() {
        super("Normalized Data Name", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        return normalizedData.getNormalizedDataName();
    }
}
