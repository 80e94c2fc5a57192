/*
 * Wizard page that shows one normalization parameter panel per set of the experiment. Its content
 * is an empty container that pageOpened fills. The panels are rebuilt only on first opening, when
 * the number of sets changes, or when the first panel reports a codeset change, so otherwise edits
 * survive going back and forth. For multiplexed or cross-RLF experiments it also trims the
 * experiment's normalization parameters before the panels read them. pageClosed writes every panel
 * into the model, and isPageValid requires every panel to accept its input.
 */
package com.lorrivik.ui.experimentDesign.normalization;

import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentDesignPage;
import com.lorrivik.ui.experimentDesign.ExperimentParameterPanel;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class NormalizationParametersPage extends ExperimentDesignPage {

    /**
     * Tab titles for GeneProtein experiments, indexed by set: set 0 is Protein and set 1 is GX;
     * more than two sets would index past the end.
     */
    public static final String[] GENE_PROTEIN_SET_NAMES = {"Protein", "GX"};
    private JPanel content;
    private ExperimentParameterPanel[] parameterPanels;

    public NormalizationParametersPage(ExperimentDesignModel model) {
        super(model, "Normalization Parameters", "Select Normalization type(s) and specify normalization parameters for your experiment.\n1. Select positive control normalization parameters.\n2. Select codeset content normalization parameters.");
    }

    /**
     * Every panel on this page comes from this method, so a subclass can override it to use a
     * different panel type for all sets.
     */
    protected ExperimentParameterPanel createPanel(ExperimentDesignModel model, int setIndex) {
        return new NormalizationParameterPanel(model, setIndex);
    }

    @Override
    public JComponent createWizardContent() {
        content = new JPanel(new BorderLayout());

        return content;
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        int setCount = model.getNumberOfSets();

        // The panels are rebuilt only in these cases, which also resets any values typed into
        // them.
        if ((parameterPanels == null) || setCount != parameterPanels.length || parameterPanels[0].isCodesetChanged()) {
            content.removeAll();
            parameterPanels = new ExperimentParameterPanel[setCount];

            // for multiplexed or cross-RLF experiments keep only the first
            // positive and the first content normalization parameter
            List<NormalizationParameter> normalizationParameters = model.getExperiment().getNormalizationParameters();
            // A null or empty list leaves the model's parameters unchanged.
            if (normalizationParameters != null && normalizationParameters.size() > 0) {
                List<NormalizationParameter> resultNormalizationParameters = new LinkedList<NormalizationParameter>();
                // Keeps the first POSITIVE and the first CONTENT parameter, sets each to set
                // number 0, and drops the rest. For example, positive and content parameters for
                // sets 0 and 1 become one positive and one content, both for set 0. The kept
                // objects are changed in place.
                if (model.getExperiment().isMultiplexed() || model.getExperiment().isCrossRLF()) {
                    boolean positiveNPWasAdded = false;
                    boolean contentNPWasAdded = false;
                    for (NormalizationParameter normalizationParameter : normalizationParameters) {
                        // positive controls
                        if (normalizationParameter.getNormalizationType() == NormalizationType.POSITIVE && !positiveNPWasAdded) {
                            // add for set 1
                            normalizationParameter.setSetNumber(0L);
                            resultNormalizationParameters.add(normalizationParameter);
                            positiveNPWasAdded = true;
                        }
                        // content controls
                        if (normalizationParameter.getNormalizationType() == NormalizationType.CONTENT && !contentNPWasAdded) {
                            // add for set 1
                            normalizationParameter.setSetNumber(0L);
                            resultNormalizationParameters.add(normalizationParameter);
                            contentNPWasAdded = true;
                        }
                    }
                    model.setNormalizationParameters(resultNormalizationParameters);
                } else {
                    model.setNormalizationParameters(normalizationParameters);
                }
            }

            // create tabbed preview
            if (setCount > 1) {
                JideTabbedPane tabbedPane = new TabbedPane();

                boolean geneProtein = getModel().getExperiment().getCodesetType() == CodesetType.GeneProtein;
                for (int i = 0; i < setCount; i++) {
                    parameterPanels[i] = createPanel(model, i);

                    if (geneProtein) {
                        tabbedPane.addTab(GENE_PROTEIN_SET_NAMES[i], parameterPanels[i]);
                    } else {
                        // Other codesets get 1-based titles: set index 0 shows as Set1.
                        tabbedPane.addTab("Set" + (i + 1), parameterPanels[i]);
                    }
                }
                // For GeneProtein the first set's positive control panel, which its own panel did
                // not add, is placed to the left of the tabs, so it is shown once, outside them.
                if (geneProtein) {
                    NormalizationParameterPanel parameterPanel = (NormalizationParameterPanel) parameterPanels[0];
                    JPanel positiveControlsContainer = parameterPanel.getPositiveNormalizationPanel();
                    JPanel mainPanel = new JPanel(new BorderLayout());
                    mainPanel.setBorder(new EmptyBorder(10, 10, 0, 10));
                    mainPanel.add(positiveControlsContainer, BorderLayout.CENTER);
                    content.add(mainPanel, BorderLayout.WEST);
                }
                content.add(tabbedPane, BorderLayout.CENTER);
            } else {
                parameterPanels[0] = createPanel(model, 0);

                content.add(parameterPanels[0], BorderLayout.CENTER);
            }
        }
    }

    /**
     * Updates the model from all parameter panels.
     *
     * @param model the wizard model
     */
    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // Needs pageOpened to have run, since parameterPanels stays null until then.
        for (ExperimentParameterPanel panel : parameterPanels) {
            panel.updateModel();
        }
    }

    /**
     * Checks if the wizard page data is valid
     *
     * @param model the wizard model
     * @return true if the page data is valid otherwise returns false
     */
    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        // Stops at the first panel that rejects its input.
        for (ExperimentParameterPanel panel : parameterPanels) {
            if (!panel.isPanelValid()) {
                return false;
            }
        }
        return true;
    }
}
