/*
 * Base table model that adds preview mode, selection-preserving change events, debounced refresh
 * and column layout persistence on top of the span table model. A new model reports one preview
 * row until showAll is called, unless a subclass overrides getRowCount. Once setTable attaches a
 * table, customizeTable runs, and every data-changed event then restores the earlier row and
 * column selection. Column layout is read from and written to a TableProperty keyed by the class's
 * simple name. The width, hidden-index and save methods read the attached table, so they need
 * setTable first.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.AbstractSpanTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableUtils;
import com.lorrivik.services.util.TimeMeasuringUtil;
import com.lorrivik.ui.component.table.TableProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Timer;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.ClassUtils;
import org.apache.log4j.Logger;

public abstract class DataChangeSupportTableModelImpl extends AbstractSpanTableModel implements DataChangeSupportTableModel {

    private static final Logger LOGGER = Logger.getLogger(DataChangeSupportTableModelImpl.class);

    /**
     * Extra data columns that some subclasses append after their own columns. The setter stores
     * the given list as is.
     */
    protected List<com.lanteno.common.utils.columnset.DataColumn> externalColumns = new LinkedList<>();
    /**
     * Starts true, so getRowCount reports one row until showAll switches to the full data.
     */
    private boolean showPreview = true;
    private SortableTable table;

    /**
     * Debounce timer: the action stops it, so it fires once, 100 ms after the last restart. Three
     * scheduleTableDataChanged calls within 100 ms therefore cause a single refresh. Swing timers
     * run their action on the event dispatch thread.
     */
    private final Timer timer = new Timer(100, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            timer.stop();
            fireTableDataChanged();
        }
    });

    @Override
    public void showAll() {
        showPreview = false;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        // One row while previewing, otherwise the subclass's real count.
        return showPreview ? 1 : getDataRowCount();
    }

    @Override
    public abstract int getDataRowCount();

    @Override
    public SortableTable getTable() {
        return table;
    }

    /**
     * customizeTable runs only for a non-null table. Passing null detaches the table, so later
     * events skip the selection restore.
     */
    @Override
    public void setTable(SortableTable table) {
        this.table = table;
        if (table != null) {
            customizeTable(table);
        }
    }

    /**
     * Final, so no subclass can bypass the selection restore or leave a pending debounced refresh
     * running.
     */
    @Override
    public final void fireTableDataChanged() {

        // A pending debounced refresh is cancelled because this event already covers it.
        timer.stop();
        // Without a table there is no selection to keep, but listeners still get the event.
        if (table == null) {
            super.fireTableDataChanged();
            return;
        }
        // The selection is captured first because a JTable clears its selection when it receives a
        // whole-table data change.
        final int[] selectedRows = table.getSelectedRows();
        final int[] selectedColumns = table.getSelectedColumns();

        super.fireTableDataChanged();


        // Only indices still inside the new row count are reselected. For example, with rows {3,
        // 8} selected and 5 rows left, only row 3 is restored. The indices are view positions, so
        // after the data changes they may point at different records.
        for (int i : selectedRows) {
            if (i < table.getRowCount()) {
                table.addRowSelectionInterval(i, i);
            }
        }

        // Column selection is restored in the same way, skipping indices beyond the current column
        // count.
        for (int i : selectedColumns) {
            if (i < table.getColumnCount()) {
                table.addColumnSelectionInterval(i, i);
            }
        }
    }

    /**
     * Hook called from setTable for subclasses to set renderers, editors and resize mode. By
     * default it does nothing.
     */
    protected void customizeTable(SortableTable table) {
    }

    /**
     * Use instead of fireTableDataChanged when many changes arrive in a burst, so the table
     * refreshes once after they stop.
     */
    protected void scheduleTableDataChanged() {
        timer.restart();
    }

    /**
     * Stored hidden names win when the preference holds a layout; otherwise the subclass's
     * defaults apply.
     */
    @Override
    public List<String> getHiddenColumns(TableProperty tableProperty) {
        if (tableProperty.isAvailable()) {
            return getHiddenColumnsWithPreferences(tableProperty);
        } else {
            return getHiddenColumnsByDefault();
        }
    }

    private List<String> getHiddenColumnsWithPreferences(TableProperty tableProperty) {
        return tableProperty.getHideColumnNames();
    }

    @Override
    public List<String> getHiddenColumnsByDefault() {
        return new ArrayList<>();
    }

    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        return new int[]{};
    }

    public int[] getHiddenColumnIndexes(TableProperty tableProperty) {
        if (tableProperty.isAvailable()) {
            return getHiddenColumnIndexesWithPreferences(tableProperty);
        } else {
            return getHiddenColumnIndexesByDefault();
        }
    }

    /**
     * Stored names are compared case-insensitively against the model's column names, not the
     * view's. A stored name matching several model columns adds each of them.
     */
    private int[] getHiddenColumnIndexesWithPreferences(TableProperty tableProperty) {
        ArrayList<Integer> listHiddenColumnIndexes = new ArrayList<Integer>();
        List<String> columnNames = tableProperty.getHideColumnNames();

        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            for (String columnName : columnNames) {
                if (columnName.equalsIgnoreCase(table.getModel().getColumnName(i))) {
                    listHiddenColumnIndexes.add(i);
                }
            }
        }
        return listToArray(listHiddenColumnIndexes);
    }

    private int[] listToArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Preferences are keyed by the simple class name, so every instance of one model class shares
     * a single stored layout.
     */
    @Override
    public TableProperty getTableProperty(Preferences preferences) {
        return new TableProperty(preferences, getKeyToPreferences());
    }


    @Override
    public boolean isWarningUp() {
        return false;
    }

    /**
     * Save uses this to decide which model columns are recorded at all; by default every column
     * counts.
     */
    @Override
    public boolean isAttribute(int columnIndex) {
        return true;
    }

    @Override
    public String getWarningText() {
        return "";
    }


    /**
     * With a stored layout, the view columns and the stored visible names are walked together. On
     * a match, the column takes the stored width. On a mismatch, the same column is retried
     * against the next stored name. Columns left after the stored names run out get 100. Example:
     * stored [A, B] with widths [120, 80] and view columns A, C: A gets 120, C fails against B,
     * then gets 100. Without a stored layout, the first column gets 150 and the rest 100.
     */
    @Override
    public void resizeAllColumns(TableProperty tableProperty) {
        final long start = System.currentTimeMillis();

        TableColumnModel columnModel = table.getColumnModel();

        if (tableProperty.isAvailable()) {

            TableUtils.setAutoResizeExtraWidth(0);

            final List<String> visibleColumnNames = tableProperty.getVisibleColumnNames();
            final List<Integer> columnWidths = tableProperty.getWidthOfColumns();

            int index = 0;
            for (int i = 0; i < table.getColumnCount(); i++) {
                if (index < visibleColumnNames.size()) {
                    if (visibleColumnNames.get(index).equalsIgnoreCase(table.getColumnName(i))) {
                        columnModel.getColumn(i).setPreferredWidth(columnWidths.get(index));
                    } else {
                        i--;
                    }
                    index++;
                } else {
                    columnModel.getColumn(i).setPreferredWidth(100);
                }
            }
        } else {
            if (columnModel.getColumnCount() > 0) {
                columnModel.getColumn(0).setPreferredWidth(150);
                for (int i = 1; i < table.getColumnCount(); i++) {
                    columnModel.getColumn(i).setPreferredWidth(100);
                }
            }
        }
        // Logs the time spent resizing, tagged with the concrete model class name.
        LOGGER.info(TimeMeasuringUtil.measureAndGet("resizeAllColumns(TableProperty tableProperty) for table: " + ClassUtils.getShortCanonicalName(getClass()), start));
    }

    /**
     * By default no sort is applied from the stored property.
     */
    @Override
    public void sortColumn(TableProperty tableProperty) {

    }

    /**
     * Gives each view column its position in the stored visible list. Columns not listed get the
     * next positions after the list, in view order. Example: stored [B, A] and view columns A, B,
     * C give [1, 0, 2]. Without a stored layout it returns an empty array.
     */
    private Integer[] getSequenceColumnIndexesWithPreference(TableProperty tableProperty) {

        if (tableProperty.isAvailable()) {
            List<String> visualColumnNames = tableProperty.getVisibleColumnNames();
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
        } else {
            return new Integer[0];
        }
    }

    /**
     * Records the current layout. The visible names and widths are placed at each column's view
     * position, so the saved order follows the on-screen order. Each model column i is checked
     * with isAttribute(i - 1). A checked column whose name (case-sensitive) is found among the
     * view columns is recorded as visible with its current width; if it is not found, it is
     * recorded as hidden.
     */
    @Override
    public void savePropertiesIntoPreference(Preferences preferences) {
        int columnCount = table.getColumnCount();

        List<String> visibleColumnNames = new ArrayList<>(columnCount);
        List<String> hideColumnNames = new ArrayList<>();
        List<Integer> listWidthOfColumns = new ArrayList<>(columnCount);

        // Placeholders let each found column be written at its view index with set, whatever order
        // the model columns are visited in.
        while (visibleColumnNames.size() < columnCount) {
            visibleColumnNames.add("");
            listWidthOfColumns.add(-1);
        }

        for (int i = 0; i < table.getModel().getColumnCount(); i++) {
            if (isAttribute(i - 1)) {
                for (int j = 0; ; j++) {
                    if (j >= columnCount) {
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
        // Placeholders remain only at view positions that no recorded column filled;
        // List.remove(Object) takes out the first such entry from each list.
        hideColumnNames.remove("");
        visibleColumnNames.remove("");
        // Boxing -1 selects remove(Object). A plain int would call remove(int) and try to delete
        // the element at index -1.
        listWidthOfColumns.remove(new Integer(-1));
        TableProperty tableProperty = new TableProperty(visibleColumnNames, hideColumnNames, listWidthOfColumns);
        tableProperty.saveIntoPreferences(preferences, getKeyToPreferences());
    }

    /**
     * Subclasses can override this to keep separate stored layouts.
     */
    protected String getKeyToPreferences() {
        return getClass().getSimpleName();
    }

    public List<com.lanteno.common.utils.columnset.DataColumn> getExternalColumns() {
        return externalColumns;
    }

    /**
     * Stores the given list itself, so the model reads whatever the caller later puts in it.
     */
    public void setExternalColumns(List<com.lanteno.common.utils.columnset.DataColumn> externalColumns) {
        this.externalColumns = externalColumns;
    }
}
