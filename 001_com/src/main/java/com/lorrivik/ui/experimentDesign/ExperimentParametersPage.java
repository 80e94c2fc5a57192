/*
 * Wizard page that shows one parameter panel per set: a tab for each set when there are several,
 * or a single panel placed directly when there is one. Panels are rebuilt on opening only when
 * needed, which keeps user edits across visits. Closing the page pushes every panel's values into
 * the model, and the page is valid only if all panels are.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.ui.component.TabbedPane;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ExperimentParametersPage extends ExperimentDesignPage {

    protected JPanel content;
    protected ExperimentParameterPanel[] parameterPanels;

    public ExperimentParametersPage(ExperimentDesignModel model, String title, String description) {
        super(model, title, description);
    }

    /**
     * Creates the content container that pageOpened fills, so it must run before pageOpened.
     */
    public JComponent createWizardContent() {
        content = new JPanel(new BorderLayout());
        return content;
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        int setCount = model.getNumberOfSets();
        // Rebuilds when there are no panels yet, when the set count has changed, or when the lane
        // samples changed since the panels were built. Checking panel 0 covers all the panels,
        // because they were created together from the same model. Otherwise the existing panels
        // are kept as they are.
        if (parameterPanels == null || setCount != parameterPanels.length || parameterPanels[0].isLaneSamplesChanged()) {
            content.removeAll();
            parameterPanels = new ExperimentParameterPanel[setCount];
            if (setCount > 1) {
                JideTabbedPane tabbedPane = new TabbedPane();
                for (int i = 0; i < setCount; i++) {
                    parameterPanels[i] = createPanel(model, i);
                    // Tabs are labelled from 1: the panel at index 0 appears as "Set1".
                    tabbedPane.addTab("Set" + (i + 1), parameterPanels[i]);
                }
                content.add(tabbedPane, BorderLayout.CENTER);
            } else {
                parameterPanels[0] = createPanel(model, 0);
                content.add(parameterPanels[0], BorderLayout.CENTER);
            }
        }
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // Assumes pageOpened has run, since parameterPanels is null until then.
        for (ExperimentParameterPanel panel : parameterPanels) {
            panel.updateModel();
        }
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        // Returns false at the first invalid panel, so the panels after it are not checked.
        for (ExperimentParameterPanel panel : parameterPanels) {
            if (!panel.isPanelValid()) {
                return false;
            }
        }
        return true;
    }

    protected abstract ExperimentParameterPanel createPanel(ExperimentDesignModel model, int setIndex);
}
