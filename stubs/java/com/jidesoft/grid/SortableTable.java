// Stand-in for the commercial grid component's sortable table: a table that puts a SortableTableModel
// (sorting done by Swing's TableRowSorter) around its model; a click on a column header sorts by it
// (ascending, descending, unsorted).
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class SortableTable extends CellStyleTable {
    private boolean notSortable;
    private MouseAdapter headerListener;

    public SortableTable() {
        installHeaderListener();
    }

    public SortableTable(TableModel model) {
        super(model);
        installHeaderListener();
    }

    @Override
    public void setModel(TableModel model) {
        if (!(model instanceof SortableTableModel) && !(model instanceof DefaultGroupTableModel)) {
            model = new SortableTableModel(model);
        }
        super.setModel(model);
    }

    @Override
    public void setTableHeader(JTableHeader header) {
        if (headerListener != null && getTableHeader() != null) {
            getTableHeader().removeMouseListener(headerListener);
        }
        super.setTableHeader(header);
        if (headerListener != null && header != null) {
            header.addMouseListener(headerListener);
        }
    }

    private void installHeaderListener() {
        headerListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JTableHeader header = getTableHeader();
                if (notSortable || !SwingUtilities.isLeftMouseButton(e) || header.getCursor().getType() != 0) {
                    return;
                }
                int column = columnAtPoint(e.getPoint());
                // Each click here starts over with this one column, because toggleSortOrder always
                // resets the sort keys. In JIDE, a Ctrl-click adds the column to a multi-column
                // sort; header clicks in this stub never sort by more than one column.
                if (column >= 0 && getModel() instanceof SortableTableModel) {
                    ((SortableTableModel) getModel()).toggleSortOrder(convertColumnIndexToModel(column));
                }
            }
        };
        if (getTableHeader() != null) {
            getTableHeader().addMouseListener(headerListener);
        }
    }

    public void setSortable(boolean sortable) {
        notSortable = !sortable;
    }

    public boolean isSortable() {
        return !notSortable;
    }

    public void setAutoResort(boolean autoResort) {
        if (getModel() instanceof SortableTableModel) {
            ((SortableTableModel) getModel()).setAutoResort(autoResort);
        }
    }

    /**
     * This stub ignores the flag. JIDE's SortableTable shows a sort-order number beside the arrow
     * of each column when the table is sorted by several columns.
     */
    public void setShowSortOrderNumber(boolean show) {
    }

    public void sortColumn(int column) {
        sortColumn(column, true, true);
    }

    public void sortColumn(String columnName) {
        sortColumn(columnName, true);
    }

    /** Sorts ascending by the named column; without reset it is added after the columns already sorted by. */
    public void sortColumn(String columnName, boolean reset) {
        for (int i = 0; i < getModel().getColumnCount(); i++) {
            if (getModel().getColumnName(i).equals(columnName)) {
                sortColumn(i, reset, true);
                return;
            }
        }
    }

    public void sortColumn(int column, boolean reset, boolean ascending) {
        if (getModel() instanceof SortableTableModel) {
            ((SortableTableModel) getModel()).sortColumn(column, reset, ascending);
        }
    }

    public int getSortedRowAt(int row) {
        return getActualRowAt(row);
    }

    /** Row of the table's inner model shown at the given view row (only sorting is undone). */
    public int getActualRowAt(int row) {
        if (getModel() instanceof SortableTableModel) {
            return ((SortableTableModel) getModel()).getActualRowAt(row);
        }
        return row;
    }
}
