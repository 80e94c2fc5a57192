/*
 * Supplies one fixed row naming the version-3 product and its root database directory, and
 * configures the table that shows it. Cells are computed on request from DataSourceVersion and
 * ApplicationInfo, not stored. getTargetFile turns a row's path column into a File. customizeTable
 * fixes the version column width, allows only single-row selection and installs a renderer that
 * greys out rows whose folder is missing.
 */
package com.lorrivik.ui.component.dialog.migration;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.migration.DataSourceVersion;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModelImpl;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class VersionSelectionTableModel extends DataChangeSupportTableModelImpl {

    private static final String[] COLUMNS = new String[] {"Product Version", "Path to DataBase"};

    /**
     * Exactly one row; getRowCount delegates here.
     */
    @Override
    public int getDataRowCount() {
        return 1;
    }

    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Values ignore the row index. The column is matched by its header name, and every column
        // other than the first yields the root directory path.
        if (getColumnName(columnIndex).equals(COLUMNS[0])) {
            return DataSourceVersion.NSOLVER_3.getLabel();
        } else {
            return ApplicationInfo.getRootDirectoryForVersion3();
        }
    }

    @Override
    protected void customizeTable(SortableTable table) {
        // table Setup
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        // columns Width
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn versionColumn = columnModel.getColumn(0);
        versionColumn.setPreferredWidth(150);
        versionColumn.setMaxWidth(150);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);

        // Missing folders are found when the table is customized, not on each repaint, so a folder
        // created later stays greyed. Greying does not block selection; the page checks existence
        // itself.
        List<Integer> disabledRows = new ArrayList<>();
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            if (!getTargetFile(rowIndex).exists()) {
                disabledRows.add(rowIndex);
            }
        }

        for (int colIndex = 0; colIndex < columnModel.getColumnCount(); colIndex++) {
            TableColumn tableColumn = columnModel.getColumn(colIndex);
            tableColumn.setCellRenderer(new CustomTableCellRenderer(disabledRows));
        }
    }

    public File getTargetFile(int rowIndex) {
        // -1 is the no-selection value from the page's getSelectedModelRow; it maps to an empty
        // path instead of being used as a row index.
        if (rowIndex != -1) {
            return new File(getValueAt(rowIndex, 1).toString());
        } else {
            return new File("");
        }
    }

    private class CustomTableCellRenderer extends DefaultTableCellRenderer {

        private List<Integer> disabledRows;

        public CustomTableCellRenderer(List<Integer> disabledRows) {
            this.disabledRows = disabledRows;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            c.setEnabled(!disabledRows.contains(row));
            return c;
        }
    }
}
