/*
 * Serves rows of normalized data to a sortable Swing table, with each column a DataColumn object
 * that reads and writes one field of a row. Columns come either from the selected experiment
 * (initColumns) or, for a merged experiment, from each of its member experiments in turn
 * (initColumnsForMergedExperiment), filtered by column labels and analyte types. setData replaces
 * and sorts the rows, and when no experiment list was given it also rebuilds the columns and the
 * table's columns, then applies the saved hidden-column, sort and width preferences. Column
 * indices past the model's own columns go to the inherited externalColumns. Rows can be moved out
 * to an excluded list and later restored.
 */
package com.lorrivik.ui.component.tableModel;

import com.google.common.collect.Lists;
import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.NormalizedDataUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;
import com.lorrivik.services.util.comparator.NormalizationParameterComparator;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.table.TableProperty;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedBatchIdColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedBindingDensityColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedCartridgeIdColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedCommentsColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedDescriptionColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedFMDetectionQCColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedFragmentationQCColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedGenderColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedGeneRLFColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedImagingQCColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedInvariantQCColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedNormalizationFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedNormalizedDataNameColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedPercentProbesAboveThresholdColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedPositiveControlQCColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedQCFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedSampleNameColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedScannerIDColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedTreatmentGroupColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.BatchIdColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.BlankLaneFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.CartridgeIdColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.DescriptionColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.LaneNumberColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.LaneSampleNameColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.NormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.NormalizationFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.NormalizedDataNameColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.PercentProbesAboveThresholdColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.QCFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.SampleIdColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.SampleNameColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.TreatmentGroupColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

public class NormalizedDataTableModel extends DataChangeSupportTableModelImpl implements UIConstants {
    private static final Logger LOGGER = Logger.getLogger(NormalizedDataTableModel.class);

    protected final Application application;
    /**
     * Rows in display order, where the model row index is the index in this list; setData sorts
     * them by their natural ordering.
     */
    protected final List<NormalizedData> items = new ArrayList<>();
    /**
     * Rows moved out by excludeNormalizedData or keepNormalizedData, held until clearExcludedList
     * appends them back to items.
     */
    protected final List<NormalizedData> excludedItems = new ArrayList<>();
    /**
     * Stored as the caller's reference; a non-empty list makes setData keep the current columns
     * instead of rebuilding them from the selected experiment.
     */
    protected List<Experiment> experiments = new ArrayList<>();
    /**
     * The model's own columns, at table indices 0 to size-1; externalColumns follow at later
     * indices.
     */
    protected final List<DataColumn<NormalizedData>> columns = new ArrayList<>();


    /**
     * initColumns runs here with no labels, so the selection returned by
     * application.getSelection() must already be usable when the model is built.
     */
    public NormalizedDataTableModel(final Application application) {
        this.application = application;
        initColumns();
    }

    public NormalizedDataTableModel(final Application application, List<Experiment> experiments) {
        this.application = application;
        this.experiments = experiments;
        initColumns();
    }

    /**
     * With no labels, or with null analyte types, labels are ignored: null types add the column
     * unconditionally, otherwise it is added only if isAvailable accepts the types. With both
     * labels and types, the column's name must equal one of the labels and also be available.
     * Because initColumns passes null types for its first ten columns, initColumns("X") still adds
     * all ten and filters only the experiment-based ones.
     */
    protected void checkBeforeAddColumn(final DataColumn<NormalizedData> column, final List<AnalyteType> analyteTypes, final String... columnNames) {
        if ((columnNames.length == 0) || (analyteTypes == null)) {
            if (analyteTypes == null) {
                columns.add(column);
            } else {
                if (column.isAvailable(analyteTypes)) {
                    columns.add(column);
                }
            }
        } else {
            if (ArrayUtils.contains(columnNames, column.getName()) && column.isAvailable(analyteTypes)) {
                columns.add(column);
            }
        }
    }

    /**
     * Differs from the overload above: with no labels nothing is added, and with a null experiment
     * the column is added without any label check. Otherwise the column is added at most once,
     * when its name contains any label as a substring and the types are non-null and available.
     * For a column named "X" with the label "X" and an experiment named "E1", the column becomes
     * "X (E1)".
     */
    protected void checkBeforeAddColumn(final DataColumn<NormalizedData> column, final List<AnalyteType> analyteTypes, final Experiment experiment, final String... columnNames) {
        if (columnNames.length == 0) return;
        final String columnName = column.getName();
        if (experiment != null) {
            for (String name : columnNames) {
                if (columnName.contains(name) && analyteTypes != null && column.isAvailable(analyteTypes)) {
                    // Each caller passes a fresh column object, so this rename never touches
                    // another experiment's column. The reorder in instantiateColumns matches on
                    // getGeneralName, not on this renamed name.
                    column.setName(columnName + " (" + experiment.getName() + ")");
                    columns.add(column);
                    break;
                }
            }
        } else {
            columns.add(column);
        }
    }

    /**
     * Clears the columns, then adds the shared sample id and treatment group columns, followed by
     * one block of columns per experiment, in the order of the list. instantiateColumns relies on
     * those two shared columns being at positions 0 and 1.
     */
    public void initColumnsForMergedExperiment(final List<Experiment> experiments, final String... columnNames) {
        columns.clear();
        // A null experiment means these two are added whenever at least one label is given,
        // whatever the labels are.
        checkBeforeAddColumn(new SampleIdColumn(), null, null, columnNames);
        checkBeforeAddColumn(new TreatmentGroupColumn(), null, null, columnNames);
        for (Experiment experiment : experiments) {
            final List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);
            checkBeforeAddColumn(new MergedNormalizedDataNameColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedSampleNameColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedDescriptionColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedBatchIdColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedPercentProbesAboveThresholdColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedCommentsColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedGenderColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedScannerIDColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedGeneRLFColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedQCFlagColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedPositiveControlQCColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedImagingQCColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedFMDetectionQCColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedCartridgeIdColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedBindingDensityColumn(), analyteTypes, experiment, columnNames);
            // The annotation columns are added as a group, with no availability check and no
            // experiment suffix on their names.
            if (ArrayUtils.contains(columnNames, "Sample Annotations")) {
                columns.addAll(TableModelUtil.getNormalizedSampleAnnotationColumns(experiment));
            }
            checkBeforeAddColumn(new MergedTreatmentGroupColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedFragmentationQCColumn(), analyteTypes, experiment, columnNames);
            checkBeforeAddColumn(new MergedInvariantQCColumn(), analyteTypes, experiment, columnNames);

            // Flag columns for every enabled parameter come first, then factor columns in the same
            // comparator order. That is why there are two separate loops.
            final List<NormalizationParameter> parameters = ExperimentUtil.getNormalizationParameters(experiment);
            Collections.sort(parameters, new NormalizationParameterComparator());
            for (NormalizationParameter parameter : parameters) {
                if (parameter.isEnabled()) {
                    checkBeforeAddColumn(new MergedNormalizationFlagColumn(parameter.getNormalizationType(), parameter.getAnalyteType(), parameter.isSharedBetweenSomeAnalyteTypes(), AnalyteTypeUtil.fromJSON(parameter.getAnalyteTypesAsString())), analyteTypes, experiment, columnNames);
                }
            }
            for (NormalizationParameter parameter : parameters) {
                if (parameter.isEnabled()) {
                    checkBeforeAddColumn(new MergedNormalizationFactorColumn(parameter.getNormalizationType(), parameter.getAnalyteType(), parameter.isSharedBetweenSomeAnalyteTypes(), AnalyteTypeUtil.fromJSON(parameter.getAnalyteTypesAsString())), analyteTypes, experiment, columnNames);
                }
            }
        }
    }

    /**
     * Non-merged path. The ten general columns are always added, because they pass null types.
     * Columns that depend on the experiment are added only when an experiment is selected, and
     * then only if the exact name matches and the analyte types are available.
     */
    public void initColumns(final String... columnNames) {
        columns.clear();
        checkBeforeAddColumn(new NormalizedDataNameColumn(), null, columnNames);
        checkBeforeAddColumn(new TreatmentGroupColumn(), null, columnNames);
        checkBeforeAddColumn(new LaneSampleNameColumn(), null, columnNames);
        checkBeforeAddColumn(new CartridgeIdColumn(), null, columnNames);
        checkBeforeAddColumn(new LaneNumberColumn(), null, columnNames);

        checkBeforeAddColumn(new SampleNameColumn(), null, columnNames);
        checkBeforeAddColumn(new DescriptionColumn(), null, columnNames);
        checkBeforeAddColumn(new BatchIdColumn(), null, columnNames);
        checkBeforeAddColumn(new PercentProbesAboveThresholdColumn(), null, columnNames);
        checkBeforeAddColumn(new QCFlagColumn(), null, columnNames);

        // With no selected experiment, the table holds only the ten general columns.
        final Optional<Experiment> experimentOpt = application.getSelection().getExperiment();
        if (experimentOpt.isPresent()) {
            final Experiment experiment = experimentOpt.get();
            final List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);
            checkBeforeAddColumn(new BlankLaneFlagColumn(experiment), analyteTypes, columnNames);

            final List<NormalizationParameter> parameters = ExperimentUtil.getNormalizationParameters(experiment);
            Collections.sort(parameters, new NormalizationParameterComparator());
            // Disabled parameters get no column. All flag columns precede all factor columns, as
            // in the merged path.
            for (NormalizationParameter parameter : parameters) {
                if (parameter.isEnabled()) {
                    checkBeforeAddColumn(new NormalizationFlagColumn(parameter.getNormalizationType(), parameter.getAnalyteType(), parameter.isSharedBetweenSomeAnalyteTypes(), AnalyteTypeUtil.fromJSON(parameter.getAnalyteTypesAsString())), analyteTypes, columnNames);
                }
            }
            for (NormalizationParameter parameter : parameters) {
                if (parameter.isEnabled()) {
                    checkBeforeAddColumn(new NormalizationFactorColumn(parameter.getNormalizationType(), parameter.getAnalyteType(), parameter.isSharedBetweenSomeAnalyteTypes(), AnalyteTypeUtil.fromJSON(parameter.getAnalyteTypesAsString())), analyteTypes, columnNames);
                }
            }
        }
    }

    /**
     * For a merged experiment, the labels come from its normalized-column list, the columns are
     * built per member experiment, and they are then regrouped in label order. Any other
     * experiment gets every available column through initColumns with no labels. The elapsed time
     * is logged either way.
     */
    public void instantiateColumns(final Experiment experiment) {
        long start = System.currentTimeMillis();
        if (ExperimentUtil.isMerged(experiment)) {
            List<ColumnName> columns = experiment.getNormalizedColumns();
            String[] columnNames = new String[columns.size()];
            for (int i = 0; i < columns.size(); i++) {
                columnNames[i] = columns.get(i).getLabel();
            }
            initColumnsForMergedExperiment(ExperimentUtil.getMergedExperiments(experiment), columnNames);
            final List<DataColumn<NormalizedData>> columnsOrdered = new ArrayList<>();
            // Requires at least one label: with none, initColumnsForMergedExperiment adds nothing
            // and get(0) throws.
            columnsOrdered.add(this.columns.get(0)); // sample id
            columnsOrdered.add(this.columns.get(1)); // treatment group
            // The outer loop gives label order, and the inner loop keeps creation order within a
            // label. With labels "A" then "B", every experiment's "A…" columns come before every
            // "B…" column. A column matching no label prefix is dropped, and one matching two
            // labels appears twice.
            for (String columnName : columnNames) {
                for (int i = 2; i < this.columns.size(); i++) {
                    final DataColumn<NormalizedData> column = this.columns.get(i);
                    if (column.getGeneralName().startsWith(columnName)) {
                        columnsOrdered.add(column);
                    }
                }
            }
            this.columns.clear();
            this.columns.addAll(columnsOrdered);
        } else {
            initColumns();
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("instantiateColumns(Experiment experiment)", start));
    }

    /**
     * Needs getTable() to be set, because the table is changed on both paths. The rows are sorted
     * before columns or preferences are applied, so row index 0 is the first row in natural order.
     */
    public void setData(final List<NormalizedData> items) {
        long start = System.currentTimeMillis();
        this.items.clear();
        this.items.addAll(items);
        Collections.sort(this.items);
        final Optional<Experiment> experimentOpt = application.getSelection().getExperiment();
        if (experimentOpt.isPresent()) {
            final Experiment experiment = experimentOpt.get();
            // A model built with an experiment list keeps its columns. Only the row contents and
            // the preferences change in that case.
            if (experiments.isEmpty()) {
                NormalizedDataUtil.populateNormalizedDataWithTreatmentGroups(ExperimentUtil.getConditions(experiment), this.items);
                instantiateColumns(experiment);
                // Must follow instantiateColumns so that the table's columns mirror the new list.
                // customizeTable then matches those table columns by identifier.
                getTable().createDefaultColumnsFromModel();
                customizeTable(getTable());
            }
        }
        // The preferences key includes the experiment id (see getKeyToPreferences), so each
        // experiment keeps its own hidden columns, sort and widths.
        TableProperty property = getTableProperty(application.getPreferences());
        List<String> hiddenColumns = getHiddenColumns(property);
        TableModelUtil.hideColumns(getTable(), hiddenColumns);
        sortColumn(property);
        resizeAllColumns(property);
        fireTableStructureChanged();
        LOGGER.info(TimeMeasuringUtil.measureAndGet("setData(List<NormalizedData> dataList)", start));
    }

    @Override
    public void customizeTable(final SortableTable table) {
        for (DataColumn<NormalizedData> dataColumn : columns) {
            final TableCellRenderer tableCellRenderer = dataColumn.getRenderer();
            for (int i = 0; i < table.getColumnCount(); i++) {
                final TableColumn tableColumn = table.getColumnModel().getColumn(i);
                if (tableColumn.getIdentifier().equals(dataColumn.getName())) {
                    tableColumn.setCellRenderer(tableCellRenderer);
                    break;
                }
            }
        }

        table.sortColumn(0);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Indices past the model's own columns belong to external columns, and none of those is
        // editable here.
        if (columnIndex < columns.size()) {
            return columns.get(columnIndex).isEditable();
        }
        return false;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        if (columnIndex < columns.size()) {
            return columns.get(columnIndex).getClazz();
        }
        // External columns are offset by the number of own columns; for example, with 12 own
        // columns, index 13 reads externalColumns.get(1).
        return externalColumns.get(columnIndex - columns.size()).getDataClass();
    }

    @Override
    public int getDataRowCount() {
        return items.size();
    }

    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public int getColumnCount() {
        return columns.size() + externalColumns.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < columns.size()) {
            return columns.get(columnIndex).getName();
        }
        return externalColumns.get(columnIndex - columns.size()).getName();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex is used directly as an index into items, so callers must pass model rows, not
        // view rows.
        final NormalizedData normalizedData = items.get(rowIndex);
        if (columnIndex < columns.size()) {
            return columns.get(columnIndex).getValue(normalizedData);
        }
        // Each external column's data list is read by the same row index, so it has to follow the
        // order of items.
        return externalColumns.get(columnIndex - columns.size()).getData().get(rowIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final NormalizedData normalizedData = items.get(rowIndex);
        // No external-column branch here. The method relies on isCellEditable returning false for
        // those indices, since a larger index would fail on columns.get.
        columns.get(columnIndex).setValue(normalizedData, aValue);
    }


    /**
     * The entries are model row indices into items, taken in the given order; the returned list is
     * new, but its rows are the same objects.
     */
    public List<NormalizedData> getData(final int[] rows) {
        final List<NormalizedData> filteredData = new ArrayList<>(rows.length);
        for (int row : rows) {
            filteredData.add(items.get(row));
        }
        return filteredData;
    }

    public List<NormalizedData> getData() {
        // Returns the live list. Changing it changes the table's rows without firing any model
        // event.
        return items;
    }

    @Override
    protected String getKeyToPreferences() {
        // Appends the selected experiment's id to the base key: a base "K" with id 7 gives "K:7".
        // With no selection, the base key is used unchanged.
        final StringBuilder key = new StringBuilder(super.getKeyToPreferences());
        final Optional<Experiment> experimentOpt = application.getSelection().getExperiment();
        if (experimentOpt.isPresent()) {
            final Experiment experiment = experimentOpt.get();
            key.append(":").append(experiment.getId());
        }
        return key.toString();
    }

    @Override
    public List<String> getHiddenColumnsByDefault(){
        // Hidden by label, unless the saved preferences say otherwise.
        return Lists.newArrayList(ColumnName.LANE_SAMPLE_NAME.getLabel());
    }

    /**
     * Collects the index of each column named exactly "Lane Sample Name" in the table's current
     * model, only for an experiment that is not multiplexed. In every other case the array is
     * empty.
     */
    @Override
    public int[] getHiddenColumnIndexesByDefault(){
        final List<Integer> hiddenIndexes = new ArrayList<>();
        final Optional<Experiment> experimentOpt = application.getSelection().getExperiment();
        if (experimentOpt.isPresent()) {
            final Experiment experiment = experimentOpt.get();
            if (!experiment.isMultiplexed()) {
                TableModel tableModel = getTable().getModel();
                for (int i = 0; i < tableModel.getColumnCount(); i++) {
                    String columnName = tableModel.getColumnName(i);
                    if (columnName.equals("Lane Sample Name")){
                        hiddenIndexes.add(i);
                    }
                }
            }
        }
        return ArrayUtils.toPrimitive(hiddenIndexes.toArray(new Integer[hiddenIndexes.size()]));
    }

    public List<Experiment> getExperiments() {
        return experiments;
    }

    public void setExperiments(List<Experiment> experiments) {
        // Only affects later calls to setData: an empty list lets the next setData rebuild columns
        // from the selected experiment.
        this.experiments = experiments;
    }

    /**
     * Every passed row is added to excludedItems, even one that is not in items. removeAll removes
     * each equal row from items.
     */
    public void excludeNormalizedData(List<NormalizedData> normalizedList) {
        excludedItems.addAll(normalizedList);
        items.removeAll(normalizedList);
        fireTableDataChanged();
    }

    public void keepNormalizedData(List<NormalizedData> normalizedList) {
        // The loop must run before retainAll, while items still holds the rows that are about to
        // be dropped.
        for (NormalizedData normalizedData : items) {
            if (!normalizedList.contains(normalizedData)) {
                excludedItems.add(normalizedData);
            }
        }
        items.retainAll(normalizedList);
        fireTableDataChanged();
    }

    public void clearExcludedList() {
        // Restored rows are appended after the remaining rows without re-sorting, so the order can
        // differ from the one setData produced.
        items.addAll(excludedItems);
        excludedItems.clear();
        fireTableDataChanged();
    }

    public boolean isExcludedListEmpty(){
        return excludedItems.isEmpty();
    }
}
