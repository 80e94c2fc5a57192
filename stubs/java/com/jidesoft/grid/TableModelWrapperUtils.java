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
