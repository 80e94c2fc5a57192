/*
 * Builds the positive control normalization section for one set: a selectable table of the set's
 * positive control records, a mean type choice, and a flagging range with min and max spinners and
 * a remove check box. For 32-plex experiments it adds Top 3 or All radio buttons and a button that
 * saves the chosen genes as a default. The constructor must create the save button before
 * createContent, which fills every control and the table model. The mean type and range start from
 * the NormalizationParameter when it has a non-zero id, and otherwise from the stored
 * PreferenceNormalizationProperties. isPanelValid guards the selection and range, and updateModel
 * copies the controls back into the parameter and rewrites the stored defaults in Preferences.
 */
package com.lorrivik.ui.experimentDesign.normalization.impl;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.tableModel.CodesetRecordSelectionTableModel;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.normalization.PreferenceNormalizationProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class PositiveNormalizationPanel extends BaseNormalizationPanel {

    /**
     * Created in createContent and read by the save button, updateModel and isPanelValid, so none
     * of these may run before the content is built.
     */
    private CodesetRecordSelectionTableModel tableModel;

    private JCheckBox checkBoxRemove;
    private JComboBox<MeanType> comboBoxMean;
    private JSpinner spinnerMin;
    private JSpinner spinnerMax;

    private JButton saveAsDefaultButton;
    /**
     * Both radio buttons exist only for 32-plex experiments and stay null otherwise, which
     * updateModel checks before reading them.
     */
    private JRadioButton radioButtonTop3;
    private JRadioButton radioButtonAllPos;

    public PositiveNormalizationPanel(final ExperimentDesignModel model, NormalizationParameter parameter, PreferenceNormalizationProperties properties, int setIndex) {
        super(model, parameter,properties, "1. Positive Control Normalization", setIndex);

        // Created before createContent runs because the 32-plex layout adds this button to a
        // panel; creating it afterwards would hand the layout a null component.
        this.saveAsDefaultButton = new JButton("Save as default");
        this.saveAsDefaultButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // remember the selected positive controls per codeset for later 32-plex experiments
                Preferences preferences = model.getApplication().getPreferences();
                // Gene names go into a set, so records sharing a gene name are stored once.
                Set<CodesetRecord> selectedRecords = tableModel.getSelectedRecords();
                Set<String> geneNames = new HashSet<String>();
                for (CodesetRecord record : selectedRecords) {
                    geneNames.add(record.getGeneName());
                }
                // The key joins Plex32, the name of the first codeset in the model and
                // selected_pos_controls, so only that codeset's choice is saved, and saving again
                // overwrites it.
                PreferencesUtil.put(preferences, "Plex32" + ((Codeset) model.getCodeset().get(0)).getCodesetName() + "selected_pos_controls", geneNames);
            }
        });
        // Content is built last, after the superclass has created the switcher that createContent
        // may disable.
        add(createContent(), BorderLayout.CENTER);
    }

    public JComponent createContent() {

        JPanel mainPanel = new JPanel();
        // The fixed preferred size is 245 by 100 on Windows and 320 by 100 elsewhere;
        // createCustomPosSelectorPanel derives its label width from this width.
        mainPanel.setPreferredSize(new Dimension(SystemInfo.isWindowsOS() ? 245 : 320, 100));
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS,10));

        // All positive controls of this set fill the table, and the parameter's current records
        // mark which rows start selected.
        List<CodesetRecord> allRecords = model.getPositiveControls(setIndex);
        List<CodesetRecord> selectedRecords = parameter.getCodesetRecords();

        this.tableModel = new CodesetRecordSelectionTableModel();
        this.tableModel.setData(allRecords, selectedRecords);
        JTable positiveTable = tableModel.createTable();

        JPanel tableContainer = new JPanel(new BorderLayout());
        tableContainer.setBackground(positiveTable.getBackground());
        tableContainer.setBorder(VIEW_DEFAULT_BORDER);
        // A 32-plex table sits in a 350 by 200 scroll pane with the radio and save panel below it.
        // Otherwise the table is added bare with every row shown, and a JTable outside a scroll
        // pane does not place its own header.
        if(model.getExperiment().isMultiplexed32()){
            JScrollPane scrollPane = new JScrollPane(positiveTable);
            scrollPane.setPreferredSize(new Dimension(350,200));
            scrollPane.setBorder(new EmptyBorder(0,0,0,0));
            tableContainer.add(scrollPane,BorderLayout.NORTH);
            mainPanel.add(tableContainer, "fix");
            mainPanel.add(createPositiveCustomSelectorAndSavePanel(mainPanel), "fix");
        }else{
            tableContainer.add(positiveTable, BorderLayout.NORTH);
            mainPanel.add(tableContainer, "fix");
        }

        // The empty label is the only vary component, so it takes the spare height and pushes the
        // mean and range panels down.
        mainPanel.add(new JLabel(), "vary");
        mainPanel.add(createPositiveComputingMeanPanel(), "fix");

        mainPanel.add(createPositiveRemovePanel(), "fix");

        // With no positive controls for this set, the section is forced off and its switcher can
        // no longer be turned on, which also skips the empty-selection check in isPanelValid.
        if (allRecords.isEmpty()) {
            switcher.setSelected(false);
            switcher.setEnabled(false);
        }
        return mainPanel;
    }

    public void updateModel() {
        // The parameter's own record list is cleared and refilled in place, so anything else
        // holding that list sees the new selection.
        parameter.getCodesetRecords().clear();
        parameter.getCodesetRecords().addAll(tableModel.getSelectedRecords());
        parameter.setMeanType((MeanType) comboBoxMean.getSelectedItem());
        parameter.setNormRangeMin(((Number) spinnerMin.getValue()).doubleValue());
        parameter.setNormRangeMax(((Number) spinnerMax.getValue()).doubleValue());
        parameter.setRemoveNotInRangeFlag(checkBoxRemove.isSelected());
        // When the radio buttons were never created, the parameter keeps the housekeeping option
        // it already had.
        if (radioButtonTop3 != null && radioButtonTop3.isSelected()) {
            parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Top3);
        } else if (radioButtonAllPos != null && radioButtonAllPos.isSelected()) {
            parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.All);
        }
        parameter.setEnabled(switcher.isSelected());

        CodesetType codesetType = model.getExperiment().getCodesetType();
        // The properties field is replaced by the copy stored under NormalizationProperties
        // followed by the codeset type and set index, so each codeset type and set keeps separate
        // defaults; with nothing stored, a new instance with default values is used.
        properties = (PreferenceNormalizationProperties) PreferencesUtil.get(model.getApplication().getPreferences(), "NormalizationProperties" + codesetType + setIndex);
        if (properties == null) {
            properties = new PreferenceNormalizationProperties();
        }

        // For a GeneProtein codeset only the protein set writes positive defaults, and the other
        // set stores the loaded or new instance back unchanged. Every other codeset type always
        // writes them. For example, a GeneProtein set named Protein saves its mean type, range and
        // housekeeping option, while the other set leaves these fields as they were.
        if (codesetType == CodesetType.GeneProtein) {
            if (isProteinSet()) {
                properties.setPositiveNormalizationMeanType(parameter.getMeanType());
                properties.setMaxPositiveNormalizationRange(parameter.getNormRangeMax());
                properties.setMinPositiveNormalizationRange(parameter.getNormRangeMin());
                properties.setHousekeepingGenesOption(parameter.getHousekeepingGenesOption());
            }
        } else {
            properties.setPositiveNormalizationMeanType(parameter.getMeanType());
            properties.setMaxPositiveNormalizationRange(parameter.getNormRangeMax());
            properties.setMinPositiveNormalizationRange(parameter.getNormRangeMin());
            properties.setHousekeepingGenesOption(parameter.getHousekeepingGenesOption());
        }

        PreferencesUtil.put(model.getApplication().getPreferences(), "NormalizationProperties" + codesetType + setIndex, properties);
    }

    public void setupDefaultControlsState() {
        // Enables or disables this panel's components to match the switcher, passing the switcher
        // itself to ComponentUtil.
        ComponentUtil.enableComponentTree(this, switcher.isSelected(), switcher);
    }

    public boolean isPanelValid() {
        ExperimentWizard wizard = model.getWizard();
        // An empty selection is rejected only for an enabled section outside 32-plex experiments.
        if (!model.getExperiment().isMultiplexed32() && switcher.isSelected() && tableModel.getSelectedRecords().isEmpty()) {
            wizard.showWarning("No Positive Control Codes Selected", "Positive codes list cannot be empty.");
            return false;
        }

        // Only a minimum above the maximum fails: 0.3 to 3.0 passes, 3.0 to 0.3 fails, and equal
        // bounds pass.
        if (((Number) spinnerMin.getValue()).doubleValue() > ((Number) spinnerMax.getValue()).doubleValue()) {
            wizard.showWarning("Wrong Factor Range", "Maximum factor value must exceed the minimum factor value.");
            return false;
        }

        return true;
    }


    /**
     * Places the radio selector in the center and, beneath it at the left, the save button
     * followed by its trailing label text.
     */
    private JPanel createPositiveCustomSelectorAndSavePanel(final JPanel headPanel) {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
        mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        JPanel customSelectorPanel = createCustomPosSelectorPanel(headPanel);
        JPanel saveAsDefaultPanel = new JPanel();
        JLabel saveAsDefaultLabel = new JLabel(" for experiments.");
        saveAsDefaultPanel.setLayout(new BorderLayout());
        saveAsDefaultPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        saveAsDefaultPanel.add(saveAsDefaultButton, BorderLayout.WEST);
        saveAsDefaultPanel.add(saveAsDefaultLabel, BorderLayout.CENTER);
        mainPanel.add(customSelectorPanel, BorderLayout.CENTER);

        JPanel wrapper = new JPanel();
        wrapper.setLayout(new BorderLayout());
        wrapper.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        wrapper.add(saveAsDefaultPanel, BorderLayout.WEST);
        mainPanel.add(wrapper, BorderLayout.SOUTH);
        return mainPanel;
    }

    private JPanel createCustomPosSelectorPanel(final JPanel headPanel) {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS,5));
        mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        // The label width is the head panel's preferred width minus 95, and createContent has
        // already fixed that width: 245 - 95 = 150 pixels on Windows and 320 - 95 = 225 elsewhere.
        int radioButtonTextWidth = (int) ((headPanel.getPreferredSize().getWidth() - 95));

        // HTML text with a fixed body width makes the long labels wrap within the panel.
        this.radioButtonAllPos = new JRadioButton("<html><body style='width: "
                + radioButtonTextWidth + "px;'>"
                + "<b>All</b> to use all measured counts "
                + "for POS control ERCC normalization"
                + "</body></html>\"");
        String top3Text = "<html><body style='width: "
                + radioButtonTextWidth + "px;'>"
                + "<b>Top 3</b> to use the 3 highest counts "
                + "for POS control ERCC normalization"
                + "</body></html>\"";
        // This counts the positive controls of set 0, not of setIndex; fewer than 3 leaves Top 3
        // disabled and grayed and selects All.
        if (model.getPositiveControls(0).size() < 3) {
            this.radioButtonTop3 = new JRadioButton(top3Text);
            radioButtonAllPos.setSelected(true);
            radioButtonTop3.setEnabled(false);
            radioButtonTop3.setForeground(Color.gray);
        } else {
            this.radioButtonTop3 = new JRadioButton(top3Text);
            // The parameter's option must not be null here, since a switch on a null enum throws
            // NullPointerException; any option other than Top3 or All selects Top 3.
            switch (parameter.getHousekeepingGenesOption()) {
                case Top3:
                    radioButtonTop3.setSelected(true);
                    break;
                case All:
                    radioButtonAllPos.setSelected(true);
                    break;
                default:
                    radioButtonTop3.setSelected(true);
                    break;
            }
        }
        // The group makes the two buttons mutually exclusive.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioButtonTop3);
        buttonGroup.add(radioButtonAllPos);
        Insets radioInsets = new Insets(0, 0, 0, 0);
        radioButtonTop3.setMargin(radioInsets);
        radioButtonTop3.setOpaque(false);
        radioButtonAllPos.setMargin(radioInsets);
        radioButtonAllPos.setOpaque(false);

        mainPanel.add(new JLabel("Select"), "fix");
        mainPanel.add(radioButtonTop3, "fix");
        mainPanel.add(Box.createVerticalStrut(3));
        mainPanel.add(radioButtonAllPos, "fix");
        mainPanel.add(Box.createVerticalStrut(5));
        return mainPanel;
    }

    private JPanel createPositiveComputingMeanPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout(4, 4));
        mainPanel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
        mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        JPanel factorPanelFirstLine = new JPanel();
        factorPanelFirstLine.setLayout(new JideBoxLayout(factorPanelFirstLine, JideBoxLayout.X_AXIS,5));
        factorPanelFirstLine.setOpaque(false);
        factorPanelFirstLine.add(new JLabel("Use"), "fix");

        // The properties passed to the constructor decide the start value only for a parameter
        // whose id is 0: their stored mean type wins when present, otherwise the parameter's is
        // used. A parameter with a non-zero id, or a panel with no properties at all, shows the
        // parameter's own mean type.
        comboBoxMean = new JComboBox<MeanType>(MeanType.values());
        if(properties != null){
            if(parameter.getId() != 0){
                comboBoxMean.setSelectedItem(parameter.getMeanType());
            }else{
                MeanType meanType = properties.getPositiveNormalizationMeanType();
                if(meanType != null){
                    comboBoxMean.setSelectedItem(meanType);
                }else{
                    comboBoxMean.setSelectedItem(parameter.getMeanType());
                }
            }
        }else{
            comboBoxMean.setSelectedItem(parameter.getMeanType());
        }
        factorPanelFirstLine.add(comboBoxMean, "fix");
        factorPanelFirstLine.add(new JLabel("to compute"), "fix");

        mainPanel.add(factorPanelFirstLine, BorderLayout.NORTH);
        mainPanel.add(new JLabel("normalization factor"), BorderLayout.SOUTH);

        return mainPanel;
    }

    private JPanel createPositiveRemovePanel() {
        // The model defaults are 0.3 and 3.0 within 0 to 100 in steps of 0.01, but each is
        // replaced at once: from the properties' range when the properties exist and the
        // parameter's id is 0, otherwise from the parameter. A properties object never filled in
        // gives 0.0 for both.
        spinnerMin = new JSpinner(new SpinnerNumberModel(0.3, 0, 100.0, 0.01));
        spinnerMin.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
        if(properties != null && parameter.getId() == 0){
            spinnerMin.setValue(properties.getMinPositiveNormalizationRange());
        }else{
            spinnerMin.setValue(parameter.getNormRangeMin());
        }

        spinnerMax = new JSpinner(new SpinnerNumberModel(3.0, 0, 100.0, 0.01));
        spinnerMax.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
        if(properties != null && parameter.getId() == 0){
            spinnerMax.setValue(properties.getMaxPositiveNormalizationRange());
        }else{
            spinnerMax.setValue(parameter.getNormRangeMax());
        }

        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
        mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        checkBoxRemove = new JCheckBox();
        checkBoxRemove.setOpaque(false);
        checkBoxRemove.setMargin(new Insets(0, 0, 0, 0));
        // The remove box always starts from the parameter's flag, never from the stored
        // properties.
        checkBoxRemove.setSelected(parameter.isRemoveNotInRangeFlag());

        JPanel factorPanelFirstLine = new JPanel();
        factorPanelFirstLine.setLayout(new JideBoxLayout(factorPanelFirstLine, JideBoxLayout.X_AXIS,5));
        factorPanelFirstLine.setOpaque(false);
        factorPanelFirstLine.add(new JLabel("Flag lanes if normalization factor is outside"), "fix");

        mainPanel.add(factorPanelFirstLine, BorderLayout.NORTH);

        JPanel factorPanelSecondLine = new JPanel();
        factorPanelSecondLine.setLayout(new JideBoxLayout(factorPanelSecondLine, JideBoxLayout.X_AXIS,5));
        factorPanelSecondLine.setOpaque(false);
        // The second line reads of the, min, -, max, range, completing the sentence begun on the
        // first line.
        factorPanelSecondLine.add(new JLabel("of the"), "fix");
        factorPanelSecondLine.add(spinnerMin, "fix");
        factorPanelSecondLine.add(new JLabel("-"), "fix");
        factorPanelSecondLine.add(spinnerMax, "fix");
        factorPanelSecondLine.add(new JLabel("range"), "fix");
        mainPanel.add(factorPanelSecondLine, BorderLayout.CENTER);
        return mainPanel;
    }

}
