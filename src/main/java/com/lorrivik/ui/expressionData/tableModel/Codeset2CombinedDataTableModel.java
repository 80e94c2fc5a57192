/*
 * Presents CombinedData entries as the data columns of a codeset-record table. The superclass
 * builds the record rows, attribute columns and cell values. This class names each data column
 * after its CombinedData entry and returns that entry as the column's data object. The constructor
 * requires one entry per column of the first expression data row.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Codeset record based grouped data table model.
 * 
 * @see Codeset
 * @see CombinedData
 * @see CodesetRecordExpressionDataTableModel
 */

public class Codeset2CombinedDataTableModel extends CodesetRecordExpressionDataTableModel {
    private final CombinedData[] combinedData;

    /**
     * Creates model.
     * 
     * @param records codeset record collection
     * @param combinedData grouped data
     * @param expressionData expression data
     */
    public Codeset2CombinedDataTableModel(List<CodesetRecord> records, CombinedData[] combinedData,
            ExpressionData[][] expressionData) {

        // The superclass runs first and rejects a null or empty expression grid, so the
        // expressionData[0] reads below can rely on at least one row existing.
        super(records, expressionData);

        if (combinedData == null) {
            throw new NullPointerException("Grouped data is null.");
        } else if (combinedData.length == 0) {
            throw new IllegalArgumentException("Grouped data is empty.");
        } else if (combinedData.length != expressionData[0].length) {
            // Counts must match one to one, because data column i is named from combinedData[i]
            // but valued from expression column i; three entries against four columns, for
            // example, fails here.
            throw new IllegalStateException("Grouped data count = " + combinedData.length +
                    " but expression data column count = " + expressionData[0].length);
        }

        this.combinedData = combinedData;
    }

    @Override
    public int getDataColumnCount() {
        return combinedData.length;
    }

    @Override
    public String getDataColumnName(int dataColumn) {
        return combinedData[dataColumn].getCombinedDataName();
    }

    @Override
    public CombinedData getDataObject(int dataColumn) {
        return combinedData[dataColumn];
    }

}
