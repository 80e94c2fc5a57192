/*
 * Keeps one row per codeset record with a selected flag and builds a JIDE CellStyleTable over
 * itself in which only the flag can be edited. setData rebuilds the rows from all records, marking
 * those found in the selected collection, and sorts them by trimmed gene name. Edits through
 * setValueAt change the flags in place, and getSelectedRecords reads back every flagged record.
 * Columns are fixed by index: 0 is the code class name, 1 the gene name and 2 the flag, and
 * createTable, getValueAt and isCellEditable all rely on this numbering.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.CellStyleTable;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.UIConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Checkbox table for choosing codeset records. Columns 0 and 1 are read-only text (class and
 * name) and column 2 is the editable Selected flag.
 */
public class CodesetRecordSelectionTableModel extends AbstractTableModel implements UIConstants {
    /**
     * Row beans in display order; only setData replaces them, and afterwards only their flags
     * change.
     */
    private final List<RecordBean> items = new ArrayList<RecordBean>();

    public void setData(List<CodesetRecord> allRecords, Collection<CodesetRecord> selectedRecords) {
        items.clear();
        for (CodesetRecord record : allRecords) {
            // Selection is decided by contains on the given collection, so it follows
            // CodesetRecord equality, and a selected record that is missing from allRecords is
            // dropped.
            items.add(new RecordBean(record, selectedRecords.contains(record)));
        }
        // Orders rows by RecordBean.compareTo, that is by the trimmed gene name, so " B" and "A"
        // end up as A, then B.
        Collections.sort(items);
        fireTableDataChanged();
    }

    /**
     * The table is meant to be shown without a scroll pane, so it has no visible header.
     */
    public JTable createTable() {
        CellStyleTable table = new CellStyleTable(this);
        TableColumnModel columnModel = table.getColumnModel();
        // Index 2 must stay the Boolean flag column of getValueAt, or the check box renderer and
        // editor would be attached to text.
        columnModel.getColumn(2).setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
        columnModel.getColumn(2).setCellEditor(EDITOR_BOOLEAN_CHECKBOX);

        DefaultTableCellRenderer nameRenderer = new DefaultTableCellRenderer();
        // A 4 pixel left inset keeps the text off the cell edge; the same renderer instance serves
        // both text columns.
        nameRenderer.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        columnModel.getColumn(0).setCellRenderer(nameRenderer);
        columnModel.getColumn(1).setCellRenderer(nameRenderer);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);
        // With row, column and cell selection and focus all off, no cell is highlighted and clicks
        // only reach the check box editor.
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setFocusable(false);
        return table;
    }

    /**
     * Builds a new set on each call from the current flags; its order is not kept.
     */
    public Set<CodesetRecord> getSelectedRecords() {
        Set<CodesetRecord> result = new HashSet<CodesetRecord>();
        for (RecordBean recordBean : items) {
            if (recordBean.selected) {
                result.add(recordBean.record);
            }
        }
        return result;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 2;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex < 2 ? String.class : Boolean.class;
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Class";
            case 1:
                return "Name";
            case 2:
                return "Selected";
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        RecordBean recordBean = items.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return recordBean.record.getCodeClass().getName();
            case 1:
                return recordBean.getGeneName();
            case 2:
                return recordBean.selected;
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Any edited value is stored as the flag whatever the column, which holds because
        // isCellEditable allows only column 2.
        items.get(rowIndex).selected = (Boolean) value;
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    private static class RecordBean implements Comparable<RecordBean> {
        private final CodesetRecord record;
        private boolean selected;

        private RecordBean(CodesetRecord record, boolean selected) {
            this.record = record;
            this.selected = selected;
        }

        private String getGeneName() {
            return record.getGeneName().trim();
        }

        @Override
        public int compareTo(RecordBean o) {
            // Equal trimmed names compare as equal, and Collections.sort is stable, so such
            // records keep their order from allRecords.
            return getGeneName().compareTo(o.getGeneName());
        }
    }
}
