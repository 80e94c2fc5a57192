/*
 * Draws a table cell through a wrapped renderer, or through a plain label of the value's text when
 * none is given, and then marks it. Selected rows get a fixed RGB background, and the text turns
 * red when the row's value in the column named by columnName is a QCFlag for which isFlagUp
 * returns true.
 */
package com.lorrivik.ui.component.renderer;

import com.lorrivik.model.QCFlag;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class HighlightQCFlagCellRenderer extends DefaultTableCellRenderer {

    private final TableCellRenderer renderer;
    private final String columnName;

    public HighlightQCFlagCellRenderer(TableCellRenderer renderer, String columnName) {
        this.renderer = renderer;
        this.columnName = columnName;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JComponent c = renderer != null
                ? (JComponent) renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
                : new JLabel(value != null ? value.toString() : "");
        if (table.isRowSelected(row)) {
            c.setBackground(new Color(51, 153, 255));
        }
        // The column is found by comparing model column names on every call; if no name matches,
        // the text colour stays as the wrapped renderer left it.
        int columnCount = table.getModel().getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            if (table.getModel().getColumnName(i).equals(columnName)) {
                if (QCFlag.isFlagUp((QCFlag) table.getModel().getValueAt(row, i))) {
                    c.setForeground(Color.RED);
                }
            }
        }
        return c;
    }

}
