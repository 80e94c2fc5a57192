/*
 * Shows the batch id read from the lane object behind the row, under the label ColumnName.BATCH_ID
 * supplies.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class BatchIdColumn extends NormalizedDataColumn {

    public BatchIdColumn() {
        super(ColumnName.BATCH_ID.getLabel(), String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        return normalizedData.getLane().getLane().getBatchId();
    }
}
