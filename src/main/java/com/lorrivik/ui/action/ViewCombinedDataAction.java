/*
 * Shows a Codeset2CombinedDataDialog for the data that the inherited ExportCombinedDataAction
 * selects, under its own id, name, tooltip, short name and the expression-data icons.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Codeset2CombinedDataDialog;

import java.awt.event.ActionEvent;

/**
 * Action that displays table view for combined data.
 * 
 */
@SuppressWarnings("serial")
public class ViewCombinedDataAction extends ExportCombinedDataAction {

	public static final String ACTION_ID = "actions.viewCombinedData";
	public static final String ACTION_NAME = "View Table";

	public ViewCombinedDataAction(Application application) {
		super(application, ACTION_ID, ACTION_NAME);
		putValue(AppAction.SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "Table");
	}

	@Override
	public void execute(ActionEvent e) {
		Application application = getMainApplication();
		// Passes null for the experiment data container, unlike the analysis table action, which
		// supplies one.
		Codeset2CombinedDataDialog dialog = new Codeset2CombinedDataDialog(application, null, getSelectedData());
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
