/*
 * Backs a four-column checkbox picker of codeset records, with columns for class name, trimmed
 * gene name, average count and a selected flag. setData wraps each record in a RecordBean that
 * remembers whether the record was in the given selection, then sorts the rows by gene name.
 * createTable builds a styled CellStyleTable over this model and wraps it in a scroll pane. The
 * user toggles column 3, and getSelectedRecords reads the ticked records back. The rows live only
 * in the items list, so setData must run before any of the other methods return meaningful
 * results.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.CellStyleTable;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CodesetRecordSelectionTableModelWithAvgCount extends AbstractTableModel implements UIConstants {
    /**
     * Row beans in display order; setData replaces the whole list, and setValueAt changes beans in
     * place.
     */
    private final List<RecordBean> items = new ArrayList<RecordBean>();

    public void setData(List<CodesetRecord> allRecords, Collection<CodesetRecord> selectedRecords) {
        items.clear();
        for (CodesetRecord record : allRecords) {
            // Membership is decided by selectedRecords.contains, so it depends on CodesetRecord
            // equality (and hashing when a set is passed); a record not in the collection starts
            // unticked.
            items.add(new RecordBean(record, selectedRecords.contains(record)));
        }
        // Sorts with RecordBean.compareTo, which orders rows by trimmed gene name using
        // case-sensitive String ordering, so row indexes no longer follow the order of allRecords.
        Collections.sort(items);
        fireTableDataChanged();
    }

    public JScrollPane createTable() {
        final CellStyleTable table = new CellStyleTable(this);
        final TableColumnModel columnModel = table.getColumnModel();

        // Column 3 is the only editable column (see isCellEditable), so only it gets the shared
        // checkbox renderer and editor.
        final TableColumn booleanColumn = columnModel.getColumn(3);
        booleanColumn.setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
        booleanColumn.setCellEditor(EDITOR_BOOLEAN_CHECKBOX);

        final DefaultTableCellRenderer nameRenderer = new DefaultTableCellRenderer() {
            private final Border border = BorderFactory.createEmptyBorder(0, 4, 0, 0);

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Passes false for isSelected and hasFocus so text cells never paint selection or
                // focus highlighting; the empty border adds 4 pixels of left padding. A single
                // renderer instance serves columns 0 to 2.
                JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, false, false, row, column);
                c.setBorder(border);
                return c;
            }
        };
        columnModel.getColumn(0).setCellRenderer(nameRenderer);
        columnModel.getColumn(1).setCellRenderer(nameRenderer);
        columnModel.getColumn(2).setCellRenderer(nameRenderer);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setRequestFocusEnabled(false);
        table.setFocusable(false);
        // Greys the header text when the table is disabled and turns it black again when
        // re-enabled; the new value of the enabled property arrives as a Boolean.
        table.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("enabled")) {
                    table.getTableHeader().setForeground(((Boolean) evt.getNewValue()) ? Color.BLACK:Color.GRAY);
                }
            }
        });
        if (SystemInfo.isWindowsOS()) {
            table.setPreferredScrollableViewportSize(new Dimension(300, 0));
        } else {
            table.setPreferredScrollableViewportSize(new Dimension(375, 0));
        }
        return new JScrollPane(table);
    }

    /**
     * Collects the records whose row is ticked into a new HashSet on each call, so row order is
     * lost and equal records collapse into one entry.
     */
    public Set<CodesetRecord> getSelectedRecords() {
        Set<CodesetRecord> result = new HashSet<CodesetRecord>();
        for (RecordBean recordBean : items) {
            if (recordBean.isSelected()) {
                result.add(recordBean.record);
            }
        }
        return result;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 3;
    }

    public Class<?> getColumnClass(int columnIndex) {
        // Columns 0 to 2 are text; column 3 reports primitive boolean.class for the checkbox.
        return columnIndex < 3 ? String.class : boolean.class;
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Class";
            case 1:
                return "Name";
            case 2:
                return "Avg. Count";
            case 3:
                return "Selected";
        }
        return null;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        RecordBean recordBean = items.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return recordBean.getClassName();
            case 1:
                return recordBean.getGeneName();
            case 2:
                return recordBean.getAverageCount();
            case 3:
                return recordBean.isSelected();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        RecordBean recordBean = items.get(rowIndex);
        recordBean.setSelected((Boolean) value);
    }

    private static class RecordBean implements Comparable<RecordBean> {
        private final CodesetRecord record;
        /**
         * The constructor always overwrites this default of true.
         */
        private boolean selected = true;

        private RecordBean(CodesetRecord record, boolean selected) {
            this.record = record;
            this.selected = selected;
        }
        
        public String getClassName() {
        	return record.getCodeClass().getName();
        }
        
        public String getGeneName() {
        	return record.getGeneName().trim();
        }

        public String getAverageCount() {
        	// Truncates toward negative infinity at three decimals: 1.23456 gives
        	// floor(1234.56)/1000 = 1.234, while -1.23456 gives -1.235. Double.toString then
        	// formats the result, so a count of 2 shows as 2.0.
        	Double result = Math.floor(record.getAverageCount()*1000)/1000;
            return result.toString();
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int compareTo(RecordBean o) {
            // Compares trimmed gene names, the same text that column 1 shows.
            return getGeneName().compareTo(o.getGeneName());
        }
    }
}
