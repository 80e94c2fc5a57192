/*
 * Registers a CNV variant of the ratio data action under its own ID and name, with a probe table
 * description. On execution it opens a CNV probe table dialog over the data returned by
 * getSelectedData.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.expressionData.dialog.CnvCodeset2RatioDataDialog;

import java.awt.event.ActionEvent;

public class ViewCnvRatioDataAction extends ViewRatioDataAction {

	public static final String ACTION_ID = "actions.viewCnvRatioData";
	public static final String ACTION_NAME = "View Probe Table";

	public ViewCnvRatioDataAction(final Application application) {
		super(application, ACTION_ID, ACTION_NAME);
		putValue(SHORT_DESCRIPTION, "View Probe Table");
		putValue(SHORT_NAME, "Probe Data");
		// It starts disabled after the superclass constructor has run.
		setEnabled(false);
	}

	@Override
	public void execute(ActionEvent e) {
		final Application application = getMainApplication();

		CnvCodeset2RatioDataDialog dialog = new CnvCodeset2RatioDataDialog(application, getSelectedData());
		dialog.setVisible(true);
	}

}
