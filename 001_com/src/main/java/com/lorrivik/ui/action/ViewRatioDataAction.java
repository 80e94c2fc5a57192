/*
 * Opens a table dialog over ratio data chosen by the inherited ratio export action. The public
 * constructor sets the tooltip, the short label "Table" and starts the action disabled; a
 * protected constructor lets subclasses supply their own id and name.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Codeset2RatioDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ViewRatioDataAction extends ExportRatioDataAction
{
    public static final String ACTION_ID = "actions.viewRatioData";
    public static final String ACTION_NAME = "View Table";

    public ViewRatioDataAction(final Application application)
    {
        super(application, ACTION_ID, ACTION_NAME);
        putValue(Action.SHORT_DESCRIPTION, ACTION_NAME);
        putValue("ShortName", "Table");
        setEnabled(false);
    }
    
    /**
     * Skips the tooltip, short label and disabling done by the public constructor, so a subclass
     * gets only what the superclass constructor sets.
     */
    protected ViewRatioDataAction(final Application application, final String actionId, final String actionName)
    {
        super(application, actionId, actionName);
    }

    @Override
    public void execute(final ActionEvent e)
    {
        Application application = getMainApplication();
        // The second dialog argument is null; the data is read from getSelectedData at click time.
        Codeset2RatioDataDialog dialog = new Codeset2RatioDataDialog(application, null, getSelectedData());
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
