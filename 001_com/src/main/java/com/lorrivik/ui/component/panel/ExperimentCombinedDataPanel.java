/*
 * Shows the combined data rows of the selected experiment in the base filterable table, leaving
 * out rows whose condition is a baseline. Whenever the table or its selection changes, the
 * selected CombinedData objects are published to the application's combined data selection,
 * together with the table row count. For CNV codesets the panel adds gene-level view and export
 * actions to the common ones.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.experiment.ExperimentAnalysisService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.tableModel.CombinedDataTableModel;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a panel which displays combined data tables.
 */
public class ExperimentCombinedDataPanel extends BasicExperimentDataPanel {

    /**
     * Combined data table model.
     */
    private CombinedDataTableModel combinedDataTableModel;

    /**
     * This creates an instance of the combined data panel.
     *
     * @param application       the application.
     * @param visibilityIndicator tells whether the panel is currently visible.
     */
    public ExperimentCombinedDataPanel(final Application application, ComponentVisibilityIndicator visibilityIndicator) {
        super(application, visibilityIndicator);
    }

    @Override
    protected void fireTableSelectionChanged() {
        // The selected view rows are mapped to model rows, and the matching entities are published
        // together with the row count of the filtered table.
        int rowCount = getRowCount();
        final int[] actualRows = getActualSelectedRows();
        List<CombinedData> combinedDataList = combinedDataTableModel.getData(actualRows);
        getApplication().getSelection().getCombinedDataListSelection().setSelected(combinedDataList, rowCount);
    }

    @Override
    protected DataChangeSupportTableModel createModel() {
        // Runs from the base constructor, so the field is set before this class's constructor body
        // runs. The field has no initializer, which keeps this assignment from being overwritten.
        return combinedDataTableModel = new CombinedDataTableModel();
    }

    @Override
    protected void loadData(final ExperimentData experimentData) {
        ExperimentAnalysisService service = getApplication().getServiceFactory().createExperimentAnalysisService();
        // The service returns every combined row for the experiment, and the loop below decides
        // which of them reach the table.
        final List<CombinedData> allCombinedData = service.getExperimentCombinedData(experimentData.getExperiment());

        final List<CombinedData> combinedData = new ArrayList<CombinedData>();
        // Each row must have a condition, since getCondition() is called on it. For example, 10
        // rows of which 2 belong to baseline conditions leave 8 rows in the table.
        for (CombinedData data : allCombinedData) {
            // Baseline conditions are left out of the table.
            if (!data.getCondition().getBaselineFlag()) {
                combinedData.add(data);
            }
        }
        combinedDataTableModel.setData(combinedData);
    }

    @Override
    protected ExperimentDataKind getKind() {
        return ExperimentDataKind.COMBINED;
    }


    @Override
    protected String[] getActions(ExperimentData experimentData) {
        // A CNV codeset gives five action ids, and any other codeset gives three. The order of the
        // ids is the order of the buttons.
        if (experimentData.getCodesetType() == CodesetType.CNV) {
            return new String[] {
                    "actions.viewCombinedData",
                    "actions.viewGeneCombinedData",
                    "actions.exportCombinedData",
                    "actions.exportGeneCombinedData",
                    "actions.combinedAnalysis"
            };
        }
        return new String[] {
                "actions.viewCombinedData",
                "actions.exportCombinedData",
                "actions.combinedAnalysis"
        };
    }
}
