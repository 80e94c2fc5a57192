// Stand-in for the commercial grid component: gives the style of a cell of a CellStyleTable.
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public interface CellStyleProvider {
    CellStyle getCellStyleAt(TableModel model, int rowIndex, int columnIndex);
}
