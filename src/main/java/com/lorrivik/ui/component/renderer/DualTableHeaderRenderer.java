package com.lorrivik.ui.component.renderer;

import com.jidesoft.grid.DualTable;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer draws a table header based on state of the DualTable component: drawing is delegated
 * to the column renderer (or the default header renderer), and the text is greyed out when the
 * DualTable is disabled.
 *
 */
public class DualTableHeaderRenderer implements TableCellRenderer {

    private final DualTable dualTable;

    private final TableCellRenderer columnRenderer;

    /**
     * Public constructor.
     *
     * @param dualTable DualTable component that is a parent for the renderer
     */
    public DualTableHeaderRenderer(DualTable dualTable) {
        this(dualTable, null);
    }

    /**
     * Public constructor, that sets up also column
     * renderer to be used to draw header cell component.
     *
     * @param dualTable      DualTable component that is a parent for the renderer
     * @param columnRenderer Column renderer
     */
    public DualTableHeaderRenderer(DualTable dualTable, TableCellRenderer columnRenderer) {
        this.dualTable = dualTable;
        this.columnRenderer = columnRenderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Without a column renderer, the header's own default renderer draws the cell, so the
        // header keeps the look-and-feel styling.
        TableCellRenderer defaultRenderer = columnRenderer != null
                ? columnRenderer
                : table.getTableHeader().getDefaultRenderer();
        // The delegate must return a JComponent; the cast throws ClassCastException otherwise.
        JComponent c = (JComponent) defaultRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The colour is set on every call because a shared delegate component keeps whatever
        // foreground the last caller gave it.
        c.setForeground(dualTable.isEnabled() ? table.getForeground() : SystemColor.textInactiveText);
        return c;
    }
}
