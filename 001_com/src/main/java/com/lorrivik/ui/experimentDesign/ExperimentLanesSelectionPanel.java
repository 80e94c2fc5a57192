/*
 * Lanes table for the design wizard with an action bar of three buttons: exclude the selected
 * lanes, keep only the selected lanes, and bring back excluded lanes. Each action changes the
 * table model and then calls fireSelectionChanged, which re-derives which buttons are enabled from
 * the table selection and from whether any lanes are excluded.
 */
package com.lorrivik.ui.experimentDesign;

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

        excludeSelectedAction = new AbstractAction("Exclude Selected", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_EXCLUDE_SELECTED)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Calling fireSelectionChanged after the model change refreshes the button states,
                // because the selection and the excluded list may both have changed.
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
                getTableModel().clearExcludedList();
                fireSelectionChanged();
            }
        };
        // Starts disabled because nothing has been excluded yet; fireSelectionChanged enables it
        // later.
        showExcludedAction.setEnabled(false);

        CustomActionBarButton excludeSelectedButton = new CustomActionBarButton(excludeSelectedAction);
        CustomActionBarButton keepSelectedButton = new CustomActionBarButton(keepSelectedAction);
        CustomActionBarButton showExcludedButton = new CustomActionBarButton(showExcludedAction);

        // The buttons are added in the order keep, exclude, show, which differs from the order the
        // actions are created in; the bar follows the order of addButton.
        rawDataActionsPanel.addButton(keepSelectedButton, "HELP");
        rawDataActionsPanel.addButton(excludeSelectedButton, "HELP");
        rawDataActionsPanel.addButton(showExcludedButton, "HELP");

        return rawDataActionsPanel;
    }

    @Override
    protected void fireSelectionChanged() {
        // Exclude and keep act on the selection, so they are enabled only while at least one row
        // is selected. Show Excluded is enabled only while the excluded list is non-empty,
        // whatever the selection.
        boolean selectionNotEmpty = getTable().getSelectedRows().length > 0;
        excludeSelectedAction.setEnabled(selectionNotEmpty);
        keepSelectedAction.setEnabled(selectionNotEmpty);
        showExcludedAction.setEnabled(!getTableModel().isExcludedListEmpty());
    }

}
