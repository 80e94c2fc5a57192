/*
 * Shows lane expression data in a table dialog, built on the lanes export action so it shares that
 * action's selection handling. The constructor sets the tooltip to the action name and the short
 * label "Table", and starts the action disabled.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Codeset2LanesDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ViewExpressionDataAction extends ExportLanesAction
{
    public static final String ACTION_ID = "actions.viewExpressionData";
    public static final String ACTION_NAME = "View Table";

    public ViewExpressionDataAction(final Application application)
    {
        super(application, ACTION_ID, ACTION_NAME);
        putValue(Action.SHORT_DESCRIPTION, ACTION_NAME);
        putValue("ShortName", "Table");
        setEnabled(false);
    }

    @Override
    public void execute(final ActionEvent e)
    {
        Application application = getMainApplication();
        // Both middle arguments are null; only the application and the data from getSelectedData
        // at click time are supplied.
        Codeset2LanesDataDialog dialog = new Codeset2LanesDataDialog(application, null, null, getSelectedData());
        dialog.setVisible(true);
    }

    @Override
    public Icons getSmallIcon()
    {
        return Icons.ACTION_VIEW_EXPRESSION_DATA_SMALL;
    }

    @Override
    public Icons getLargeIcon()
    {
        return Icons.ACTION_VIEW_EXPRESSION_DATA_LARGE;
    }
}
