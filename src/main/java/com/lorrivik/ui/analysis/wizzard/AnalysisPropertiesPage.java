/*
 * Wraps the properties editor as the wizard's first page and ties it into the page lifecycle. The
 * editor is built on demand in createWizardContent and filled from the analysis only the first
 * time the page opens. On close, form values go into the analysis, and the data cube is refiltered
 * only if an exclusion checkbox was touched. Validation checks the name first, then the analysis
 * type, warning and focusing the field that failed.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.jidesoft.dialog.ButtonEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class AnalysisPropertiesPage extends AnalysisWizardPage {
    private AnalysisPropertiesEditor analysisPropertiesEditor;

    public AnalysisPropertiesPage(AnalysisWizardModel model) {
        super(model, "Analysis Properties Page",
                "1. Name your analysis and select the type of visualization below.\n" +
                        "2. Select the types of sample filtering to be employed and include a description for reference purposes.");
    }

    public JComponent createWizardContent() {
        analysisPropertiesEditor = new AnalysisPropertiesEditor(getModel());
        analysisPropertiesEditor.setBorder(BorderFactory.createEmptyBorder(50, 100, 100, 150));
        return analysisPropertiesEditor;
    }

    @Override public void setupWizardButtons() {
        // On this page only Next is enabled; Back and Finish are disabled.
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
    }

    @Override protected void pageOpened(AnalysisWizardModel model) {
        // The new-page flag limits initialization to the first opening, so returning to the page
        // keeps the user's edits and type selection.
        if (isNewPage()) {
            setNewPage(false);
            analysisPropertiesEditor.initialization(model.getAnalysis());
        }
    }

    @Override protected void pageClosed(AnalysisWizardModel model) {
        analysisPropertiesEditor.applyNewExperimentValues(model.getAnalysis());
        // The flag is cleared after filtering so reopening and closing the page without touching a
        // checkbox skips the refilter.
        if (model.isCheckBoxChecked()) {
            filterDataCube();
            model.setCheckBoxChecked(false);
        }
    }

    @Override protected boolean isPageValid(AnalysisWizardModel model) {
        boolean valid = true;
        if (!analysisPropertiesEditor.isAnalysisNameValid()) {
            String title = analysisPropertiesEditor.getAnalysisNameValidationError();
            // Only the invalid-characters case gets its own message; empty and duplicate names
            // both fall to the unique-name prompt.
            if (title.equals("Invalid Analysis Name")) {
                model.getWizard().showWarning(title, "Name cannot contain any of the following characters\n: \\ | ? / * \" < >");
            } else {
                model.getWizard().showWarning(title, "Please specify unique analysis name.");
            }
            analysisPropertiesEditor.focusNameField();
            valid = false;
        }
        // The type is checked only once the name passes, so at most one warning is shown per
        // attempt.
        if (valid) {
            if (!analysisPropertiesEditor.isAnalysisTypeSelected()) {
                model.getWizard().showWarning("No Analysis Type selected", "Please select Analysis Type");
                analysisPropertiesEditor.focusAnalysisTypeJList();
                valid = false;
            }
        }
        return valid;
    }

    @Override public int getLeftPaneItems() {
        return 2;
    }
}
