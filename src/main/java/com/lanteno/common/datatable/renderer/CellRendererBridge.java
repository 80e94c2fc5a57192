package com.lanteno.common.datatable.renderer;

import com.lanteno.common.datatable.ExtendedTableModel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders each cell of a table with the renderer its extended model gives for the cell's column,
 * else with the table's default renderer for the column's class. The table's model may wrap the
 * extended model and put columns of its own in front (such as row numbers): a model column is
 * counted from the end, so the last table model column is the extended model's last column.
 */
public class CellRendererBridge implements TableCellRenderer {

    protected final ExtendedTableModel model;

    public CellRendererBridge(ExtendedTableModel model) {
        this.model = model;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // The offset is the number of wrapper columns in front. Example: table model of 5 columns,
        // extended model of 3: model columns 0 and 1 give -2 and -1, columns 2 to 4 give 0 to 2.
        int modelColumn = modelColumn(table, column);
        // A negative column belongs to the wrapper, which the extended model gives no renderer
        // for.
        TableCellRenderer renderer = modelColumn < 0 ? null : rendererOf(modelColumn);
        if (renderer == null) {
            // Chosen by the class of the view column, so wrapper columns and columns without a
            // renderer share the table's defaults.
            renderer = defaultRenderer(table, column);
        }
        return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    protected TableCellRenderer rendererOf(int modelColumn) {
        return model.getRenderer(modelColumn);
    }

    protected TableCellRenderer defaultRenderer(JTable table, int column) {
        return table.getDefaultRenderer(table.getColumnClass(column));
    }

    /** The extended model's column shown in the table's view column, or -1 for a column of a wrapper. */
    protected int modelColumn(JTable table, int column) {
        // The view index is converted first, so moved columns still find their model column.
        return table.convertColumnIndexToModel(column) - (table.getModel().getColumnCount() - model.getColumnCount());
    }
}
