/*
 * Deletes the analyses selected in the analysis list after the user confirms. The action starts
 * disabled and follows that list's selection. execute shows a confirmation whose details list the
 * selected names, deletes all of those analyses through the analysis data service, and reports
 * completion in the status bar after the data model reloads.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

public class DeleteAnalysisAction extends AppAction {

	/** The Constant ACTION_ID. */
	public static final String	ACTION_ID			= "actions.deleteAnalysis";


	/** The Constant ACTION_NAME. */
	private static final String	ACTION_NAME			= "Delete Analysis";


	/**
	 * Instantiates a new Delete Analysis action.
	 *
	 * @param application
	 *            the application
	 */
	public DeleteAnalysisAction(final Application application) {
		super(ACTION_NAME);
		application.getActionMap().put(ACTION_ID, this);
		AppListSelectionModel<Analysis> analysisListSelection = application.getSelection()
				.getAnalysisDataListSelection();
		// Enabled whenever at least one analysis is selected and the action's name is not disabled
		// in the properties.
		analysisListSelection.addSelectionListener((newSelection, totalCount) -> setEnabled(
				!PropertiesUtil.isActionDisabled(getName()) && newSelection.size() > 0));
		setEnabled(false);
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jidesoft.app.action.AbstractAction#getActionId()
	 */
	@Override
	public String getActionId() {
		return ACTION_ID;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.ui.action.AppAction#getSmallIcon()
	 */
	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_DELETE_ANALYSIS_SMALL;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.ui.action.AppAction#getLargeIcon()
	 */
	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_DELETE_ANALYSIS_LARGE;
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.ui.action.AppAction#execute(java.awt.event.
	 * ActionEvent)
	 */
	@Override
	protected void execute(ActionEvent e) {
		final Application application = getMainApplication();
		AppSelection selection = application.getSelection();
		AppListSelectionModel<Analysis> analysisListSelection = selection.getAnalysisDataListSelection();
		// The selection is captured before the dialog opens, and this same list is what gets
		// deleted.
		final List<Analysis> analyzes = analysisListSelection.getSelected();
		String[] names = new String[analyzes.size()];
		int i = 0;
		for (Analysis analysis : analyzes) {
			// Names follow the selection order and fill the dialog's details list, one entry per
			// analysis.
			names[i++] = analysis.getName();
		}
		String text = "<html>Are you sure you want to delete these analyses?<br>Click \"Details\" button to see the list of analyses to be deleted ...";

		// The confirmation dialog is owned by the window that getParentWindow returns for this
		// event.
		final Window parentWindow = getParentWindow(e, application);

		boolean result = DialogUtil.showConfirmation(parentWindow,
				ACTION_NAME, text, names,
				AppIconTheme.loadIcon(Icons.ACTION_DELETE_EXPERIMENT_LARGE));
		if (result == true) {
			// The service comes from ServiceFactory.getInstance() rather than from the
			// application, and all selected analyses are deleted in one call.
			ServiceFactory.getInstance().createAnalysisDataService().deleteAnalyzes(analyzes);
			application.getDataModel().scheduleReload(new Runnable() {
				
				@Override
				public void run() {
					// The status message is set from the reload callback rather than right after
					// the delete call.
					application.setStatusMessage("Analyses deleted");
				}
			});
		}
	}
}
