/*
 * A wizard page where the user moves feature rows between an excluded table and a selected table.
 * The rows are codeset records or probes, chosen by the row type stored on the trimmed data cube.
 * The constructor builds one row per feature and a matching column adapter, then sets up both
 * tables and hides columns. pageOpened rebuilds the selection from the model's filtered feature
 * IDs and freezes SNV and fusion rows for cluster analysis and scatter plots. pageClosed writes
 * the selected IDs and their order back to the model and re-trims the data cube. Rows and adapters
 * share one column layout: attribute columns first, then any entries of externalColumns.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableModelAdapter;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.list.DualListModel;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.annotation.AnalyteTypeAnnotation;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.RowType;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.tableModel.ProbeAttribute;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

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

import org.apache.commons.lang3.ArrayUtils;
import org.joda.primitives.list.impl.ArrayLongList;

public class SelectedFeaturesPage extends AnalysisWizardPage {

    private final JPanel mainPanel;
    private CustomDualTable featureDualTable;

    /**
     * Columns appended after the attribute columns in every row and adapter; a column's data list
     * is indexed by each row's rowIndex. Adding an entry changes getColumnCount, so the data list
     * must cover every row index.
     */
    protected List<DataColumn> externalColumns = new LinkedList<>();

    public SelectedFeaturesPage(AnalysisWizardModel model) {
        // getFeatureName is static so it can build the title and description before super returns;
        // both read "Probes" or "Genes".
        super(model, getFeatureName(model) +  " to be included in analysis", "Here you can review and additionally filter " + getFeatureName(model) +  " for analysis.");
        List<DefaultExpandableRow> rows = new ArrayList<>();
        TableModelAdapter modelAdapter = null;
        final DataCube dataCube = model.getTrimmedDataCube();
        // The row type attribute on the trimmed cube picks the branch; any other type leaves rows
        // empty and modelAdapter null.
        final String key = dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString();
        // Holds column positions, not attribute-list positions. In the codeset branch i counts
        // only accepted attributes. For example, with attributes A, B, C where B is rejected and C
        // is hidden, A becomes column 0 and C column 1, so this holds [1].
        final List<Integer> hiddenColumn = new ArrayList<>();
        int i = 0;
        switch (RowType.getEnum(key)) {
            case CODESET_RECORD:
                final List<CodesetRecordAttribute> recordAttributes = new ArrayList<>();
                final List<CodesetRecordAttribute> clusterAttributes = CodesetRecordAttribute.getClusterAttributes(model.getExperiment(), model.isRatioData());

                for (CodesetRecordAttribute attribute : clusterAttributes) {
                    // Only attributes accepted for the experiment's analyte types become columns,
                    // and i advances only for these, which keeps hidden indexes aligned with
                    // adapter columns.
                    if (attribute.accept(ExperimentUtil.getAnalyteTypes(model.getExperiment()))) {
                        recordAttributes.add(attribute);
                        if (attribute.isHidden()) {
                            hiddenColumn.add(i);
                        }
                        i++;
                    }
                }
                final List<CodesetRecord> codesetRecords = model.getAllCodesetRecords();
                for (int j = 0, codesetRecordsSize = codesetRecords.size(); j < codesetRecordsSize; j++) {
                    // j is stored as the row's rowIndex, which is the position used to read values
                    // from externalColumns data.
                    rows.add(new CodesetRecordRow(codesetRecords.get(j), recordAttributes, j));
                }

                // This runs after the rows are built, which works because rows keep the same
                // record objects and call the attribute on every getValueAt.
                CodesetRecordUtil.populateCodesetRecordsWithPercentSamplesAboveThreshold(codesetRecords, dataCube);

                modelAdapter = new RecordTableModelAdapter(recordAttributes);
                break;
            case PROBE:

                // Every probe attribute becomes a column, with no accept filter, so i equals the
                // attribute index here.
                final List<ProbeAttribute> probeAttributes = ProbeAttribute.createAttributes(getModel().getExperiment().getCodesets());
                for (ProbeAttribute attribute : probeAttributes) {
                    if (attribute.isHidden()) {
                        // Probe columns map directly to attribute indexes, the same as codeset
                        // record columns.
                        hiddenColumn.add(i);
                    }
                    i++;
                }

                final List<Probe> probes = model.getAllProbes();
                for (int j = 0, probesSize = probes.size(); j < probesSize; j++) {
                    final Probe probe = probes.get(j);
                    rows.add(new ProbeRecordRow(probe, probeAttributes,j));
                }
                modelAdapter = new ProbeTableModelAdapter(probeAttributes);

                break;
            default:
                break;
        }
        featureDualTable = new CustomDualTable(rows, modelAdapter);
        // The reordering buttons are hidden; the order of the selected rows comes from the
        // selected table's own model.
        featureDualTable.setButtonVisible("moveUp", false);
        featureDualTable.setButtonVisible("moveDown", false);
        featureDualTable.setButtonVisible("moveToTop", false);
        featureDualTable.setButtonVisible("moveToBottom", false);

        // The dual table's second child component gets a 200-pixel top inset.
        final JComponent component = (JComponent) featureDualTable.getComponent(1);
        component.setBorder(new EmptyBorder(200, 0, 0, 0));

        // Unboxed to int[] because hideColumns takes a primitive array; the same indexes apply to
        // both tables because they share the adapter's columns.
        final int[] hiddenIndexes = ArrayUtils.toPrimitive(hiddenColumn.toArray(new Integer[hiddenColumn.size()]));

        final SortableTable originalTable = (SortableTable) featureDualTable.getOriginalTable();


        customizeTable(featureDualTable, originalTable, "Excluded " + getFeatureName(model));

        final TableModel originalModel = originalTable.getModel();
        // Only the excluded table is wrapped in a FilterableTableModel.
        final FilterableTableModel filterableTableModel = new FilterableTableModel(originalModel);
        originalTable.setModel(filterableTableModel);

        TableColumnChooser.hideColumns(originalTable, hiddenIndexes);
        // With fewer than 6 visible columns, the columns stretch to fit. Otherwise they keep their
        // widths. For example, 10 columns with 3 hidden leaves 7 visible, so auto-resize is turned
        // off.
        if (originalTable.getColumnCount() - hiddenIndexes.length < 6) {
            originalTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            originalTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        final SortableTable selectedTable = (SortableTable) featureDualTable.getSelectedTable();
        customizeTable(featureDualTable, selectedTable, "Selected " + getFeatureName(model));

        TableColumnChooser.hideColumns(selectedTable, hiddenIndexes);
        if (selectedTable.getColumnCount() - hiddenIndexes.length < 6) {
            selectedTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            selectedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.add(featureDualTable, JideBoxLayout.VARY);
    }

    /**
     * "Probes" for cross-RLF, multiplexed or protein data, "Genes" otherwise; used in titles and
     * table headers.
     */
    private static String getFeatureName(AnalysisWizardModel model) {
        final Experiment experiment = model.getExperiment();
        return experiment.isCrossRLF() || experiment.isMultiplexed() || model.isProtein() ? "Probes" : "Genes";
    }

    /**
     * Returns the panel assembled in the constructor.
     */
    public JComponent createWizardContent() {
        return mainPanel;
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model) {

        // Uses the initial, untrimmed cube. Index i in its ID column is used directly as a
        // dual-table row index, so this relies on the ID column order matching the order of the
        // rows built in the constructor.
        final DataContainer rowsInfo = getModel().getInitialData().getDataCube().getRowsInfo();
        final List<AnalyteTypeAnnotation> analyteTypeAnnotations = rowsInfo.getEntities();
        // The cast throws ClassCastException if the ID column is any other type.
        final List<Long> rowIDs = ((ArrayLongList) rowsInfo.getIdColumn());
        final List<Long> includedRowIDs = getModel().getFilteredFeatureIDs();

        // Primary IDs of SNV and fusion annotations, checked per row below.
        final List<Long> snvAndFusionIDs = new ArrayList<>();
        for (AnalyteTypeAnnotation analyteTypeAnnotation : analyteTypeAnnotations) {
            AnalyteType analyteType = AnalyteType.getAnalyteType(analyteTypeAnnotation.getAnalyteType());
            if (analyteType == AnalyteType.SNV || analyteType == AnalyteType.FUSION) {
                snvAndFusionIDs.add(analyteTypeAnnotation.getPrimaryId());
            }
        }

        // Clearing frozen rows, selection and listeners first lets the page be reopened without
        // stale frozen rows or a second warning listener.
        featureDualTable.removeFrozenRows();
        featureDualTable.clearSelection();
        featureDualTable.removeAllFrozenRowMovingListeners();

        // SNV and fusion rows are frozen in place for cluster analysis and scatter plots
        final DualListModel listModel = (DualListModel) featureDualTable.getModel();
        // An included row is selected unless it is SNV or fusion under cluster analysis or a
        // scatter plot. In that case it is frozen, and such rows are frozen whether included or
        // not.
        for (int i = 0; i < rowIDs.size(); i++) {
            final Long id = rowIDs.get(i);
            if (includedRowIDs.contains(id)) {
                final AnalysisType analysisType = model.getAnalysis().getAnalysisType();
                if (snvAndFusionIDs.contains(id) && (analysisType == AnalysisType.CLUSTER_ANALYSIS || analysisType == AnalysisType.SCATTER_PLOT)) {
                    featureDualTable.freezeRow(i);
                } else {
                    listModel.addSelectionInterval(i, i);
                }
            } else {
                final AnalysisType analysisType = model.getAnalysis().getAnalysisType();
                if (snvAndFusionIDs.contains(id) && (analysisType == AnalysisType.CLUSTER_ANALYSIS || analysisType == AnalysisType.SCATTER_PLOT)) {
                    featureDualTable.freezeRow(i);
                }
            }
        }

        // Added after the rows are frozen and removed at the start of the next pageOpened, so only
        // one warning listener is active at a time.
        featureDualTable.addFrozenRowMovingListener(() -> {
            DialogUtil.showWarning(SelectedFeaturesPage.this,
                    "SNV and Fusion Probes are not available",
                    "SNV and Fusion Probes are not available for the current type of Analysis");
        });
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // Each selected value is a RecordRow, so its ID can be read without knowing whether it is
        // a codeset record or a probe.
        Object[] selectedValues = featureDualTable.getSelectedValues();
        final List<Long> featureIDs = new ArrayLongList();
        for (Object o : selectedValues) {
            featureIDs.add(((RecordRow) o).getId());
        }
        // With nothing selected, the model keeps its previous IDs, trimmed cube and row order.
        if (featureIDs.size() != 0) {
            // List equality compares order too, so re-ordering the same IDs also marks the model
            // changed.
            if (!model.getFilteredFeatureIDs().equals(featureIDs)) {
                model.setModelChanged(true);
            }
            model.setFilteredFeatureIDs(featureIDs);
            // The trimmed cube is rebuilt from the initial cube after the new IDs are stored.
            model.setTrimmedDataCube(model.trimDataCube(model.getInitialData().getDataCube()));
            int[] selectedRows = featureDualTable.getSelectedIndices();
            // Each selected index is replaced by its rank among the selected indices. For example,
            // [7, 2, 9] sorts to [2, 7, 9], giving the map 2→0, 7→1, 9→2, so the array becomes [1,
            // 0, 2].
            int[] selectedRowsCopy = selectedRows.clone();
            Arrays.sort(selectedRowsCopy);
            // replace each selected index by its rank among the selected indices
            Map<Integer, Integer> rowsMap = new HashMap<>();
            for (int i = 0; i < selectedRows.length; i++) {
                rowsMap.put(selectedRowsCopy[i], i);
            }
            for (int i = 0; i < selectedRows.length; i++) {
                selectedRows[i] = rowsMap.get(selectedRows[i]);
            }
            // The ranks are treated as view rows of the selected table and mapped through its
            // wrapping models to the underlying rows; the result is stored as the sorted row
            // indexes.
            int[] actualRows = TableModelWrapperUtils.getActualRowsAt(featureDualTable.getSelectedTable().getModel(), selectedRows, false);
            int[] ordering = new int[actualRows.length];
            System.arraycopy(actualRows,0,ordering,0,actualRows.length);
            model.setSortedRowsIndexes(ordering);
        }
    }

    @Override
    public void setupWizardButtons() {
        // Finish-page analysis types swap the enabled state of NEXT and FINISH; BACK is always
        // enabled.
        if (isFinishPage()) {
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
        } else {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
        }
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
    }

    /**
     * Violin, box and histogram plots end at this page; every other type continues with NEXT.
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


    /**
     * Common base that lets pageClosed read an ID from either kind of row.
     */
    private abstract class RecordRow extends DefaultExpandableRow {

        abstract long getId();
    }

    private class CodesetRecordRow extends RecordRow {
        private final CodesetRecord record;
        private final List<CodesetRecordAttribute> attributes;
        final int rowIndex;

        private CodesetRecordRow(CodesetRecord record, List<CodesetRecordAttribute> attributes, int rowIndex) {
            this.record = record;
            this.attributes = attributes;

            this.rowIndex = rowIndex;
        }

        /**
         * Indexes below the attribute count read from the record; higher ones are offset into
         * externalColumns. For example, with 5 attributes, column 6 reads externalColumns[1] at
         * this rowIndex.
         */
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
     * Supplies column count, names and classes using the same attribute-then-external split as
     * CodesetRecordRow.getValueAt, so the two must stay in step.
     */
    public class RecordTableModelAdapter implements TableModelAdapter {
        private final List<CodesetRecordAttribute> attributes;

        private RecordTableModelAdapter(List<CodesetRecordAttribute> attributes) {
            this.attributes = attributes;
        }

        public int getColumnCount() {
            return attributes.size() + externalColumns.size();
        }

        public String getColumnName(int columnIndex) {
            if (columnIndex < attributes.size()) {
                return attributes.get(columnIndex).getName();
            } else {
                return externalColumns.get(columnIndex - attributes.size()).getName();
            }
        }

        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex < attributes.size()) {
                return attributes.get(columnIndex).getPropertyClass();
            } else {
                return externalColumns.get(columnIndex - attributes.size()).getDataClass();
            }
        }
    }

    public class ProbeRecordRow extends RecordRow {
        private final Probe probe;
        private final List<ProbeAttribute> attributes;
        final int rowIndex;

        private ProbeRecordRow(Probe probe, List<ProbeAttribute> attributes, int rowIndex) {
            this.probe = probe;
            this.attributes = attributes;
            this.rowIndex = rowIndex;
        }

        /**
         * Same split as the codeset row, except attribute values come from getValue rather than
         * getNotNullValue.
         */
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
     * Probe counterpart of RecordTableModelAdapter, and it must match ProbeRecordRow.getValueAt in
     * the same way.
     */
    public class ProbeTableModelAdapter implements TableModelAdapter {
        private final List<ProbeAttribute> attributes;

        private ProbeTableModelAdapter(List<ProbeAttribute> attributes) {
            this.attributes = attributes;
        }

        public int getColumnCount() {
            return attributes.size() + externalColumns.size();
        }

        public String getColumnName(int columnIndex) {
            if (columnIndex < attributes.size()) {
                return attributes.get(columnIndex).getName();
            } else {
                return externalColumns.get(columnIndex - attributes.size()).getName();
            }
        }

        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex < attributes.size()) {
                return attributes.get(columnIndex).getPropertyClass();
            } else {
                return externalColumns.get(columnIndex - attributes.size()).getDataClass();
            }
        }
    }

    /**
     * Histograms need at least one selected feature and every other type needs at least two; on
     * failure a warning is shown and false keeps the wizard on this page.
     */
    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        AnalysisType analysisType = model.getAnalysis().getAnalysisType();
        boolean isHistogram = analysisType == AnalysisType.HISTOGRAM_PLOT;
        if (featureDualTable.getSelectedIndices().length == 0 && isHistogram) {
            model.getWizard().showWarning("Selected less than one probe", "Please, select one or more probes");
            return false;
        }
        if (featureDualTable.getSelectedIndices().length < 2 && !isHistogram) {
            model.getWizard().showWarning("Selected less than two probes", "Please, select two or more probes");
            return false;
        }
        return true;
    }
}
