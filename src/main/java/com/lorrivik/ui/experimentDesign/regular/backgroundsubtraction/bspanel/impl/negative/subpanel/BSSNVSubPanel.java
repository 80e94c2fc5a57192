/*
 * SNV sub-panel laid out like the protein one, but with a whole-number spinner on its second row.
 * initialize loads negative codeset records with their lane statistics into the table and seeds
 * the combo and spinner from the stored parameter. getParameter writes the selection, calculation
 * type and spinner value into a fresh, non-shared Negative parameter, carrying the spinner value
 * in the multiplier field as a float.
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

public class BSSNVSubPanel extends AbstractSubPanel {
    private JSpinner stDevSpinner;

    public BSSNVSubPanel(AnalyteType analyteType) {
        super(analyteType);
        // Leaves every component disabled after construction, so the method check in checkIfValid
        // is skipped until something enables the combo.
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

        // gridwidth drops back to 1 here because the combo spanned columns 1 and 2 with the same
        // reused constraints.
        c.gridx = 3;
        c.gridwidth = 1;
        mainPanel.add(new JLabel("of Negative Controls"), c);

        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.LINE_END;
        JLabel labelPlusMinus = new JLabel("Multiply by");
        secondLineComponents.add(labelPlusMinus);
        mainPanel.add(labelPlusMinus, c);

        // All-int arguments select the int constructor, so the spinner holds Integer values from 0
        // to 100 in steps of 1.
        stDevSpinner = new JSpinner(new SpinnerNumberModel(
            0,
            0,
            100,
            1
        ));
        stDevSpinner.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        // The spinner and the label before it are the whole second-row group toggled by the
        // listener below.
        secondLineComponents.add(stDevSpinner);
        mainPanel.add(stDevSpinner, c);

        calculationTypeComboBox.addItemListener((ItemEvent e) -> {
            // Runs on the first item event only, while the list still has every enum constant;
            // removing index 0 drops the first constant from all later choices.
            if (calculationTypeComboBox.getItemCount() == calculationTypes.length) {
                calculationTypeComboBox.removeItemAt(0);
            }

            // Each event carries its own item, deselected or selected, and the later SELECTED
            // event settles the second row's visibility.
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
        
        // The second row is hidden at start, before any item event has fired.
        hideSecondLineComponents(secondLineComponents);

        return mainPanel;
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails, BackgroundParameter parameter, List<Lane> lanes) {
        this.analyteTypeDetails = analyteTypeDetails;

        this.parameter = parameter;
        List<CodesetRecord> negativeCodesetRecords = AnalyteTypeDetailsUtil.getNegativeCodesetRecords(analyteTypeDetails);
        CodesetRecordUtil.populateCodesetRecordsWithStatistic(lanes, negativeCodesetRecords);

        // Persisted Negative parameters pass their own records as the second list; anything else
        // passes the full negative list for both arguments.
        if (parameter.isPersisted() && parameter.getType() == BackgroundType.Negative) {
            tableModel.setData(negativeCodesetRecords, parameter.getCodesetRecords());
        } else {
            tableModel.setData(negativeCodesetRecords, negativeCodesetRecords);
        }

        // Selecting the stored type fires the item listener if it differs from the current item;
        // below, Math.round on the float multiplier yields an int, for example 2.6 becomes 3,
        // which matches the spinner's Integer values.
        calculationTypeComboBox.setSelectedItem(parameter.getCalculationType());
        // The spinner is seeded from the stored multiplier value.
        stDevSpinner.setValue(Math.round(parameter.getUserDefinableMultiplier()));
    }

    @Override
    public BackgroundParameter getParameter() {
        parameter = new BackgroundParameter();
        parameter.setCodesetRecords(tableModel.getSelectedRecords());
        parameter.setCalculationType((BackgroundCalculationType) calculationTypeComboBox.getSelectedItem());
        // The Integer spinner value is parsed back through its text, so 3 gives "3" and then 3.0f
        // in the multiplier field.
        parameter.setUserDefinableMultiplier(Float.parseFloat(stDevSpinner.getValue().toString()));
        // Requires a parent container; getParent() is null before the panel is added, and this
        // line would then throw.
        parameter.setEnabled(getParent().isEnabled());
        parameter.setAnalyteType(analyteType);
        parameter.setSharedBetweenSomeAnalyteTypes(false);
        parameter.setType(BackgroundType.Negative);

        return parameter;
    }

    /**
     * The SNV background tab is always unavailable.
     */
    @Override
    public boolean isAvailable() {
        // This overrides the base row-count test, so the result stays false even when the table
        // holds negative records.
        return false;
    }
}
