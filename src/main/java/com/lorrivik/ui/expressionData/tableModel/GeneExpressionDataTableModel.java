package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.ui.expressionData.TableColumnDataKind;

import java.util.ArrayList;
import java.util.List;

/**
 * Gene record based expression data table model.
 * 
 * @see Gene
 * @see ExpressionData
 * @see ExpressionDataTableModel
 */

public abstract class GeneExpressionDataTableModel extends ExpressionDataTableModel {
    private final ExpressionData[][] expressionData;
    private final List<Gene> records;

    /**
     * Creates model.
     * 
     * @param records gene record collection
     * @param expressionData expression data
     */
    protected GeneExpressionDataTableModel(List<Gene> records, ExpressionData[][] expressionData) {
        this.expressionData = expressionData;
        if (expressionData == null) {
            throw new NullPointerException("Expression data is null.");
        } else if (expressionData.length == 0) {
            throw new IllegalArgumentException("Expression data is empty.");
        }

        // Rows are a copy of the caller's list; row i pairs with expressionData[i], so both must
        // be in the same order.
        this.records = new ArrayList<>(records);
    }

    @Override
    public int getDataRowCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public int getColumnCount() {
        // One accession number column, then the data columns.
        return 1 + getDataColumnCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Gene record = records.get(rowIndex);
        if (columnIndex > 0) {
            int tupleDataIndex = getTupleDataIndex();
            // Data columns are shifted by one for the accession number column and show the chosen
            // tuple element.
            return expressionData[rowIndex][columnIndex - 1].getValue(tupleDataIndex);
        } else {
            return record.getAccessionNumber();
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex > 0) {
            return getDataColumnName(columnIndex - 1);
        } else {
            return ACCESSION_NUMBER_COLUMN_NAME;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex > 0) {
            return Double.class;
        } else {
            return String.class;
        }
    }

    /**
     * Retrieves expression data row for a specified data row.
     * 
     * @param rowIndex data row index
     * @return expression data row
     */
    protected ExpressionData[] getExpressionDataRow(int rowIndex) {
        return expressionData[rowIndex];
    }

    /**
     * Retrieves gene corresponding to specified row.
     * 
     * @param index record index
     * @return gene record
     */
    protected Gene getGene(int index) {
        return records.get(index);
    }

    @Override
    public TableColumnDataKind getColumnDataKind(int dataColumn) {
        return TableColumnDataKind.RATIO;
    }

}
