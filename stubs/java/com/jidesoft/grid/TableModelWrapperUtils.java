// Stand-in for the commercial grid component: maps rows of a table model through its wrapper models
// (sorting, filtering, grouping) down to the rows of the innermost model.
package com.jidesoft.grid;

import java.util.Arrays;

import javax.swing.table.TableModel;

public class TableModelWrapperUtils {

    public static int getActualRowAt(TableModel model, int row) {
        while (model instanceof RowMappingTableModel && row >= 0) {
            row = ((RowMappingTableModel) model).getActualRowAt(row);
            model = ((RowMappingTableModel) model).getActualModel();
        }
        return row;
    }

    /** Row of the outermost model that shows the given row of the innermost model, -1 when none does. */
    public static int getRowAt(TableModel model, int actualRow) {
        if (!(model instanceof RowMappingTableModel)) {
            return actualRow;
        }
        RowMappingTableModel mapping = (RowMappingTableModel) model;
        int inner = getRowAt(mapping.getActualModel(), actualRow);
        for (int row = 0; inner >= 0 && row < mapping.getRowCount(); row++) {
            if (mapping.getActualRowAt(row) == inner) {
                return row;
            }
        }
        return -1;
    }

    public static int[] getActualRowsAt(TableModel model, int[] rows, boolean sort) {
        int[] result = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            result[i] = getActualRowAt(model, rows[i]);
        }
        if (sort) {
            Arrays.sort(result);
        }
        return result;
    }
}
