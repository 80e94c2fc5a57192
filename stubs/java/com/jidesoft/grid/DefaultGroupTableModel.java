// Stand-in for the commercial grid component's grouping model: rows of the inner model are put under
// one group row per distinct value of the group column (which is itself not shown as a column);
// group rows can be collapsed. Row values use the inner model's column indexes.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.table.TableModel;

public class DefaultGroupTableModel extends RowMappingTableModel {
    private int groupColumn = -1;
    private final List<GroupRow> groups = new ArrayList<>();
    private final List<DefaultExpandableRow> visible = new ArrayList<>();
    private int shownColumns = -1;

    public DefaultGroupTableModel(TableModel model) {
        super(model);
        refresh(true);
    }

    /**
     * Only one group column is kept here, so a later call replaces the earlier one, and sortOrder
     * is ignored, so groups stay in the order their values first appear; the library's model adds
     * a nesting level for each group column added and sorts the groups by the given order.
     */
    public void addGroupColumn(int column, int sortOrder) {
        groupColumn = column;
    }

    public void groupAndRefresh() {
        refresh(true);
        if (shownColumns != getColumnCount()) {
            shownColumns = getColumnCount();
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    /** The group rows. */
    public List<GroupRow> getRows() {
        return groups;
    }

    public void collapseRows(List<?> rows, boolean collapse) {
        for (Object row : rows) {
            if (row instanceof GroupRow) {
                ((GroupRow) row).expanded = !collapse;
            }
        }
        layoutRows();
        fireTableDataChanged();
    }

    public void toggleExpanded(int row) {
        DefaultExpandableRow r = getRowAt(row);
        if (r instanceof GroupRow) {
            collapseRows(java.util.Collections.singletonList(r), ((GroupRow) r).expanded);
        }
    }

    public DefaultExpandableRow getRowAt(int row) {
        return row < 0 || row >= visible.size() ? null : visible.get(row);
    }

    @Override
    protected void refresh(boolean structureChanged) {
        Map<Object, GroupRow> byValue = new LinkedHashMap<>();
        Map<Object, Boolean> wasExpanded = new LinkedHashMap<>();
        for (GroupRow group : groups) {
            wasExpanded.put(group.value, group.expanded);
        }
        groups.clear();
        for (int i = 0; i < _model.getRowCount(); i++) {
            Object value = groupColumn < 0 ? null : _model.getValueAt(i, groupColumn);
            GroupRow group = byValue.get(value);
            if (group == null) {
                group = new GroupRow(value);
                group.expanded = wasExpanded.getOrDefault(value, true);
                byValue.put(value, group);
                groups.add(group);
            }
            group.addChild(new ChildRow(i));
        }
        layoutRows();
    }

    private void layoutRows() {
        visible.clear();
        for (GroupRow group : groups) {
            visible.add(group);
            if (group.expanded) {
                visible.addAll(group.getChildren());
            }
        }
    }

    private int innerColumn(int column) {
        return groupColumn >= 0 && column >= groupColumn ? column + 1 : column;
    }

    public int getRowCount() {
        return visible.size();
    }

    @Override
    public int getColumnCount() {
        return _model.getColumnCount() - (groupColumn >= 0 ? 1 : 0);
    }

    @Override
    public String getColumnName(int column) {
        return _model.getColumnName(innerColumn(column));
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return _model.getColumnClass(innerColumn(column));
    }

    public int getActualRowAt(int row) {
        DefaultExpandableRow r = getRowAt(row);
        return r instanceof ChildRow ? ((ChildRow) r).index : -1;
    }

    @Override
    public Object getValueAt(int row, int column) {
        DefaultExpandableRow r = getRowAt(row);
        if (r instanceof GroupRow) {
            return column == 0 ? r.toString() : null;
        }
        return r == null ? null : r.getValueAt(innerColumn(column));
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        DefaultExpandableRow r = getRowAt(row);
        if (r != null) {
            r.setValueAt(value, innerColumn(column));
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        DefaultExpandableRow r = getRowAt(row);
        return r != null && r.isCellEditable(innerColumn(column));
    }

    /** A group row; it gives its group value for every column. */
    public static class GroupRow extends DefaultExpandableRow {
        private final Object value;
        private boolean expanded = true;

        GroupRow(Object value) {
            this.value = value;
        }

        @Override
        public Object getValueAt(int columnIndex) {
            return toString();
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    private class ChildRow extends DefaultExpandableRow {
        private final int index;

        ChildRow(int index) {
            this.index = index;
        }

        @Override
        public Object getValueAt(int columnIndex) {
            return _model.getValueAt(index, columnIndex);
        }

        @Override
        public void setValueAt(Object value, int columnIndex) {
            _model.setValueAt(value, index, columnIndex);
        }

        @Override
        public boolean isCellEditable(int columnIndex) {
            return _model.isCellEditable(index, columnIndex);
        }
    }
}
