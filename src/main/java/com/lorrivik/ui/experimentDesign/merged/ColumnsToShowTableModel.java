/*
 * Table model that lists a given set of columns, one per row, with a checkbox saying whether each
 * one is shown. The constructor pre-ticks a fixed set of always-shown columns, and setSelected
 * adds further ticks from a caller's list. The table edits the checkbox column through setValueAt,
 * and getSelected reads back the ticked columns in row order. The boolean array runs parallel to
 * the column list, so row positions must stay aligned between them. customizeTable installs
 * checkbox editing and rendering and a bold header on the second column.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.ColumnName;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModelImpl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.ArrayUtils;

public class ColumnsToShowTableModel extends DataChangeSupportTableModelImpl implements UIConstants {
    private static final String[] COLUMNS = new String[] {
            "Column Name", "Show in Table"
    }; 
    
    /**
     * Columns that start ticked and whose tick setValueAt refuses to change; any of them absent
     * from the list given to the constructor is simply skipped.
     */
    private static final ColumnName[] ALWAYS_SELECTED = new ColumnName[] {
    		ColumnName.SAMPLE_ID,
            ColumnName.FILE_NAME,
            ColumnName.NORMALIZED_DATA_NAME
    };
    
    private final List<ColumnName> allColumns;
    
    /**
     * Tick state per row, with the same length and order as allColumns. The list is kept by
     * reference rather than copied, so it has to keep its size for these indexes to stay valid.
     */
    private final boolean[] selected;
    
    public ColumnsToShowTableModel(List<ColumnName> allColumns) {
        this.allColumns = allColumns;
        selected = new boolean[allColumns.size()];
        for (ColumnName columnName: ALWAYS_SELECTED) {
        	int index = allColumns.indexOf(columnName);
        	if (index != -1) {
        		selected[index] = true;
        	}
        }
    }
    
    /**
     * Only adds ticks: columns already ticked stay ticked, names not in allColumns are ignored,
     * and a null or empty argument changes nothing.
     */
    public void setSelected(List<ColumnName> selectedColumns) {
    	if (selectedColumns == null || selectedColumns.isEmpty()) {
    		return;
    	}
    	for (ColumnName columnName: selectedColumns) {
    		int index = allColumns.indexOf(columnName);
    		if (index != -1) {
    			selected[index] = true;
    		}
    	}
    }
    
    /**
     * Builds a new list in row order; for example, rows [A, B, C] with ticks [true, false, true]
     * give [A, C].
     */
    public List<ColumnName> getSelected() {
    	List<ColumnName> columnNames = new ArrayList<ColumnName>();
    	for (int i = 0; i < allColumns.size(); i++) {
    		if (selected[i]) {
    			columnNames.add(allColumns.get(i));
    		}
    	}
    	return columnNames;
    }
    
    @Override
    public int getDataRowCount() {
        return allColumns.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return allColumns.get(rowIndex).getLabel();
        }
        // Any column index other than 0 reads the tick state, boxed as a Boolean to match
        // getColumnClass.
        return selected[rowIndex];
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
        	ColumnName columnName = allColumns.get(rowIndex);
        	if (!ArrayUtils.contains(ALWAYS_SELECTED, columnName)) {
        		// Parses the value's text, so a Boolean true or the string "true" in any case
        		// ticks the row and any other text unticks it; aValue must be non-null because its
        		// toString is called.
        		selected[rowIndex] = Boolean.valueOf(aValue.toString());
        	}
        }
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 1;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return String.class;
        }
        else {
        	return Boolean.class;
        }
    }

	@Override
	protected void customizeTable(SortableTable table) {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
        
        // Looks the column up by its header text, so this has to match the name getColumnName
        // returns for index 1.
        TableColumn tableColumn = table.getColumn(COLUMNS[1]);
        tableColumn.setCellEditor(EDITOR_BOOLEAN_CHECKBOX);
        tableColumn.setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
        tableColumn.setHeaderRenderer(boldHeaderRenderer);
	}
}
