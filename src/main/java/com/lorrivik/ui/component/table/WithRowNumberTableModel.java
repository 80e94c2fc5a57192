/*
 * Wraps a TableModel and puts a column of 1-based row numbers in front of it. Every other column
 * index is shifted down by one before the call is passed to the wrapped model. Any change in the
 * wrapped model is refired as a full data change. For JIDE's MultiTableModel, column 0 is reported
 * as a header column and every column as belonging to table 0. setupRowNumberTable configures a
 * separate SortableTable that shows the number column: no sorting or column selection, a fixed
 * header and a custom renderer. Its header shows the row count and its columns are resized
 * whenever its model changes.
 */
package com.lorrivik.ui.component.table;

import com.jidesoft.grid.DefaultContextSensitiveTableModel;
import com.jidesoft.grid.MultiTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableUtils;
import com.lorrivik.ui.UIConstants;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class WithRowNumberTableModel extends DefaultContextSensitiveTableModel implements MultiTableModel,
		UIConstants {

	private final TableModel model;

	public WithRowNumberTableModel(final TableModel model) {
		this.model = model;
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(final TableModelEvent e) {
				// A full data change is fired instead of forwarding the event, so no column index
				// that is one lower than this model's is passed on.
				fireTableDataChanged();
			}
		});
	}

	@Override
	public int getColumnType(final int i) {
		// The first (row number) column is a header column, the rest are regular
		return i < 1 ? 1 : 0;
	}

	@Override
	public int getTableIndex(final int i) {
		return 0;
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		// The number column is read-only; other cells are as editable as column - 1 of the wrapped
		// model.
		return column != 0 && model.isCellEditable(row, column - 1);
	}

	@Override
	public String getColumnName(final int column) {
		return column == 0 ? "" : model.getColumnName(column - 1);
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		// The number column reports the primitive int class.
		return columnIndex == 0 ? Integer.TYPE : model.getColumnClass(columnIndex - 1);
	}

	@Override
	public int getRowCount() {
		return model == null ? 0 : model.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return model.getColumnCount() + 1;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		if (columnIndex == 0) {
			// Model row 0 displays 1; numbers follow model order.
			return rowIndex + 1;
		}
		return model.getValueAt(rowIndex, columnIndex - 1);
	}

	@Override
	public void setValueAt(final Object aValue, final int row, final int column) {
		if (column == 0) {
			// Edits to the number column are ignored.
			return;
		}
		model.setValueAt(aValue, row, column - 1);
	}

	/**
	 * Expects column 0 of numberTable to be the row-number column.
	 */
	public static void setupRowNumberTable(final SortableTable numberTable) {
		numberTable.setSortable(false);
		numberTable.setColumnSelectionAllowed(false);
		numberTable.setCellSelectionEnabled(false);
		numberTable.setRowSelectionAllowed(true);
		numberTable.setGridColor(PANEL_DARK_BACKGROUND_COLOR);
		numberTable.getTableHeader().setResizingAllowed(false);
		numberTable.getTableHeader().setReorderingAllowed(false);

		final TableColumn numberColumn = numberTable.getColumnModel().getColumn(0);
		numberColumn.setCellRenderer(ROW_NUMBER_CELL_RENDERER);
		final TableCellRenderer headerRenderer = numberTable.getTableHeader().getDefaultRenderer();
		final TableCellRenderer newHeaderRenderer = new TableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
				// The default header renderer is wrapped, and its component is assumed to be a
				// JLabel.
				final JLabel c = (JLabel) headerRenderer.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column);
				c.setForeground(UIConstants.ROW_NUMBER_COLUMN_FOREGROUND);
				c.setHorizontalAlignment(SwingConstants.CENTER);
				c.setBorder(null);
				c.setToolTipText("Total Rows");
				return c;
			}
		};
		numberColumn.setHeaderRenderer(newHeaderRenderer);
		numberTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		numberTable.getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(final TableModelEvent e) {
				// The header shows the current row count, for example "25", or nothing when the
				// table is empty; columns are then resized to fit the new text.
				final int rowCount = numberTable.getRowCount();
				final String headerText = rowCount > 0 ? rowCount + "" : "";
				numberColumn.setHeaderValue(headerText);
				TableUtils.autoResizeAllColumns((numberTable), true);
			}
		});

	}
}
