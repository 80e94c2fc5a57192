/*
 * Shows the negative-control subtraction settings as one sub-panel per analyte type found in the
 * experiment's codeset or codesets, in tabs when there is more than one. The constructor builds a
 * sub-panel for each analyte type once. Each initialize call picks the sub-panels that apply,
 * records them in activeSubPanels and lays them out; analyte types that have no sub-panel of their
 * own are handed to the SYSTEM sub-panel. updateModel, isPanelValid, isAvailable and
 * setupEnabledState act only on activeSubPanels, so they see no sub-panel until initialize has
 * run.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.ValidationInfo;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.PreferenceBackgroundProperties;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.BaseBSPanel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel.AbstractSubPanel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel.BSSubPanelFactory;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel.BSSystemSubPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NegativeBSPanel extends BaseBSPanel {

    /**
     * One sub-panel per analyte type, built once in the constructor and reused by every initialize
     * call; an entry is null when the factory gives no sub-panel for that type.
     */
    private Map<AnalyteType, AbstractSubPanel> allSubPanelsMap;
    /**
     * Sub-panels shown by the latest initialize, in the order of the analyte type list; the other
     * methods act only on these.
     */
    private List<AbstractSubPanel> activeSubPanels;
    /**
     * Container that initialize empties and refills; it is set by createContent, so createContent
     * must run before initialize.
     */
    private JPanel mainPanel;

    public NegativeBSPanel(ExperimentDesignModel model,
                           List<BackgroundParameter> parameters,
                           PreferenceBackgroundProperties properties) {
        super(model, parameters, properties, "Negative control subtraction", false);
        allSubPanelsMap = new HashMap<>();
        activeSubPanels = new ArrayList<>();
        BSSubPanelFactory subPanelFactory = new BSSubPanelFactory();

        for (AnalyteType analyteType : AnalyteType.values()) {
            if (!allSubPanelsMap.containsKey(analyteType)) {
                // A null from the factory is stored as it is; initialize reads a null entry as a
                // type with no tab of its own.
                allSubPanelsMap.put(analyteType, subPanelFactory.getSubPanel(analyteType));
            }
        }

        add(createContent(), BorderLayout.CENTER);
    }

    @Override
    public JComponent createContent() {
        mainPanel = new JPanel(new BorderLayout());
        return mainPanel;
    }

    @Override
    public void initialize() {
        // Clearing the active list and the main panel first lets initialize run again without
        // duplicating sub-panels or tabs.
        activeSubPanels.clear();

        mainPanel.removeAll();
        TabbedPane tpnSubPanels = new TabbedPane();

        // Cross-RLF experiments use only the analyte types common to all codesets; other
        // experiments read the single codeset.
        List<AnalyteTypeDetails> analyteTypeDetailsList =
                model.getExperiment().isCrossRLF() ?
                        CodesetUtil.getCommonAnalyteTypeDetails(model.getCodesets()) :
                        CodesetUtil.getAnalyteTypeDetailsList(model.getSingleCodeset());
        List<AnalyteTypeDetails> sharedNegativeBackgroundSubtractionAnalyteTypeDetailsList = new ArrayList<>();


        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            // SNV never gets a negative-control tab and is never passed to the SYSTEM sub-panel.
            if (analyteType == AnalyteType.SNV) {
                continue;
            }

            // SYSTEM gets a tab only beside mRNA, miRNA, CNV or FUSION: with the list {SYSTEM,
            // miRNA} it is shown, and with {SYSTEM} alone it is skipped.
            if (analyteType == AnalyteType.SYSTEM && !isSystemTabRequired(analyteTypeDetailsList)) {
                continue;
            }

            AbstractSubPanel abstractSubPanel = allSubPanelsMap.get(analyteType);
            // A type without its own sub-panel is collected for the SYSTEM sub-panel instead of
            // getting a tab.
            if (abstractSubPanel == null) {
                sharedNegativeBackgroundSubtractionAnalyteTypeDetailsList.add(analyteTypeDetails);
                continue;
            }
            activeSubPanels.add(abstractSubPanel);

            // The tab is added before initialize, and its enabled flag is set afterwards, so the
            // flag reflects the sub-panel as loaded with this type's details, its Negative
            // background parameter and the lanes.
            tpnSubPanels.addTab(analyteType.getLabel(), abstractSubPanel);
            abstractSubPanel.initialize(analyteTypeDetails, getBackgroundParameter(analyteType, BackgroundType.Negative), model.getLanes());
            Experiment experiment = model.getExperiment();
            // For a build experiment the saved preferences are not applied, so the sub-panel keeps
            // what initialize loaded from the parameter.
            if (!experiment.isBuild()) {
                abstractSubPanel.applyProperties(properties, experiment.isMultiplexed32());
            }
            tpnSubPanels.setEnabledAt(tpnSubPanels.indexOfTab(analyteType.getLabel()), abstractSubPanel.isAvailable());
        }

        // when multiple not supported subpanels exist, one for all analyte types
        if (!sharedNegativeBackgroundSubtractionAnalyteTypeDetailsList.isEmpty()) {
            // Assumes the factory built a BSSystemSubPanel for SYSTEM; otherwise the cast fails.
            // The title is changed only when the SYSTEM tab was added above.
            BSSystemSubPanel abstractSubPanel = (BSSystemSubPanel) allSubPanelsMap.get(AnalyteType.SYSTEM);
            // This runs even when no SYSTEM tab was added, so the SYSTEM sub-panel can hold these
            // types without being in activeSubPanels.
            abstractSubPanel.setRelatedAnalyteTypes(AnalyteTypeDetailsUtil.getAnalyteTypes(sharedNegativeBackgroundSubtractionAnalyteTypeDetailsList));
            int systemSubPanelIndex = tpnSubPanels.indexOfTab(AnalyteType.SYSTEM.getLabel());
            if (systemSubPanelIndex >= 0) {
                tpnSubPanels.setTitleAt(systemSubPanelIndex, AnalyteTypeDetailsUtil.getPanelNameWithoutControl(sharedNegativeBackgroundSubtractionAnalyteTypeDetailsList));
            }
        }

        // With one tab, its sub-panel is moved out of the tabbed pane straight into mainPanel, so
        // no tab header is shown; Swing removes a component from its old parent when it is added
        // to a new one. With zero or several tabs, the tabbed pane itself is added.
        if (tpnSubPanels.getTabCount() == 1) {
            mainPanel.add(tpnSubPanels.getComponentAt(0), BorderLayout.CENTER);
        } else {
            mainPanel.add(tpnSubPanels, BorderLayout.CENTER);
        }

        // The panel may already be on screen, so the layout has to be redone for the replaced
        // children.
        mainPanel.revalidate();
        enableRightComponent(BackgroundType.Negative);
    }

    private boolean isSystemTabRequired(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        // True only when the list holds SYSTEM together with at least one of mRNA, miRNA, CNV or
        // FUSION.
        return AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList,
                new AnalyteType[]{AnalyteType.SYSTEM}) &&
                AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList,
                        new AnalyteType[]{AnalyteType.mRNA, AnalyteType.miRNA, AnalyteType.CNV, AnalyteType.FUSION});
    }

    @Override
    public void updateModel() {
        // An unselected panel adds nothing. Otherwise each active sub-panel appends one parameter
        // to the shared list, which is not cleared here, and saves its values to the application
        // preferences.
        if (isSelected()) {
            for (AbstractSubPanel abstractSubPanel : activeSubPanels) {
                parameters.add(abstractSubPanel.getParameter());
                abstractSubPanel.saveProperties(model.getApplication().getPreferences());
            }
        }
    }

    @Override
    public boolean isPanelValid() {
        // An unselected panel passes without checks. Otherwise the first invalid sub-panel in tab
        // order shows its warning and ends the loop, so later sub-panels are not checked.
        if (isSelected()) {
            ExperimentWizard wizard = model.getWizard();
            for (AbstractSubPanel abstractSubPanel : activeSubPanels) {
                ValidationInfo validationInfo = abstractSubPanel.checkIfValid();
                if (!validationInfo.isValid()) {
                    wizard.showWarning(validationInfo.getWarningTitle(), validationInfo.getWarningMessage());
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isAvailable() {

        // 32-plex experiments never offer this panel. Otherwise one available active sub-panel is
        // enough; with no active sub-panels, as before the first initialize, the result is false.
        if (model.getExperiment().isMultiplexed32()) {
            return false;
        }

        for (AbstractSubPanel abstractSubPanel : activeSubPanels) {
            if (abstractSubPanel.isAvailable()) {
                return true;
            }
        }

        return false;
    }

    /*
     * Enables or disables each subpanel depending on its availability.
     */
    @Override
    protected void setupEnabledState(JComponent parent, boolean isParentEnabled) {
        // An unavailable panel or a disabled parent disables the whole subtree and stops here.
        if (!isAvailable() || !isParentEnabled) {
            super.setupEnabledState(parent, false);
            return;
        }
        // The per-sub-panel calls come after the parent call, so each sub-panel ends up enabled
        // according to its own availability, not the parent's state.
        super.setupEnabledState(parent, true);
        for (AbstractSubPanel abstractSubPanel : activeSubPanels) {
            if (abstractSubPanel.isAvailable()) {
                super.setupEnabledState(abstractSubPanel, true);
            } else {
                super.setupEnabledState(abstractSubPanel, false);
            }
        }
    }
}
