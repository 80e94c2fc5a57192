/*
 * Opens a table dialog over normalized data chosen by the inherited normalized-data export action,
 * sharing its identity and selection handling. The constructor sets the tooltip to the action
 * name, the short label "Table", and starts the action disabled.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Codeset2NormalizedDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ViewNormalizedDataAction extends ExportNormalizedDataAction
{
    public static final String ACTION_ID = "actions.viewNormalizedData";
    public static final String ACTION_NAME = "View Table";

    public ViewNormalizedDataAction(final Application application)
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
        // The second dialog argument is null; the data comes from getSelectedData when the action
        // fires.
        Codeset2NormalizedDataDialog dialog = new Codeset2NormalizedDataDialog(application, null, getSelectedData());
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
