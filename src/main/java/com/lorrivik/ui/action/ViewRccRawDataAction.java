/*
 * Shows the raw RCC data of a single selected lane in a dialog. The constructor registers the
 * action in the application's action map. It then ties the enabled state to the lane list
 * selection: the action is enabled only when exactly one lane is selected and the properties do
 * not disable it. On execution it opens ViewRawDataDialog for that lane, or shows a warning when
 * the lane has no data file path.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.ViewRawDataDialog;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

public class ViewRccRawDataAction extends AppAction {

    public static final String ACTION_ID = "actions.viewRccRawData";

    private static final String ACTION_NAME = "View RCC";

    public ViewRccRawDataAction(final Application application) {
        super(ACTION_NAME);
        putValue(Action.SHORT_DESCRIPTION, ACTION_NAME);
        putValue("ShortName", "View");
        application.getActionMap().put(ACTION_ID, this);

        final AppListSelectionModel<Lane> lanesDetailsSelection = application.getSelection().getLanesListSelection();
        // For example, selecting two lanes disables the action, and selecting one enables it
        // unless the action is disabled by name in the properties.
        lanesDetailsSelection.addSelectionListener((newSelection, totalCount) ->
                setEnabled(!PropertiesUtil.isActionDisabled(getName()) && newSelection.size() == 1));

        // Starts disabled until the first lane selection event arrives.
        setEnabled(false);
    }

    @Override
    protected void execute(final ActionEvent e) {
        final Application application = getMainApplication();
        final List<Lane> lanes = application.getSelection().getLanesListSelection().getSelected();
        // Re-checks the selection at execution time; any count other than one throws, for example
        // "Should be single selected lane but 2".
        if (lanes.size() != 1) {
            throw new IllegalStateException("Should be single selected lane but " + lanes.size());
        }

        final Lane lane = lanes.get(0);
        // A lane with a null data file path has no RCC file to show. It gets a warning instead of
        // the dialog, which is only built for lanes that have a file.
        if (lane.getDataFilePath() == null) {
            DialogUtil.showWarning(application.getFrame(), "No RCC file", "There is no RCC file for merged Lane Sample");
        } else {
            final ViewRawDataDialog dialog = new ViewRawDataDialog(application, lane);
            dialog.setVisible(true);
        }
    }

    @Override
    public String getActionId() {
        return ACTION_ID;
    }

    @Override
    public Icons getSmallIcon() {
        return Icons.ACTION_VIEW_RAW_DATA_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
        return Icons.ACTION_VIEW_RAW_DATA_LARGE;
    }
}
