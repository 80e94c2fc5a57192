/*
 * Page that edits the experiment's properties through an ExperimentPropertiesEditor. On open it
 * loads the model's experiment into the editor, and on closing it applies the editor's values.
 * Validation checks the experiment name and, when it fails, shows a warning and returns focus to
 * the name field. The description text depends on whether the model is a
 * MergedExperimentDesignModel.
 */
package com.lorrivik.ui.experimentDesign.regular;

import com.jidesoft.dialog.ButtonEvent;
import com.lorrivik.ui.component.panel.ExperimentPropertiesEditor;
import com.lorrivik.ui.experimentDesign.merged.MergedExperimentDesignModel;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class ExperimentPropertiesPage extends ExperimentDesignPage {

    private ExperimentPropertiesEditor experimentPropertiesEditor;

    public ExperimentPropertiesPage(ExperimentDesignModel model) {

        // The description is picked from the model's runtime type.
        super(model, "Experiment Properties", model instanceof MergedExperimentDesignModel ?
                "This wizard guides you through the steps necessary to define your MultiRLF Merge experiment, " +
                        "scale sample data and create fold change estimates. Specify merge experiment information below."
                : "This wizard guides you through the steps necessary to define your experiment, " +
                "normalize your data, and create fold change estimates. Specify experiment information below.");
    }

    @Override
    public JComponent createWizardContent() {

        experimentPropertiesEditor = new ExperimentPropertiesEditor(getModel().getApplication());
        // Empty margins of 50 at the top, 100 on the left, 100 at the bottom and 150 on the right.
        experimentPropertiesEditor.setBorder(BorderFactory.createEmptyBorder(50, 100, 100, 150));

        return experimentPropertiesEditor;
    }

    @Override
    public void setupWizardButtons() {
        // Unlike the base page, Back and Finish are disabled here while Next is enabled.
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
    }

    @Override
    public int getLeftPaneItems() {
        return 2;
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        // Needs the editor that createWizardContent created.
        experimentPropertiesEditor.setExperiment(model.getExperiment());
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // Runs on PAGE_CLOSING and writes the editor's values back to the experiment.
        experimentPropertiesEditor.applyNewExperimentValues();
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        boolean result = experimentPropertiesEditor.isExperimentNameValid();
        if (!result) {
            String title = experimentPropertiesEditor.getExperimentNameValidationError();
            // The error title decides the message. Exactly "Invalid Experiment Name" gets the list
            // of forbidden characters; any other title gets the unique-name message. The title
            // also serves as the warning's title.
            if (title.equals("Invalid Experiment Name")) {
                model.getWizard().showWarning(title, "Name cannot contain any of the following characters\n: \\ | ? / * \" < >");
            } else {
                model.getWizard().showWarning(title, "Please specify unique experiment name.");
            }
            // Moves focus back to the name field; the page still reports itself invalid.
            experimentPropertiesEditor.focusNameField();
        }
        return result;
    }
}
