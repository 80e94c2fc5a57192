// Stand-in for the commercial grid component's filtering wrapper: shows the rows of the inner model
// that pass the column filters once they are applied (all of them in "and" mode, any of them
// otherwise). Swing's TableRowSorter with a RowFilter does the filtering.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class FilterableTableModel extends RowMappingTableModel implements IFilterableTableModel {
    private final TableRowSorter<TableModel> sorter;
    private final List<FilterItem> filterItems = new ArrayList<>();
    private boolean andMode = true;

    public FilterableTableModel(TableModel model) {
        super(model);
        sorter = new TableRowSorter<>(model);
    }

    public List<FilterItem> getFilterItems() {
        return filterItems;
    }

    public void addFilter(FilterItem item) {
        filterItems.add(item);
    }

    public void clearFilters() {
        filterItems.clear();
    }

    public void setAndMode(boolean andMode) {
        this.andMode = andMode;
    }

    /** Applies the current filters (or, when false, shows all rows) and tells the listeners. */
    public void setFiltersApplied(boolean applied) {
        List<RowFilter<TableModel, Integer>> filters = new ArrayList<>();
        if (applied) {
            for (FilterItem item : filterItems) {
                filters.add(new RowFilter<TableModel, Integer>() {
                    @Override
                    public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
                        return item.getFilter().accept(entry.getValue(item.getColumn()));
                    }
                });
            }
        }
        sorter.setRowFilter(filters.isEmpty() ? null : andMode ? RowFilter.andFilter(filters) : RowFilter.orFilter(filters));
        fireTableDataChanged();
    }

    public Object[] getPossibleValues(int column, Comparator comparator) {
        Set<Object> values = new LinkedHashSet<>();
        for (int i = 0; i < _model.getRowCount(); i++) {
            Object value = _model.getValueAt(i, column);
            if (value != null) {
                values.add(value);
            }
        }
        Object[] result = values.toArray();
        if (comparator != null) {
            Arrays.sort(result, comparator);
        }
        return result;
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
