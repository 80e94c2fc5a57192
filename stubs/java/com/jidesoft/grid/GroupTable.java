// Stand-in for the commercial grid component's group table: a SortableTable for a
// DefaultGroupTableModel; a click on a group row collapses or expands it.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

public class GroupTable extends SortableTable {
    public GroupTable(TableModel model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (row >= 0 && getModel() instanceof DefaultGroupTableModel) {
                    ((DefaultGroupTableModel) getModel()).toggleExpanded(row);
                }
            }
        });
    }

    /** The row shown at the given index of the group model. */
    public Row getRowAt(int row) {
        return getModel() instanceof DefaultGroupTableModel ? ((DefaultGroupTableModel) getModel()).getRowAt(row) : null;
    }
}
