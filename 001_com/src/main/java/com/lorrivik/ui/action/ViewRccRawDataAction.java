/*
 * Shows the raw RCC data of one lane in a dialog. A listener on the lane list selection enables
 * the action only while exactly one lane is selected, and execute checks that same condition again
 * before acting. A lane with no data file path gets a warning instead of the dialog.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.ViewRawDataDialog;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

public class ViewRccRawDataAction extends AppAction
{

    public static final String ACTION_ID = "actions.viewRccRawData";

    /**
     * Private, unlike ACTION_ID, and used both as the action name and as the tooltip text.
     */
    private static final String ACTION_NAME = "View RCC";

    public ViewRccRawDataAction(final Application application)
    {
        super(ACTION_NAME);
        putValue(Action.SHORT_DESCRIPTION, "View RCC");
        putValue("ShortName", "View");
        // Registers this instance in the application's action map under ACTION_ID.
        application.getActionMap().put(ACTION_ID, this);
        setEnabled(false);

        AppListSelectionModel<Lane> lanesDetailsSelection = application.getSelection().getLanesListSelection();
        lanesDetailsSelection.addSelectionListener(new AppListSelectionModel.Listener<Lane>()
        {
            @Override
            public void selectionChanged(final List<Lane> newSelection, final int totalCount)
            {
                // Example: selecting two lanes gives size 2 and disables the action; going back to
                // one lane enables it again.
                setEnabled(newSelection.size() == 1);
            }
        });
    }

    @Override
    protected void execute(final ActionEvent e)
    {
        Application application = getMainApplication();

        List<Lane> lanes = application.getSelection().getLanesListSelection().getSelected();
        // Guards against execute running when the enabled state and the selection disagree; any
        // count other than one throws, with the count in the message.
        if (lanes.size() != 1)
        {
            throw new IllegalStateException("Should be single selected lane but " + lanes.size());
        }

        Lane lane = lanes.get(0);

        // A null data file path means there is no RCC file to open, so a warning is shown on the
        // main frame and no dialog opens.
        if (lane.getDataFilePath() == null)
        {
            DialogUtil.showWarning(application.getFrame(), "No RCC file", "There is no RCC file for merged Lane Sample");
        }
        else
        {
            ViewRawDataDialog dialog = new ViewRawDataDialog(application, lane);
            dialog.setVisible(true);
        }
    }

    @Override
    public String getActionId()
    {
        return ACTION_ID;
    }

    @Override
    public Icons getSmallIcon()
    {
        return Icons.ACTION_VIEW_RAW_DATA_SMALL;
    }

    @Override
    public Icons getLargeIcon()
    {
        return Icons.ACTION_VIEW_RAW_DATA_LARGE;
    }
}
