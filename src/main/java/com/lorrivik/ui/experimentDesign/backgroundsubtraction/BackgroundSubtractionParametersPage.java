/*
 * Wizard page that shows the background subtraction settings as one parameter panel. The
 * constructor passes a title and numbered help text to the base page. pageOpened builds the panel
 * the first time the page opens. It builds it again when the existing panel reports that the lane
 * samples have changed. Rebuilding drops the old panel, so the new one reads its state again from
 * the model and saved preferences.
 */
package com.lorrivik.ui.experimentDesign.backgroundsubtraction;

import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.ExperimentParametersPage;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.BackgroundSubtractionParameterPanel;

import java.awt.BorderLayout;

/**
 * Allow to set up background subtraction parameters of the experiment.
 */
public class BackgroundSubtractionParametersPage extends ExperimentParametersPage {

    /**
     * Constructor
     * @param model ExperimentDesignModel
     */
    public BackgroundSubtractionParametersPage(ExperimentDesignModel model) {
        super(model, "Background Subtraction Parameters",
                "1. Enable background subtraction for each sample by checking the \"Background Subtraction\" box.\n2. Then, select the method of background subtraction to be applied.\n3. Negative control subtraction will subtract a constant count value from each probe in a lane based on the observed negative controls.\n4. Blank lane subtraction will subtract probe and lane specific values derived from a user selected (typically blank) lane.");
    }

    @Override
    protected ExperimentParameterPanel createPanel(ExperimentDesignModel model, int index) {
        return new BackgroundSubtractionParameterPanel(model, index);
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        // Only one panel is ever built, with index 0, so parameterPanels[0] exists whenever
        // parameterPanels is non-null.
        int experimentSetNumber = 1;
        // The null check comes first so isLaneSamplesChanged is only asked of a panel that already
        // exists.
        if (parameterPanels == null || parameterPanels[0].isLaneSamplesChanged()) {
            content.removeAll();
            parameterPanels = new ExperimentParameterPanel[experimentSetNumber];
            for (int i = 0; i < experimentSetNumber; i++) {
                parameterPanels[i] = createPanel(model, i);
                content.add(parameterPanels[i], BorderLayout.CENTER);
            }
        }
    }
}
