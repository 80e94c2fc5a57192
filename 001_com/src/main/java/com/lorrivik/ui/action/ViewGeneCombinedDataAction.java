/*
 * Opens a region-level table of combined data for the selection held by the inherited export
 * action. The menu name is "Gene Level Table" while the tooltip and short label say "Region", so
 * the text shown differs by where the action appears. The action starts disabled.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Gene2CombinedDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class ViewGeneCombinedDataAction extends ExportCombinedDataAction
{
    public static final String ACTION_ID = "actions.viewGeneCombinedData";
    public static final String ACTION_NAME = "Gene Level Table";

    public ViewGeneCombinedDataAction(final Application application)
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
        // Unlike the codeset-level combined view, this dialog takes just the application and the
        // selected data, with no extra argument.
        Gene2CombinedDataDialog dialog = new Gene2CombinedDataDialog(application, getSelectedData());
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
