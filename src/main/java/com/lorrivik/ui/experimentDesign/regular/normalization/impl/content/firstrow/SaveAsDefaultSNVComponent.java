/*
 * Builds the first-row control of the SNV content normalization sub-panel. It has one radio button
 * that, when clicked, selects the cached SNV reference records in the shared gene table, and a
 * "Save as default" button wired to the listener taken from the panel params. The constructor
 * builds the widgets through createContent, so initialize can rely on radioButtonREF existing.
 * initialize ensures the per-analyte cache holds all three SNV record lists, checks the radio
 * button against the REF list and replays a stored SNV_REF choice by clicking it. updateModel
 * writes SNV_REF back to the parameter only while the button is selected.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow;

import com.jidesoft.grid.DualTable;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizationParameter.HousekeepingGenesOption;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.ui.component.custom.NormalizationCustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This component should be used as the first row component for the content normalization SNV sub-panel.
 */
public class SaveAsDefaultSNVComponent extends NormalizationCustomComponent {

    /**
     * Its action goes straight to the listener taken from NormalizationPanelParams; this class
     * adds no handling of its own.
     */
    protected JButton saveAsDefaultButton;
    /**
     * The only member of its ButtonGroup, so once selected it cannot be deselected from the UI.
     */
    protected JRadioButton radioButtonREF;

    /**
     * Table owned by the enclosing sub-panel; clicking the radio button changes that panel's
     * selection directly.
     */
    protected DualTable geneTable;

    protected ActionListener buttonListener;
    protected String featureName;

    public SaveAsDefaultSNVComponent(NormalizationPanelParams panelParams,
                                     DualTable geneTable) {
        super(panelParams.getModel(),
                panelParams.getAnalyteType());
        this.geneTable = geneTable;
        buttonListener = panelParams.getButtonListener();
        featureName = panelParams.getFeatureName();
        setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
        setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        // Comes after the fields are set, because createContent reads buttonListener and
        // featureName, and its radio listener reads geneTable.
        add(createContent(), BorderLayout.CENTER);
    }

    @Override
    public JComponent createContent() {
        saveAsDefaultButton = new JButton("Save as default");
        saveAsDefaultButton.addActionListener(buttonListener);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));

        JPanel customSelectorPanel = createCustomSelectorPanel();

        JPanel saveAsDefaultPanel = new JPanel();
        // The two leading spaces pad the text away from the button; featureName is inserted
        // verbatim into the sentence.
        JLabel saveAsDefaultLabel = new JLabel("  Set normalization " + featureName + " as default for subsequent experiments.");
        saveAsDefaultPanel.setLayout(new BorderLayout());
        saveAsDefaultPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        saveAsDefaultPanel.add(saveAsDefaultButton, BorderLayout.WEST);
        saveAsDefaultPanel.add(saveAsDefaultLabel, BorderLayout.CENTER);

        mainPanel.add(customSelectorPanel, BorderLayout.CENTER);
        JPanel wrapper = new JPanel();
        wrapper.setLayout(new BorderLayout());
        wrapper.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        // Placing the row WEST inside the wrapper keeps the button and label at their preferred
        // width instead of stretching across the SOUTH slot.
        wrapper.add(saveAsDefaultPanel, BorderLayout.WEST);
        mainPanel.add(wrapper, BorderLayout.SOUTH);
        return mainPanel;
    }

    protected JPanel createCustomSelectorPanel() {
        JPanel result = new JPanel();
        // Horizontal box with a 5-pixel gap; the FIX constraints below keep each piece at its
        // preferred size.
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
        result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        radioButtonREF = new JRadioButton("SNV_REF");

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioButtonREF);

        // The cache is read at click time, not when the listener is built, so it sees the lists
        // that initialize stores.
        radioButtonREF.addActionListener(e -> selectCodesetRecords(geneTable, codesetRecordsCache.get(analyteTypeDetails).get(HousekeepingGenesOption.SNV_REF)));

        setRadioButtonProperties(radioButtonREF);

        result.add(new JLabel("Select"), JideBoxLayout.FIX);
        result.add(radioButtonREF, JideBoxLayout.FIX);
        result.add(new JLabel("genes for normalization"), JideBoxLayout.FIX);

        return result;
    }


    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails,
                           NormalizationParameter parameter,
                           PreferenceNormalizationProperties properties) {
        super.initialize(analyteTypeDetails, parameter, properties);
        // This map is the shared per-analyte cache, so lists put here stay available to later
        // calls and to other users of the same cache.
        Map<HousekeepingGenesOption, List<CodesetRecord>> codesetRecordsMap = codesetRecordsCache.get(analyteTypeDetails);
        // If any of the three SNV entries is missing, all three are rebuilt together, keeping them
        // consistent; if all are present, nothing is recomputed.
        if (!codesetRecordsMap.containsKey(HousekeepingGenesOption.SNV_REF) || !codesetRecordsMap.containsKey(HousekeepingGenesOption.SNV_PCR_CTL) || !codesetRecordsMap.containsKey(HousekeepingGenesOption.SNV_INPUT_CTL)) {
            List<CodesetRecord> snvREFCodesetRecords = AnalyteTypeDetailsUtil.getSNVREFCodesetRecords(analyteTypeDetails);
            List<CodesetRecord> snvPCRCodesetRecords = AnalyteTypeDetailsUtil.getSNVPCRCodesetRecords(analyteTypeDetails);
            List<CodesetRecord> snvINPUTCodesetRecords = AnalyteTypeDetailsUtil.getSNVINPUTCodesetRecords(analyteTypeDetails);
            // Statistics are filled from the model's lanes before caching, so the cached records
            // already carry them.
            CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), snvREFCodesetRecords);
            CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), snvPCRCodesetRecords);
            CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), snvINPUTCodesetRecords);
            codesetRecordsMap.put(HousekeepingGenesOption.SNV_REF, snvREFCodesetRecords);
            codesetRecordsMap.put(HousekeepingGenesOption.SNV_PCR_CTL, snvPCRCodesetRecords);
            codesetRecordsMap.put(HousekeepingGenesOption.SNV_INPUT_CTL, snvINPUTCodesetRecords);
        }
        // Only the REF list decides the radio button's state; the PCR and INPUT lists are cached
        // but not used here.
        disableRadioButtonIfNeeded(radioButtonREF, codesetRecordsMap.get(HousekeepingGenesOption.SNV_REF));

        // Only SNV_REF has a case; any other stored option leaves the button unselected and the
        // table selection untouched.
        switch (parameter.getHousekeepingGenesOption()) {
            case SNV_REF:
                radioButtonREF.setSelected(true);
                // doClick fires the action listener, which selects the REF records in geneTable;
                // setSelected alone would not trigger it.
                radioButtonREF.doClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void switchOffOnStartUp() {
        // Reads the same cache entry as initialize, so it depends on initialize having run first
        // for this analyteTypeDetails.
        disableRadioButtonIfNeeded(radioButtonREF, codesetRecordsCache.get(analyteTypeDetails).get(HousekeepingGenesOption.SNV_REF));
    }

    @Override
    public void updateModel() {
        // When the button is not selected, the parameter keeps whatever option it already had.
        if (radioButtonREF.isSelected()) {
            parameter.setHousekeepingGenesOption(HousekeepingGenesOption.SNV_REF);
        }
    }

    /**
     * Nothing to clear: this row owns no parameter data beyond the option written in updateModel.
     */
    @Override
    public void resetModel() {
    }

}
