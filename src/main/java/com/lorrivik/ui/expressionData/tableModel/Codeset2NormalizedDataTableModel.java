/*
 * Uses NormalizedData entries as the data columns of a codeset-record table. The superclass
 * supplies rows, attribute columns and cell values. This class labels each data column with its
 * entry's normalized data name and returns that entry as the column's data object. Construction
 * fails unless there is one entry per column of the first expression row.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Codeset record based normalized data table model.
 * 
 * @see Codeset
 * @see NormalizedData
 * @see CodesetRecordExpressionDataTableModel
 */

public class Codeset2NormalizedDataTableModel extends CodesetRecordExpressionDataTableModel {
    private final NormalizedData[] normalizedData;

    /**
     * Creates model.
     * 
     * @param records codeset record collection
     * @param normalizedData normalized data
     * @param expressionData expression data
     */
    public Codeset2NormalizedDataTableModel(List<CodesetRecord> records, NormalizedData[] normalizedData,
            ExpressionData[][] expressionData) {

        // Expression data is validated by the superclass before this point, so expressionData[0]
        // is known to exist when the column count is compared below.
        super(records, expressionData);

        if (normalizedData == null) {
            throw new NullPointerException("Normalized data is null.");
        } else if (normalizedData.length == 0) {
            throw new IllegalArgumentException("Normalized data is empty.");
        } else if (normalizedData.length != expressionData[0].length) {
            // Header i and value column i must describe the same entry; for example, two entries
            // against three expression columns are rejected.
            throw new IllegalStateException("Normalized data count = " + normalizedData.length +
                    " but expression data column count = " + expressionData[0].length);
        }

        this.normalizedData = normalizedData;
    }

    @Override
    public int getDataColumnCount() {
        return normalizedData.length;
    }

    @Override
    public String getDataColumnName(int dataColumn) {
        return normalizedData[dataColumn].getNormalizedDataName();
    }

    @Override
    public NormalizedData getDataObject(int dataColumn) {
        return normalizedData[dataColumn];
    }

}
