/*
 * Base for the table models here: it shows a single preview row until showAll is called, and
 * customizes the SortableTable when one is attached. fireTableDataChanged records the selected
 * rows and columns, fires the change, then reselects the indexes that are still in range.
 * scheduleTableDataChanged merges a burst of changes into one refresh through a 100 ms Swing
 * timer. Column layout (hidden columns, widths and order) is restored from a TableProperty and
 * saved back into Preferences under the subclass's simple name. The layout methods read the
 * attached table, so setTable must be called first.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableUtils;
import com.lorrivik.ui.component.table.TableProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

public abstract class DataChangeSupportTableModelImpl extends AbstractTableModel implements DataChangeSupportTableModel {
    /**
     * Stays true until showAll runs; while it is true, getRowCount reports one row no matter how
     * much data there is.
     */
    private boolean showPreview = true;
    
    /**
     * Extra columns that subclasses append after their own columns; this is a different DataColumn
     * type from the one in this package.
     */
    protected List<com.lanteno.common.utils.columnset.DataColumn> externalColumns = new LinkedList<com.lanteno.common.utils.columnset.DataColumn>();

    public void showAll() {
        showPreview = false;
        fireTableDataChanged();
    }

    public int getRowCount() {
        return showPreview ? 1 : getDataRowCount();
    }

    public abstract int getDataRowCount();

    /**
     * Fires once per burst: the listener stops the timer before firing, and each restart in
     * scheduleTableDataChanged moves the firing to 100 ms after the latest call, so several calls
     * in a row produce one refresh.
     */
    private final Timer timer = new Timer(100, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            DataChangeSupportTableModelImpl.this.timer.stop();
            DataChangeSupportTableModelImpl.this.fireTableDataChanged();
        }
    });

    private SortableTable table;

    public SortableTable getTable() {
        return table;
    }

    public void setTable(SortableTable table) {
        this.table = table;
        // Passing null detaches the table without calling customizeTable.
        if (table != null) {
            customizeTable(table);
        }
    }

    @Override
    public final void fireTableDataChanged() {
        // Cancels any pending scheduled refresh, since this call already does that work.
        timer.stop();
        if (table == null) {
            super.fireTableDataChanged();
            return;
        }
        // Selection indexes are captured before the event because a full data change makes the
        // JTable clear its selection.
        int[] selectedRows = table.getSelectedRows();
        int[] selectedColumns = table.getSelectedColumns();
        super.fireTableDataChanged();
        for (int i : selectedRows) {
            // Rows or columns beyond the new size are dropped; for example, if rows 2 and 7 were
            // selected and the data shrinks to 5 rows, only row 2 stays selected.
            if (i < table.getRowCount()) {
                table.addRowSelectionInterval(i, i);
            }
        }
        for (int i : selectedColumns) {
            if (i < table.getColumnCount()) {
                table.addColumnSelectionInterval(i, i);
            }
        }
    }

    protected void customizeTable(SortableTable table) {
    }

    protected void scheduleTableDataChanged() {
        timer.restart();
    }

    public int[] getHiddenColumnIndexes(TableProperty tableProperty) {
        // Saved preferences take priority over the subclass default.
        if (tableProperty.isAvailable()) {
            return getHiddenColumnIndexesWithPreferences(tableProperty);
        } else {
            return getHiddenColumnIndexesByDefault();
        }
    }

    private int[] getHiddenColumnIndexesWithPreferences(TableProperty tableProperty) {
        ArrayList<Integer> listHiddenColumnIndexes = new ArrayList<Integer>();
        List<String> columnNames = tableProperty.getHideColumnNames();

        // Matches model column names against the saved hidden names, ignoring case; a column that
        // matches several saved names is listed once per match.
        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            for (String columnName : columnNames) {
                if (columnName.equalsIgnoreCase(table.getModel().getColumnName(i))) {
                    listHiddenColumnIndexes.add(i);
                }
            }
        }
        return listToArray(listHiddenColumnIndexes);
    }

    public int[] getHiddenColumnIndexesByDefault() {
        return new int[0];
    }

    private int[] listToArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public TableProperty getTableProperty(Preferences preferences) {
        return new TableProperty(preferences, getKeyToPreferences());
    }

    public boolean isWarningUp() {
        return false;
    }

    public boolean isAttribute(int columnIndex) {
        return true;
    }

    public String getWarningText() {
        return "";
    }

    public void resizeAllColumns(TableProperty tableProperty) {
        int[] widthOfColumns = new int[table.getColumnCount()];
        // Walks the view columns with a cursor into the saved names. On a match the column gets
        // the saved width; on a mismatch, i-- retries the same column against the next saved name,
        // which skips saved names the table no longer has. Example: saved names A, X, B with
        // widths 120, 80, 90 and table columns A, B, C give widths 120, 90 and 100, the last
        // because the saved list ran out.
        if (tableProperty.isAvailable()) {
            TableUtils.setAutoResizeExtraWidth(0);
            List<String> visibleColumnNames = tableProperty.getVisibleColumnNames();
            List<Integer> listColumns = tableProperty.getWidthOfColumns();
            int i;
            int index = 0;
            for (i = 0; i < table.getColumnCount(); i++) {
                if (index < visibleColumnNames.size()) {
                    if (visibleColumnNames.get(index).equalsIgnoreCase(table.getColumnName(i))) {
                        widthOfColumns[i] = listColumns.get(index);
                    } else {
                        i--;
                    }
                    index++;
                } else {
                    widthOfColumns[i] = 100;
                }
            }
        } else {
            // Without preferences, the first column gets 150 and the others 100.
            widthOfColumns[0] = 150;
            for (int i = 1; i < widthOfColumns.length; i++) {
                widthOfColumns[i] = 100;
            }
        }
        TableUtils.autoResizeAllColumns(table, widthOfColumns, false);
    }

    public void sortColumn(TableProperty tableProperty) {
        Integer[] sequenceColumnIndexes = getSequenceColumnIndexesWithPreference(tableProperty);

        // Bubble sort on the target positions, repeating each swap on the table with moveColumn of
        // the two adjacent view columns. Example: targets 2, 0, 1 become 0, 2, 1 after moving
        // column 0 to 1, then 0, 1, 2 after moving column 1 to 2. Without preferences the array is
        // empty and no column moves.
        for (int i = 0; i < sequenceColumnIndexes.length; i++) {
            for (int j = 0; j < sequenceColumnIndexes.length - 1; j++) {
                if (sequenceColumnIndexes[j] > sequenceColumnIndexes[j + 1]) {
                    table.moveColumn(j, j + 1);
                    int tmp = sequenceColumnIndexes[j];
                    sequenceColumnIndexes[j] = sequenceColumnIndexes[j + 1];
                    sequenceColumnIndexes[j + 1] = tmp;
                }
            }
        }

    }

    private Integer[] getSequenceColumnIndexesWithPreference(TableProperty tableProperty) {
        if (tableProperty.isAvailable()) {
            List<String> visualColumnNames = tableProperty.getVisibleColumnNames();
            // Maps each view column to its position in the saved visible names; columns that were
            // not saved get positions after all saved ones, in their current order. Example: saved
            // names B, A and table columns A, B, C give 1, 0, 2.
            Integer[] sequenceColumnIndexes = new Integer[table.getColumnCount()];
            for (int i = 0; i < table.getColumnCount(); i++) {
                for (int j = 0; j < visualColumnNames.size(); j++) {
                    if (visualColumnNames.get(j).equalsIgnoreCase(table.getColumnName(i))) {
                        sequenceColumnIndexes[i] = j;
                        break;
                    }
                }
            }
            int index = visualColumnNames.size();
            for (int i = 0; i < sequenceColumnIndexes.length; i++) {
                if (sequenceColumnIndexes[i] == null) {
                    sequenceColumnIndexes[i] = index++;
                }
            }
            return sequenceColumnIndexes;
        }
        return new Integer[0];
    }

    public void savePropertiesIntoPreference(Preferences preferences) {
        int columnCount = table.getColumnCount();
        List<String> visibleColumnNames = new ArrayList<String>(columnCount);
        List<String> hideColumnNames = new ArrayList<String>();
        List<Integer> listWidthOfColumns = new ArrayList<Integer>(columnCount);

        // Pre-fills one empty name and a -1 width per view column, so each name can later be set
        // at its view position.
        while (visibleColumnNames.size() < columnCount) {
            visibleColumnNames.add("");
            listWidthOfColumns.add(-1);
        }
        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            // Model column i is tested through isAttribute as i - 1; the base isAttribute accepts
            // every index.
            if (isAttribute(i - 1)) {
                // Scans the view columns for an exact name match; reaching j == columnCount means
                // the column is not shown, so it is recorded as hidden.
                for (int j = 0; j <= columnCount; j++) {
                    if (j == columnCount) {
                        hideColumnNames.add(table.getModel().getColumnName(i));
                        break;
                    }
                    if (table.getModel().getColumnName(i).equals(table.getColumnName(j))) {
                        visibleColumnNames.set(j, table.getModel().getColumnName(i));
                        listWidthOfColumns.set(j, table.getColumn(table.getModel().getColumnName(i)).getWidth());
                        break;
                    }
                }
            }
        }
        // List.remove(Object) drops the first matching placeholder, if any; new Integer(-1)
        // selects the remove(Object) overload rather than removal by index.
        hideColumnNames.remove("");
        visibleColumnNames.remove("");
        listWidthOfColumns.remove(new Integer(-1));

        TableProperty tableProperty = new TableProperty(visibleColumnNames, hideColumnNames, listWidthOfColumns);
        tableProperty.saveIntoPreferences(preferences, getKeyToPreferences());
    }

    protected String getKeyToPreferences() {
        // Preferences are keyed by the concrete subclass's simple name, so every instance of one
        // model class shares the same saved layout.
        return getClass().getSimpleName();
    }

    public void setExternalColumns(List<com.lanteno.common.utils.columnset.DataColumn> externalColumns) {
        this.externalColumns = externalColumns;
    }

    public List<com.lanteno.common.utils.columnset.DataColumn> getExternalColumns() {
        return externalColumns;
    }
}
