/*
 * Lists the lanes of the entity selected in the raw tree, or empties the table when that entity
 * does not provide lanes. The constructor hands the RAW view area to the parent table panel and
 * subscribes to the raw tree selection, and createActionsPanel supplies the buttons shown above
 * the table.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.Entity;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import javax.swing.JPanel;

/**
 * Raw details view lanes table panel
 * 
 */
public class RawDetailsViewLanesTablePanel extends MainViewLanesTablePanel {

    public RawDetailsViewLanesTablePanel(Application application, ComponentVisibilityIndicator visibilityIndicator) {
        super(application, LanesViewArea.RAW, visibilityIndicator);

        AppSingleSelectionModel<Entity> rawTreeSelection = application.getSelection().getRawTreeSelection();
        rawTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(final Entity newSelection) {
                // A null selection also fails instanceof, so clearing the tree selection empties
                // the table through setLanesProvider(null).
                if (newSelection instanceof LanesProvider) {
                    LanesProvider provider = (LanesProvider) newSelection;
                    setLanesProvider(provider);
                } else {
                    setLanesProvider(null);
                }
            }
        });
    }

    @Override
    protected JPanel createActionsPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setSizeConstraint(1);
        // Each button is looked up by its action-map key, and buttons appear in the order they are
        // added here.
        addActionButton(buttonPanel, "actions.importRCC");
        addActionButton(buttonPanel, "actions.viewRccRawData");
        addActionButton(buttonPanel, "actions.deleteRcc");
        addActionButton(buttonPanel, "actions.viewExpressionData");
        addActionButton(buttonPanel, "actions.runQc");
        addActionButton(buttonPanel, "actions.exportLanes");
        addActionButton(buttonPanel, "actions.viewGenes");
        return buttonPanel;
    }

}
