/*
 * Checkbox list of codeset records shown as a four-column table: class, gene name, truncated
 * average count and a selected flag. setData wraps each record in a RecordBean with its initial
 * selection and sorts the beans by gene name. The table then edits only the selected flag, and
 * getSelectedRecords reads the flags back. createTable builds the styled JIDE CellStyleTable
 * around this model and returns it in a scroll pane, with column indices 0 to 3 hard-coded to
 * match getColumnName and getValueAt.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.CellStyleTable;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
    private final List<RecordBean> items = new ArrayList<RecordBean>();

    public void setData(List<CodesetRecord> allRecords, Collection<CodesetRecord> selectedRecords) {
        items.clear();
        for (CodesetRecord record : allRecords) {
            // A record starts selected only if selectedRecords contains it, so the result depends
            // on the records' equals and hashCode; entries of selectedRecords that aren't in
            // allRecords have no effect.
            items.add(new RecordBean(record, selectedRecords.contains(record)));
        }
        
        // Sorting by trimmed gene name fixes the row order, so row indices from the table refer to
        // this sorted order, not to the order of allRecords.
        Collections.sort(items);
        fireTableDataChanged();
    }

    public JScrollPane createTable() {
        CellStyleTable table = new CellStyleTable(this);
        TableColumnModel columnModel = table.getColumnModel();

        // Column 3 is the Selected column; its checkbox renderer and editor come from UIConstants.
        TableColumn booleanColumn = columnModel.getColumn(3);
        booleanColumn.setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
        booleanColumn.setCellEditor(EDITOR_BOOLEAN_CHECKBOX);

        DefaultTableCellRenderer nameRenderer = new DefaultTableCellRenderer() {
            private final Border border = BorderFactory.createEmptyBorder(0, 4, 0, 0);

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Passes false for selection and focus so these cells are never painted as
                // selected or focused; the 4-pixel left border pads the text.
                JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, false, false, row, column);
                c.setBorder(border);
                return c;
            }
        };

        columnModel.getColumn(0).setCellRenderer(nameRenderer);
        columnModel.getColumn(1).setCellRenderer(nameRenderer);
        columnModel.getColumn(2).setCellRenderer(nameRenderer);

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);

        // With selection and focus turned off, the checkbox editor is the only way to interact
        // with the table.
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setRequestFocusEnabled(false);
        table.setFocusable(false);
        table.addPropertyChangeListener(evt -> {
            // Greys the header text when the table is disabled and makes it black again when it is
            // enabled.
            if (evt.getPropertyName().equals("enabled")) {
                table.getTableHeader().setForeground(((Boolean)evt.getNewValue()) ? Color.BLACK : Color.GRAY);
            }
        });
        
        // Only the preferred viewport width differs by platform; the preferred height is 0 in both
        // cases.
        if(SystemInfo.isWindowsOS()) {
            table.setPreferredScrollableViewportSize(new Dimension(300, 0));    
        } else {
            table.setPreferredScrollableViewportSize(new Dimension(375, 0));
        }
                
        return new JScrollPane(table);
    }

    /**
     * Builds a new set on each call, so records that are equal collapse into one entry.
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
        return (columnIndex == 3);
    }

    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex < 3 ? String.class : boolean.class;
    }

    public int getRowCount() {
        return items.size();
    }

    public int getColumnCount() {
        return 4;
    }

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
            default:
                return null;
        }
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

    /**
     * Casts to Boolean for any column and relies on isCellEditable to limit edits to column 3.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        RecordBean recordBean = items.get(rowIndex);
        recordBean.setSelected((Boolean)value);
    }

    private static class RecordBean implements Comparable<RecordBean> {
        private final CodesetRecord record;
        /**
         * The constructor always overwrites this initial value, and the constructor is the only
         * way to create a bean.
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

        /**
         * Truncates toward negative infinity to three decimals: 12.34567 gives
         * floor(12345.67)/1000 = 12.345, and -1.2345 gives -1.235. The text comes from
         * Double.toString, so 2.0 shows as "2.0".
         */
        public String getAverageCount() {
            Double result = Math.floor(record.getAverageCount() * 1000) / 1000;
            return result.toString();
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public int compareTo(RecordBean o) {
            // Compares trimmed gene names with String.compareTo, so the order is case-sensitive
            // and uppercase letters sort before lowercase ones.
            return getGeneName().compareTo(o.getGeneName());
        }
    }
}
