// Stand-in for the commercial grid component's table utilities: sets column widths to fit the
// header and cell contents, or to given widths.
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableUtils {
    private static int extraWidth = 4;

    public static void setAutoResizeExtraWidth(int width) {
        extraWidth = width;
    }

    public static void autoResizeAllColumns(JTable table) {
        autoResizeAllColumns(table, true);
    }

    /** Fits each column to its cells, and to its header too when includeHeader is true. */
    public static void autoResizeAllColumns(JTable table, boolean includeHeader) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            setWidth(table.getColumnModel().getColumn(i), fittedWidth(table, i, includeHeader));
        }
    }

    /** Gives the columns the given widths, widened to fit their contents when fitContents is true. */
    public static void autoResizeAllColumns(JTable table, int[] widths, boolean fitContents) {
        for (int i = 0; i < table.getColumnCount() && i < widths.length; i++) {
            int width = fitContents ? Math.max(widths[i], fittedWidth(table, i, true)) : widths[i];
            setWidth(table.getColumnModel().getColumn(i), width);
        }
    }

    private static void setWidth(TableColumn column, int width) {
        column.setPreferredWidth(width);
        column.setWidth(width);
    }

    private static int fittedWidth(JTable table, int column, boolean includeHeader) {
        int width = 0;
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        if (includeHeader && table.getTableHeader() != null) {
            TableCellRenderer renderer = tableColumn.getHeaderRenderer() != null ? tableColumn.getHeaderRenderer()
                    : table.getTableHeader().getDefaultRenderer();
            width = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column)
                    .getPreferredSize().width;
        }
        for (int row = 0; row < table.getRowCount(); row++) {
            width = Math.max(width, table.prepareRenderer(table.getCellRenderer(row, column), row, column).getPreferredSize().width);
        }
        return width + table.getIntercellSpacing().width + extraWidth;
    }
}
