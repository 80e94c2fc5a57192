/*
 * Contract for the application's table models. Beyond TableModel, it separates the data row count
 * from the displayed row count and binds a model to its table. It also covers hidden columns,
 * warnings, column widths, sorting and saving the column layout to preferences through
 * TableProperty.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.ui.component.table.TableProperty;

import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.table.TableModel;

public interface DataChangeSupportTableModel extends TableModel {
    void showAll();

    /**
     * Number of real data rows, which can differ from getRowCount while a model shows only a
     * preview.
     */
    int getDataRowCount();

    SortableTable getTable();

    void setTable(SortableTable table);

    List<String> getHiddenColumns(TableProperty tableProperty);

    List<String> getHiddenColumnsByDefault();

    int[] getHiddenColumnIndexesByDefault();

    TableProperty getTableProperty(Preferences preferences);

    boolean isWarningUp();

    boolean isAttribute(int columnIndex);

    String getWarningText();

    void resizeAllColumns(TableProperty tableProperty);

    void sortColumn(TableProperty tableProperty);

    void savePropertiesIntoPreference(Preferences preferences);

    /**
     * Redeclared so callers holding this interface can trigger a refresh directly.
     */
    void fireTableDataChanged();
}
