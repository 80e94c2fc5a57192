/*
 * Base class for the experiment wizard pages. It keeps the shared ExperimentDesignModel and
 * registers itself as its own page listener. It turns page events into pageOpened and pageClosed
 * calls that subclasses override; by default these do nothing and isPageValid returns true.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.Texts;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;

import java.awt.Cursor;

public abstract class ExperimentDesignPage extends AbstractWizardPage implements PageListener, Texts, UIConstants {

    private final ExperimentDesignModel model;

    protected ExperimentDesignPage(ExperimentDesignModel model, String title, String description) {
        super(title, description, AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_BANNER_ICON));
        this.model = model;
        addPageListener(this);
    }

    /**
     * Shows the wait cursor on the wizard dialog while the hook runs, and the finally block
     * restores the default cursor even if the hook throws. One event ID routes to pageOpened and
     * another to pageClosed; any other event only toggles the cursor.
     */
    public void pageEventFired(PageEvent pageEvent) {
        WizardDialog wizardDialog = model.getWizard().getDialog();
        wizardDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if (pageEvent.getID() == 3199) {
                pageOpened(model);
            } else if (pageEvent.getID() == 3200) {
                pageClosed(model);
            }
        } finally {
            wizardDialog.setCursor(Cursor.getDefaultCursor());
        }
    }

    protected void pageOpened(ExperimentDesignModel model) {
    }

    protected void pageClosed(ExperimentDesignModel model) {
    }

    public boolean isPageValid(ExperimentDesignModel model) {
        return true;
    }

    public ExperimentDesignModel getModel() {
        return model;
    }

    /**
     * BACK and NEXT receive the same button event code, and FINISH receives a different one.
     */
    public void setupWizardButtons() {
        fireButtonEvent(3301, "BACK");
        fireButtonEvent(3301, "NEXT");
        fireButtonEvent(3302, "FINISH");
    }
}
