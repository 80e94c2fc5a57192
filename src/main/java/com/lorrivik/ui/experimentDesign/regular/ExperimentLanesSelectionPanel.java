/*
 * Lanes table for the design view of the wizard, with three toolbar actions. They exclude the
 * selected lanes, keep the selected lanes, or clear the excluded list, each through the table
 * model. After each action and on selection changes, fireSelectionChanged recomputes which actions
 * are enabled. It uses the action fields, so createActionsPanel has to run before it.
 */
package com.lorrivik.ui.experimentDesign.regular;

import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.CustomActionBarButton;
import com.lorrivik.ui.component.panel.LanesTablePanel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class ExperimentLanesSelectionPanel extends LanesTablePanel {

    /**
     * The three action fields stay null until createActionsPanel builds them.
     */
    private AbstractAction excludeSelectedAction;

    private AbstractAction keepSelectedAction;

    private AbstractAction showExcludedAction;


    public ExperimentLanesSelectionPanel(Application application) {
        super(application, LanesViewArea.DESIGN);
    }

    @Override
    protected JPanel createActionsPanel() {
        ButtonPanel rawDataActionsPanel = new ButtonPanel();
        rawDataActionsPanel.setSizeConstraint(1);

        excludeSelectedAction = new AbstractAction("Exclude Selected",
                AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_EXCLUDE_SELECTED)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Changes the table model, then refreshes the enabled states, since the excluded
                // list has changed.
                getTableModel().excludeLanes(getSelectedLanes());
                fireSelectionChanged();
            }
        };

        keepSelectedAction = new AbstractAction("Keep Selected", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_KEEP_SELECTED)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                getTableModel().keepLanes(getSelectedLanes());
                fireSelectionChanged();
            }
        };


        showExcludedAction = new AbstractAction("Show Excluded", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_SHOW_EXCLUDED)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Empties the model's excluded list, then fireSelectionChanged re-evaluates this
                // action's own enabled state along with the others.
                getTableModel().clearExcludedList();
                fireSelectionChanged();
            }
        };
        // Starts disabled and is enabled only once fireSelectionChanged finds a non-empty excluded
        // list.
        showExcludedAction.setEnabled(false);

        CustomActionBarButton excludeSelectedButton = new CustomActionBarButton(excludeSelectedAction);
        CustomActionBarButton keepSelectedButton = new CustomActionBarButton(keepSelectedAction);
        CustomActionBarButton showExcludedButton = new CustomActionBarButton(showExcludedAction);

        // All three buttons go to the same button-panel group, added in the order keep, exclude,
        // show.
        rawDataActionsPanel.addButton(keepSelectedButton, "HELP");
        rawDataActionsPanel.addButton(excludeSelectedButton, "HELP");
        rawDataActionsPanel.addButton(showExcludedButton, "HELP");

        return rawDataActionsPanel;
    }

    @Override
    protected void fireSelectionChanged() {
        // Exclude and Keep need at least one selected row, while Show Excluded depends only on the
        // excluded list. With no rows selected and two lanes excluded, only Show Excluded is
        // enabled.
        boolean selectionNotEmpty = getTable().getSelectedRows().length > 0;
        excludeSelectedAction.setEnabled(selectionNotEmpty);
        keepSelectedAction.setEnabled(selectionNotEmpty);
        showExcludedAction.setEnabled(!getTableModel().isExcludedListEmpty());
    }

}
