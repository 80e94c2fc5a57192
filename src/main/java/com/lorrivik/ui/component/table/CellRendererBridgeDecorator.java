package com.lorrivik.ui.component.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Default cell or header renderer of a table whose model gives its own renderers: every cell is
 * drawn by the wrapped bridge, which picks the model's renderer for the cell's column.
 */
public class CellRendererBridgeDecorator implements TableCellRenderer {

    private final TableCellRenderer bridge;

    public CellRendererBridgeDecorator(TableCellRenderer bridge) {
        this.bridge = bridge;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Every argument is passed on unchanged; bridge must be non-null, since nothing here
        // checks it.
        return bridge.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
