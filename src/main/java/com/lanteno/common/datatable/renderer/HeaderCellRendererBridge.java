package com.lanteno.common.datatable.renderer;

import com.lanteno.common.datatable.ExtendedTableModel;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Renders each column header of a table with the header renderer its extended model gives for
 * the column, else as a plain table header does; columns are matched as in
 * {@link CellRendererBridge}.
 */
public class HeaderCellRendererBridge extends CellRendererBridge {

    /**
     * Taken from a separate header rather than the table's own, whose default renderer may be this
     * bridge.
     */
    private final TableCellRenderer defaultRenderer = new JTableHeader().getDefaultRenderer();

    public HeaderCellRendererBridge(ExtendedTableModel model) {
        super(model);
    }

    @Override
    protected TableCellRenderer rendererOf(int modelColumn) {
        return model.getHeaderRenderer(modelColumn);
    }

    @Override
    protected TableCellRenderer defaultRenderer(JTable table, int column) {
        // Table and column are ignored: every header without its own renderer shares this one.
        return defaultRenderer;
    }
}
