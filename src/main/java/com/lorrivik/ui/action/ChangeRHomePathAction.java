/*
 * Menu action that opens the dialog for changing the R home path over the window the event came
 * from. It registers itself in the action map under ACTION_ID and is enabled unless the properties
 * disable it by name. It reuses the create-analysis icons.
 */
package com.lorrivik.ui.action;

import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.analysis.dialog.ChangeRPathDialog;

import java.awt.event.ActionEvent;

/**
 * Lets the user point the advanced analysis at another R installation.
 */
public class ChangeRHomePathAction extends AppAction {

	public static final String ACTION_ID = "actions.changeRHomePath";
	private static final String ACTION_NAME = "R Settings";

	public ChangeRHomePathAction(Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		application.getActionMap().put(ACTION_ID, this);
		setEnabled(!PropertiesUtil.isActionDisabled(getName()));
	}

	@Override
	protected void execute(ActionEvent e) {
		// Unlike AdvancedAnalysisAction, this opens the dialog whether or not an R home is already
		// saved.
		new ChangeRPathDialog(getParentWindow(e, getMainApplication())).showDialog();
	}

	@Override
	public String getActionId() {
		return ACTION_ID;
	}

	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_CREATE_ANALYSIS_SMALL;
	}

	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_CREATE_ANALYSIS_LARGE;
	}
}
