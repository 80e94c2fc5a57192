/*
 * First page of the experiment wizard, where the experiment's properties are edited. Its
 * description text depends on whether the model is a merged model. The editor created in
 * createWizardContent is loaded from the model's experiment when the page opens and applies its
 * values back when the page closes. Validation checks the experiment name and warns the user when
 * it fails.
 */
package com.lorrivik.ui.experimentDesign;

import com.lorrivik.ui.component.panel.ExperimentPropertiesEditor;
import com.lorrivik.ui.experimentDesign.merged.MergedExperimentDesignModel;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class ExperimentPropertiesPage extends ExperimentDesignPage {

    private ExperimentPropertiesEditor experimentPropertiesEditor;

    public ExperimentPropertiesPage(ExperimentDesignModel model) {
        super(model, "Experiment Properties", model instanceof MergedExperimentDesignModel
                ? "This wizard guides you through the steps necessary to define your MultiRLF Merge experiment, scale sample data and create fold change estimates. Specify merge experiment information below."
                : "This wizard guides you through the steps necessary to define your experiment, normalize your data, and create fold change estimates. Specify experiment information below.");
    }

    @Override
    public JComponent createWizardContent() {
        experimentPropertiesEditor = new ExperimentPropertiesEditor(getModel().getApplication());
        experimentPropertiesEditor.setBorder(BorderFactory.createEmptyBorder(50, 100, 100, 150));
        return experimentPropertiesEditor;
    }

    @Override
    public void setupWizardButtons() {
        // BACK here gets the same event code as FINISH, unlike the base class, where it shares
        // NEXT's code.
        fireButtonEvent(3302, "FINISH");
        fireButtonEvent(3302, "BACK");
        fireButtonEvent(3301, "NEXT");
    }

    /**
     * Relies on createWizardContent having created the editor.
     */
    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        experimentPropertiesEditor.setExperiment(model.getExperiment());
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        experimentPropertiesEditor.applyNewExperimentValues();
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        // When validation fails, the error title picks the message: "Invalid Experiment Name"
        // lists the forbidden characters, and any other title asks for a unique name. Focus then
        // returns to the name field so the user can correct it.
        boolean result = experimentPropertiesEditor.isExperimentNameValid();
        if (!result) {
            String title = experimentPropertiesEditor.getExperimentNameValidationError();
            if (title.equals("Invalid Experiment Name")) {
                model.getWizard().showWarning(title, "Name cannot contain any of the following characters"
                    + "\n: \\ | ? / * \" < >");
            } else {
                model.getWizard().showWarning(title, "Please specify unique experiment name.");
            }

            experimentPropertiesEditor.focusNameField();
        }
        return result;
    }

    @Override
    public int getLeftPaneItems() {
        return 2;
    }
}
