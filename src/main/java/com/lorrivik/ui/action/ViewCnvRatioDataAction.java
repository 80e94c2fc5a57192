/*
 * Shows a CnvCodeset2RatioDataDialog built from getSelectedData(), which is inherited from
 * ViewRatioDataAction, and labels the action with its own id, name, tooltip and short name.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.expressionData.dialog.CnvCodeset2RatioDataDialog;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class ViewCnvRatioDataAction extends ViewRatioDataAction {

	public static final String ACTION_ID = "actions.viewCnvRatioData";
	public static final String ACTION_NAME = "View Probe Table";

	public ViewCnvRatioDataAction(Application application) {
		super(application, ACTION_ID, ACTION_NAME);
		putValue(AppAction.SHORT_DESCRIPTION, ACTION_NAME);
		// "ShortName" is a custom action key, separate from the Swing keys.
		putValue("ShortName", "Probe Data");
	}

	@Override
	public void execute(ActionEvent e) {
		Application application = getMainApplication();
		CnvCodeset2RatioDataDialog dialog = new CnvCodeset2RatioDataDialog(application, getSelectedData());
		dialog.setVisible(true);
	}
}
