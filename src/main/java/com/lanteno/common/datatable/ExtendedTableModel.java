package com.lanteno.common.datatable;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table model that gives the renderers of its cells and headers, column by column.
 */
public interface ExtendedTableModel extends TableModel {

    /** The renderer of the column's cells, or null for the table's default. */
    TableCellRenderer getRenderer(int columnIndex);

    /** The renderer of the column's header, or null for the header's default. */
    TableCellRenderer getHeaderRenderer(int columnIndex);
}
