/*
 * Fills the experiment data panel with ratio data for the selected experiment and publishes table
 * selections as ratio-data selections. loadData fetches the rows from the analysis service into
 * the table model, and fireTableSelectionChanged maps the selected rows to RatioData objects for
 * the application's ratio-data selection.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.experiment.ExperimentAnalysisService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.component.tableModel.RatioDataTableModel;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.List;

/**
 * Shows ratio data for an experiment
 */
public class ExperimentRatioDataPanel extends BasicExperimentDataPanel
{
	private RatioDataTableModel ratioDataTableModel;

	public ExperimentRatioDataPanel(final Application application, final ComponentVisibilityIndicator visibilityIndicator)
	{
		super(application, visibilityIndicator);
	}

	@Override
	protected void fireTableSelectionChanged()
	{
		// Selected rows are translated to model rows and then resolved to RatioData, with the
		// table's row count passed alongside.
		int rowCount = getRowCount();
		int[] actualRows = getActualSelectedRows();
		List<RatioData> ratioData = ratioDataTableModel.getData(actualRows);
		getApplication().getSelection().getRatioDataListSelection().setSelected(ratioData, rowCount);
	}

	@Override
	protected DataChangeSupportTableModel createModel()
	{
		// The assignment keeps a typed reference to the model, which loadData and
		// fireTableSelectionChanged both use, so createModel must have run before either of them.
		return ratioDataTableModel = new RatioDataTableModel(false);
	}

	@Override
	protected void loadData(final ExperimentData experimentData)
	{
		ExperimentAnalysisService service = getApplication().getServiceFactory().createExperimentAnalysisService();
		List<RatioData> ratioData = service.getExperimentRatioData(experimentData.getExperiment());
		ratioDataTableModel.setData(ratioData);
	}

	@Override
	protected ExperimentDataKind getKind()
	{
		return ExperimentDataKind.RATIO;
	}

	@Override
	protected String[] getActions(final ExperimentData data)
	{
    // CNV codesets get five action keys, adding CNV and gene-level viewing and gene ratio export;
    // every other codeset type gets the three general ones.
    if(data.getCodesetType() == CodesetType.CNV){
         return new String[]{"actions.viewCnvRatioData",
            "actions.viewGeneRatioData",
            "actions.exportRatioData",
            "actions.exportGeneRatioData",
            "actions.ratioAnalysis"};
    }else{
      return new String[]{"actions.viewRatioData", "actions.exportRatioData", "actions.ratioAnalysis"};
    }
	}
}
