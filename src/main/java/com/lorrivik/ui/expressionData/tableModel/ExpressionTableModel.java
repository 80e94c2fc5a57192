/*
 * Adapts a data container of expression columns into a Swing table model for a sortable grid. It
 * picks header and cell renderers per column and switches grouped columns to the member for the
 * chosen scale. It also works out which columns are hidden, and it restores and saves column
 * order, widths and hidden columns in Preferences under a key built from the data kind and analyte
 * types. The layout methods read the table, so setTable must come first. Until showAll is called
 * the model reports a single preview row, and refreshes keep the user's selection.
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
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.renderer.Number2DigitsRenderer;
import com.lorrivik.ui.component.renderer.QcFlagImageTableCellRenderer;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Several index helpers below return positions one greater than the data container's column
 * position; savePropertiesIntoPreference pairs model column i with container column i - 1 in the
 * same way.
 */
public class ExpressionTableModel extends DataContainerTableModel implements DataChangeSupportTableModel {
    public static final String GENE_NAME_COLUMN_NAME = "Gene Name";
    protected TableConfiguration tableConfiguration;
    protected boolean multiplexed;
    protected String dataKind;
    protected DataCube dataCube;
    /**
     * Starts empty so a model built without a configuration still has a list; the constructor
     * replaces it with the configuration's list.
     */
    protected List<AnalyteType> analyteTypes = new ArrayList<AnalyteType>();
    /**
     * Starts true, so getRowCount reports one row until showAll switches to the full data.
     */
    private boolean showPreview = true;
    private SortableTable table;
    /**
     * Once started, the timer waits 100 ms, stops itself so it fires only once, and then refreshes
     * the table. fireTableDataChanged also stops it, so a direct refresh cancels a pending one.
     */
    private final Timer timer = new Timer(100, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            timer.stop();
            fireTableDataChanged();
        }
    });

    /**
     * With a null configuration the superclass gets a null container and the fields keep their
     * defaults. changeScale runs last because it reads the configuration and container set just
     * before it.
     */
    public ExpressionTableModel(TableModelConfiguration tableModelConfiguration) {
        super(tableModelConfiguration != null ? tableModelConfiguration.getDataContainer() : null);
        if (tableModelConfiguration != null) {
            this.dataCube = tableModelConfiguration.getDataCube();
            this.tableConfiguration = tableModelConfiguration.getTableConfiguration();
            this.dataKind = tableModelConfiguration.getDataKind();
            this.analyteTypes = tableModelConfiguration.getAnalyteTypes();
            this.multiplexed = tableModelConfiguration.isMultiplexed();
            changeScale();
        }
    }

    /**
     * Cached across header paints and rebuilt only when the renderer is asked to paint for a
     * different table.
     */
    private AutoFilterTableHeader autoFilterTableHeader;

    /**
     * The column index is captured when the renderer is created, so the label always comes from
     * that column, whatever column argument Swing passes later.
     */
    public TableCellRenderer getHeaderRenderer(final int columnIndex) {
        return new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus, int row, int column) {
                // One header object per table is kept and reused so the label is drawn with the
                // auto-filter header's renderer; QC-flagged columns get their label in red.
                if (autoFilterTableHeader == null || autoFilterTableHeader.getTable() != table) {
                    autoFilterTableHeader = new AutoFilterTableHeader(table);
                }
                String label = getColumnNameWithout(columnIndex);
                if (isQCFlagged(columnIndex)) {
                    label = LaneUtil.redText(label);
                }
                return autoFilterTableHeader.getDefaultRenderer().getTableCellRendererComponent(table, label, isSelected, hasFocus, row, column);
            }
        };
    }

    /**
     * A renderer configured for the column's description wins. Without one, numeric columns get a
     * new two-digit renderer, Boolean columns get the QC flag image renderer, and other classes
     * get null. Only a configured two-digit renderer is told whether its column belongs to a blank
     * lane, based on the column's LANE_ID attribute.
     */
    public TableCellRenderer getRenderer(int columnIndex) {
        DataColumn column = dataContainer.getColumn(columnIndex);
        String description = column.getDescription();
        TableCellRenderer renderer = tableConfiguration.getRenderer(description);
        Long laneId = (Long) column.getAttributes().get("LANE_ID");
        if (renderer == null) {
            if (Number.class.isAssignableFrom(getColumnClass(columnIndex))) {
                renderer = new Number2DigitsRenderer();
            } else if (Boolean.class.isAssignableFrom(getColumnClass(columnIndex))) {
                renderer = new QcFlagImageTableCellRenderer();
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

    public boolean isAttribute(int columnIndex) {
        String description = dataContainer.getColumn(columnIndex).getDescription();
        return description.equals(ColumnDescription.ATTRIBUTE.getValue());
    }

    public boolean isAnnotation(int columnIndex) {
        String description = dataContainer.getColumn(columnIndex).getDescription();
        return description.equals(ColumnDescription.ANNOTATION.getValue());
    }

    public boolean isDefault(int columnIndex) {
        String description = dataContainer.getColumn(columnIndex).getDescription();
        // Both the default sheet and the raw data sheet count as default columns.
        return description.equals(MatrixName.DEFAULT_SHEET.getName()) || description.equals(MatrixName.RAW_DATA_SHEET.getName());
    }

    public String getColumnMatrixName(int columnIndex) {
        return dataContainer.getColumn(columnIndex).getDescription();
    }

    /**
     * A missing attribute or one stored with a null value yields false.
     */
    public boolean isQCFlagged(int columnIndex) {
        Object attr = getColumnAttribute(columnIndex, "QC_FLAG");
        return attr != null && (Boolean) attr;
    }

    public Object getColumnAttribute(int columnIndex, Object attrKey) {
        SortedMap attributes = dataContainer.getColumn(columnIndex).getAttributes();
        if (attributes.containsKey(attrKey)) {
            return attributes.get(attrKey);
        }
        return null;
    }

    public Class getColumnClass(int columnIndex) {
        return dataContainer.getColumn(columnIndex).getDataClass();
    }

    /**
     * Names match without regard to case. For a grouped column, each member is tried by switching
     * the group's current member, and the original member is restored before returning, so the
     * visible column does not change. The result is the index of the group itself, or -1 when
     * nothing matches.
     */
    public int getColumnIndexByName(String columnName) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumnName(i).equalsIgnoreCase(columnName)) {
                return i;
            } else if (dataContainer != null && GroupedDataColumn.class.isAssignableFrom(dataContainer.getColumn(i).getClass())) {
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
        return -1;
    }

    public ScaleDataType[] getScaleTypes() {
        return tableConfiguration.getScaleTypes();
    }

    public List<AnalyteType> getAnalyteTypes() {
        return analyteTypes;
    }

    public boolean isMultiplexed() {
        return multiplexed;
    }

    public ScaleDataType getScaleType() {
        return tableConfiguration.getScaleType();
    }

    /**
     * The scale is stored before changeScale reads it back; no table change event is fired here.
     */
    public void setScaleType(ScaleDataType scaleType) {
        tableConfiguration.setScaleType(scaleType);
        changeScale();
    }

    /**
     * Runs only when the configuration allows switching tuples and a container exists. The class
     * is compared exactly, so subclasses of GroupedDataColumn are left as they are. A column
     * carrying the "ManuallyCrated" attribute uses the scale's real tuple index; every other
     * grouped column uses the plain tuple index.
     */
    private void changeScale() {
        if (tableConfiguration.isChangeTuples() && dataContainer != null) {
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

    public int getProbeNameColumnIndex() {
        // Returns -1 when no column is named "Probe Name" in any letter case.
        return getColumnIndexByName("Probe Name");
    }

    /**
     * Name and description pairs in container order, which the configuration uses to decide which
     * columns are hidden by default.
     */
    private List<DataColumnInfoCustomizer.DataColumnInfo> getColumnDataColumnInfo() {
        List<DataColumnInfoCustomizer.DataColumnInfo> result = new ArrayList<>();
        List<DataColumn> dataColumns = dataContainer.getDataColumns();
        for (DataColumn dataColumn : dataColumns) {
            result.add(new DataColumnInfoCustomizer.DataColumnInfo(dataColumn.getName(), dataColumn.getDescription()));
        }
        return result;
    }

    /**
     * The matched positions come from getColumnIndexesByDescription, so they are one greater than
     * the container positions. Selecting appends them to the current selection without removing
     * duplicates; deselecting removes them one by one.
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
     * Each column is counted at most once, at its container position plus one. For example,
     * columns described Attr, Norm, Attr with the set {Attr} give [1, 3]; no match gives an empty
     * array.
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
     * Leaves preview mode for good, since nothing in this model sets the flag back to true.
     */
    public void showAll() {
        showPreview = false;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return showPreview ? 1 : getDataRowCount();
    }

    public int getDataRowCount() {
        // Zero when there is no container, so a model without data reports no rows.
        return dataContainer != null ? super.getRowCount() : 0;
    }

    public SortableTable getTable() {
        return table;
    }

    public void setTable(SortableTable table) {
        this.table = table;
    }

    /**
     * The method is final, and it notifies no listeners until setTable has been called. The
     * selected view rows and columns are saved before the refresh and restored by position
     * afterwards. Indexes past the new row or column count are dropped.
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
            if (i < table.getRowCount())
                table.addRowSelectionInterval(i, i);
        }
        for (int i : selectedColumns) {
            if (i < table.getColumnCount())
                table.addColumnSelectionInterval(i, i);
        }
    }

    /**
     * Uses the saved layout when preferences hold one for this model's key, otherwise the
     * configuration's defaults.
     */
    public List<String> getHiddenColumns(TableProperty tableProperty) {
        if (tableProperty.isAvailable()) {
            return getHiddenColumnsWithPreferences(tableProperty);
        } else
            return getHiddenColumnsByDefault();
    }

    /**
     * Saved names that match a current view column in any letter case are added with their saved
     * spelling. The saved hidden descriptions are then applied to the configuration, which is a
     * side effect that must happen before getVariablesHiddenColumns reads them. Blank-lane columns
     * come last, and the list may contain the same name more than once.
     */
    private List<String> getHiddenColumnsWithPreferences(TableProperty tableProperty) {
        ArrayList<String> listHiddenColumnNames = new ArrayList();
        List<String> columnNames = tableProperty.getHideColumnNames();
        for (int i = 0; i < table.getColumnCount(); i++) {
            for (String columnName : columnNames) {
                if (columnName.equalsIgnoreCase(table.getColumnName(i))) {
                    listHiddenColumnNames.add(columnName);
                }
            }
        }
        if (tableProperty.getHiddenDescriptions() != null){
            tableConfiguration.setHiddenColumnDescription(tableProperty.getHiddenDescriptions());
        }
        listHiddenColumnNames.addAll(getVariablesHiddenColumns());
        listHiddenColumnNames.addAll(getColumnsHiddenByLanes());
        return listHiddenColumnNames;
    }

    private int[] getHiddenColumnIndexesWithPreferences(TableProperty tableProperty) {
        ArrayList<Integer> listHiddenColumnIndexes = new ArrayList();
        List<String> columnNames = tableProperty.getHideColumnNames();
        for (int i = 0; i < table.getColumnCount(); i++) {
            for (String columnName : columnNames) {
                if (columnName.equalsIgnoreCase(table.getColumnName(i))) {
                    listHiddenColumnIndexes.add(i + 1);
                }
            }
        }
        if (tableProperty.getHiddenDescriptions() != null){
            tableConfiguration.setHiddenColumnDescription(tableProperty.getHiddenDescriptions());
        }
        listHiddenColumnIndexes.addAll(getVariablesHiddenColumnIndexes());
        listHiddenColumnIndexes.addAll(getColumnIndexesHiddenByLanes());
        return listToArray(listHiddenColumnIndexes);
    }

    /**
     * Names of container columns whose LANE_ID attribute is in the configuration's blank lane IDs.
     * Columns without the attribute are skipped, and the list is empty when there is no
     * configuration.
     */
    public List<String> getBlankLaneColumns() {
        LinkedList<String> result = new LinkedList<>();
        if (tableConfiguration != null) {
            List dataColumns = dataContainer.getDataColumns();
            for (Object dataColumn : dataColumns) {
                DataColumn column = (DataColumn) dataColumn;
                Long laneId = (Long) column.getAttributes().get("LANE_ID");
                if (laneId != null && tableConfiguration.getBlankLaneIds().contains(laneId)) {
                    result.add(column.getName());
                }
            }
        }
        return result;
    }

    /**
     * Positions come from getColumnIndexByName, so they are container positions, or the index of
     * the group that holds a matching member.
     */
    public List<Integer> getBlankLaneColumnIndexes() {
        LinkedList<Integer> result = new LinkedList<>();
        if (tableConfiguration != null) {
            List dataColumns = dataContainer.getDataColumns();
            for (Object dataColumn : dataColumns) {
                DataColumn column = (DataColumn) dataColumn;
                Long laneId = (Long) column.getAttributes().get("LANE_ID");
                if (laneId != null && tableConfiguration.getBlankLaneIds().contains(laneId)) {
                    result.add(getColumnIndexByName(column.getName()));
                }
            }
        }
        return result;
    }

    /**
     * Blank-lane columns are hidden only when the configuration asks for columns highlighted by
     * lanes to be hidden.
     */
    private List<String> getColumnsHiddenByLanes() {
        LinkedList<String> result = new LinkedList<>();
        if (tableConfiguration != null && tableConfiguration.hideColumnsHighlightedByLanes()) {
            return getBlankLaneColumns();
        }
        return result;
    }

    /**
     * Lists.transform returns a live view that adds one to each blank-lane index when read,
     * bringing them into the same one-based numbering as getVariablesHiddenColumnIndexes.
     */
    private List<Integer> getColumnIndexesHiddenByLanes() {
        LinkedList<Integer> result = new LinkedList<>();
        if (tableConfiguration != null && tableConfiguration.hideColumnsHighlightedByLanes()) {
            return Lists.transform(getBlankLaneColumnIndexes(), new Function<Integer, Integer>() {
                public Integer apply(Integer integer) {
                    return ++integer;
                }
            });
        }
        return result;
    }

    /**
     * A column is hidden when its description is in the configuration's hidden descriptions; each
     * matching column's name is returned.
     */
    protected List<String> getVariablesHiddenColumns() {
        List<String> result = new ArrayList<>();
        if (dataContainer != null) {
            for (int i = 0; i < dataContainer.getColumnCount(); i++) {
                String description = dataContainer.getColumn(i).getDescription();
                if (tableConfiguration.getHiddenColumnDescription().contains(description)) {
                    result.add(dataContainer.getColumn(i).getName());
                }
            }
        }
        return result;
    }

    /**
     * Same rule as getVariablesHiddenColumns, but it reports positions plus one and needs a
     * non-null container.
     */
    protected List<Integer> getVariablesHiddenColumnIndexes() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < dataContainer.getColumnCount(); i++) {
            String description = dataContainer.getColumn(i).getDescription();
            if (tableConfiguration.getHiddenColumnDescription().contains(description)) {
                result.add(i + 1);
            }
        }
        return result;
    }

    /**
     * The configuration's default positions may be null, in which case only the blank-lane
     * positions (already shifted by one) are returned.
     */
    public int[] getHiddenColumnIndexesByDefault() {
        Integer[] integers = ArrayUtils.toObject(tableConfiguration.getHiddenColumnByDefault(getColumnDataColumnInfo()));
        List<Integer> hiddenColumns = new LinkedList<Integer>();
        if (integers != null) {
            hiddenColumns.addAll(Arrays.asList(integers));
        }
        hiddenColumns.addAll(getColumnIndexesHiddenByLanes());
        return listToArray(hiddenColumns);
    }

    /**
     * A HashSet merges the lane, description and configured name lists, so duplicates collapse and
     * the resulting order is not defined.
     */
    public List<String> getHiddenColumnsByDefault() {
        Set<String> hiddenColumns = new HashSet<>();
        hiddenColumns.addAll(getColumnsHiddenByLanes());
        hiddenColumns.addAll(getVariablesHiddenColumns());
        hiddenColumns.addAll(tableConfiguration.getHiddenColumnName());
        return new ArrayList(hiddenColumns);
    }

    /**
     * Unboxes each element in order; a null element would throw NullPointerException.
     */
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
        return tableConfiguration.isWarningUp();
    }

    public String getWarningText() {
        return tableConfiguration.getWarningText();
    }

    /**
     * With saved preferences, each view column is matched to the next saved name. A mismatch steps
     * i back so the same view column is tried against the following saved entry, which skips saved
     * names no longer present. For example, saved A, X, B with widths 120, 80, 90 and view columns
     * A, B, C give 120, 90 and then 100 for C once the saved list runs out. Without preferences
     * the first column is 150 and the rest 100.
     */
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
                    continue;
                }
                widthOfcolumns[i] = 100;
            }
        } else {
            widthOfcolumns[0] = 150;
            for (int i = 1; i < widthOfcolumns.length; i++)
                widthOfcolumns[i] = 100;
        }
        TableUtils.autoResizeAllColumns(table, widthOfcolumns, false);
    }

    /**
     * Bubble sort over the target positions, where every swap moves the matching view column one
     * step to the right. The table therefore ends up in ascending target order. For example, [2,
     * 0, 1] first moves column 0 to 1, giving [0, 2, 1], then moves column 1 to 2, giving [0, 1,
     * 2]. An empty array leaves the table untouched.
     */
    public void sortColumn(TableProperty tableProperty) {
        Integer[] sequenceColumnIndexes = getSequenceColumnIndexesWithPreference(tableProperty);
        for (int i = 0; i < sequenceColumnIndexes.length; i++) {
            for (int j = 0; j < sequenceColumnIndexes.length - 1; j++)
                if (sequenceColumnIndexes[j] > sequenceColumnIndexes[j + 1]) {
                    table.moveColumn(j, j + 1);
                    int tmp = sequenceColumnIndexes[j];
                    sequenceColumnIndexes[j] = sequenceColumnIndexes[j + 1];
                    sequenceColumnIndexes[j + 1] = tmp;
                }
        }
    }

    /**
     * Each view column gets its position in the saved visible list, matched in any letter case.
     * Columns not in the list get positions after it, in their current order. For example, saved
     * B, A and view A, C, B give [1, 2, 0]. Without saved preferences the array is empty.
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
     * Every view slot starts with an empty name and width -1. For each model column from 1 that
     * maps to an attribute column in the container, a view column with the same name fills that
     * slot with the name and current width; if no view column matches, the name is recorded as
     * hidden. Saved positions therefore follow the current view order.
     */
    public void savePropertiesIntoPreference(Preferences preferences) {
        int columnCount = table.getColumnCount();
        List<String> visibleColumnNames = new ArrayList<String>(columnCount);
        List<String> hideColumnNames = new ArrayList<String>();
        List<Integer> listWidthOfColumns = new ArrayList<Integer>(columnCount);
        while (visibleColumnNames.size() < columnCount) {
            visibleColumnNames.add("");
            listWidthOfColumns.add(-1);
        }
        for (int i = 1; i <= table.getModel().getColumnCount() - 1; i++) {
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
        hideColumnNames.remove("");
        visibleColumnNames.remove("");
        listWidthOfColumns.remove(new Integer(-1));
        TableProperty tableProperty = new TableProperty(visibleColumnNames, hideColumnNames, listWidthOfColumns);
        // Saving the hidden descriptions lets getHiddenColumnsWithPreferences apply them to the
        // configuration on the next load.
        if (tableConfiguration != null){
            tableProperty.setHiddenDescriptions(tableConfiguration.getHiddenColumnDescription());
        }
        tableProperty.saveIntoPreferences(preferences, getKeyToPreferences());
    }

    /**
     * The key joins the data kind with the analyte types as JSON, so each combination keeps its
     * own saved layout.
     */
    protected String getKeyToPreferences() {
        return dataKind + AnalyteTypeUtil.toJSON(analyteTypes);
    }

    /**
     * For columns whose "edited" attribute is true, everything from the last space onward is
     * removed; for example "Sample 3 *" becomes "Sample 3".
     */
    public String getColumnNameWithout(int columnIndex) {
        if (dataContainer != null) {
            Boolean edited = (Boolean) dataContainer.getColumn(columnIndex).getAttributes().get("edited");
            String label = dataContainer.getColumn(columnIndex).getName();
            if (edited != null && edited) {
                label = label.substring(0, label.lastIndexOf(' '));
            }
            return label;
        } else {
            return getColumnName(columnIndex);
        }
    }

    /**
     * Takes in a list of rows and filters it by a given analyte type.
     */
    public int[] filterRowsByAnalyteType(int[] rows, AnalyteType analyteType) {
        // Boxes the positions, delegates to the list version, and unboxes the result.
        List<Integer> rowsList = new ArrayList<>();
        for (int row : rows) {
            rowsList.add(row);
        }
        List<Integer> filteredRows = filterRowsByAnalyteType(rowsList, analyteType);
        return ArrayUtil.unboxToPrimitive(filteredRows, int[].class);
    }

    /**
     * Takes in a list of rows and filters it by a given analyte type.
     */
    public List<Integer> filterRowsByAnalyteType(List<Integer> rows, AnalyteType analyteType) {
        // Each row position is looked up in the data cube's row ID column, so positions must be
        // valid indexes into that column.
        ArrayLongList rowIDs = (ArrayLongList) this.dataCube.getRowsInfo().getIdColumn();
        final List<Long> selectedRowIDs = new ArrayList<>();

        // Get the row IDs for the rows we want
        for (Integer row : rows) {
            selectedRowIDs.add(rowIDs.get(row));
        }
        // The record lookup works on row IDs, so each returned record is mapped back to a row
        // position through its index in selectedRowIDs.
        final List<CodesetRecord> filteredCodesetRecords = CodesetRecordUtil.filterCodesetRecordsByAnalyteType(selectedRowIDs, analyteType);

        final List<Integer> filteredIndexes = new ArrayList<>();
        for (CodesetRecord codesetRecord : filteredCodesetRecords) {
            // The result follows the order of the returned records, and a repeated ID maps to its
            // first position. For example, rows [4, 9, 2] with IDs [101, 205, 330] and records
            // returned for 205 and 101 give [9, 4].
            int index = selectedRowIDs.indexOf(codesetRecord.getId());
            if (index != -1) {
                filteredIndexes.add(rows.get(index));
            }
        }

        return filteredIndexes;
    }
}
