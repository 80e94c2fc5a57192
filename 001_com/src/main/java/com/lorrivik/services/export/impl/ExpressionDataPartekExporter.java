package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base functionality {@link CsvExporter} for the Partek export,
 * examples include {@link RatioDataPartekExporter}.
 */
public abstract class ExpressionDataPartekExporter extends AbstractCsvExporter {

    private final List<CodesetRecord> records;
    // The caller's records in their given order, which is the order of the expressionData rows.
    private final List<CodesetRecord> rowRecords;
    private final ExpressionData[][] expressionData;
    private final int tupleIndex;

    /**
     * Creates an exporter.
     *
     * @param records        records.
     * @param expressionData expression data.
     * @param tupleIndex     tuple index of expression data configurations.
     */
    public ExpressionDataPartekExporter(List<CodesetRecord> records, ExpressionData[][] expressionData,
                                        int tupleIndex) {
        // The exporter rejects null or empty expression data up front, because buildData reads
        // expressionData[0] to size the output.
        if (null == expressionData) {
            throw new NullPointerException("Expression data is null.");
        }
        if (expressionData.length == 0) {
            throw new IllegalArgumentException("Expression data is empty.");
        }
        this.rowRecords = new ArrayList<>(records);
        // Control records are removed and the result is copied; the sort below orders this copy.
        this.records = new ArrayList<>(LaneUtil.cleanControls(records));
        // The comparator depends on the codeset type of the first record, so an empty record list
        // fails here.
        CodesetRecordComparator comparator = CodesetRecordComparator.create(records.get(0).getCodeset().getCodesetType());
        Collections.sort(this.records, comparator);
        this.expressionData = expressionData;
        this.tupleIndex = tupleIndex;
    }

    // TODO: use selectedRows.
    @Override
    protected Object[][] buildData() {
        int rowsBeforeData = getRowsBeforeData();
        int columnsBeforeData = getColumnsBeforeData();
        final int dataStep = getDataStep();
        // The row count is the header rows plus the expression columns divided by the step. For
        // example, with 1 header row, 9 ratio columns and a step of 3, the result has 4 rows.
        final Object[][] data = new Object[rowsBeforeData + expressionData[0].length / dataStep][columnsBeforeData + records.size()];

        for (int i = 0; i < getRowsBeforeData(); i++) {
            fillRowBeforeData(i, data[i], records);
        }

        fillColumnsBeforeData(data);

        // Each record takes the expressionData row of its place in the caller's list.
        for (int i = 0; i < records.size(); i++) {
            final ExpressionData[] expressionDataRow = expressionData[rowRecords.indexOf(records.get(i))];
            // Only every dataStep-th column is exported, starting at index step-1. With a step of
            // 3, columns 2, 5 and 8 map to output rows 0, 1 and 2 after the header.
            for (int j = dataStep - 1; j < expressionDataRow.length; j += dataStep) {
                data[j / dataStep + rowsBeforeData][i + columnsBeforeData] = expressionDataRow[j].getValue(tupleIndex);
            }
        }

        return data;
    }

    /**
     * Returns a data step; default value is 1.
     *
     * @return the data step.
     */
    protected int getDataStep() {
        return 1;
    }

    /**
     * Returns number of rows that come before the exported data.
     *
     * @return number of rows.
     */
    protected abstract int getRowsBeforeData();

    /**
     * Fills a specific row that comes before the exported data.
     *
     * @param row     row index.
     * @param rowData row data.
     * @param records records.
     */
    protected abstract void fillRowBeforeData(int row, Object[] rowData, List<CodesetRecord> records);

    /**
     * Returns number of columns that come before the exported data.
     *
     * @return number of columns.
     */
    protected abstract int getColumnsBeforeData();

    /**
     * Fills all columns that come before the exported data.
     *
     * @param rowData row data.
     */
    protected abstract void fillColumnsBeforeData(Object[][] rowData);
}
