/*
 * Lets a table model report entity IDs for chosen rows or for all its rows.
 */
package com.lorrivik.ui.component.tableModel;

import org.joda.primitives.list.impl.ArrayLongList;

public interface IdenticalTableModel {

    ArrayLongList getSelectedIDs(int[] selectedRows);
    ArrayLongList getAllIDs();
}
