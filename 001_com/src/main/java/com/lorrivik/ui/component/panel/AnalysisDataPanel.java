/*
 * Shows the analyses of the selected experiment in the filterable table that
 * BasicExperimentDataPanel builds, supplying that table's model, data loader, kind and action ids.
 * Whenever the base class reports a change to the table or its selection, the selected view rows
 * are mapped back to model rows. The matching Analysis objects are then published to the
 * application's analysis selection, together with the current table row count.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.experiment.ExperimentAnalysisService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.tableModel.AnalysisDataTableModel;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.List;

/**
 * This is a panel which displays analysis data tables.
 */
public class AnalysisDataPanel extends BasicExperimentDataPanel {

    /**
     * Analysis data table model.
     */
    AnalysisDataTableModel analysisDataTableModel;

    /**
     * This creates an instance of the analysis data panel.
     *
     * @param application       the application.
     * @param visibilityIndicator tells whether the panel is currently visible.
     */
    public AnalysisDataPanel(final Application application, ComponentVisibilityIndicator visibilityIndicator) {
        super(application, visibilityIndicator);
    }

    @Override
    protected void fireTableSelectionChanged() {
        // The count comes from the table after filtering, not from the full data list.
        int rowCount = getRowCount();
        final int[] actualRows = getActualSelectedRows();
        List<Analysis> analyzesList = analysisDataTableModel.getData(actualRows);
        getApplication().getSelection().getAnalysisDataListSelection().setSelected(analyzesList, rowCount);
    }

    @Override
    protected DataChangeSupportTableModel createModel() {
        // The base constructor calls this method before this class's constructor body runs, and
        // the field is assigned here. The field must keep having no initializer, because an
        // initializer, even one set to null, would run after the super call and wipe out the
        // model.
        return analysisDataTableModel = new AnalysisDataTableModel(getApplication());
    }

    @Override
    protected void loadData(ExperimentData experimentData) {
        ExperimentAnalysisService service = getApplication().getServiceFactory().createExperimentAnalysisService();
        // Every analysis the service returns for the experiment goes into the table unfiltered.
        List<Analysis> analyzes = service.getAnalysisData(experimentData.getExperiment());
        analysisDataTableModel.setData(analyzes);
    }

    @Override
    protected ExperimentDataKind getKind() {
        return ExperimentDataKind.ANALYSIS;
    }

    @Override
    protected String[] getActions(ExperimentData experimentData) {
        // The base class looks these ids up in the application's ActionMap and turns each one into
        // a button, in this order. The same four are used for every experiment.
        return new String[] {
                "actions.viewAnalysisData",
                "actions.viewAnalysisDataTable",
                "actions.deleteAnalysis",
                "actions.reportAnalysis"
        };
    }
}
