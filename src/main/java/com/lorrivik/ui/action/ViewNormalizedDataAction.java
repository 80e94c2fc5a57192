/*
 * Opens the normalized data table dialog instead of exporting it, while inheriting construction
 * and data selection from ExportNormalizedDataAction. The dialog is built from whatever the
 * inherited getSelectedData() returns when the action fires. The constructor labels it "View
 * Table", with "Table" as its short name.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Codeset2NormalizedDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ViewNormalizedDataAction extends ExportNormalizedDataAction {

    public static final String ACTION_ID = "actions.viewNormalizedData";

    public static final String ACTION_NAME = "View Table";

    public ViewNormalizedDataAction(final Application application) {
        super(application, ACTION_ID, ACTION_NAME);
        // Sets the tooltip to the same text as the action name.
        putValue(Action.SHORT_DESCRIPTION, ACTION_NAME);
        putValue("ShortName", "Table");
    }

    @Override
    public void execute(final ActionEvent e) {
        final Application application = getMainApplication();
        // Builds a new dialog on each invocation, so each opening shows the selection as it is at
        // that moment.
        final Codeset2NormalizedDataDialog dialog = new Codeset2NormalizedDataDialog(
                application,
                null, getSelectedData());
        dialog.setVisible(true);
    }

    @Override
    public Icons getSmallIcon() {
        // Uses the same expression-data icons as the other table-view actions.
        return Icons.ACTION_VIEW_EXPRESSION_DATA_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
        return Icons.ACTION_VIEW_EXPRESSION_DATA_LARGE;
    }
}
