/*
 * Opens the ratio data table dialog instead of exporting, and inherits construction and data
 * selection from ExportRatioDataAction. The dialog receives the current result of
 * getSelectedData(). The public constructor labels the action "View Table" with short name
 * "Table". The protected constructor lets subclasses pass their own id and name.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Codeset2RatioDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ViewRatioDataAction extends ExportRatioDataAction {

    public static final String ACTION_ID = "actions.viewRatioData";

    public static final String ACTION_NAME = "View Table";

    public ViewRatioDataAction(final Application application) {
        super(application, ACTION_ID, ACTION_NAME);
        // Tooltip and short name are set only here, not in the protected constructor.
        putValue(Action.SHORT_DESCRIPTION, ACTION_NAME);
        putValue("ShortName", "Table");
    }

    /**
     * Subclasses using this constructor get no tooltip or "ShortName" from this class and must set
     * their own if they need them.
     */
    protected ViewRatioDataAction(final Application application, final String id, final String name) {
        super(application, id, name);
    }

    @Override
    public void execute(final ActionEvent e) {
        final Application application = getMainApplication();
        // A new dialog is created per invocation from the current selected data.
        final Codeset2RatioDataDialog dialog = new Codeset2RatioDataDialog(
                application,
                null, getSelectedData());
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
