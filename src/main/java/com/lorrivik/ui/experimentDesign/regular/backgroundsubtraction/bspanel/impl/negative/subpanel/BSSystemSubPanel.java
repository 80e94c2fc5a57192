/*
 * Sub-panel for system background whose result is marked as shared between several analyte types.
 * The second row takes a whole number of standard deviations and stays visible only while Mean is
 * selected. initialize loads negative codeset records with lane statistics and seeds the combo and
 * spinner from the stored standard deviation. getParameter builds a fresh Negative parameter with
 * the selection, calculation type, standard deviation and related analyte types as JSON, so
 * setRelatedAnalyteTypes should be called first.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class BSSystemSubPanel extends AbstractSubPanel {
    /**
     * Serialized into the parameter by getParameter; null until setRelatedAnalyteTypes is called.
     */
    private List<AnalyteType> relatedAnalyteTypes;
    private JSpinner stDevSpinner;

    public BSSystemSubPanel(AnalyteType analyteType) {
        super(analyteType);
        // The whole tree starts disabled; checkIfValid ignores the method choice until the combo
        // is enabled.
        setupEnabledState(this, false);
    }

    public JPanel createCalculationSelectorContainer() {
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
        mainPanel.setBackground(UIConstants.PANEL_LIGHT_BACKGROUND_COLOR);
        mainPanel.setOpaque(true);

        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(2, 2, 2, 2);
        mainPanel.add(new JLabel("Subtract"), c);

        c.gridx = 1;
        c.gridwidth = 2;
        BackgroundCalculationType[] calculationTypes = BackgroundCalculationType.values();

        calculationTypeComboBox = new JComboBox<>(calculationTypes);
        mainPanel.add(calculationTypeComboBox, c);

        List<JComponent> secondLineComponents = new LinkedList<>();

        c.gridx = 3;
        c.gridwidth = 1;
        mainPanel.add(new JLabel("of Negative Controls"), c);

        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.LINE_END;
        // Row 1 reads "+ n standard deviations", with the spinner between the two labels; all
        // three are toggled as one group.
        JLabel labelPlusMinus = new JLabel("+");
        secondLineComponents.add(labelPlusMinus);
        mainPanel.add(labelPlusMinus, c);

        // Integer-only model from 0 to 100 in steps of 1, because all arguments are int.
        stDevSpinner = new JSpinner(new SpinnerNumberModel(
            0,
            0,
            100,
            1
        ));
        stDevSpinner.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        secondLineComponents.add(stDevSpinner);
        mainPanel.add(stDevSpinner, c);

        c.gridx = 2;
        // Continues row 1 after the spinner, with a width of 2 so the label spans columns 2 and 3.
        c.gridwidth = 2;
        JLabel labelStandardDeviation = new JLabel("standard deviations");
        labelStandardDeviation.setToolTipText("standard deviations for the background level calculation");
        secondLineComponents.add(labelStandardDeviation);
        mainPanel.add(labelStandardDeviation, c);

        // Only Mean shows the second row; every other type, including the DESELECTED event for an
        // outgoing Mean, hides it, so the final SELECTED event decides.
        calculationTypeComboBox.addItemListener((ItemEvent e) -> {
            // True only on the first event, when no constant has yet been removed; index 0 is then
            // dropped for good.
            if (calculationTypeComboBox.getItemCount() == calculationTypes.length) {
                calculationTypeComboBox.removeItemAt(0);
            }

            BackgroundCalculationType calculationType = (BackgroundCalculationType) e.getItem();
            if (calculationType == BackgroundCalculationType.Mean) {

                ComponentUtil.showComponents(secondLineComponents, true);
            } else {
                // Hide Second Line
                hideSecondLineComponents(secondLineComponents);
            }
        });
        
        // The second row starts hidden until an item event selects Mean.
        hideSecondLineComponents(secondLineComponents);

        return mainPanel;
    }

    public void initialize(AnalyteTypeDetails analyteTypeDetails, BackgroundParameter parameter, List<Lane> lanes) {
        this.analyteTypeDetails = analyteTypeDetails;

        this.parameter = parameter;
        List<CodesetRecord> negativeCodesetRecords = AnalyteTypeDetailsUtil.getNegativeCodesetRecords(analyteTypeDetails);
        CodesetRecordUtil.populateCodesetRecordsWithStatistic(lanes, negativeCodesetRecords);

        // A persisted Negative parameter supplies its saved records as the second list; otherwise
        // the full negative list is passed twice.
        if (parameter.isPersisted() && parameter.getType() == BackgroundType.Negative) {
            tableModel.setData(negativeCodesetRecords, parameter.getCodesetRecords());
        } else {
            tableModel.setData(negativeCodesetRecords, negativeCodesetRecords);
        }

        calculationTypeComboBox.setSelectedItem(parameter.getCalculationType());
        // Seeded from the stored standard deviation, not the multiplier; Math.round on the float
        // gives an int, for example 2.4 becomes 2, matching the spinner's Integer values.
        stDevSpinner.setValue(Math.round(parameter.getUserDefinedStdv()));
    }

    public BackgroundParameter getParameter() {
        parameter = new BackgroundParameter();
        parameter.setCodesetRecords(tableModel.getSelectedRecords());
        parameter.setCalculationType((BackgroundCalculationType) calculationTypeComboBox.getSelectedItem());
        // Stored as a float parsed from the spinner text, for example 2 gives 2.0f; no multiplier
        // is set on this parameter.
        parameter.setUserDefinedStdv(Float.parseFloat(stDevSpinner.getValue().toString()));
        parameter.setAnalyteType(analyteType);
        // Serializes whatever list setRelatedAnalyteTypes last stored.
        parameter.setAnalyteTypesAsString(AnalyteTypeUtil.toJSON(relatedAnalyteTypes));
        // Marks the result as shared, which the protein and SNV panels do not do.
        parameter.setSharedBetweenSomeAnalyteTypes(true);
        // getParent() must be non-null here, so the panel has to be added to a container before
        // getParameter is called.
        parameter.setEnabled(getParent().isEnabled());
        parameter.setType(BackgroundType.Negative);

        return parameter;
    }

    public List<AnalyteType> getRelatedAnalyteTypes() {
        return relatedAnalyteTypes;
    }

    public JSpinner getStDevSpinner() {
        return stDevSpinner;
    }

    public void setRelatedAnalyteTypes(List<AnalyteType> relatedAnalyteTypes) {
        this.relatedAnalyteTypes = relatedAnalyteTypes;
    }

    /**
     * Replaces only the field: initialize and getParameter then use the new spinner, while the one
     * placed in the layout stays in the panel.
     */
    public void setStDevSpinner(JSpinner stDevSpinner) {
        this.stDevSpinner = stDevSpinner;
    }
}
