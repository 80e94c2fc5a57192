// Stand-in for the commercial grid component: a table model whose columns are split over several
// tables of a TableScrollPane; column type 1 marks the fixed header columns on the left.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public interface MultiTableModel extends TableModel {
    int getColumnType(int column);

    int getTableIndex(int column);
}
