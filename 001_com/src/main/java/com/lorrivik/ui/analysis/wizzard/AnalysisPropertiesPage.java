/*
 * Wraps AnalysisPropertiesEditor as the first wizard page. It fills the editor's type list the
 * first time the page opens and writes the editor's values into the model's analysis when the page
 * closes. It blocks navigation until the name is valid and a type is selected.
 */
package com.lorrivik.ui.analysis.wizzard;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class AnalysisPropertiesPage extends AnalysisWizardPage {

    /**
     * Null until createWizardContent runs, which therefore must happen before pageOpened,
     * pageClosed or isPageValid.
     */
    private AnalysisPropertiesEditor analysisPropertiesEditor;

    public AnalysisPropertiesPage(final AnalysisWizardModel model) {
        super(model, "Analysis Properties Page", "1. Name your analysis and select the type of visualization below.\n2. Select the types of sample filtering to be employed and include a description for reference purposes.");
    }

    public JComponent createWizardContent() {
        analysisPropertiesEditor = new AnalysisPropertiesEditor(getModel());
        analysisPropertiesEditor.setBorder(BorderFactory.createEmptyBorder(50, 100, 100, 150));
        return analysisPropertiesEditor;
    }

    @Override
    public void setupWizardButtons() {
        // Finish and Back are disabled, Next is enabled
        fireButtonEvent(3302, "FINISH");
        fireButtonEvent(3302, "BACK");
        fireButtonEvent(3301, "NEXT");
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        // The isNewPage guard builds the type list only once, so returning to this page keeps the
        // user's type selection.
        if (isNewPage()) {
            setNewPage(false);
            analysisPropertiesEditor.initialization(model.getAnalysis());
        }
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        analysisPropertiesEditor.applyNewExperimentValues(model.getAnalysis());
        // The flag is set by the editor's checkbox listeners; clearing it after
        // initializationCheckBoxes makes that call happen once per batch of checkbox changes.
        if (model.isCheckBoxWasChecked()) {
            initializationCheckBoxes();
            model.setCheckBoxWasChecked(false);
        }
    }

    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        boolean valid = true;

        // Only one warning appears per attempt, since the type check runs only when the name
        // passed. Both empty and duplicate names get the unique-name message.
        if (!analysisPropertiesEditor.isAnalysisNameValid()) {
            String title = analysisPropertiesEditor.getAnalysisNameValidationError();
            if (title.equals("Invalid Analysis Name")) {
                model.getWizard().showWarning(title, "Name cannot contain any of the following characters\n: \\ | ? / * \" < >");
            } else {
                model.getWizard().showWarning(title, "Please specify unique analysis name.");
            }
            analysisPropertiesEditor.focusNameField();
            valid = false;
        }

        if (valid && !analysisPropertiesEditor.isAnalysisTypeSelected()) {
            model.getWizard().showWarning("No Analysis Type selected", "Please select Analysis Type");
            analysisPropertiesEditor.focusAnalysisTypeJList();
            valid = false;
        }
        return valid;
    }

    @Override
    public int getLeftPaneItems() {
        return 2;
    }
}
