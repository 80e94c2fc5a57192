// Stand-in for the commercial grid component's multi-table scroll pane: shows a MultiTableModel as a
// main sortable table with the header columns (type 1) in a fixed table on the left; both tables share
// the model and the row selection.
package com.jidesoft.grid;

import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class TableScrollPane extends JScrollPane {
    private final SortableTable mainTable;
    private final SortableTable headerTable;

    public TableScrollPane(MultiTableModel model, boolean sortable) {
        mainTable = new PartTable(model, false);
        headerTable = new PartTable(model, true);
        mainTable.setSortable(sortable);
        headerTable.setSelectionModel(mainTable.getSelectionModel());
        setViewportView(mainTable);
        setRowHeaderView(headerTable);
        setCorner(UPPER_LEFT_CORNER, headerTable.getTableHeader());
    }

    public SortableTable getMainTable() {
        return mainTable;
    }

    /** The header of the table that shows the given column of the model (its getTable() is that table). */
    public JTableHeader getTableAtColumn(int column) {
        MultiTableModel model = ((PartTable) mainTable).multiModel;
        return (model.getColumnType(column) == 1 ? headerTable : mainTable).getTableHeader();
    }

    private static class PartTable extends SortableTable {
        private MultiTableModel multiModel;
        private boolean header;

        PartTable(MultiTableModel model, boolean header) {
            this.multiModel = model;
            this.header = header;
            setModel(model);
        }

        @Override
        public java.awt.Dimension getPreferredScrollableViewportSize() {
            java.awt.Dimension d = super.getPreferredScrollableViewportSize();
            return header ? new java.awt.Dimension(getPreferredSize().width, d.height) : d;
        }

        @Override
        public void createDefaultColumnsFromModel() {
            super.createDefaultColumnsFromModel();
            // Columns are split only while the table shows the model it was built with; a model set later keeps all its columns.
            if (multiModel == null || !(getModel() instanceof RowMappingTableModel && ((RowMappingTableModel) getModel()).getActualModel() == multiModel)) {
                return;
            }
            for (int i = getColumnModel().getColumnCount() - 1; i >= 0; i--) {
                TableColumn column = getColumnModel().getColumn(i);
                if ((multiModel.getColumnType(column.getModelIndex()) == 1) != header) {
                    getColumnModel().removeColumn(column);
                }
            }
        }
    }
}
