// Stand-in for the commercial grid component's property table model: one row per category (as a
// caption) followed by its properties that are not hidden; column 0 is the property name, column 1 its value. Categories
// are always shown expanded here.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class PropertyTableModel<T extends Property> extends AbstractTableModel {
    private final List<T> properties;
    private final List<Object> rows = new ArrayList<>();

    public PropertyTableModel(List<T> properties) {
        this.properties = properties;
        refresh();
    }

    public void setAutoExpand(boolean autoExpand) {
    }

    public void expandAll() {
    }

    /** Rebuilds the rows from the property list. */
    public void refresh() {
        Map<String, List<T>> byCategory = new LinkedHashMap<>();
        for (T property : properties) {
            if (property.isHidden()) {
                continue;
            }
            byCategory.computeIfAbsent(property.getCategory(), k -> new ArrayList<>()).add(property);
        }
        rows.clear();
        for (Map.Entry<String, List<T>> entry : byCategory.entrySet()) {
            if (entry.getKey() != null) {
                rows.add(entry.getKey());
            }
            rows.addAll(entry.getValue());
        }
    }

    @Override
    public void fireTableDataChanged() {
        refresh();
        super.fireTableDataChanged();
    }

    /** The property of a row, or null for a category row. */
    public Property getPropertyAt(int row) {
        Object r = rows.get(row);
        return r instanceof Property ? (Property) r : null;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Name" : "Value";
    }

    public Object getValueAt(int row, int column) {
        Property property = getPropertyAt(row);
        if (property == null) {
            return column == 0 ? rows.get(row) : null;
        }
        return column == 0 ? property.getDisplayName() : property.getValue();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        Property property = getPropertyAt(row);
        return column == 1 && property != null && property.isEditable();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Property property = getPropertyAt(row);
        if (column == 1 && property != null) {
            property.setValue(value);
            fireTableRowsUpdated(row, row);
        }
    }
}
