/*
 * Wizard step for choosing background subtraction or background threshold settings. When the
 * design data has changed since the page was last shown, it rebuilds a
 * BackgroundSubtractionParameterPanel inside the inherited content panel and initialises it.
 * Saving to the model on close and the validity check are both delegated to that panel.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction;

import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParametersPage;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.BackgroundSubtractionParameterPanel;

import java.awt.BorderLayout;

public class BackgroundSubtractionParametersPage extends ExperimentParametersPage {
    private ExperimentParameterPanel parameterPanel;

    public BackgroundSubtractionParametersPage(ExperimentDesignModel model) {
        super(model, "Select Background subtraction OR Background thresholding Parameters",
                "\"Background subtraction\" will subtract estimated background from Raw count. Background can be estimated from blank lane,\n" +
                        "Negative control probe counts or can be a defined count value. Probe counts less than background will be floored to a value of 1.\n" +
                        "\"Background threshold\" will substitute all raw count at or below estimated background to this threshold value.\n" +
                        "Background threshold is estimated from Negative control probe counts or can be a defined count value.\n" +
                        "Probe counts less than threshold will be floored to the threshold count value.\n" +
                        "Background subtraction and thresholding will not apply for SNV probes");
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        // Rebuilds only when the design data changed, so returning to the page otherwise keeps the
        // panel and what was entered in it.
        if (isDataChanged(model)) {
            setLanes(model.getLanes());
            content.removeAll();

            parameterPanel = new BackgroundSubtractionParameterPanel(model);
            content.add(parameterPanel, BorderLayout.CENTER);
            parameterPanel.instantiateOnStartUp();
        }
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // pageClosed and isPageValid need parameterPanel to have been built by an earlier
        // pageOpened.
        parameterPanel.updateModel();
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        return parameterPanel.isPanelValid();
    }
}
