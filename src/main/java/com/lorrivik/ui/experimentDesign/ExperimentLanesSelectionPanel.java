/*
 * Lanes table over the raw view with three actions: exclude the selected lanes, keep the selected
 * lanes, and show excluded lanes again by clearing the excluded list. Each action changes the
 * table model and then refreshes which actions are enabled.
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
		super(application, LanesViewArea.RAW);
	}

	@Override
	protected JPanel createActionsPanel() {
        ButtonPanel rawDataActionsPanel = new ButtonPanel();
        rawDataActionsPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        // The actions are kept in fields because fireSelectionChanged toggles them, so that method
        // depends on this one having run first.
        excludeSelectedAction = new AbstractAction("Exclude Selected", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_EXCLUDE_SELECTED)) {
			public void actionPerformed(ActionEvent e) {
				getTableModel().excludeLanes(getSelectedLanes());
				fireSelectionChanged();
			}
        };
        keepSelectedAction = new AbstractAction("Keep Selected", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_KEEP_SELECTED)) {
			public void actionPerformed(ActionEvent e) {
				getTableModel().keepLanes(getSelectedLanes());
				fireSelectionChanged();
			}
        };
        showExcludedAction = new AbstractAction("Show Excluded", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_SHOW_EXCLUDED)) {
			public void actionPerformed(ActionEvent e) {
				getTableModel().clearExcludedList();
				fireSelectionChanged();
			}
        };
        // Starts disabled; fireSelectionChanged enables it once the excluded list has entries.
        showExcludedAction.setEnabled(false);
		CustomActionBarButton excludeSelectedButton = new CustomActionBarButton(excludeSelectedAction);
		CustomActionBarButton keepSelectedButton = new CustomActionBarButton(keepSelectedAction);
		CustomActionBarButton showExcludedButton = new CustomActionBarButton(showExcludedAction);
        // Buttons are added in the order keep, exclude, show, all with the same placement
        // constraint.
        rawDataActionsPanel.addButton(keepSelectedButton, ButtonPanel.HELP_BUTTON);
        rawDataActionsPanel.addButton(excludeSelectedButton, ButtonPanel.HELP_BUTTON);
        rawDataActionsPanel.addButton(showExcludedButton, ButtonPanel.HELP_BUTTON);
		return rawDataActionsPanel;
	}
	
	@Override
	protected void fireSelectionChanged() {
		// Exclude and keep need at least one selected row, while show is enabled whenever the
		// excluded list has entries, whatever the selection.
		boolean selectionNotEmpty = getTable().getSelectedRows().length > 0;
		excludeSelectedAction.setEnabled(selectionNotEmpty);
		keepSelectedAction.setEnabled(selectionNotEmpty);
		showExcludedAction.setEnabled(!getTableModel().isExcludedListEmpty());
	}
	
}
