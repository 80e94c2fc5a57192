/*
 * Extends the dual table with a moveLeft that removes, from the dual selection, the items
 * currently selected in the selected-items table.
 */
package com.lorrivik.ui.component;

import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelAdapter;
import com.jidesoft.list.DualListModel;

import java.util.Arrays;
import java.util.List;

public class CustomDualTable extends DualTable {

    public CustomDualTable(final List listData, final TableModelAdapter model) {
        super(listData, model);
    }

    public CustomDualTable(final DualListModel listData, final TableModelAdapter model) {
        super(listData, model);
    }

    /**
     * View rows selected in that table are mapped to model rows with getActualRowAt, so sorting
     * does not matter. Each entry of getSelectedIndices is kept only if its position is not among
     * those rows. For example, selected indices {2,5,7} with model row 1 chosen leaves 2 and 7
     * selected.
     */
    public void moveLeft() {
        SortableTable table = (SortableTable) getSelectedTable();
        int[] selected = getSelectedIndices();
        int[] leftSelected = table.getSelectedRows();
        int[] rem = new int[leftSelected.length];
        int i = 0;
        for (int s : leftSelected) {
            rem[i++] = table.getActualRowAt(s);
        }
        Arrays.sort(rem);
        clearSelection();
        i = 0;
        for (int s : selected) {
            if (Arrays.binarySearch(rem, i++) < 0) {
                addSelectionInteval(s, s);
            }
        }
    }
}
