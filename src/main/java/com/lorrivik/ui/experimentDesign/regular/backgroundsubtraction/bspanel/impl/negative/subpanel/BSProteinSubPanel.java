/*
 * Protein sub-panel whose selector row picks a calculation type, with a second row holding a
 * decimal multiplier. initialize fills the table with negative codeset records and their lane
 * statistics, then seeds the combo and spinner from the stored parameter. getParameter builds a
 * fresh, non-shared Negative parameter from the current selection and multiplier.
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

public class BSProteinSubPanel extends AbstractSubPanel {
    private JSpinner multiplierSpinner;

    public BSProteinSubPanel(AnalyteType analyteType) {
        super(analyteType);
        // Disables every component in the tree after the superclass has built it; while the combo
        // is disabled, checkIfValid skips its method check.
        setupEnabledState(this, false);
    }

    @Override
    public JPanel createCalculationSelectorContainer() {
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
        mainPanel.setBackground(UIConstants.PANEL_LIGHT_BACKGROUND_COLOR);
        mainPanel.setOpaque(true);

        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // One GridBagConstraints object is reused for every cell, so each field set here carries
        // over until it is changed; gridwidth is reset to 1 after the two-column combo.
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(2, 2, 2, 2);
        mainPanel.add(new JLabel("Subtract"), c);

        c.gridx = 1;
        c.gridwidth = 2;
        BackgroundCalculationType[] calculationTypes = BackgroundCalculationType.values();

        calculationTypeComboBox = new JComboBox<>(calculationTypes);
        mainPanel.add(calculationTypeComboBox, c);

        // Components collected here are shown or hidden together by the combo's item listener.
        List<JComponent> secondLineComponents = new LinkedList<>();

        c.gridx = 3;
        c.gridwidth = 1;
        mainPanel.add(new JLabel("of Negative Controls"), c);

        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.LINE_END;
        JLabel labelPlusMinus = new JLabel("Multiply by");
        secondLineComponents.add(labelPlusMinus);
        mainPanel.add(labelPlusMinus, c);

        // The mixed int and double arguments select the double constructor, so the value is a
        // Double starting at 1.0, with a minimum just above zero and a 0.1 step.
        multiplierSpinner = new JSpinner(new SpinnerNumberModel(
                1,
                0.00001,
                Float.MAX_VALUE,
                0.1
        ));
        multiplierSpinner.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        secondLineComponents.add(multiplierSpinner);
        mainPanel.add(multiplierSpinner, c);

        // Swing fires a DESELECTED event for the old item and a SELECTED event for the new one,
        // and e.getItem() returns the item of each event, so the visibility set for the new item
        // is what remains.
        calculationTypeComboBox.addItemListener((ItemEvent e) -> {
            // The first event arrives while the combo still holds every enum constant, so the
            // first constant is removed exactly once; later events see a shorter list and skip
            // this.
            if (calculationTypeComboBox.getItemCount() == calculationTypes.length) {
                calculationTypeComboBox.removeItemAt(0);
            }
            BackgroundCalculationType calculationType = (BackgroundCalculationType) e.getItem();
            if (calculationType == BackgroundCalculationType.Mean ||
                calculationType == BackgroundCalculationType.GeometricMean ||
                calculationType == BackgroundCalculationType.Median ||
                calculationType == BackgroundCalculationType.Max) {
                // Hide Second Line
                hideSecondLineComponents(secondLineComponents);
            }

            if (calculationType != BackgroundCalculationType.None) {
                ComponentUtil.showComponents(secondLineComponents, true);
            }
        });
        
        // The second row starts hidden until the first item event.
        hideSecondLineComponents(secondLineComponents);

        return mainPanel;
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails, BackgroundParameter parameter, List<Lane> lanes) {
        this.analyteTypeDetails = analyteTypeDetails;

        this.parameter = parameter;
        List<CodesetRecord> negativeCodesetRecords = AnalyteTypeDetailsUtil.getNegativeCodesetRecords(analyteTypeDetails);
        CodesetRecordUtil.populateCodesetRecordsWithStatistic(lanes, negativeCodesetRecords);

        // The saved records are passed as the second list only when the parameter was persisted as
        // a Negative background; otherwise the full negative list is passed for both.
        if (parameter.isPersisted() && parameter.getType() == BackgroundType.Negative) {
            tableModel.setData(negativeCodesetRecords, parameter.getCodesetRecords());
        } else {
            tableModel.setData(negativeCodesetRecords, negativeCodesetRecords);
        }

        calculationTypeComboBox.setSelectedItem(parameter.getCalculationType());
        // The cast keeps the value a Double, matching the spinner model's number type.
        multiplierSpinner.setValue((double) parameter.getUserDefinableMultiplier());
    }

    @Override
    public BackgroundParameter getParameter() {
        parameter = new BackgroundParameter();
        parameter.setCodesetRecords(tableModel.getSelectedRecords());
        parameter.setCalculationType((BackgroundCalculationType) calculationTypeComboBox.getSelectedItem());
        // The spinner value is parsed back from its text form; for example, a Double 1.5 gives
        // "1.5" and then 1.5f.
        parameter.setUserDefinableMultiplier(Float.parseFloat(multiplierSpinner.getValue().toString()));
        // The panel must already be in a container: getParent() returns null otherwise, and this
        // call would throw.
        parameter.setEnabled(getParent().isEnabled());
        parameter.setAnalyteType(analyteType);
        parameter.setSharedBetweenSomeAnalyteTypes(false);
        parameter.setType(BackgroundType.Negative);

        return parameter;
    }
}
