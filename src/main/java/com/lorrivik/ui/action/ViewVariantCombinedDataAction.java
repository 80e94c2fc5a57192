/*
 * Opens the variant view of combined data as a table dialog instead of exporting, inheriting
 * construction and data selection from ExportCombinedDataAction. The constructor sets the tooltip
 * to "Variant Data Table" and the short name to "Variant Table". Each invocation passes the
 * current getSelectedData() result to a new Variant2CombinedDataDialog.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Variant2CombinedDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ViewVariantCombinedDataAction extends ExportCombinedDataAction {

    public static final String ACTION_ID = "actions.viewVariantCombinedData";

    public static final String ACTION_NAME = "Variant Table";

    public ViewVariantCombinedDataAction(final Application application) {
        super(application, ACTION_ID, ACTION_NAME);
        // The tooltip is longer than the action name, which stays "Variant Table".
        putValue(Action.SHORT_DESCRIPTION, "Variant Data Table");
        putValue("ShortName", "Variant Table");
    }

    @Override
    public void execute(final ActionEvent e) {
        final Application application = getMainApplication();
        // A new dialog is built per invocation from the inherited selected data.
        final Variant2CombinedDataDialog dialog = new Variant2CombinedDataDialog(
                application,
                getSelectedData());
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
