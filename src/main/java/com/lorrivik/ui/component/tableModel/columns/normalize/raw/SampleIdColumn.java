/*
 * Fills the column headed "Sample ID" with the sample name stored directly on the normalized data.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class SampleIdColumn extends NormalizedDataColumn {

    public SampleIdColumn() {
        super("Sample ID", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        return normalizedData.getSampleName();
    }
}
