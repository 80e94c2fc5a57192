/*
 * Swing table model that shows a list of NormalizedData rows, one per row, through its own
 * DataColumn list followed by the superclass's external columns. Columns come from the codeset
 * type via initColumns, or for a merged experiment from each constituent experiment with the
 * experiment name added, then reordered to the experiment's column list. setData replaces and
 * sorts the rows, can rebuild the columns, then applies the hidden columns, sort and widths saved
 * in preferences and fires a structure change. Rows taken out by exclude or keep wait in
 * excludedItems until clearExcludedList puts them back.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.NormalizedDataUtil;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.table.TableProperty;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedAssayTypeColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedBindingDensityColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedCartridgeIdColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedCommentsColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedContentNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedDescriptionColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedFMDetectionQCColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedFragmentationQCColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedGXContentNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedGXNormalizationFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedGXPositiveNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedGenderColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedGeneRLFColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedImagingQCColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedInvariantQCColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedMiRNAContentNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedMiRNANormalizationFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedMiRNAPositiveNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedNormalizationFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedNormalizedDataNameColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedPositiveControlQCColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedPositiveNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedProteinContentNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedProteinNormalizationFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedQCFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedSampleNameColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedScannerIDColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.merged.MergedTreatmentGroupColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.BlankLaneFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.CartridgeIdColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.ContentNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.DescriptionColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.GXContentNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.GXNormalizationFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.GXPositiveNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.LaneNumberColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.LaneSampleNameColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.MiRNAContentNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.MiRNANormalizationFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.MiRNAPositiveNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.NormalizationFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.NormalizedDataNameColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.PositiveNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.ProteinContentNormalizationFactorColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.ProteinNormalizationFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.QCFlagColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.SampleIdColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.SampleNameColumn;
import com.lorrivik.ui.component.tableModel.columns.normalize.raw.TreatmentGroupColumn;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.ArrayUtils;

/**
 * Normalized Data Table model realization.
 */
public class NormalizedDataTableModel extends DataChangeSupportTableModelImpl implements UIConstants {

    /**
     * Gives the current selection (the experiment) and the preferences; the constructors reach it
     * through initColumns, so it must not be null.
     */
    protected final Application application;

    /**
     * Rows in display order; a model row index is an index straight into this list.
     */
    protected final List<NormalizedData> items = new ArrayList<NormalizedData>();
    /**
     * Rows removed by excludeNormalizedData or keepNormalizedData, kept so clearExcludedList can
     * restore them.
     */
    protected final List<NormalizedData> excludedItems = new ArrayList<NormalizedData>();
    /**
     * When non-empty, setData keeps the current columns instead of rebuilding them from the
     * selected experiment.
     */
    protected List<Experiment> experiments = new ArrayList<Experiment>();

    /**
     * Model column indexes 0 to size-1 map to these; higher indexes map into externalColumns.
     */
    protected final List<DataColumn<NormalizedData>> columns = new ArrayList<DataColumn<NormalizedData>>();

    /**
     * Created Normalized Data Table model
     *
     * @param application User presentation access.
     */
    public NormalizedDataTableModel(Application application) {
        this.application = application;
        // A null codeset type adds every raw column with no availability check. The field above
        // must already be set, because initColumns reads the selection through it.
        initColumns(null);
    }
    
    /**
     * Created Normalized Data Table model
     *
     * @param application User presentation access.
     */
    public NormalizedDataTableModel(Application application, List<Experiment> experiments) {
        this.application = application;
        // Stores the caller's list itself, so later changes to that list are seen here.
        this.experiments = experiments; 
        initColumns(null);
    }

    /**
     * Adds specified column if such column is available for given codeset type.
     *
     * @param column       Column to add.
     * @param codesetType  Codeset type.
     * @param columnsFilter names of columns to add; applied only when codeset type is given
     */
    protected void checkBeforeAddColumn(DataColumn<NormalizedData> column, CodesetType codesetType,
            String... columnsFilter) {
        // whole codeset type
        if (columnsFilter.length == 0 || codesetType == null) {
            // With no codeset type the column is added whatever the filter says.
            if (codesetType == null) {
                columns.add(column);
            } else {
                // With a type but no filter, availability for that type alone decides.
                if (column.isAvailable(codesetType)) {
                    columns.add(column);
                }
            }

            // or there are given columns and current column need to be add
        } else if (ArrayUtils.contains(columnsFilter,
                column.getName()) && column.isAvailable(codesetType)) {
                // With both given, the name must be in the filter and the column available; e.g.
                // filter {"Sample Name"} adds only SampleNameColumn, and only if it is available.
                columns.add(column);
        }

    }

    protected void checkBeforeAddColumn(DataColumn<NormalizedData> column, CodesetType codesetType, Experiment experiment,
            String... columnsFilter) {
        // Unlike the other overload, nothing is added when the filter is empty or the type is
        // null.
        if (columnsFilter.length != 0 && codesetType != null) {
            String name = column.getName();
            if (experiment == null) {
                // A null experiment skips both the filter and the availability check; the shared
                // columns use this path.
                columns.add(column);
            } else if (ArrayUtils.contains(columnsFilter, name) && column.isAvailable(codesetType)) {
                // Suffixes the name, so "Sample Name" for experiment "Run A" becomes "Sample Name
                // (Run A)". getColumnName returns this name, and customizeTable matches it against
                // table column identifiers.
                column.setName(name + " (" + experiment.getName() + ")");
                columns.add(column);
            }
        }
    }
    
    
    /**
     * Instantiates the columns for a merged experiment.
     * 
     * @param codesetType   Codeset type.
     * @param experiments   Experiments the merged experiment consists of.
     * @param columnsFilter Names of columns to add.
     */
    public void initColumnsForMergedExperiment(CodesetType codesetType, List<Experiment> experiments,
            String... columnsFilter) {
        columns.clear();
        ExperimentUtil.populateExperimentsWithNormalizedDataAndCodesets(experiments);
        // Sample ID and Treatment Group are added once, before the loop, through the
        // null-experiment path. instantiateColumns expects them at indexes 0 and 1, which holds
        // only when the filter is non-empty and the type is non-null.
        checkBeforeAddColumn(new SampleIdColumn(), codesetType, (Experiment)null, columnsFilter);
        checkBeforeAddColumn(new TreatmentGroupColumn(), codesetType, (Experiment)null, columnsFilter);
        // Each experiment gets its own instance of each merged column, in this fixed order, so two
        // experiments give each kept column twice, once per suffix.
        for (Experiment rawExp : experiments) {
            checkBeforeAddColumn(new MergedNormalizedDataNameColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedSampleNameColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedDescriptionColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedCommentsColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedGenderColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedScannerIDColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedGeneRLFColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedAssayTypeColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedQCFlagColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedPositiveControlQCColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedImagingQCColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedFMDetectionQCColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedCartridgeIdColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedBindingDensityColumn(), codesetType, rawExp, columnsFilter);
            
            // Annotation columns skip the availability check and the renaming, and are added only
            // when the filter holds the Sample Annotations label.
            if (ArrayUtils.contains(columnsFilter, NormalizedDataColumn.SAMPLE_ANNOTATIONS)) {
                columns.addAll(TableModelUtil.getNormalizedSampleAnnotationColumns(rawExp));
            }
            
            checkBeforeAddColumn(new MergedTreatmentGroupColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedNormalizationFlagColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedProteinNormalizationFlagColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedMiRNANormalizationFlagColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedGXNormalizationFlagColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedFragmentationQCColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedInvariantQCColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedPositiveNormalizationFactorColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedMiRNAPositiveNormalizationFactorColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedGXPositiveNormalizationFactorColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedContentNormalizationFactorColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedProteinContentNormalizationFactorColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedMiRNAContentNormalizationFactorColumn(), codesetType, rawExp, columnsFilter);
            checkBeforeAddColumn(new MergedGXContentNormalizationFactorColumn(), codesetType, rawExp, columnsFilter);
        }
    }

    /**
     * Initializes columns of table model by given codeset type.
     *
     * @param codesetType  Codeset type.
     * @param columnsFilter names of columns to add; applied only when codeset
     *                     type is given
     */
    public void initColumns(CodesetType codesetType, String... columnsFilter) {
        // Rebuilds the raw columns from scratch in a fixed order; this order is the model order
        // until the columns change again.
        columns.clear();
        checkBeforeAddColumn(new NormalizedDataNameColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new TreatmentGroupColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new LaneSampleNameColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new CartridgeIdColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new LaneNumberColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new SampleNameColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new DescriptionColumn(), codesetType, columnsFilter);
        // Gets the experiment selected when the columns are built, so it reflects that selection
        // and not one made later.
        checkBeforeAddColumn(new BlankLaneFlagColumn(application.getSelection().getExperiment()), codesetType, columnsFilter);
        checkBeforeAddColumn(new QCFlagColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new NormalizationFlagColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new ProteinNormalizationFlagColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new MiRNANormalizationFlagColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new GXNormalizationFlagColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new PositiveNormalizationFactorColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new MiRNAPositiveNormalizationFactorColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new GXPositiveNormalizationFactorColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new ContentNormalizationFactorColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new ProteinContentNormalizationFactorColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new MiRNAContentNormalizationFactorColumn(), codesetType, columnsFilter);
        checkBeforeAddColumn(new GXContentNormalizationFactorColumn(), codesetType, columnsFilter);
    }

    /**
     * Add table columns to data model.
     *
     * @param experiment Experiment data.
     */
    public void instantiateColumns(Experiment experiment) {
        if (experiment.isMerged()) {
            List<ColumnName> allColumns = experiment.getAllColumns();
            // The labels of the experiment's columns act both as the filter and as the order
            // wanted.
            String[] filterColumns = new String[allColumns.size()];
            for (int i = 0; i < allColumns.size(); i++) {
                filterColumns[i] = allColumns.get(i).getLabel();
            }
            initColumnsForMergedExperiment(experiment.getCodesetType(), experiment.getMergedExperiments(), filterColumns);
            // Order columns to match the order of the experiment's column names
            List<DataColumn<NormalizedData>> tempColumns = new ArrayList<DataColumn<NormalizedData>>();
            // Relies on the shared columns added first by initColumnsForMergedExperiment.
            tempColumns.add(columns.get(0)); // Sample ID
            tempColumns.add(columns.get(1)); // Treatment Group
            for (String columnName : filterColumns) {
                // For each label in turn, collects every remaining column whose general name
                // starts with it. The result is grouped by label, and within a label it keeps the
                // experiment order. Columns that start with no label are dropped.
                for (int i = 2; i < columns.size(); i++) {
                    DataColumn<NormalizedData> column = columns.get(i);
                    String cName = column.getGeneralName();
                    if (cName.startsWith(columnName)) {
                        tempColumns.add(column);
                    }
                }
            }
            // The field is final, so the new order is copied into the same list.
            columns.clear();
            columns.addAll(tempColumns);
        } else {
            // Gives a type and no filter, so availability for that type alone picks the raw
            // columns.
            initColumns(experiment.getCodesetType());
        }
    }


    /**
     * Sets new data for table.
     *
     * @param data New data.
     */
    public void setData(List<NormalizedData> data) {
        items.clear();
        items.addAll(data);
        // Sorts by the natural order of NormalizedData; row indexes used later refer to this
        // sorted order.
        Collections.sort(items);

        Experiment experiment = application.getSelection().getExperiment();
        // Columns are rebuilt only when no experiments list was supplied and something is
        // selected.
        if (experiments.isEmpty() && experiment != null) {
            experiment = ExperimentData.getRawExperiment(experiment);
            // Treatment groups are filled in on the rows before the columns that show them are
            // built.
            NormalizedDataUtil.populateNormalizedDataWithTreatmentGroup(items);
            instantiateColumns(experiment);

            // Table columns must be recreated after instantiateColumns so customizeTable can find
            // them by name and attach renderers.
            getTable().createDefaultColumnsFromModel();
            customizeTable(getTable());
        }

        TableProperty tableProperty = getTableProperty(application.getPreferences());

        int[] hiddenCurrent = getHiddenColumnIndexes(tableProperty);
        int[] hiddenActual = TableColumnChooser.getAllHiddenColumns(getTable());

        // Shows all and then re-hides only when the saved hidden set differs from what the table
        // hides now.
        if (!ObjectUtil.isSame(hiddenCurrent, hiddenActual)) {
            TableColumnChooser.showAllColumns(getTable());
            TableColumnChooser.hideColumns(getTable(), hiddenCurrent);
        }

        sortColumn(tableProperty);
        resizeAllColumns(tableProperty);
        // Fired last, after every column and preference change has been applied.
        fireTableStructureChanged();
    }

    @Override
    public void customizeTable(SortableTable table) {
        //set renderers for table columns
        for (DataColumn<NormalizedData> column : columns) {
            TableCellRenderer renderer = column.getRenderer();
            for (int j = 0; j < table.getColumnCount(); j++) {
                TableColumn tableColumn = table.getColumnModel().getColumn(j);
                if (tableColumn.getIdentifier().equals(column.getName())) {
                    tableColumn.setCellRenderer(renderer);
                    break;
                }
            }
        }
        table.sortColumn(0);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Returns false for external columns.
        return columnIndex < columns.size() && columns.get(columnIndex).isEditable();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex < columns.size()) {
            return columns.get(columnIndex).getClazz();
        }
        // Subtracts the own-column count to index into externalColumns.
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
        NormalizedData normalizedData = items.get(rowIndex);
        if (columnIndex < columns.size()) {
            return columns.get(columnIndex).getValue(normalizedData);
        }
        // External column data is indexed by the same row index, so it must line up with the
        // current order of items.
        return externalColumns.get(columnIndex - columns.size()).getData().get(rowIndex);
    }

    @Override
    public  void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        NormalizedData normalizedData = items.get(rowIndex);
        // Has no external-column branch; isCellEditable returns false for those, so edits only
        // reach the model's own columns.
        columns.get(columnIndex).setValue(normalizedData, aValue);
    }
    
    /**
     * Returns normalized data in specified rows.
     *
     * @param rows Rows to get from.
     * @return List of normalized data in specified rows.
     */
    public List<NormalizedData> getData(int[] rows) {
        // Row numbers are model indexes into items; the result keeps the order of the rows array.
        List<NormalizedData> data = new ArrayList<NormalizedData>(rows.length);
        for (int row : rows) {
            data.add(items.get(row));
        }
        return data;
    }

    /**
     * Returns all normalized data in table.
     *
     * @return List of normalized data.
     */
    public List<NormalizedData> getData() {
        // Returns the live list, not a copy; changing it alters the model without firing any
        // event.
        return items;
    }


    @Override
    protected String getKeyToPreferences() {
        String key = super.getKeyToPreferences();
        Experiment experiment = application.getSelection().getExperiment();
        if (experiment != null) {
            // Appends the multiplexed flag, so multiplexed and plain experiments keep separate
            // preferences.
            key += experiment.isMultiplexed();
            CodesetType codesetType = experiment.getCodesetType();
            if (codesetType == CodesetType.GeneProtein ||
                    codesetType == CodesetType.miRGE) {
                // Only GeneProtein and miRGE add the codeset type; all other types share one key
                // for each multiplexed value.
                key += codesetType;
            }
        }
        return key;
    }

    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        List<Integer> result = new ArrayList<Integer>();
        Experiment experiment = application.getSelection().getExperiment();
        if (experiment != null) {
            // Lane Sample Name is hidden by default only for an experiment that is not
            // multiplexed. Indexes come from the table's model, so external columns count too.
            if (!experiment.isMultiplexed()) {
                for (int i = 0; i < getTable().getModel().getColumnCount(); i++) {
                    String colName = getTable().getModel().getColumnName(i);
                    if (colName.equals(NormalizedDataColumn.LANE_SAMPLE_NAME)) {
                        result.add(i);
                    }
                }
            }
        }
        // Gives an empty array when no experiment is selected.
        return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
    }

    public List<Experiment> getExperiments() {
        return experiments;
    }

    public void setExperiments(List<Experiment> experiments) {
        // A non-empty list stops setData from rebuilding the columns.
        this.experiments = experiments;
    }
    
    public void excludeNormalizedData(List<NormalizedData> normalizedData) {
        // Removes every row equal to one in the list, and stores the list for clearExcludedList.
        excludedItems.addAll(normalizedData);
        items.removeAll(normalizedData);
        fireTableDataChanged();
    }
    
    public void keepNormalizedData(List<NormalizedData> normalizedData) {
        // Records the rows that retainAll is about to drop, so they can be restored.
        for (NormalizedData nd : items) {
            if (!normalizedData.contains(nd)) {
                excludedItems.add(nd);
            }
        }
        items.retainAll(normalizedData);
        fireTableDataChanged();
    }
    
    public void clearExcludedList() {
        // Restored rows are added at the end and not re-sorted, so the order differs from
        // setData's sort until the next setData.
        items.addAll(excludedItems);
        excludedItems.clear();
        fireTableDataChanged();
    }
    
    /**
     * Tells whether clearExcludedList has anything to restore.
     */
    public boolean isExcludedListEmpty() {
        return excludedItems.isEmpty();
    }
}
