/*
 * Shows the analyses of the experiment chosen in the tree as a table, and publishes the analyses
 * picked in it to the application's analysis list selection. The base panel drives the work: it
 * calls createModel while it is being built, loadData when a matching tree node is chosen,
 * getActions to fill the button bar, and fireTableSelectionChanged whenever the filtered rows or
 * the row selection change.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.tableModel.AnalysisDataTableModel;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.List;

import org.hibernate.Session;

/**
 * Displays the analysis data for the study.
 */
public class AnalysisDataPanel extends BasicExperimentDataPanel {
    /**
     * Must stay without an initializer: createModel assigns it while the superclass constructor
     * runs, and a field initializer would run afterwards and overwrite it with null.
     */
    AnalysisDataTableModel analysisDataTableModel;

    public AnalysisDataPanel(Application application, ComponentVisibilityIndicator visibilityIndicator) {
        super(application, visibilityIndicator);

    }

    @Override
    protected void fireTableSelectionChanged() {
        int rowCount = getRowCount();
        int[] actualRows = getActualSelectedRows();
        List<Analysis> analyzesList = analysisDataTableModel.getData(actualRows);
        getApplication().getSelection().getAnalysisDataListSelection().setSelected(analyzesList, rowCount);
    }

    @Override
    protected DataChangeSupportTableModel createModel() {
        return analysisDataTableModel = new AnalysisDataTableModel(getApplication());
    }

    @Override
    protected void loadData(ExperimentData experimentData) {
        List<Analysis> analyzes = ExperimentUtil.getAnalyzes(experimentData.getExperiment());
        analysisDataTableModel.setData(analyzes);
    }

    @Override
    protected ExperimentDataKind getKind() {
        return ExperimentDataKind.ANALYSIS;
    }
    @Override
    protected String[] getActions(ExperimentData experimentData,Session session) {

        return new String[] {
                "actions.viewAnalysisData",
                "actions.viewAnalysisDataTable",
                "actions.deleteAnalysis",
                "actions.reportAnalysis"
        };
    }

}
