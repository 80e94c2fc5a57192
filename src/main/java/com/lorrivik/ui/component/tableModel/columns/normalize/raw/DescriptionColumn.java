/*
 * Shows the description text read from the lane object behind the row, reached through
 * getLane().getLane().
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class DescriptionColumn extends NormalizedDataColumn {

    public DescriptionColumn() {
        super("Description", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        return normalizedData.getLane().getLane().getDescription();
    }
}
