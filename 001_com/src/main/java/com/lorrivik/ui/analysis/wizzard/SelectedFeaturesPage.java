/*
 * Builds a wizard page where the user moves features, either codeset records or probes, between an
 * excluded table and a selected table before analysis. The constructor reads the ROW_TYPE
 * attribute of the trimmed data cube and builds one row object per feature plus a matching column
 * adapter. It wraps both in a dual table and applies its hidden-column and resize settings. Rows
 * and adapters share externalColumns, whose columns follow the attribute columns. pageOpened
 * copies the model's filtered feature IDs into the dual table's selection, and pageClosed writes
 * the chosen IDs back, retrims the cube and stores the order of the selected rows.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableModelAdapter;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.list.DualListModel;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.RowType;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.tableModel.CodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.ProbeAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import org.apache.commons.lang.ArrayUtils;
import org.joda.primitives.list.impl.ArrayLongList;

public class SelectedFeaturesPage extends AnalysisWizardPage {

    /**
     * Built once in the constructor and returned by createWizardContent every time.
     */
    private final JPanel mainPanel;
    /**
     * Dual list of all features. Its selection is the feature filter that pageOpened writes into
     * and pageClosed reads back.
     */
    private DualTable featureDualTable;
    /**
     * Extra columns shown after the attribute columns, in both row types and both adapters. Each
     * column's data is indexed by a row's rowIndex, so its length must cover every row.
     */
    protected List<DataColumn> externalColumns = new LinkedList<>();

    public SelectedFeaturesPage(final AnalysisWizardModel model) {
        super(model, getFeatureName(model) + " to be included in analysis", "Here you can review and additionally filter " + getFeatureName(model) + " for analysis.");

        final List<DefaultExpandableRow> rows = new ArrayList<>();

        TableModelAdapter modelAdapter = null;
        // The row type stored on the trimmed cube decides whether features are codeset records or
        // probes. It is read through toString, so the attribute must be present.
        String key = model.getTrimmedDataCube().getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString();
        List<Integer> hiddenColumn = new ArrayList<Integer>();
        // i is the column position of the next attribute column, used to record which columns
        // start hidden.
        int i = 0;
        switch (RowType.getEnum(key)) {
            case CODESET_RECORD:

                final List<CodesetRecordAttribute> recordAttributes = new ArrayList<CodesetRecordAttribute>();
                // Only attributes accepted for the model's codeset type become columns, and i
                // advances only for those, so hidden indexes match column positions. Example: if
                // A, B and C are accepted and B is hidden, column 1 is hidden.
                for (CodesetRecordAttribute attribute : CodesetRecordAttribute.getClusterAttributes(model.getExperiment())) {
                    if (attribute.accept(model.getCodesetType())) {
                        recordAttributes.add(attribute);
                        if (attribute.isHidden()) {
                            hiddenColumn.add(i);
                        }
                        i++;
                    }
                }
                // j, the record's position in this list, becomes the row's rowIndex, which selects
                // the same position in each external column.
                final List<CodesetRecord> records = model.getAllCodesetRecords();
                for (int j = 0; j < records.size(); j++) {
                    final CodesetRecord codesetRecord = records.get(j);
                    rows.add(new CodesetRecordRow(codesetRecord, recordAttributes, j));
                }
                modelAdapter = new RecordTableModelAdapter(recordAttributes);
                break;
            case PROBE:
                List<ProbeAttribute> probeAttributes = ProbeAttribute.createAttributes(getModel().getExperiment().getCodeset());
                for (ProbeAttribute attribute : probeAttributes) {
                    // A probe hidden at attribute position 0 is hidden as column 0.
                    if (attribute.isHidden()) { // probe column indexes match attribute positions
                        hiddenColumn.add(i);
                    }
                    i++;
                }
                // Probes become rows in the order getAllProbes returns them, with j again serving
                // as rowIndex.
                List<Probe> probes = model.getAllProbes();
                for (int j = 0; j < probes.size(); j++) {
                    Probe probe = probes.get(j);
                    rows.add(new ProbeRecordRow(probe, probeAttributes, j));
                }
                modelAdapter = new ProbeTableModelAdapter(probeAttributes);
                break;
        }

        // Rows and adapter come from whichever branch matched the row type.
        featureDualTable = new CustomDualTable(rows, modelAdapter);

        // Reordering buttons are hidden, so the only action offered is moving features between the
        // two tables.
        featureDualTable.setButtonVisible("moveUp", false);
        featureDualTable.setButtonVisible("moveDown", false);
        featureDualTable.setButtonVisible("moveToTop", false);
        featureDualTable.setButtonVisible("moveToBottom", false);

        // The dual table's second child gets 200 pixels of top padding.
        JComponent component = (JComponent) featureDualTable.getComponent(1);
        component.setBorder(new EmptyBorder(200, 0, 0, 0));

        // hideColumns needs an int[], so the Integer list is unboxed.
        int[] hiddenIndexes = ArrayUtils.toPrimitive(hiddenColumn.toArray(new Integer[hiddenColumn.size()]));

        SortableTable originalTable = (SortableTable) featureDualTable.getOriginalTable();
        customizeTable(featureDualTable, originalTable, "Excluded " + getFeatureName(model));
        // Only the excluded table is wrapped in a FilterableTableModel, with its previous model as
        // the source; the selected table keeps its own model.
        final TableModel originalModel = originalTable.getModel();
        final FilterableTableModel filterableTableModel = new FilterableTableModel(originalModel);
        originalTable.setModel(filterableTableModel);
        TableColumnChooser.hideColumns(originalTable, hiddenIndexes);
        // When fewer than six columns remain after subtracting the hidden count, columns are
        // stretched across the table width. Otherwise auto-resize is off and each column keeps its
        // own width.
        if (originalTable.getColumnCount() - hiddenIndexes.length < 6) {
            originalTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            originalTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        SortableTable selectedTable = (SortableTable) featureDualTable.getSelectedTable();
        customizeTable(featureDualTable, selectedTable, "Selected " + getFeatureName(model));
        // The selected table hides the same columns and follows the same six-column rule, so both
        // sides get the same layout.
        TableColumnChooser.hideColumns(selectedTable, hiddenIndexes);
        if (selectedTable.getColumnCount() - hiddenIndexes.length < 6) {
            selectedTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            selectedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        mainPanel = new JPanel();
        // Box layout with 10-pixel gaps. VARY lets the dual table take the space left in the
        // panel.
        mainPanel.setLayout(new JideBoxLayout(mainPanel, 1, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.add(featureDualTable, JideBoxLayout.VARY);

    }

    /**
     * Returns "Genes" only when the experiment is neither cross-RLF nor multiplexed and
     * isProteinSet is false; any one of those three gives "Probes". Used in the title, the
     * description and the table captions.
     */
    private static String getFeatureName(AnalysisWizardModel model) {
        final Experiment experiment = model.getExperiment();
        return !experiment.isCrossRLF() && !experiment.isMultiplexed() && !isProteinSet(model) ? "Genes" : "Probes";
    }

    @Override
    public JComponent createWizardContent() {
        return mainPanel;
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model){
        // Positions in the dual table are matched against the initial cube's row IDs, so the row
        // type and IDs are read from that cube.
        String key = model.getInitialData().getDataCube().getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString();
        DualListModel listModel;
        switch (RowType.getEnum(key)) {
            case CODESET_RECORD:
                ArrayLongList allRecordIDs = (ArrayLongList) getModel().getInitialData().getDataCube().getRowsInfo().getIdColumn();
                ArrayLongList currentRecordIDs = getModel().getFilteredFeatureIDs();
                listModel = featureDualTable.getModel();
                // The selection is cleared, then each ID in the current filter is selected at its
                // position among the initial cube's row IDs, and IDs not found there are skipped.
                // Example: row IDs [10, 20, 30] and filter [30, 10] select indexes 2 and 0. This
                // requires the dual table's rows to be in the same order as those row IDs.
                listModel.clearSelection();
                for (Long id : currentRecordIDs) {
                    int index = allRecordIDs.indexOf(id);
                    if (index >= 0) {
                        listModel.addSelectionInterval(index, index);
                    }
                }
                break;
            case PROBE:
                ArrayLongList allProbeIDs = (ArrayLongList) getModel().getInitialData().getDataCube().getRowsInfo().getIdColumn();
                ArrayLongList currentProbeIDs = getModel().getFilteredFeatureIDs();
                listModel = featureDualTable.getModel();
                // Same steps as the codeset branch, applied to probe IDs.
                listModel.clearSelection();
                for (Long id : currentProbeIDs) {
                    int index = allProbeIDs.indexOf(id);
                    if (index >= 0) {
                        listModel.addSelectionInterval(index, index);
                    }
                }
                break;
        }
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // Every selected value is a RecordRow built in the constructor, so getId gives its feature
        // ID.
        Object[] selectedValues = featureDualTable.getSelectedValues();
        ArrayLongList featureIDs = new ArrayLongList();
        for (Object o : selectedValues) {
            featureIDs.add(((RecordRow) o).getId());
        }

        // With nothing selected, the model keeps its previous filter, cube and row order.
        if (featureIDs.size() != 0) {
            // The change flag is set only when the new ID list differs from the stored one; it is
            // never cleared here.
            if (!model.getFilteredFeatureIDs().equals(featureIDs)) {
                model.setModelWasChanging(true);
            }
            model.setFilteredFeatureIDs(featureIDs);
            // The trimmed cube is recomputed from the initial cube so that it reflects the new
            // filter.
            model.setTrimmedDataCube(model.trimDataCube(model.getInitialData().getDataCube()));

            // Each selected index into the full feature list is replaced by its rank among the
            // selected indexes. Example: 7, 2, 5 sort to 2, 5, 7, so they become 2, 0, 1.
            int[] selectedRows = featureDualTable.getSelectedIndices();
            int[] selectedRowsCopy = selectedRows.clone();
            Arrays.sort(selectedRowsCopy);
            Map<Integer, Integer> rowsMap = new HashMap<>();
            for (int i = 0; i < selectedRows.length; i++) {
                rowsMap.put(selectedRowsCopy[i], i);
            }

            for (int i = 0; i < selectedRows.length; i++) {
                selectedRows[i] = rowsMap.get(selectedRows[i]);
            }

            // The ranks are mapped through the selected table's model wrappers to underlying rows,
            // then stored as the row ordering.
            selectedRows = TableModelWrapperUtils.getActualRowsAt(featureDualTable.getSelectedTable().getModel(), selectedRows, false);
            int[] ordering = new int[selectedRows.length];
            System.arraycopy(selectedRows, 0, ordering, 0, selectedRows.length);
            model.setSortedRowsIndexes(ordering);
        }

    }

    @Override
    public void setupWizardButtons() {
        // Violin, box and histogram plots end on this page, so NEXT and FINISH get their codes the
        // other way round from all other types. BACK gets the same code either way.
        if (isFinishPage()) {
            fireButtonEvent(3302, "NEXT");
            fireButtonEvent(3301, "FINISH");
        } else {
            fireButtonEvent(3301, "NEXT");
            fireButtonEvent(3302, "FINISH");
        }
        fireButtonEvent(3301, "BACK");
    }

    /**
     * True only for violin, box and histogram plots.
     */
    private boolean isFinishPage() {
        switch (getModel().getAnalysis().getAnalysisType()) {
            case VIOLIN_PLOT:
                return true;
            case BOX_PLOT:
                return true;
            case HISTOGRAM_PLOT:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        AnalysisType analysisType = model.getAnalysis().getAnalysisType();
        boolean isHistogram = analysisType == AnalysisType.HISTOGRAM_PLOT;
        // Histograms need at least one feature and every other analysis type at least two; there
        // is no upper limit.
        if (featureDualTable.getSelectedIndices().length == 0 && isHistogram) {
            model.getWizard().showWarning("Selected less than one probe", "Please, select one or more probes");
            return false;
        } else if (featureDualTable.getSelectedIndices().length < 2 && !isHistogram) {
            model.getWizard().showWarning("Selected less than two probes", "Please, select two or more probes");
            return false;
        } else {
            return true;
        }
    }


    /**
     * Row for one codeset record, with attribute columns first and then external columns.
     */
    private class CodesetRecordRow extends RecordRow {
        private final CodesetRecord record;
        private final List<CodesetRecordAttribute> attributes;
        /**
         * Position of the record in the list the constructor built rows from. It selects this
         * row's entry in each external column.
         */
        final int rowIndex;

        private CodesetRecordRow(CodesetRecord record, List<CodesetRecordAttribute> attributes, int rowIndex) {
            this.record = record;
            this.attributes = attributes;

            this.rowIndex = rowIndex;

        }

        /**
         * Columns below attributes.size() are attribute values read through getNotNullValue, and
         * the rest index externalColumns. Example: with 5 attributes, column 6 reads
         * externalColumns[1] at rowIndex.
         */
        @Override
        public Object getValueAt(int columnIndex) {
            if (columnIndex < attributes.size()) {
                return attributes.get(columnIndex).getNotNullValue(record);
            } else {
                return externalColumns.get(columnIndex - attributes.size()).getData().get(rowIndex);
            }
        }

        @Override
        long getId() {
            return record.getId();
        }
    }

    /**
     * Common base so that pageClosed can read a feature ID from any selected row, whichever row
     * type was built.
     */
    private abstract class RecordRow extends DefaultExpandableRow {
        abstract long getId();
    }


    /**
     * One probe row of the feature table
     */
    public class ProbeRecordRow extends RecordRow {

        private final Probe probe;
        private final List<ProbeAttribute> attributes;
        final int rowIndex;

        private ProbeRecordRow(Probe record, List<ProbeAttribute> attributes, int rowIndex) {
            this.probe = record;
            this.attributes = attributes;
            this.rowIndex = rowIndex;
        }

        /**
         * Same column split as CodesetRecordRow, except that attribute values come from getValue.
         */
        @Override
        public Object getValueAt(int columnIndex) {
            if (columnIndex < attributes.size()) {
                return attributes.get(columnIndex).getValue(probe);
            } else {
                return externalColumns.get(columnIndex - attributes.size()).getData().get(rowIndex);
            }
        }

        @Override
        long getId() {
            return probe.getId();
        }
    }

    /**
     * Table model adapter for codeset record rows
     */
    public class RecordTableModelAdapter implements TableModelAdapter {
        /**
         * The same attribute list the codeset rows were built with, so column names and classes
         * line up with the row values.
         */
        private final List<CodesetRecordAttribute> attributes;

        private RecordTableModelAdapter(List<CodesetRecordAttribute> attributes) {
            this.attributes = attributes;
        }

        /**
         * The column count must agree with the split in the rows' getValueAt: attribute columns
         * first, then externalColumns.
         */
        @Override
        public int getColumnCount() {
            return attributes.size() + externalColumns.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            if (columnIndex < attributes.size()) {
                return attributes.get(columnIndex).getName();
            } else {
                return externalColumns.get(columnIndex - attributes.size()).getName();
            }
        }

        /**
         * Column classes come from the attribute's property class, or past the attributes from the
         * external column's data class.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex < attributes.size()) {
                return attributes.get(columnIndex).getPropertyClass();
            } else {
                return externalColumns.get(columnIndex - attributes.size()).getDataClass();
            }
        }
    }

    /**
     * Table model adapter for probe rows
     */
    public class ProbeTableModelAdapter implements TableModelAdapter {
        /**
         * The same attribute list the probe rows were built with, so adapter columns line up with
         * the row values.
         */
        private final List<ProbeAttribute> attributes;

        private ProbeTableModelAdapter(List<ProbeAttribute> attributes) {
            this.attributes = attributes;
        }

        /**
         * Same layout as RecordTableModelAdapter, with attributes first and external columns
         * after.
         */
        @Override
        public int getColumnCount() {
            return attributes.size() + externalColumns.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            if (columnIndex < attributes.size()) {
                return attributes.get(columnIndex).getName();
            } else {
                return externalColumns.get(columnIndex - attributes.size()).getName();
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex < attributes.size()) {
                return attributes.get(columnIndex).getPropertyClass();
            } else {
                return externalColumns.get(columnIndex - attributes.size()).getDataClass();
            }
        }
    }
}
