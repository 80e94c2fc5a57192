/*
 * Shows the normalized data of the selected experiment in the base filterable table, loading every
 * row the analysis service returns. Whenever the table or its selection changes, the selected
 * NormalizedData objects are published to the application's normalized data selection, together
 * with the table row count. For CNV codesets the panel adds gene-level view and export actions to
 * the four common ones.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.experiment.ExperimentAnalysisService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.component.tableModel.NormalizedDataTableModel;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.List;

/**
 * This is a panel which displays normalized data tables.
 */
public class ExperimentNormalizedDataPanel extends BasicExperimentDataPanel {
    
    /**
     * Normalized data table model.
     */
    private NormalizedDataTableModel normalizedDataTableModel;

    /**
     * This creates an instance of the normalized data panel.
     *
     * @param application       the application.
     * @param visibilityIndicator tells whether the panel is currently visible.
     */
    public ExperimentNormalizedDataPanel(final Application application, ComponentVisibilityIndicator visibilityIndicator) {
        super(application, visibilityIndicator);
    }

    @Override
    protected void fireTableSelectionChanged() {
        // The count comes from the filtered table, and the selected view rows are converted to
        // model rows before the entities are looked up.
        int rowCount = getRowCount();
        final int[] actualRows = getActualSelectedRows();
        List<NormalizedData> normalizedDataList = normalizedDataTableModel.getData(actualRows);
        getApplication().getSelection().getNormalizedDataListSelection().setSelected(normalizedDataList, rowCount);
    }

    @Override
    protected DataChangeSupportTableModel createModel() {
        // The base constructor calls this method before this class's constructor body runs. The
        // field therefore gets its value here, and it must keep having no initializer so that it
        // is not reset after the super call.
        return normalizedDataTableModel = new NormalizedDataTableModel(getApplication());
    }

    @Override
    protected void loadData(final ExperimentData experimentData) {
        ExperimentAnalysisService service = getApplication().getServiceFactory().createExperimentAnalysisService();
        // Unlike the combined data panel, no rows are dropped here: the whole service result
        // becomes the table data.
        final List<NormalizedData> normalizedData = service.getExperimentNormalizedData(experimentData.getExperiment());
        normalizedDataTableModel.setData(normalizedData);
    }

    @Override
    protected ExperimentDataKind getKind() {
        return ExperimentDataKind.NORMALIZED;
    }

    @Override
    protected String[] getActions(ExperimentData experimentData) {
        // A CNV codeset gives six action ids, and any other codeset gives four. The base class
        // turns them into buttons in this order.
        if (experimentData.getCodesetType() == CodesetType.CNV) {
            return new String[] {
                    "actions.viewNormalizedData",
                    "actions.viewGeneNormalizedData",
                    "actions.exportNormalizedData",
                    "actions.exportGeneNormalizedData",
                    "actions.normalizedAnalysis",
                    "actions.normalizedRAnalysis"
            };
        }
        return new String[] {
                "actions.viewNormalizedData",
                "actions.exportNormalizedData",
                "actions.normalizedAnalysis",
                "actions.normalizedRAnalysis"
        };
    }
}
