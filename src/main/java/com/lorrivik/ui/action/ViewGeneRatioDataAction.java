/*
 * Shows a CnvGene2RatioDataDialog for the data that the inherited ExportRatioDataAction selects,
 * under its own id, name and the expression-data icons.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.CnvGene2RatioDataDialog;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class ViewGeneRatioDataAction extends ExportRatioDataAction {

	public static final String ACTION_ID = "actions.viewGeneRatioData";
	public static final String ACTION_NAME = "Region Table";

	public ViewGeneRatioDataAction(Application application) {
		super(application, ACTION_ID, ACTION_NAME);
		// The tooltip differs from the action name; the short name repeats it.
		putValue(SHORT_DESCRIPTION, "Region Data Table");
		putValue("ShortName", "Region Table");
	}

	@Override
	public void execute(ActionEvent e) {
		Application application = getMainApplication();
		CnvGene2RatioDataDialog dialog = new CnvGene2RatioDataDialog(application, getSelectedData());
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
