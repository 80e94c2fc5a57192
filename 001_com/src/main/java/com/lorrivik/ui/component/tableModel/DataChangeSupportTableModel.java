/*
 * Extends TableModel with a data row count kept separate from the displayed one, a showAll switch
 * and an attached SortableTable. It also adds hidden-column lookup, warning text, and methods to
 * restore column layout from a TableProperty and save it into Preferences.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.ui.component.table.TableProperty;

import java.util.prefs.Preferences;

import javax.swing.table.TableModel;

public interface DataChangeSupportTableModel extends TableModel {

    void showAll();

    int getDataRowCount();

    SortableTable getTable();

    void setTable(SortableTable table);

    public int[] getHiddenColumnIndexes(TableProperty tableProperty);

    public int[] getHiddenColumnIndexesByDefault();

    public TableProperty getTableProperty(Preferences preferences);

    public boolean isWarningUp();

    public boolean isAttribute(int columnIndex);

    public String getWarningText();

    public void resizeAllColumns(TableProperty tableProperty);

    public void sortColumn(TableProperty tableProperty);

    public void savePropertiesIntoPreference(Preferences preferences);

    public void fireTableDataChanged();
}
