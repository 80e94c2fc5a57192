/*
 * Menu action that opens the advanced analysis module manager dialog over the window the event
 * came from. The constructor registers the action in the application's action map under ACTION_ID
 * and enables it unless the properties disable it by name. It reuses the create-analysis icons.
 */
package com.lorrivik.ui.action;

import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.analysis.dialog.AdvancedAnalysisManagerDialog;

import java.awt.event.ActionEvent;

/**
 * Opens the manager of the installed advanced analysis modules.
 */
public class AdvancedAnalysisManagerAction extends AppAction {

	public static final String ACTION_ID = "actions.advancedAnalysisManager";
	private static final String ACTION_NAME = "Advanced Analysis Manager";

	public AdvancedAnalysisManagerAction(Application application) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		application.getActionMap().put(ACTION_ID, this);
		// The enabled state is fixed here; no selection listener changes it later.
		setEnabled(!PropertiesUtil.isActionDisabled(getName()));
	}

	@Override
	protected void execute(ActionEvent e) {
		new AdvancedAnalysisManagerDialog(getParentWindow(e, getMainApplication())).showDialog();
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
