/*
 * Swing panel that shows annotation columns in a read-only sortable table inside a scroll pane.
 * Each DataColumn becomes one table column, and each cell is read first by column and then by row
 * from that column's data list. Supplying new annotations replaces the model's column list, sets
 * the model on the table again and reapplies the renderers chosen by column name.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.lorrivik.ui.UIConstants;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class AnnotationsTableView extends JPanel {
    private SortableTable table;
    private AnnotationsTableModel tableModel;

    public AnnotationsTableView(List<DataColumn> annotations) {
        super(new BorderLayout());
        tableModel = new AnnotationsTableModel(annotations);
        table = new SortableTable(tableModel);
        customizeTable();
        JScrollPane tableScrollPane = new JScrollPane(table);
        add(tableScrollPane, BorderLayout.CENTER);
    }

    private void customizeTable() {
        table.getTableHeader().setVisible(true);
        table.setNestedTableHeader(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setTableStyleProvider(UIConstants.ROW_STRIPE_TABLE_STYLE_PROVIDER);
        table.setShowSortOrderNumber(false);
        table.getTableHeader().setReorderingAllowed(true);
        addRenderers();
    }

    /**
     * The renderer depends on the column name. A name containing Flag gets the QC flag renderer;
     * otherwise a name containing Gender gets the gender renderer. A name containing both gets the
     * QC flag renderer.
     */
    private void addRenderers() {
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn tableColumn = table.getColumnModel().getColumn(i);
            if (tableModel.getColumnName(i).contains("Flag")) {
                tableColumn.setCellRenderer(UIConstants.RENDERER_QC_FLAG);
            } else if (tableModel.getColumnName(i).contains("Gender")) {
                tableColumn.setCellRenderer(UIConstants.RENDERER_GENDER);
            }
        }
    }

    public void addExternalAnnotations(List<DataColumn> externalAnnotations) {
        // Replaces the whole column list, so callers pass every annotation to show, not only the
        // new ones.
        tableModel.addAnnotations(externalAnnotations);
        TableColumnChooser.showAllColumns(table);
    }

    public void changeSelection(int row, int column) {
        // Selecting the cell scrolls it into view when autoscroll is on; the selection is then
        // cleared, so only the scroll position changes.
        table.changeSelection(row, column, false, false);
        table.clearSelection();
    }

    /**
     * The listener methods are empty, so the table gets no model events. Changes are made visible
     * by setting the model on the table again, which rebuilds its columns.
     */
    private class AnnotationsTableModel implements TableModel {

        private final List<DataColumn> annotations = new LinkedList<DataColumn>();

        private AnnotationsTableModel(List<DataColumn> annotations) {
            addAnnotations(annotations);
        }

        public void addAnnotations(List<DataColumn> annotations) {
            // Clearing before addAll means earlier columns are replaced, not kept.
            this.annotations.clear();
            this.annotations.addAll(annotations);
            // During construction the table field is still null, because the model is built before
            // the table; only later calls rebuild the table.
            if (table != null) {
                table.setModel(this);
                addRenderers();
                table.updateUI();
            }
        }

        @Override
        public int getRowCount() {
            // Rows are counted from the first column, so the list must hold at least one column
            // and all columns are taken to have the same length.
            return annotations.get(0).getData().size();
        }

        @Override
        public int getColumnCount() {
            return annotations.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            DataColumn annotation = annotations.get(columnIndex);
            return annotation.getName();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return annotations.get(columnIndex).getDataClass();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            return annotations.get(columnIndex).getData().get(rowIndex);
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        @Override
        public void addTableModelListener(TableModelListener l) {
        }

        @Override
        public void removeTableModelListener(TableModelListener l) {
        }
    }
}
