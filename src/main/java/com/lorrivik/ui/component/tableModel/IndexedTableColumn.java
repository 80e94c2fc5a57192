package com.lorrivik.ui.component.tableModel;

import javax.swing.table.TableColumn;

/**
 * Pairs a column with its model index. Equality and hash use only the wrapped column.
 */
public class IndexedTableColumn {

	private TableColumn tableColumn;
	private int columnIndex;

	public IndexedTableColumn(TableColumn tableColumn, int columnIndex) {
		this.tableColumn = tableColumn;
		this.columnIndex = columnIndex;
	}

	public TableColumn getTableColumn() {
		return tableColumn;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the wrapped column with obj's column when obj is a wrapper, otherwise with obj itself.
		if (obj instanceof IndexedTableColumn) {
			return tableColumn.equals(((IndexedTableColumn) obj).tableColumn);
		}
		return tableColumn.equals(obj);
	}

	@Override
	public int hashCode() {
		return tableColumn.hashCode();
	}

}
