/*
 * Strips the suffixes " (factor)" and " (factor annotation)" from header names, so "Dose (factor)"
 * becomes "Dose". It then draws the name with the wrapped header renderer in a bold font.
 */
package com.lorrivik.ui.component.renderer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class NameWithoutFactorHeaderRenderer extends DefaultTableCellRenderer {

    private Font font;
    private final TableCellRenderer headerRenderer;

    public NameWithoutFactorHeaderRenderer(TableCellRenderer headerRenderer) {
        this.headerRenderer = headerRenderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        String columnName = value.toString();
        if (columnName.contains(" (factor)")) {
            columnName = columnName.replace(" (factor)", "");
        }
        if (columnName.contains(" (factor annotation)")) {
            columnName = columnName.replace(" (factor annotation)", "");
        }
        Component c = headerRenderer.getTableCellRendererComponent(table, columnName, isSelected, hasFocus, row, column);
        // The bold font is derived from the first component drawn and then reused for every header
        // cell, so later font changes on that component are not picked up.
        if (font == null) {
            font = c.getFont().deriveFont(Font.BOLD);
        }
        c.setFont(font);
        return c;
    }
}
