// Stand-in for the commercial grid component: the columns under which a DualTable shows its items.
package com.jidesoft.grid;

public interface TableModelAdapter {
    int getColumnCount();

    String getColumnName(int columnIndex);

    Class<?> getColumnClass(int columnIndex);
}
