package com.lorrivik.ui.component.panel;

import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.CustomActionBarButton;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import javax.swing.Action;
import javax.swing.ActionMap;

/**
 * Subclass of the {@link LanesTablePanel} that reports its lane selection
 * and filter changes to the application.
 * 
 * @see LanesTablePanel
 */
public abstract class MainViewLanesTablePanel extends LanesTablePanel {
    
    /**
     * The visibility indicator.
     */
    private final ComponentVisibilityIndicator visibilityIndicator;

    
    protected MainViewLanesTablePanel(Application application, LanesViewArea area,
            ComponentVisibilityIndicator visibilityIndicator) {
        
        super(application, area);
        this.visibilityIndicator = visibilityIndicator;
    }

    @Override
    protected void fireSelectionChanged() {
        // Sends the current selection and the total lane count to the application-wide selection
        // model, so other views follow this table.
        AppListSelectionModel<Lane> lanesListSelection =
            getApplication().getSelection().getLanesListSelection();
        lanesListSelection.setSelected(getSelectedLanes(), getLanesCount());
    }

    @Override
    protected boolean clearFilters() {
        // The status message is set only when the superclass reports that something actually
        // changed.
        boolean cleared = super.clearFilters();
        if (cleared) {
            getApplication().setStatusMessage("Raw Data filters cleared");
        }
        return cleared;
    }

    @Override
    protected boolean applyFilters() {
        boolean applied = super.applyFilters();
        if (applied) {
            getApplication().setStatusMessage("Raw Data filters applied");
        }
        return applied;
    }
    
    /**
     * Adds a button for the application action with the specified identifier.
     * @param buttonPanel the button panel to add button for
     * @param actionId identifier of the action to add button for.
     */
    protected void addActionButton(ButtonPanel buttonPanel, String actionId) {
        ActionMap actionMap = getApplication().getActionMap();
        Action action = actionMap.get(actionId);
        CustomActionBarButton button = new CustomActionBarButton(action);
        // Placing the button in the HELP_BUTTON slot decides where ButtonPanel puts it. If
        // actionId is not in the action map, action is null and the button is created without an
        // action.
        buttonPanel.addButton(button, ButtonPanel.HELP_BUTTON);
    }
}
