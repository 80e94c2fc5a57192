package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.CodesetType;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModelImpl;
import com.lorrivik.ui.expressionData.TableColumnDataKind;

/**
 * Expression data table model.
 */

public abstract class ExpressionDataTableModel extends DataChangeSupportTableModelImpl {
    /**
     * Accession number column name.
     */
    public static final String ACCESSION_NUMBER_COLUMN_NAME = "Accession #";

    /**
     * Gene name column name.
     */
    public static final String GENE_NAME_COLUMN_NAME = "Gene Name";

    /**
     * Starts in preview mode with one visible row until showAll is called.
     */
    private boolean showPreview = true;

    private int tupleDataIndex = 0;

    /**
     * Leaves preview mode so that all data rows are shown.
     */
    public void showAll() {
        showPreview = false;
        fireTableDataChanged();
    }

    /**
     * Retrieves index of tuple data to display.
     * 
     * @return tuple data index
     */
    public int getTupleDataIndex() {
        return tupleDataIndex;
    }

    /**
     * Updates index of tuple data to display.
     * 
     * @param tupleDataIndex tuple data index
     */
    public void setTupleDataIndex(int tupleDataIndex) {
        // Fires a change only when the index really changes, so repeated calls don't cause
        // redraws.
        if (this.tupleDataIndex != tupleDataIndex) {
            this.tupleDataIndex = tupleDataIndex;
            fireTableDataChanged();
        }
    }

    @Override
    public final int getRowCount() {
        // In preview mode exactly one row is reported, even if there is no data.
        return showPreview ? 1 : getDataRowCount();
    }

    /**
     * Retrieves index of column by its name.
     * 
     * @param columnName column name
     * @return column index or <code>-1</code> if column with given name doesn't exist in this model
     */
    public int getColumnIndexByName(String columnName) {
        for (int i = 0; i < getColumnCount(); i++) {
            // Matching ignores case; the first matching column wins.
            if (getColumnName(i).equalsIgnoreCase(columnName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Retrieves index of accession number column.
     * 
     * @return accession number column index or <code>-1</code> if it doesn't exist in this model
     */
    public int getAccessionNumberColumnIndex() {
        return getColumnIndexByName(ACCESSION_NUMBER_COLUMN_NAME);
    }

    /**
     * Retrieves index of gene name column.
     * 
     * @return gene name column index or <code>-1</code> if it doesn't exist in this model
     */
    public int getGeneNameColumnIndex() {
        return getColumnIndexByName(GENE_NAME_COLUMN_NAME);
    }

    /**
     * @return <code>true</code> if gene name column exists or <code>false</code> otherwise
     */
    public boolean isGeneNameColumnAvailable() {
        return getGeneNameColumnIndex() > -1;
    }

    /**
     * Retrieves number of data rows.
     * 
     * @return number of data rows
     */
    public abstract int getDataRowCount();

    /**
     * Retrieves number of data columns.
     * 
     * @return number of data columns
     * @see #getDataColumnName(int)
     * @see #getDataObject(int)
     */
    public abstract int getDataColumnCount();

    /**
     * Retrieves name of data column.
     * 
     * @param dataColumn data column
     * @return data column name
     */
    public abstract String getDataColumnName(int dataColumn);

    /**
     * Retrieves data object represented by specified data column.
     * 
     * @param dataColumn data column
     * @return data object or <code>null</code> if data object is not available.
     * @see #getDataColumnCount()
     * @see #getDataColumnName(int)
     */
    public abstract Object getDataObject(int dataColumn);

    /**
     * Returns codeset type of the experiment.
     * 
     * @return codeset type
     */
    public abstract CodesetType getCodesetType();

    /**
     * Retrieves kind of data at specified column.
     * 
     * @param dataColumn data column index
     * @return kind of data
     */
    public abstract TableColumnDataKind getColumnDataKind(int dataColumn);
}
