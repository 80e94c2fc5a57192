/*
 * Backs a two-column table in which each row is one of the given column names and a checkbox says
 * whether that column is shown. The checked state is kept in a boolean array that runs parallel to
 * the list and is indexed by row. A fixed set of names starts checked and ignores edits. Callers
 * may preselect more rows with setSelected and read the result back with getSelected, in list
 * order. customizeTable puts the checkbox editor, the checkbox renderer and a bold header on the
 * second column.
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

import org.apache.commons.lang.ArrayUtils;

public class ColumnsToShowTableModel extends DataChangeSupportTableModelImpl implements UIConstants {

	private static final String[] COLUMNS = {"Column Name", "Show in Table"};
	
	/**
	 * The constructor checks these entries, and setValueAt refuses to change them, so they stay
	 * checked even though their cell is editable.
	 */
	private static final ColumnName[] ALWAYS_SELECTED = {ColumnName.SAMPLE_ID, ColumnName.FILE_NAME, ColumnName.NORMALIZED_DATA_NAME};

	private final List<ColumnName> allColumns;
	
	/**
	 * selected[i] belongs to allColumns.get(i), and the array's length is fixed at the list's size
	 * when the model is built.
	 */
	private final boolean[] selected;
	
	public ColumnsToShowTableModel(final List<ColumnName> allColumns) {
		this.allColumns = allColumns;
		this.selected = new boolean[allColumns.size()];
		
		for (ColumnName columnName : ALWAYS_SELECTED) {
			// indexOf finds only the first match, and names absent from the list are skipped.
			int index = allColumns.indexOf(columnName);
			if (index != -1) {
				selected[index] = true;
			}
		}
	}
	
	/**
	 * Only adds checks and never clears one, so rows checked earlier stay checked.
	 */
	public void setSelected(List<ColumnName> sel) {
		if (sel == null || sel.isEmpty()) {
			return;
		}
		for (ColumnName columnName : sel) {
			int index = allColumns.indexOf(columnName);
			if (index != -1) {
				selected[index] = true;
			}
		}
	}
	
	/**
	 * @return the columns that are selected, in the same order they appeared/appear in {@link #allColumns}
	 */
	public List<ColumnName> getSelected() {
		List<ColumnName> ret = new ArrayList<>();
		for (int i = 0; i < allColumns.size(); i++) {
			if (selected[i]) {
				ret.add(allColumns.get(i));
			}
		}
		return ret;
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
		else {
			return selected[rowIndex];
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 1) {
			ColumnName column = allColumns.get(rowIndex);
			if (!ArrayUtils.contains(ALWAYS_SELECTED, column)) {
				// Parses the value's text, so Boolean.TRUE or "true" in any case checks the row
				// and any other text unchecks it.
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
		if (columnIndex == 0) return String.class;
		return Boolean.class;
	}
	
	@Override
	protected void customizeTable(SortableTable table) {
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
		TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
		
		// Looks the column up by its header text, so this must match the name that getColumnName
		// returns.
		TableColumn bfColumn = table.getColumn(COLUMNS[1]);
		bfColumn.setCellEditor(EDITOR_BOOLEAN_CHECKBOX);
		bfColumn.setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
		bfColumn.setHeaderRenderer(boldHeaderRenderer);
	}

}
