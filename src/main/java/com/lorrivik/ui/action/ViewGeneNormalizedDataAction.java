/*
 * Shows a Gene2NormalizedDataDialog for the data that the inherited ExportNormalizedDataAction
 * selects, under its own id, name and the expression-data icons.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Gene2NormalizedDataDialog;

import java.awt.event.ActionEvent;

/**
 * Action that displays table view for normalized data.
 * 
 */
@SuppressWarnings("serial")
public class ViewGeneNormalizedDataAction extends ExportNormalizedDataAction {

	public static final String ACTION_ID = "actions.viewGeneNormalizedData";
	public static final String ACTION_NAME = "Gene Level Table";

	public ViewGeneNormalizedDataAction(Application application) {
		super(application, ACTION_ID, ACTION_NAME);
		// The tooltip and short name say "Region" while the menu name stays "Gene Level Table".
		putValue(AppAction.SHORT_DESCRIPTION, "Region Data Table");
		putValue("ShortName", "Region Table");
	}

	@Override
	public void execute(ActionEvent e) {
		Application application = getMainApplication();
		Gene2NormalizedDataDialog dialog = new Gene2NormalizedDataDialog(application, getSelectedData());
		dialog.setVisible(true);
	}

	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_VIEW_EXPRESSION_DATA_SMALL;
	}

	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_VIEW_EXPRESSION_DATA_LARGE;
	}
}
