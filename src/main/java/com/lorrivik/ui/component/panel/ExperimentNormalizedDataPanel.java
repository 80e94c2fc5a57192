/*
 * Shows an experiment's normalized data as the NORMALIZED kind of BasicExperimentDataPanel.
 * createModel builds the NormalizedDataTableModel and keeps it in a field. loadData fills that
 * model and fireTableSelectionChanged reads from it, so createModel has to run before either.
 * Selected rows are published to the application selection as NormalizedData objects together with
 * the row count. getActions picks the action keys from the experiment's analyte types and merged
 * state.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.component.tableModel.NormalizedDataTableModel;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.List;

import org.hibernate.Session;

public class ExperimentNormalizedDataPanel extends BasicExperimentDataPanel
{
    /**
     * Set only by createModel. It is null until then.
     */
    private NormalizedDataTableModel normalizedDataTableModel;

    public ExperimentNormalizedDataPanel(Application application,
        ComponentVisibilityIndicator visibilityIndicator)
    {
        super(application, visibilityIndicator);
    }

    @Override
    protected void fireTableSelectionChanged()
    {
        final int rowCount = getRowCount();
        // The rows from getActualSelectedRows are the indices passed to the model's getData. The
        // total row count goes along with the selection.
        final int[] actualRows = getActualSelectedRows();
        List<NormalizedData> normalizedDataList = normalizedDataTableModel.getData(actualRows);

        getApplication().getSelection().getNormalizedDataListSelection().setSelected(normalizedDataList,
                rowCount);
    }

    @Override
    protected DataChangeSupportTableModel createModel()
    {
        // The assignment both stores the model for the other methods and returns it to the
        // superclass.
        return normalizedDataTableModel = new NormalizedDataTableModel(getApplication());
    }

    @Override
    protected void loadData(ExperimentData experimentData)
    {
        final List<NormalizedData> normalizedData =
                ExperimentUtil.getNormalizedDataList(experimentData.getExperiment());

        normalizedDataTableModel.setData(normalizedData);
    }

    @Override
    protected ExperimentDataKind getKind()
    {
        return ExperimentDataKind.NORMALIZED;
    }

    @Override
    protected String[] getActions(ExperimentData experimentData, Session session)
    {
        // The analyte types are read through the given session.
        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experimentData, session);

        // Branch order matters. For types [CNV, SNV], an unmerged experiment gets the six CNV
        // actions with gene view and export. A merged one falls to the SNV branch and gets the
        // variant view. Only types that include neither CNV nor SNV (or CNV alone when merged) get
        // the four base actions. Note that isMerged is called here without the session.
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[] {AnalyteType.CNV}) &&
                !ExperimentUtil.isMerged(experimentData)) {
            return new String[] {
                    "actions.viewNormalizedData",
                    "actions.viewGeneNormalizedData",
                    "actions.exportNormalizedData",
                    "actions.exportGeneNormalizedData",
                    "actions.normalizedAnalysis",
                    "actions.normalizedRAnalysis"
            };
        } else if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[] {AnalyteType.SNV})) {
            return new String[] {
                    "actions.viewNormalizedData",
                    "actions.viewVariantNormalizedData",
                    "actions.exportNormalizedData",
                    "actions.normalizedAnalysis",
                    "actions.normalizedRAnalysis"
            };
        }

        // This is the base set, which every branch shares: view, export and the two analysis
        // actions.
        return new String[] {
                "actions.viewNormalizedData",
                "actions.exportNormalizedData",
                "actions.normalizedAnalysis",
                "actions.normalizedRAnalysis"
        };
    }
}
