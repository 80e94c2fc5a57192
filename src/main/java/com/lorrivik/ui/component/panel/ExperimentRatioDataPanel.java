/*
 * Shows an experiment's ratio data as the RATIO kind of BasicExperimentDataPanel. createModel
 * builds the RatioDataTableModel and keeps it in a field that loadData fills and
 * fireTableSelectionChanged reads, so createModel must run first. Selected rows are published to
 * the application selection as RatioData objects with the row count. getActions offers extra
 * gene-level actions only for CNV experiments that are not merged.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.component.tableModel.RatioDataTableModel;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.List;

import org.hibernate.Session;

public class ExperimentRatioDataPanel extends BasicExperimentDataPanel
{
    /**
     * Set only by createModel. It is null before then.
     */
    private RatioDataTableModel ratioDataTableModel;

    public ExperimentRatioDataPanel(Application application,
        ComponentVisibilityIndicator visibilityIndicator)
    {
        super(application, visibilityIndicator);
    }

    @Override
    protected void fireTableSelectionChanged()
    {
        final int rowCount = getRowCount();
        final int[] actualRows = getActualSelectedRows();
        // The rows from getActualSelectedRows index the model's data, and the total row count is
        // sent along with them.
        List<RatioData> ratioData = ratioDataTableModel.getData(actualRows);

        getApplication().getSelection().getRatioDataListSelection().setSelected(ratioData, rowCount);
    }

    @Override
    protected DataChangeSupportTableModel createModel()
    {
        // The assignment both keeps the model for the other methods and returns it to the
        // superclass.
        return (ratioDataTableModel = new RatioDataTableModel(false));
    }

    @Override
    protected void loadData(ExperimentData experimentData)
    {
        // The ratio data is fetched again from the experiment on every load.
        final List<RatioData> ratioData = ExperimentUtil.getRatioDataList(experimentData.getExperiment());
        ratioDataTableModel.setData(ratioData);
    }

    @Override
    protected ExperimentDataKind getKind()
    {
        return ExperimentDataKind.RATIO;
    }

    @Override
    protected String[] getActions(ExperimentData experimentData, Session session)
    {
        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experimentData, session);

        // For types [CNV] on an unmerged experiment, this gives five actions, including the CNV
        // ratio view and the gene view and export. A merged CNV experiment, or one without CNV,
        // gets the three generic actions. Unlike the normalized panel, isMerged here receives the
        // session and SNV has no branch of its own.
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[] {AnalyteType.CNV}) &&
                !ExperimentUtil.isMerged(experimentData, session)) {
            return new String[] {
                    "actions.viewCnvRatioData",
                    "actions.viewGeneRatioData",
                    "actions.exportRatioData",
                    "actions.exportGeneRatioData",
                    "actions.ratioAnalysis"
            };
        } else {
            return new String[] {
                    "actions.viewRatioData",
                    "actions.exportRatioData",
                    "actions.ratioAnalysis"
            };
        }
    }
}
