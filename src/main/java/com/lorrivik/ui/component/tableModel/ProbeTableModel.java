/*
 * A read-only table model with one probe per row and columns from ProbeAttribute.createAttributes.
 * The column list is fixed when the model is built, and setData replaces the rows and fires a full
 * data change.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Probe;

import java.util.ArrayList;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class ProbeTableModel extends DataChangeSupportTableModelImpl implements IdenticalTableModel {
    private final List<Probe> items = new ArrayList<Probe>();
    private final List<ProbeAttribute> attributes;

    public ProbeTableModel(List<Codeset> codesets) {
        // Building the attributes needs a non-empty codeset list, because ProbeAttribute reads the
        // first codeset.
        attributes = ProbeAttribute.createAttributes(codesets);
    }

    /**
     * The element references are copied into items, so later changes to the caller's list itself
     * do not alter the rows.
     */
    public void setData(List<Probe> dataList) {
        items.clear();
        items.addAll(dataList);
        fireTableDataChanged();
    }
    
    @Override
    public void customizeTable(SortableTable table) {
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return attributes.get(columnIndex).getPropertyClass();
    }

    @Override
    public int getDataRowCount() {
        return items.size();
    }

    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public int getColumnCount() {
        return attributes.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return attributes.get(columnIndex).getName();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final Probe data = items.get(rowIndex);
        return attributes.get(columnIndex).getValue(data);
    }

    /**
     * Rows are used as indexes into items exactly as given, so the caller must pass model indexes.
     * Any of them out of range throws.
     */
    public List<Probe> getData(int[] rows) {
        List<Probe> result = new ArrayList<Probe>(rows.length);
        for (int row : rows) {
            result.add(items.get(row));
        }
        return result;
    }
    
    /**
     * Out-of-range indexes give false instead of throwing. Annotation columns are not fixed, so
     * they report false too.
     */
    @Override
    public boolean isAttribute(int columnIndex) {
        return columnIndex >= 0 && columnIndex < attributes.size() && attributes.get(columnIndex).isFixed();
    }

    /**
     * IDs come back in the order of selectedRows, and a repeated row gives a repeated ID.
     */
    @Override
    public ArrayLongList getSelectedIDs(int[] selectedRows) {
        ArrayLongList selectedIDs = new ArrayLongList();
        for (int selectedRow : selectedRows) {
            selectedIDs.add(items.get(selectedRow).getId());
        }
        return selectedIDs;
    }

    @Override
    public ArrayLongList getAllIDs() {
        ArrayLongList ids = new ArrayLongList();
        for (Probe item : items) {
            ids.add(item.getId());
        }
        return ids;
    }
}
