/*
 * Wizard page that splits the columns of the initial data cube into an excluded table and a
 * selected table. The constructor builds one SampleRow per column in cube order, so a row's index
 * in the dual list model equals its column index. pageOpened marks the rows whose IDs the model
 * lists as filtered, and pageClosed writes the selected IDs back, trims the cube and stores the
 * selected columns in the order shown. isPageValid refuses to leave the page with nothing
 * selected.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.columnset.DataContainer;
import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelAdapter;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.list.DualListModel;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.ui.component.CustomDualTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Lets the user review the samples (columns of the data cube) kept by the filtering and include or
 * exclude single ones; the counterpart of SelectedFeaturesPage for the columns.
 */
public class SelectedSamplesPage extends AnalysisWizardPage {

    /**
     * Header labels; their order must match the cases in SampleRow.getValueAt.
     */
    private static final String[] COLUMN_NAMES = {"Name", "Sample Name", "Description", "Batch ID", "Treatment Group"};

    private final JPanel mainPanel;
    private final CustomDualTable sampleDualTable;

    public SelectedSamplesPage(AnalysisWizardModel model) {
        super(model, "Samples to be included in analysis", "Here you can review and additionally filter samples for analysis.");
        // Rows follow the column order of the initial cube, so a row index is a column index there.
        final DataContainer columnsInfo = model.getInitialData().getDataCube().getColumnsInfo();
        final List<ColumnAnnotation> annotations = columnsInfo.getEntities();
        // Read by the same index as the annotations, so it must have the same length and order; a
        // shorter list throws in the loop.
        final List<Long> columnIDs = columnsInfo.getIdColumn();
        final List<DefaultExpandableRow> rows = new ArrayList<>();
        for (int i = 0; i < annotations.size(); i++) {
            rows.add(new SampleRow(annotations.get(i), columnIDs.get(i)));
        }
        sampleDualTable = new CustomDualTable(rows, new SampleTableModelAdapter());
        // Only inclusion matters on this page, so the reordering buttons are hidden.
        sampleDualTable.setButtonVisible("moveUp", false);
        sampleDualTable.setButtonVisible("moveDown", false);
        sampleDualTable.setButtonVisible("moveToTop", false);
        sampleDualTable.setButtonVisible("moveToBottom", false);

        // Whatever the dual table holds at index 1 gets a 200-pixel top inset, pushing its content
        // down.
        final JComponent component = (JComponent) sampleDualTable.getComponent(1);
        component.setBorder(new EmptyBorder(200, 0, 0, 0));

        customizeTable(sampleDualTable, (SortableTable) sampleDualTable.getOriginalTable(), "Excluded Samples");
        customizeTable(sampleDualTable, (SortableTable) sampleDualTable.getSelectedTable(), "Selected Samples");

        mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // VARY lets the dual table take the height left over in the vertical box.
        mainPanel.add(sampleDualTable, JideBoxLayout.VARY);
    }

    public JComponent createWizardContent() {
        return mainPanel;
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        final List<Long> columnIDs = model.getInitialData().getDataCube().getColumnsInfo().getIdColumn();
        final List<Long> includedIDs = model.getFilteredSampleIDs();

        // Clearing first resets the choice to the model's current list on every visit, dropping
        // unsaved changes from an earlier visit.
        sampleDualTable.clearSelection();
        final DualListModel listModel = (DualListModel) sampleDualTable.getModel();
        for (int i = 0; i < columnIDs.size(); i++) {
            // List.contains scans linearly, so this loop costs the number of columns times the
            // number of included IDs.
            if (includedIDs.contains(columnIDs.get(i))) {
                // A one-row interval; row i stands for column i of the cube, by the constructor's
                // order.
                listModel.addSelectionInterval(i, i);
            }
        }
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        final List<Long> sampleIDs = new ArrayLongList();
        for (Object o : sampleDualTable.getSelectedValues()) {
            sampleIDs.add(((SampleRow) o).id);
        }
        // With nothing selected the model keeps its previous state; validation prevents it.
        if (sampleIDs.isEmpty()) {
            return;
        }
        // List.equals compares elements in order, so the same IDs in another order still mark the
        // model as changed.
        if (!model.getFilteredSampleIDs().equals(sampleIDs)) {
            model.setModelChanged(true);
        }
        model.setFilteredSampleIDs(sampleIDs);
        // Trimming starts from the initial cube each time, not from the previously trimmed one.
        model.setTrimmedDataCube(model.trimDataCube(model.getInitialData().getDataCube()));

        // Each selected index is replaced by its rank among the selected indices, then resolved
        // through the selected table's sorting, so the stored order follows what the user sees.
        final int[] selectedRows = sampleDualTable.getSelectedIndices();
        final int[] sortedCopy = selectedRows.clone();
        Arrays.sort(sortedCopy);
        final Map<Integer, Integer> ranks = new HashMap<>();
        for (int i = 0; i < sortedCopy.length; i++) {
            ranks.put(sortedCopy[i], i);
        }
        // For example, selected indices [7, 2, 9] sort to [2, 7, 9], giving ranks 2→0, 7→1 and
        // 9→2, so the array becomes [1, 0, 2]: positions within the selected table instead of
        // positions in the full list.
        for (int i = 0; i < selectedRows.length; i++) {
            selectedRows[i] = ranks.get(selectedRows[i]);
        }
        // Converts these view positions through the wrapping models of the selected table into
        // underlying row indexes, which are stored as the column order.
        model.setSortedColumnsIndexes(TableModelWrapperUtils.getActualRowsAt(sampleDualTable.getSelectedTable().getModel(), selectedRows, false));
    }

    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        // Shows the warning through the wizard and blocks navigation while the selected side is
        // empty.
        if (sampleDualTable.getSelectedIndices().length == 0) {
            model.getWizard().showWarning("No samples selected", "Please, select one or more samples");
            return false;
        }
        return true;
    }

    private static class SampleRow extends DefaultExpandableRow {
        private final ColumnAnnotation annotation;
        /**
         * The column's ID from the cube; pageClosed collects these into the filtered sample list.
         */
        private final long id;

        private SampleRow(ColumnAnnotation annotation, long id) {
            this.annotation = annotation;
            this.id = id;
        }

        @Override
        public Object getValueAt(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return annotation.getName();
                case 1:
                    return annotation.getLaneSampleName();
                case 2:
                    return annotation.getDescription();
                case 3:
                    return annotation.getBatchId();
                // Column 4 and any higher index return the treatment group.
                default:
                    return annotation.getTreatmentGroup();
            }
        }
    }

    private static class SampleTableModelAdapter implements TableModelAdapter {
        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return COLUMN_NAMES[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Every column is declared as String, whatever type the annotation getters return.
            return String.class;
        }
    }
}
