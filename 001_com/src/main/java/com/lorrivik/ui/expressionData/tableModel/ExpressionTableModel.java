/*
 * Presents the columns of a data container as a Swing table model. It picks header and cell
 * renderers per column from a shared table configuration and switches grouped columns to the
 * chosen scale. Until showAll is called it reports a single preview row. Hidden column indexes
 * come from saved preferences or from configured defaults, and column widths and order can be
 * restored from or written back to Preferences. Row indexes can be filtered by codeset type
 * through the data cube's row IDs. The SortableTable passed to setTable must be set first: without
 * it no change event is sent, and the hiding, resizing, sorting and saving methods all read it.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lanteno.common.datatable.DataContainerTableModel;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.GroupedDataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.swing.CheckBoxList;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.renderer.Number2DigitsRenderer;
import com.lorrivik.ui.component.table.TableProperty;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnDescription;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.ArrayUtils;
import org.joda.primitives.list.impl.ArrayLongList;

public class ExpressionTableModel extends DataContainerTableModel implements DataChangeSupportTableModel {

    /**
     * Matched case-insensitively by getGeneNameColumnIndex, against both plain column names and
     * every sub-column name of grouped columns.
     */
    public static final String GENE_NAME_COLUMN_NAME = "Gene Name";
    protected TableConfiguration tableConfiguration;
    private CodesetType codesetType;
    private boolean multiplexed;
    private String dataKind;
    private DataCube dataCube;

    /**
     * With a null configuration only the superclass receives a null container and none of these
     * fields is set. Otherwise changeScale runs once, so grouped columns already show the
     * configured scale before any table uses the model.
     */
    public ExpressionTableModel(TableModelConfiguration tableModelConfiguration) {
        super(tableModelConfiguration != null ? tableModelConfiguration.getDataContainer() : null);
        if (tableModelConfiguration != null) {
            dataCube = tableModelConfiguration.getDataCube();
            tableConfiguration = tableModelConfiguration.getTableConfiguration();
            dataKind = tableModelConfiguration.getDataKind();
            codesetType = tableModelConfiguration.getCodesetType();
            multiplexed = tableModelConfiguration.isMultiplexed();
            changeScale();
        }
    }

    /**
     * One cached header is shared by every renderer that getHeaderRenderer returns, and it is
     * rebuilt only when a renderer is asked to paint for a different JTable.
     */
    private AutoFilterTableHeader autoFilterTableHeader;

    /**
     * A new renderer is created on each call, and it keeps the model column index it was created
     * for instead of using the view column passed in at paint time.
     */
    public TableCellRenderer getHeaderRenderer(final int columnIndex) {
        return new DefaultTableCellRenderer() {

            // An AutoFilterTableHeader is built once per table and reused so its default renderer
            // draws the label. The label and QC marking come from this renderer's model column. A
            // column whose "QC_FLAG" attribute is Boolean true gets its label shown in red.
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                if (autoFilterTableHeader == null || autoFilterTableHeader.getTable() != table) {
                    autoFilterTableHeader = new AutoFilterTableHeader(table);
                }
                String label = getColumnNameWithout(columnIndex);
                Boolean flag = (Boolean) dataContainer.getColumn(columnIndex).getAttributes().get("QC_FLAG");
                if ((flag != null) && flag) {
                    label = LaneUtil.redText(label);
                }
                return autoFilterTableHeader.getDefaultRenderer().getTableCellRendererComponent(table, label,
                        isSelected, hasFocus, row, column);
            }
        };
    }

    /**
     * The renderer is chosen by the column's description. If the configuration has none, only
     * columns whose data class is a Number get a fresh Number2DigitsRenderer, and any other column
     * gets null. If a configured renderer is a Number2DigitsRenderer, its blank-lane flag is set
     * on every call. The flag is true only when the column's LANE_ID is among the configuration's
     * blank lane IDs, and a column without LANE_ID gets false.
     */
    public TableCellRenderer getRenderer(int columnIndex) {
        DataColumn column = dataContainer.getColumn(columnIndex);
        String description = column.getDescription();
        TableCellRenderer renderer = tableConfiguration.getRenderer(description);
        // The LANE_ID attribute must be a Long or absent; any other type fails this cast.
        Long laneId = (Long) column.getAttributes().get("LANE_ID");
        if (renderer == null) {
            if (Number.class.isAssignableFrom(getColumnClass(columnIndex))) {
                renderer = new Number2DigitsRenderer();
            }
        } else {
            if (renderer instanceof Number2DigitsRenderer) {
                List<Long> laneIdsToHighlightColumnsBy = tableConfiguration.getBlankLaneIds();
                if (laneId != null) {
                    ((Number2DigitsRenderer) renderer).setBlankLaneColumn(laneIdsToHighlightColumnsBy.contains(laneId));
                } else {
                    ((Number2DigitsRenderer) renderer).setBlankLaneColumn(false);
                }
            }
        }
        return renderer;
    }

    /**
     * savePropertiesIntoPreference uses this test to decide which columns have their visibility
     * and width stored.
     */
    @Override
    public boolean isAttribute(int columnIndex) {
        String description = dataContainer.getColumn(columnIndex).getDescription();
        return description.equals(ColumnDescription.ATTRIBUTE.getValue());
    }

    public boolean isAnnotation(int columnIndex) {
        String description = dataContainer.getColumn(columnIndex).getDescription();
        return description.equals(ColumnDescription.ANNOTATION.getValue());
    }

    /**
     * True for columns from either the default sheet or the raw data sheet.
     */
    public boolean isDefault(int columnIndex) {
        String description = dataContainer.getColumn(columnIndex).getDescription();
        return description.equals(MatrixName.DEFAULT_SHEET.getName()) ||
                description.equals(MatrixName.RAW_DATA_SHEET.getName());
    }

    public String getColumnMatrixName(int columnIndex) {
        return dataContainer.getColumn(columnIndex).getDescription();
    }

    /**
     * This check accepts the "QC_FLAG" attribute as Boolean true, as the header renderer reads it,
     * or as the string "1".
     */
    public boolean isQCFlag(int columnIndex) {
        Object flag = dataContainer.getColumn(columnIndex).getAttributes().get("QC_FLAG");
        return Boolean.TRUE.equals(flag) || "1".equals(flag);
    }

    public Object getColumnAttribute(int columnIndex, Object attrKey) {
        return dataContainer.getColumn(columnIndex).getAttributes().get(attrKey);
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return dataContainer.getColumn(columnIndex).getDataClass();
    }

    /**
     * Returns the first column whose displayed name, or one of whose grouped sub-column names,
     * equals the argument ignoring case, and returns -1 when none does. A grouped column's name
     * depends on its current sub-column, so each sub-column is switched in turn. The original
     * current index is restored before returning, on a match or not, because leaving it changed
     * would make the column display another scale. Example: if column 3 is grouped and its second
     * sub-column matches, the result is 3 and column 3 still shows its earlier sub-column.
     */
    public int getColumnIndexByName(String columnName) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumnName(i).equalsIgnoreCase(columnName)) {
                return i;
            } else {
                if ((dataContainer != null)
                        && GroupedDataColumn.class.isAssignableFrom(dataContainer.getColumn(i).getClass())) {
                    GroupedDataColumn column = (GroupedDataColumn) dataContainer.getColumn(i);
                    int columnsCount = column.getColumnsCount();
                    int currentColumnIndex = column.getCurrentColumnIndex();
                    for (int j = 0; j < columnsCount; j++) {
                        column.setCurrentColumnIndex(j);
                        if (column.getName().equalsIgnoreCase(columnName)) {
                            column.setCurrentColumnIndex(currentColumnIndex);
                            return i;
                        }
                    }
                    column.setCurrentColumnIndex(currentColumnIndex);
                }
            }
        }
        return -1;
    }

    public Object[] getScaleTypes() {
        return tableConfiguration.getScaleTypes();
    }

    public CodesetType getCodesetType() {
        return codesetType;
    }

    public boolean isMultiplexed() {
        return multiplexed;
    }

    public ScaleDataType getScaleType() {
        return tableConfiguration.getScaleType();
    }

    /**
     * The new scale is stored first because changeScale reads it back from the configuration. No
     * table event is fired here, so callers must refresh the table themselves.
     */
    public void setScaleType(ScaleDataType scaleType) {
        tableConfiguration.setScaleType(scaleType);
        changeScale();
    }

    /**
     * This acts only when the configuration enables tuple changes. It compares exact classes, so
     * subclasses of GroupedDataColumn are left alone, unlike the assignable check in
     * getColumnIndexByName. Columns that carry the "ManuallyCrated" attribute take the scale's
     * real tuple index, and all other grouped columns take its ordinary tuple index.
     */
    private void changeScale() {
        if (tableConfiguration.isChangeTuples()) {
            List<DataColumn> dataColumns = dataContainer.getDataColumns();
            for (DataColumn dataColumn : dataColumns) {
                if (dataColumn.getClass() == GroupedDataColumn.class) {
                    int index;
                    if (dataColumn.getAttributes().get("ManuallyCrated") != null) {
                        index = tableConfiguration.getScaleType().getRealIndexTuplex();
                    } else {
                        index = tableConfiguration.getScaleType().getIndexTuples();
                    }
                    ((GroupedDataColumn) dataColumn).setCurrentColumnIndex(index);
                }
            }
        }
    }

    public int getGeneNameColumnIndex() {
        return this.getColumnIndexByName(GENE_NAME_COLUMN_NAME);
    }

    /**
     * Name and description pairs in container order; getHiddenColumnIndexesByDefault hands them to
     * the configuration to pick its default hidden columns.
     */
    private List<DataColumnInfoCustomizer.DataColumnInfo> getColumnDataColumnInfo() {
        List<DataColumnInfoCustomizer.DataColumnInfo> result = new ArrayList<DataColumnInfoCustomizer.DataColumnInfo>();
        List<DataColumn> dataColumns = dataContainer.getDataColumns();
        for (DataColumn dataColumn : dataColumns) {
            result.add(new DataColumnInfoCustomizer.DataColumnInfo(dataColumn.getName(), dataColumn.getDescription()));
        }
        return result;
    }

    /**
     * When state is true, the matching indexes are appended to the current check box selection
     * without removing duplicates. Example: selection {1, 2} with matches {2, 5} becomes {1, 2, 2,
     * 5}. When false, each match is removed one at a time.
     */
    protected void setColumnsSelectedByDescription(CheckBoxList columnsList, Set<String> description, boolean state) {
        int[] indexes = getColumnIndexesByDescription(description);
        int[] selectedColumns = columnsList.getCheckBoxListSelectedIndices();
        if (state) {
            int[] result = new int[indexes.length + selectedColumns.length];
            System.arraycopy(selectedColumns, 0, result, 0, selectedColumns.length);
            System.arraycopy(indexes, 0, result, selectedColumns.length, indexes.length);
            columnsList.setCheckBoxListSelectedIndices(result);
        } else {
            for (int index : indexes) {
                columnsList.removeCheckBoxListSelectedIndex(index);
            }
        }
    }

    /**
     * Each data column whose description is in the set is listed once, thanks to the break, and
     * its position is shifted by one. Example: descriptions X, Y, X and the set {X} give [1, 3].
     */
    public int[] getColumnIndexesByDescription(Set<String> descriptions) {
        List<Integer> index = new ArrayList<Integer>();
        List<DataColumn> dataColumns = dataContainer.getDataColumns();
        for (int i = 0; i < dataColumns.size(); i++) {
            for (String description : descriptions) {
                if (dataColumns.get(i).getDescription().equals(description)) {
                    index.add(i + 1);
                    break;
                }
            }
        }
        return ArrayUtils.toPrimitive(index.toArray(new Integer[index.size()]));
    }

    protected boolean isExistColumnByDescription(Set<String> descriptions) {
        return getColumnIndexesByDescription(descriptions).length != 0;
    }

    /**
     * Starts true, so getRowCount reports exactly one row until showAll clears it and fires a
     * refresh.
     */
    private boolean showPreview = true;

    @Override
    public void showAll() {
        showPreview = false;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return showPreview ? 1 : getDataRowCount();
    }

    /**
     * Always the container's real row count, whatever the preview state.
     */
    @Override
    public int getDataRowCount() {
        return super.getRowCount();
    }

    /**
     * Swing timers repeat by default, so the listener stops the timer to fire only one data-change
     * event 100 ms after a start. fireTableDataChanged also stops it, which drops a pending
     * delayed refresh once an immediate one has run.
     */
    private final Timer timer = new Timer(100, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            timer.stop();
            fireTableDataChanged();
        }
    });

    private SortableTable table;

    @Override
    public SortableTable getTable() {
        return table;
    }

    @Override
    public void setTable(SortableTable table) {
        this.table = table;
    }

    /**
     * Final so that every refresh keeps the selection. With no table set, listeners get no event
     * at all. JTable clears its selection on a full data change, so the selected rows and columns
     * are read first and re-added afterwards only while still in range. Example: rows {2, 7}
     * selected and 5 rows after the refresh leaves only row 2 selected.
     */
    @Override
    public final void fireTableDataChanged() {
        timer.stop();
        if (table == null) {
            return;
        }
        int[] selectedRows = table.getSelectedRows();
        int[] selectedColumns = table.getSelectedColumns();
        super.fireTableDataChanged();
        for (int i : selectedRows) {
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

    /**
     * Stored preferences take precedence whenever they are available; otherwise the configured
     * defaults are used.
     */
    @Override
    public int[] getHiddenColumnIndexes(TableProperty tableProperty) {
        if (tableProperty.isAvailable()) {
            return getHiddenColumnIndexesWithPreferences(tableProperty);
        } else {
            return getHiddenColumnIndexesByDefault();
        }
    }

    /**
     * Every view column whose name equals a stored hidden name, ignoring case, is added as its
     * view index plus one, once per matching stored name.
     */
    private int[] getHiddenColumnIndexesWithPreferences(TableProperty tableProperty) {
        ArrayList<Integer> listHiddenColumnIndexes = new ArrayList<Integer>();
        List<String> columnNames = tableProperty.getHideColumnNames();
        for (int i = 0; i < table.getColumnCount(); i++) {
            for (String columnName : columnNames) {
                if (columnName.equalsIgnoreCase(table.getColumnName(i))) {
                    listHiddenColumnIndexes.add(i + 1);
                }
            }
        }

        // Copying the stored hidden descriptions into the configuration must happen before
        // getVariablesHiddenColumnIndexes, which reads them.
        if (tableProperty.getHiddenDescriptions() != null) {
            tableConfiguration.setHiddenColumnDescription(tableProperty.getHiddenDescriptions());
        }
        // The three sources are concatenated without removing duplicates, so the same index can
        // appear more than once.
        listHiddenColumnIndexes.addAll(getVariablesHiddenColumnIndexes());
        listHiddenColumnIndexes.addAll(getColumnsHiddenByLanes());
        return listToArray(listHiddenColumnIndexes);
    }

    /**
     * Unlike the other index lists in this class, these are plain column indexes found by name
     * lookup, with no shift by one. The list is empty when there is no configuration.
     */
    public List<Integer> getBlankLaneColumnIndexes() {
        LinkedList<Integer> result = new LinkedList<Integer>();
        if (tableConfiguration != null) {
            List dataColumns = dataContainer.getDataColumns();
            for (Object dataColumn : dataColumns) {
                DataColumn column = (DataColumn) dataColumn;
                Long laneId = (Long) column.getAttributes().get("LANE_ID");
                if (laneId != null && tableConfiguration.getBlankLaneIds().contains(laneId)) {
                    result.add(this.getColumnIndexByName(column.getName()));
                }
            }
        }
        return result;
    }

    private List<Integer> getColumnsHiddenByLanes() {
        LinkedList<Integer> result = new LinkedList<Integer>();
        if (tableConfiguration != null && tableConfiguration.hideColumnsHighlightedByLanes()) {
            // Lists.transform returns a lazy view that adds one on each read. The callers copy it
            // with addAll, so the shift is applied once there.
            return Lists.transform(getBlankLaneColumnIndexes(), new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) {
                    return integer + 1;
                }
            });
        }
        return result;
    }

    /**
     * Columns whose description is in the configuration's hidden set, each added as its container
     * index plus one.
     */
    protected List<Integer> getVariablesHiddenColumnIndexes() {
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < dataContainer.getColumnCount(); i++) {
            String description = dataContainer.getColumn(i).getDescription();
            if (tableConfiguration.getHiddenColumnDescription().contains(description)) {
                result.add(i + 1);
            }
        }
        return result;
    }

    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        // The configured default indexes may be null, in which case only the lane-hidden columns
        // are returned.
        Integer[] integers = ArrayUtils.toObject(
                tableConfiguration.getHiddenColumnByDefault(getColumnDataColumnInfo()));
        List<Integer> hiddenColumns = new LinkedList<Integer>();
        if (integers != null) {
            hiddenColumns.addAll(Arrays.asList(integers));
        }
        hiddenColumns.addAll(getColumnsHiddenByLanes());
        return listToArray(hiddenColumns);
    }

    private int[] listToArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    @Override
    public TableProperty getTableProperty(Preferences preferences) {
        return new TableProperty(preferences, getKeyToPreferences());
    }

    @Override
    public boolean isWarningUp() {
        return tableConfiguration.isWarningUp();
    }

    @Override
    public String getWarningText() {
        return tableConfiguration.getWarningText();
    }

    /**
     * With stored preferences, table columns and stored visible names are walked in step. A name
     * match takes the stored width. On a mismatch, i is stepped back so the same table column is
     * tried against the next stored name. Once the stored names run out, the remaining columns get
     * 100. Example: stored A, B, C with widths 80, 90, 120 and table columns A, C give A = 80, C =
     * 120. Without preferences the first column gets 150 and the rest 100.
     */
    @Override
    public void resizeAllColumns(TableProperty tableProperty) {
        int[] widthOfcolumns = new int[table.getColumnCount()];
        if (tableProperty.isAvailable()) {
            TableUtils.setAutoResizeExtraWidth(0);
            List<String> visibleColumnNames = tableProperty.getVisibleColumnNames();
            List<Integer> listColumns = tableProperty.getWidthOfColumns();
            int index = 0;
            for (int i = 0; i < table.getColumnCount(); i++) {
                if (index < visibleColumnNames.size()) {
                    if (visibleColumnNames.get(index).equalsIgnoreCase(table.getColumnName(i))) {
                        widthOfcolumns[i] = listColumns.get(index);
                    } else {
                        i--;
                    }
                    index++;
                } else {
                    widthOfcolumns[i] = 100;
                }
            }
        } else {
            widthOfcolumns[0] = 150;
            for (int i = 1; i < widthOfcolumns.length; i++) {
                widthOfcolumns[i] = 100;
            }
        }
        TableUtils.autoResizeAllColumns(table, widthOfcolumns, false);
    }

    /**
     * A bubble sort over each column's target rank. Every swap is mirrored by moving the view
     * column one place right, so the view ends in rank order. Example: ranks [2, 0, 1] become [0,
     * 2, 1] and then [0, 1, 2] after two moves. Without preferences the rank array is empty and
     * nothing moves.
     */
    @Override
    public void sortColumn(TableProperty tableProperty) {
        Integer[] sequenceColumnIndexes = getSequenceColumnIndexesWithPreference(tableProperty);
        int tmp;
        for (int i = 0; i < sequenceColumnIndexes.length; i++) {
            for (int j = 0; j < sequenceColumnIndexes.length - 1; j++) {
                if (sequenceColumnIndexes[j] > sequenceColumnIndexes[j + 1]) {
                    table.moveColumn(j, j + 1);
                    tmp = sequenceColumnIndexes[j];
                    sequenceColumnIndexes[j] = sequenceColumnIndexes[j + 1];
                    sequenceColumnIndexes[j + 1] = tmp;
                }
            }
        }
    }

    /**
     * A column's rank is its position in the stored visible list. Columns not in that list are
     * ranked after it, in their current view order. Example: stored B, A with view columns A, B, C
     * gives [1, 0, 2].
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
        }
        return new Integer[0];
    }

    /**
     * Both lists are pre-filled with one placeholder per view column, so that each visible
     * column's name and width can be written at its view position.
     */
    @Override
    public void savePropertiesIntoPreference(Preferences preferences) {
        int columnCount = table.getColumnCount();
        List<String> visibleColumnNames = new ArrayList<String>(columnCount);
        List<String> hideColumnNames = new ArrayList<String>();
        List<Integer> listWidthOfColumns = new ArrayList<Integer>(columnCount);
        while (visibleColumnNames.size() < columnCount) {
            visibleColumnNames.add("");
            listWidthOfColumns.add(-1);
        }
        // Model column i is paired with data column i - 1, and model column 0 is skipped. Only
        // attribute columns are recorded. Each is recorded as visible at the view position that
        // shows it, or else as hidden.
        for (int i = 1; i <= table.getModel().getColumnCount() - 1; i++) {
            if (isAttribute(i - 1)) {
                boolean isVisible = false;
                for (int j = 0; j < columnCount; j++) {
                    if (table.getModel().getColumnName(i).equals(table.getColumnName(j))) {
                        visibleColumnNames.set(j, table.getModel().getColumnName(i));
                        listWidthOfColumns.set(j, table.getColumn(table.getModel().getColumnName(i)).getWidth());
                        isVisible = true;
                        break;
                    }
                }
                if (!isVisible) {
                    hideColumnNames.add(table.getModel().getColumnName(i));
                }
            }
        }
        // List.remove(Object) drops only one occurrence, so only the first leftover placeholder is
        // removed from each list.
        hideColumnNames.remove("");
        visibleColumnNames.remove("");
        // Boxing -1 selects remove(Object); a plain int would call remove(int index) and throw for
        // index -1.
        listWidthOfColumns.remove(new Integer(-1));
        TableProperty tableProperty = new TableProperty(visibleColumnNames, hideColumnNames, listWidthOfColumns);
        if (tableConfiguration != null) {
            tableProperty.setHiddenDescriptions(tableConfiguration.getHiddenColumnDescription());
        }
        tableProperty.saveIntoPreferences(preferences, getKeyToPreferences());
    }

    protected String getKeyToPreferences() {
        // String concatenation joins the data kind and the codeset type's string form, so each
        // pair stores its own layout, and a null part becomes the text "null".
        return dataKind + getCodesetType();
    }

    /**
     * When the "edited" attribute is true, the label is cut at its last space. Example: "Lane 3 x"
     * becomes "Lane 3".
     */
    public String getColumnNameWithout(int columnIndex) {
        if (dataContainer != null) {
            Boolean edited = (Boolean) dataContainer.getColumn(columnIndex).getAttributes().get("edited");
            String label = dataContainer.getColumn(columnIndex).getName();
            if ((edited != null) && edited) {
                label = label.substring(0, label.lastIndexOf(' '));
            }
            return label;
        } else {
            return getColumnName(columnIndex);
        }
    }

    /**
     * Boxes the rows, filters them with the list version, and unboxes the result.
     */
    public int[] filterRowsByCodesetType(int[] rows, CodesetType codesetType) {
        List<Integer> rowsList = new ArrayList<>();
        for (int row : rows) {
            rowsList.add(row);
        }
        List<Integer> filteredRows = filterRowsByCodesetType(rowsList, codesetType);
        return ArrayUtil.unboxToPrimitive(filteredRows, int[].class);
    }

    /**
     * Each row index is mapped to its ID through the data cube's row ID column, which must be an
     * ArrayLongList. The records returned for that type are then mapped back to row indexes with
     * indexOf. The output follows the order of the returned records rather than the input order,
     * and if an ID occurs twice its first row is used. Example: rows [4, 9] with IDs [101, 205]
     * and only record 205 returned give [9].
     */
    public List<Integer> filterRowsByCodesetType(List<Integer> rows, CodesetType codesetType) {
        ArrayLongList rowIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        List<Long> selectedRowIDs = new ArrayList<>();
        for (Integer row : rows) {
            selectedRowIDs.add(rowIDs.get(row));
        }
        List<CodesetRecord> filteredCodesetRecords = CodesetRecordUtil.filterCodesetRecordsByCodesetType(
                selectedRowIDs, codesetType);
        List<Integer> filteredIndexes = new ArrayList<>();
        for (CodesetRecord codesetRecord : filteredCodesetRecords) {
            int index = selectedRowIDs.indexOf(codesetRecord.getId());
            if (index != -1) {
                filteredIndexes.add(rows.get(index));
            }
        }
        return filteredIndexes;
    }

}
