// Stand-in for the commercial grid component: a table row that gives its own cell values.
package com.jidesoft.grid;

public interface Row extends Node {
    Object getValueAt(int columnIndex);

    void setValueAt(Object value, int columnIndex);

    boolean isCellEditable(int columnIndex);
}
