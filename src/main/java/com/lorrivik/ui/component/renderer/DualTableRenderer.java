package com.lorrivik.ui.component.renderer;

import com.jidesoft.grid.DualTable;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer for the tables of a DualTable: drawing is delegated to the column renderer (or
 * the table's default renderer for the column class), and the text is greyed out when the
 * DualTable is disabled.
 */
public class DualTableRenderer implements TableCellRenderer {

    private final DualTable dualTable;

    private final TableCellRenderer columnRenderer;

    public DualTableRenderer(DualTable dualTable) {
        this(dualTable, null);
    }

    public DualTableRenderer(DualTable dualTable, TableCellRenderer columnRenderer) {
        this.dualTable = dualTable;
        this.columnRenderer = columnRenderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The lookup runs per call, so without a column renderer each column uses the default
        // renderer for its own class.
        TableCellRenderer renderer = columnRenderer != null
                ? columnRenderer
                : table.getDefaultRenderer(table.getColumnClass(column));
        Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The foreground is set on every call because the delegate's component may be shared
        // between cells, and a grey set for a disabled table would otherwise stay.
        if (!dualTable.isEnabled()) {
            c.setForeground(SystemColor.textInactiveText);
        } else {
            c.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        }
        return c;
    }
}
