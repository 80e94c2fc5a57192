/*
 * Shows the combined data of the experiment chosen in the tree, leaving out baseline conditions,
 * and publishes the rows chosen in the table to the application's combined data list selection.
 * The base panel calls createModel while it is being built, loadData on a matching tree selection,
 * and fireTableSelectionChanged on filter and selection changes. getActions picks the button set
 * from the experiment's analyte types.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.tableModel.CombinedDataTableModel;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * Displays the combined data for the study.
 */
public class ExperimentCombinedDataPanel extends BasicExperimentDataPanel {

    /**
     * Must stay without an initializer, so that the model assigned by createModel during the
     * superclass constructor is not overwritten.
     */
    private CombinedDataTableModel combinedDataTableModel;

    public ExperimentCombinedDataPanel(Application application, ComponentVisibilityIndicator visibilityIndicator) {
        super(application, visibilityIndicator);

    }

    @Override
    protected void fireTableSelectionChanged() {
        // The row count is the visible, filtered count. The selected rows are mapped to model
        // indexes before their data is fetched.
        int rowCount = getRowCount();
        int[] actualRows = getActualSelectedRows();
        List<CombinedData> combinedDataList = combinedDataTableModel.getData(actualRows);
        getApplication().getSelection().getCombinedDataListSelection().setSelected(combinedDataList, rowCount);
    }

    @Override
    protected DataChangeSupportTableModel createModel() {
        return combinedDataTableModel = new CombinedDataTableModel();
    }

    @Override
    protected void loadData(ExperimentData experimentData) {
        // Entries whose condition has the baseline flag are dropped, so they never reach the table
        // or the published selection. For example, if one of three entries has a baseline
        // condition, two rows show.
        List<CombinedData> allCombinedData = ExperimentUtil.getCombinedDataList(experimentData.getExperiment());
        List<CombinedData> combinedData = new ArrayList<>();
        for (CombinedData data : allCombinedData) {
            if (!data.getCondition().isBaselineFlag()) {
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
    protected String[] getActions(ExperimentData experimentData,  Session session) {
        // Runs with the transaction's session. An experiment with CNV data that is not merged gets
        // five actions, adding gene-level view and export. Every other case, with SNV or without,
        // merged or not, gets the same three: view, export and combined analysis.
        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experimentData, session);
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.CNV}) && !(ExperimentUtil.isMerged(experimentData))){
            return new String[] {
                    "actions.viewCombinedData",
                    "actions.viewGeneCombinedData",
                    "actions.exportCombinedData",
                    "actions.exportGeneCombinedData",
                    "actions.combinedAnalysis"
            };
        } else if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.SNV}) && !(ExperimentUtil.isMerged(experimentData))) {


                return new String[] {
                        "actions.viewCombinedData",
                        "actions.exportCombinedData",
                        "actions.combinedAnalysis"
                };
        } else {
            return new String[] {
                    "actions.viewCombinedData",
                    "actions.exportCombinedData",
                    "actions.combinedAnalysis"
            };
        }
    }

}
