// Stand-in for the commercial grid component: the sorting wrapper that SortableTable puts around its
// model. Swing's TableRowSorter does the sorting; this model shows the inner rows in the sorted order.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import com.jidesoft.comparator.ObjectComparatorManager;

public class SortableTableModel extends RowMappingTableModel {
    private TableRowSorter<TableModel> sorter;
    private boolean autoResort = true;

    public SortableTableModel(TableModel model) {
        super(model);
        sorter = new TableRowSorter<TableModel>(model) {
            // Values are compared as what they are (numbers as numbers, also for primitive column classes).
            @Override
            public Comparator<?> getComparator(int column) {
                return ObjectComparatorManager.getComparator(model.getColumnClass(column));
            }

            @Override
            protected boolean useToString(int column) {
                return false;
            }
        };
    }

    public void setAutoResort(boolean autoResort) {
        this.autoResort = autoResort;
    }

    /** Ascending, then descending, then unsorted, as the header is clicked. */
    public void toggleSortOrder(int column) {
        List<? extends RowSorter.SortKey> keys = sorter.getSortKeys();
        if (!keys.isEmpty() && keys.get(0).getColumn() == column && keys.get(0).getSortOrder() == SortOrder.DESCENDING) {
            unsort();
        } else {
            sortColumn(column, true, keys.isEmpty() || keys.get(0).getColumn() != column);
        }
    }

    /** Sorts by the column; without reset it is added after the columns already sorted by. */
    public void sortColumn(int column, boolean reset, boolean ascending) {
        List<RowSorter.SortKey> keys = reset ? new ArrayList<>() : new ArrayList<>(sorter.getSortKeys());
        keys.removeIf(k -> k.getColumn() == column);
        keys.add(new RowSorter.SortKey(column, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING));
        sorter.setSortKeys(keys);
        fireTableDataChanged();
    }

    public void unsort() {
        sorter.setSortKeys(Collections.emptyList());
        fireTableDataChanged();
    }

    public boolean isColumnSorted(int column) {
        for (RowSorter.SortKey key : sorter.getSortKeys()) {
            if (key.getColumn() == column) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // With auto-resort off, edits of single rows keep the current order.
        if (!autoResort && e != null && e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0
                && e.getLastRow() != Integer.MAX_VALUE && sorter.getModelRowCount() == _model.getRowCount()) {
            fireTableDataChanged();
            return;
        }
        super.tableChanged(e);
    }

    @Override
    protected void refresh(boolean structureChanged) {
        if (structureChanged) {
            sorter.modelStructureChanged();
        } else {
            sorter.allRowsChanged();
        }
    }

    public int getRowCount() {
        return sorter.getViewRowCount();
    }

    public int getActualRowAt(int row) {
        return row < 0 || row >= getRowCount() ? -1 : sorter.convertRowIndexToModel(row);
    }
}
