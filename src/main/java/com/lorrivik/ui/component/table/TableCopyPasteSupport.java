/*
 * Moves table cells between a JTable and the system clipboard as text, with tabs between columns
 * and newlines between rows. copyToClipboard turns the grid from copySelectedData into that text.
 * pasteFromClipboard reads clipboard text and has parseData convert each cell to its target
 * column's class, starting at the selected cell. The table is only written once every cell has
 * converted, so a rejected paste leaves it unchanged. parseClipboard splits clipboard text into
 * plain string cells with no target table, and TableFilter uses it for pasting filter values.
 */
package com.lorrivik.ui.component.table;

import com.lorrivik.model.Gender;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.services.util.SmartTokenizer;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Supports copy/paste operations in JTable components.
 */
public class TableCopyPasteSupport {

	/**
	 * Checked exception for paste problems the user can correct; pasteFromClipboard shows its
	 * message in a plain message dialog rather than an error dialog.
	 */
	private static class PasteException extends Exception {

		public PasteException(final String message) {
			super(message);
		}
	}

	private static final String ROW_DELIMITER = "\n";

	private static final String COLUMN_DELIMITER = "\t";

	/**
	 * Copies the selected data contents of the given table to the clip-board.
	 *
	 * @param table
	 * 		- The JTable of which the data is to be copied.
	 *
	 * @return The data table copied to the clip board.
	 */
	public static String copyToClipboard(final JTable table) {
		// Column names are left out, so the clipboard holds only cell values, already passed
		// through prepareValueForExport.
		final Object[][] data = copySelectedData(table, false);
		// The delimiter goes before every row except the first, so there is no trailing newline; a
		// 2x2 selection of a, b, c, d gives "a\tb\nc\td".
		boolean firstRow = true;
		final StringBuilder builder = new StringBuilder();
		for (final Object[] rowData : data) {
			if (firstRow) {
				firstRow = false;
			} else {
				builder.append(ROW_DELIMITER);
			}
			final StringBuilder rowBuilder = new StringBuilder();
			boolean firstColumn = true;
			for (final Object cellValue : rowData) {
				if (firstColumn) {
					firstColumn = false;
				} else {
					rowBuilder.append(COLUMN_DELIMITER);
				}
				// A null cell adds nothing between its tabs, so every row keeps the same number of
				// columns and pasted columns stay aligned.
				if (cellValue != null) {
					rowBuilder.append(cellValue);
				}
			}
			builder.append(rowBuilder.toString());
		}
		final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The owner callback is empty because nothing needs releasing when another program takes
		// the clipboard.
		clipboard.setContents(new StringSelection(builder.toString()), new ClipboardOwner() {
			@Override
			public void lostOwnership(final Clipboard clip, final Transferable contents) {
			}
		});
		return builder.toString();

	}

	/**
	 * Builds a grid indexed by position in the selection, not by table index; selecting rows {2,
	 * 5} and columns {1, 3} with includeColumnNames gives a 3x2 array whose row 0 holds the two
	 * header names. Null cells stay null.
	 */
	public static Object[][] copySelectedData(final JTable table, final boolean includeColumnNames) {
		final int[] selectedRows = table.getSelectedRows();
		final int[] selectedColumns = table.getSelectedColumns();
		final Object[][] data = new Object[selectedRows.length + (includeColumnNames ? 1 : 0)][selectedColumns.length];

		if (includeColumnNames) {
			int index = 0;
			for (final int column : selectedColumns) {
				final String columnName = table.getColumnName(column);
				data[0][index++] = columnName;
			}
		}

		int rowIndex = includeColumnNames ? 1 : 0;
		for (final int row : selectedRows) {
			int columnIndex = 0;
			for (final int column : selectedColumns) {
				final Object cellValue = table.getValueAt(row, column);
				if (cellValue != null) {
					data[rowIndex][columnIndex] = ObjectUtil.prepareValueForExport(cellValue);
				}
				columnIndex++;
			}
			rowIndex++;
		}

		return data;
	}

	/**
	 * Paste data from clip-board to JTable
	 *
	 * @param table
	 * 		- The JTable to which the data is to be pasted
	 */
	public static Dimension pasteFromClipboard(final JTable table) {
		// The first selected row and column form the top-left corner of the paste block.
		final int row = table.getSelectedRow();
		final int column = table.getSelectedColumn();
		try {
			final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Clipboard content that cannot be read as a string throws here and ends up in the
			// generic catch, which shows an error dialog.
			final String dataString = (String) clipboard.getContents(table).getTransferData(DataFlavor.stringFlavor);
			final List<List<Object>> parsedData = parseData(dataString, table, row, column);
			for (int i = 0; i < parsedData.size(); i++) {
				final List<Object> rowData = parsedData.get(i);
				for (int j = 0; j < rowData.size(); j++) {
					final Object cellData = rowData.get(j);
					final int columnIndex = column + j;
					// Parsed cell (i, j) is written to table cell (row + i, column + j); every
					// cell was already checked for bounds, editability and type.
					table.setValueAt(cellData, row + i, columnIndex);
				}
			}
			// Reports the pasted width (cells in the first row) and height (rows); two rows of
			// three cells give Dimension(3, 2).
			return new Dimension(parsedData.get(0).size(), parsedData.size());

		} catch (final PasteException e) {
			final Window window = SwingUtilities.getWindowAncestor(table);
			DialogUtil.showMessage(window, "Paste", e.getMessage(), null, false);
		} catch (final Exception ex) {
			final Window window = SwingUtilities.getWindowAncestor(table);
			DialogUtil.showError(window, "Paste", "Unexpected error occurred while pasting data.", ex);
		}
		// A null result means nothing was pasted.
		return null;
	}

	/**
	 * Rows are split on "\n" only, without the carriage-return handling that parseData applies;
	 * any failure is rethrown unchecked.
	 */
	public static List<List<String>> parseClipboard(final JComponent component) {
		try {
			final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			final String dataString = (String) clipboard.getContents(component).getTransferData(DataFlavor.stringFlavor);
			final List<List<String>> rowData = new ArrayList<List<String>>();
			final SmartTokenizer rowTokenizer = new SmartTokenizer(dataString, ROW_DELIMITER);
			while (rowTokenizer.hasMoreElements()) {
				final SmartTokenizer columnTokenizer = new SmartTokenizer(rowTokenizer.nextElement(), COLUMN_DELIMITER);
				final List<String> columnData = new ArrayList<String>();
				while (columnTokenizer.hasMoreElements()) {
					final String stringCellValue = ObjectUtil.prepareRawValueForImport(columnTokenizer.nextElement());
					columnData.add(stringCellValue);
				}
				rowData.add(columnData);
			}
			return rowData;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static List<List<Object>> parseData(final String data, final JTable table, final int startRow,
			final int startColumn) throws PasteException {
		final List<List<Object>> rowData = new ArrayList<List<Object>>();
		// "\r\n" line ends are treated as "\n"; any remaining carriage return makes "\r" the row
		// delimiter.
		final String text = data.replace("\r\n", ROW_DELIMITER);
		final String rowDelimiter = text.contains("\r") ? "\r" : ROW_DELIMITER;
		final SmartTokenizer rowTokenizer = new SmartTokenizer(text, rowDelimiter);
		// i and j count the rows and cells already converted, and serve as offsets from the start
		// cell.
		int i = 0;
		while (rowTokenizer.hasMoreElements()) {
			final SmartTokenizer columnTokenizer = new SmartTokenizer(rowTokenizer.nextElement(), COLUMN_DELIMITER);
			final List<Object> columnData = new ArrayList<Object>();
			int j = 0;
			while (columnTokenizer.hasMoreElements()) {
				final String stringCellValue = ObjectUtil.prepareRawValueForImport(columnTokenizer.nextElement());
				// Each cell must fall inside the table; a three-row paste starting at row 8 of a
				// 10-row table fails on its third row, because 8 + 2 is not below 10.
				if (startRow + i < table.getRowCount() && startColumn + j < table.getColumnCount()) {
					if (table.isCellEditable(startRow + i, startColumn + j)) {
						final Class<?> columnClass = table.getColumnClass(startColumn + j);
						final Object cellValue;
						// The conversion is chosen by exact column class. Only String, Boolean,
						// Double and Gender are handled; any other class rejects the whole paste.
						if (columnClass == String.class) {
							cellValue = stringCellValue;
						} else if (columnClass == Boolean.class || columnClass == boolean.class) {
							// Only "true" or "false", in any case, are accepted. Text such as
							// "yes" is rejected instead of silently becoming false.
							if (stringCellValue.equalsIgnoreCase(Boolean.TRUE.toString())
									|| stringCellValue.equalsIgnoreCase(Boolean.FALSE.toString())) {
								cellValue = Boolean.valueOf(stringCellValue);
							} else {
								throw new PasteException(
										"The information cannot be pasted because cell value\ncannot be converted to a boolean: \"" +
												stringCellValue + "\"");
							}
						} else if (columnClass == Double.class || columnClass == double.class) {
							try {
								cellValue = Double.parseDouble(stringCellValue);
							} catch (final NumberFormatException e) {
								throw new PasteException(
										"The information cannot be pasted because cell value\ncannot be converted to a number: \"" +
												stringCellValue + "\"");
							}
						} else if (columnClass == (Gender.class)) {
							try {
								// The text must match a Gender constant name exactly.
								cellValue = Gender.valueOf(stringCellValue);
							} catch (final IllegalArgumentException e) {
								throw new PasteException(
										"The information cannot be pasted because cell value\ncannot be converted to Gender type: \"" +
												stringCellValue + "\"");
							}
						} else {
							throw new PasteException(
									"The information cannot be pasted because data type\nof some cells is not supported yet: " +
											columnClass.getName());
						}
						columnData.add(cellValue);
						// j only advances after a successful conversion, because every failure
						// path throws.
						j++;
					} else {
						final String message =
								"The information cannot be pasted because\nsome cells of paste area are read-only.";
						throw new PasteException(message);
					}
				} else {
					final String message = "The information cannot be pasted because the size of copy\narea "
							+ "exceeds the size of available editable area in the table.";
					throw new PasteException(message);
				}
			}
			rowData.add(columnData);
			i++;
		}
		return rowData;
	}
}
