/*
 * Base class for parameter pages. It creates an empty BorderLayout panel in content for subclasses
 * to fill, keeps the open and close hooks empty, and treats the page as always valid.
 */
package com.lorrivik.ui.experimentDesign.regular;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ExperimentParametersPage extends ExperimentDesignPage {

    protected JPanel content;

    public ExperimentParametersPage(ExperimentDesignModel model, String title, String description) {
        super(model, title, description);
    }

    @Override
    public JComponent createWizardContent() {
        // content stays null until this runs, so subclasses can add to it only after the wizard
        // has built the page content.
        content = new JPanel(new BorderLayout());
        return content;
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {

    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {

    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        return true;
    }
}
