package com.lanteno.common.datatable;

import com.lanteno.common.utils.columnset.DataContainer;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the columns of a data container as a table: one table column per data column, one table
 * row per line. Without a container the table has no rows and no columns.
 */
public class DataContainerTableModel extends AbstractTableModel implements ExtendedTableModel {

    /**
     * Null means a table with no rows and no columns; the other methods read the container without
     * a null check.
     */
    protected DataContainer dataContainer;

    public DataContainerTableModel(DataContainer dataContainer) {
        this.dataContainer = dataContainer;
    }

    @Override
    public int getRowCount() {
        return dataContainer == null ? 0 : dataContainer.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return dataContainer == null ? 0 : dataContainer.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        // With no container the column count is 0, so a table has no column to ask a name, class
        // or value for.
        return dataContainer.getColumn(columnIndex).getName();
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return dataContainer.getColumn(columnIndex).getDataClass();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Each call goes through getDataColumns, which for entity fields builds the column anew
        // from all entities.
        return dataContainer.getColumn(columnIndex).getData().get(rowIndex);
    }

    @Override
    public TableCellRenderer getRenderer(int columnIndex) {
        // Null makes the bridges fall back to the table's and the header's defaults.
        return null;
    }

    @Override
    public TableCellRenderer getHeaderRenderer(int columnIndex) {
        return null;
    }
}
