/*
 * Opens a region-level table of normalized data for the selection held by the inherited
 * normalized-data export action. The menu name reads "Gene Level Table" while the tooltip and
 * short label read "Region", so the visible text depends on where the action is placed. It starts
 * disabled.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Gene2NormalizedDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ViewGeneNormalizedDataAction extends ExportNormalizedDataAction
{
    public static final String ACTION_ID = "actions.viewGeneNormalizedData";
    public static final String ACTION_NAME = "Gene Level Table";

    public ViewGeneNormalizedDataAction(final Application application)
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
        // Selected data is read at click time, so the dialog shows whatever the export action's
        // selection currently is.
        Gene2NormalizedDataDialog dialog = new Gene2NormalizedDataDialog(application, getSelectedData());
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
