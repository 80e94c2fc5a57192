/*
 * Shows a Codeset2LanesDataDialog for the lanes that the inherited ExportLanesAction selects,
 * under its own id, name, tooltip, short name and the expression-data icons. A listener on the
 * lanes selection controls when the action is enabled.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Codeset2LanesDataDialog;

import java.awt.event.ActionEvent;

/**
 * Action that displays table view for raw data.
 * 
 */
@SuppressWarnings("serial")
public class ViewExpressionDataAction extends ExportLanesAction {

	public static final String ACTION_ID = "actions.viewExpressionData";
	public static final String ACTION_NAME = "View Table";

	public ViewExpressionDataAction(Application application) {
		super(application, ACTION_ID, ACTION_NAME);
		putValue(AppAction.SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "Table");

		AppListSelectionModel<Lane> lanesDetailsSelection = application.getSelection().getLanesListSelection();
		// Enabled when LaneUtil.isSameCodeset accepts the selected lanes, unless the properties
		// disable the action.
		lanesDetailsSelection.addSelectionListener((newSelection, totalCount) -> {
			boolean enabled = LaneUtil.isSameCodeset(newSelection);
			setEnabled(PropertiesUtil.isActionDisabled(getName()) ? false : enabled);
		});
	}

	@Override
	public void execute(ActionEvent e) {
		Application application = getMainApplication();
		// Only the selected lanes are supplied; both the container and the codeset-record list are
		// null.
		Codeset2LanesDataDialog dialog = new Codeset2LanesDataDialog(application, null, null, getSelectedData());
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
