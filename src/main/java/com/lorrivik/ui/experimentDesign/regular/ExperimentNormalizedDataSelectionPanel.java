/*
 * Normalized-data table built over the given experiments, offering the same three toolbar actions
 * as the lanes table. They exclude the selected entries, keep the selected entries, or clear the
 * excluded list, each through the table model. Every action ends by calling fireSelectionChanged,
 * which sets each action's enabled state from the row selection and the excluded list. That method
 * reads the action fields, so the actions panel has to be built first.
 */
package com.lorrivik.ui.experimentDesign.regular;

import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.CustomActionBarButton;
import com.lorrivik.ui.component.panel.NormalizedDataTablePanel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class ExperimentNormalizedDataSelectionPanel extends NormalizedDataTablePanel {

    /**
     * Set only inside createActionsPanel; null before then.
     */
    private AbstractAction excludeSelectedAction;

    private AbstractAction keepSelectedAction;

    private AbstractAction showExcludedAction;

    public ExperimentNormalizedDataSelectionPanel(Application application, List<Experiment> experiments) {
        super(application, experiments);
    }

    @Override
    protected JPanel createActionsPanel() {

        ButtonPanel rawDataActionsPanel = new ButtonPanel();
        rawDataActionsPanel.setSizeConstraint(1);

        excludeSelectedAction = new AbstractAction("Exclude Selected",
                AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_EXCLUDE_SELECTED)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Acts on the rows selected at the time of the click, then recomputes button
                // states.
                getTableModel().excludeNormalizedData(getSelectedNormalizedData());
                fireSelectionChanged();
            }
        };

        keepSelectedAction = new AbstractAction("Keep Selected", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_KEEP_SELECTED)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                getTableModel().keepNormalizedData(getSelectedNormalizedData());
                fireSelectionChanged();
            }
        };


        showExcludedAction = new AbstractAction("Show Excluded", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_SHOW_EXCLUDED)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears the table model's excluded list, after which the refresh decides whether
                // this action stays enabled.
                getTableModel().clearExcludedList();
                fireSelectionChanged();
            }
        };
        // Disabled at first because it has nothing to act on until something has been excluded.
        showExcludedAction.setEnabled(false);

        CustomActionBarButton excludeSelectedButton = new CustomActionBarButton(excludeSelectedAction);
        CustomActionBarButton keepSelectedButton = new CustomActionBarButton(keepSelectedAction);
        CustomActionBarButton showExcludedButton = new CustomActionBarButton(showExcludedAction);

        // Same group and order as in the lanes panel: keep, exclude, show.
        rawDataActionsPanel.addButton(keepSelectedButton, "HELP");
        rawDataActionsPanel.addButton(excludeSelectedButton, "HELP");
        rawDataActionsPanel.addButton(showExcludedButton, "HELP");

        return rawDataActionsPanel;
    }

    @Override
    protected void fireSelectionChanged() {
        // The selection count drives Exclude and Keep together, so they are always enabled or
        // disabled as a pair. Show Excluded follows the table model's excluded list alone.
        boolean selectionNotEmpty = getTable().getSelectedRows().length > 0;
        excludeSelectedAction.setEnabled(selectionNotEmpty);
        keepSelectedAction.setEnabled(selectionNotEmpty);
        showExcludedAction.setEnabled(!getTableModel().isExcludedListEmpty());
    }
}
