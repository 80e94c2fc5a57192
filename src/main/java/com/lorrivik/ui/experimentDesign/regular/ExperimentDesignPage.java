/*
 * Base class for the experiment wizard's pages. Each page registers itself as its own page
 * listener. On open or closing it calls the pageOpened or pageClosed hook with the shared model,
 * showing a wait cursor on the wizard dialog meanwhile. It also keeps a lane snapshot for change
 * checks and sets the default buttons: Back and Next enabled, Finish disabled.
 */
package com.lorrivik.ui.experimentDesign.regular;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;

import java.awt.Cursor;
import java.util.List;

public abstract class ExperimentDesignPage extends AbstractWizardPage implements PageListener, Texts, UIConstants {

    private ExperimentDesignModel model;
    private List<Lane> lanes;

    protected ExperimentDesignPage(ExperimentDesignModel model, String title, String description) {
        super(title, description, AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_BANNER_ICON));
        this.model = model;
        addPageListener(this);
    }

    @Override
    public void pageEventFired(PageEvent pageEvent) {
        // The dialog is reached through the model's wizard, so the model needs a wizard before any
        // page event fires.
        WizardDialog wizardDialog = model.getWizard().getDialog();
        wizardDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Other event IDs only toggle the cursor.
            if (pageEvent.getID() == PageEvent.PAGE_OPENED) {
                pageOpened(model);
            } else if (pageEvent.getID() == PageEvent.PAGE_CLOSING) {
                pageClosed(model);
            }
        } finally {
            // Reset in finally so that an exception thrown by a hook does not leave the wait
            // cursor showing.
            wizardDialog.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Compares the snapshot given to setLanes with the model's current lanes using
     * ObjectUtil.isSame. Until setLanes is called the snapshot is null.
     */
    protected boolean isDataChanged(ExperimentDesignModel model) {
        return !ObjectUtil.isSame(lanes, model.getLanes());
    }

    protected void setLanes(List<Lane> lanes) {
        this.lanes = lanes;
    }

    protected void pageOpened(ExperimentDesignModel model) {

    }

    protected void pageClosed(ExperimentDesignModel model) {

    }

    /**
     * Accepts every page by default; subclasses override it with real checks.
     */
    public boolean isPageValid(ExperimentDesignModel model) {
        return true;
    }

    public ExperimentDesignModel getModel() {
        return model;
    }

    @Override
    public void setupWizardButtons() {
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
    }
}
