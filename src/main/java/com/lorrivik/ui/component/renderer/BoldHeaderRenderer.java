package com.lorrivik.ui.component.renderer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer that draws the header through the given renderer with a bold font, marking the
 * columns the user can edit.
 */
public class BoldHeaderRenderer implements TableCellRenderer {

    private final TableCellRenderer headerRenderer;

    /**
     * headerRenderer must not be null, since every header cell is drawn through it; this class
     * only changes the font.
     */
    public BoldHeaderRenderer(TableCellRenderer headerRenderer) {
        this.headerRenderer = headerRenderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = headerRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The header renderer shares one component between columns, so the bold font is derived
        // from its current font on every call.
        c.setFont(c.getFont().deriveFont(Font.BOLD));
        return c;
    }
}
