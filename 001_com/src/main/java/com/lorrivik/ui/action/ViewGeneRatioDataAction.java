/*
 * Opens a copy-number region table of ratio data for the selection held by the inherited ratio
 * export action. The name and short label both read "Region Table" and the tooltip "Region Data
 * Table". The action starts disabled; execute only builds and shows the dialog.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.CnvGene2RatioDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ViewGeneRatioDataAction extends ExportRatioDataAction
{
    public static final String ACTION_ID = "actions.viewGeneRatioData";
    public static final String ACTION_NAME = "Region Table";

    public ViewGeneRatioDataAction(final Application application)
    {
        super(application, ACTION_ID, ACTION_NAME);
        putValue(Action.SHORT_DESCRIPTION, "Region Data Table");
        putValue("ShortName", "Region Table");
        setEnabled(false);
    }

    @Override
    public void execute(final ActionEvent e)
    {
        Application application = getMainApplication();
        // The dialog gets the application and the data returned by getSelectedData at the moment
        // of the click.
        CnvGene2RatioDataDialog dialog = new CnvGene2RatioDataDialog(application, getSelectedData());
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
