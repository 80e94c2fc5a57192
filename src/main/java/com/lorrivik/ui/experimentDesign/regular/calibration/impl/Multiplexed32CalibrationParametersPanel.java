/*
 * Lets the user choose, from one table covering all sets, the lanes used for sample-reference
 * calibration and which set serves as the reference. The table and the set selector are built in
 * createContent and read back later, so createContent must run first. isPanelValid requires at
 * least one selected lane while calibration is enabled, and it may open an expressed-genes dialog
 * that can block the step. updateModel then writes the selections into the first calibration
 * parameter and hands the list to the model.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.grid.DualTable;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.calibration.ExpressedGenesDialog;
import com.lorrivik.ui.experimentDesign.regular.calibration.LaneRow;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class Multiplexed32CalibrationParametersPanel extends AbstractCalibrationParametersPanel {
    /**
     * Both widgets are created in createContent and are read by isPanelValid and updateModel.
     */
    private DualTable referenceTable;
    private JComboBox referenceSetSelector;

    public Multiplexed32CalibrationParametersPanel(ExperimentDesignModel model) {
        super(model, CalibrationType.SAMPLE_REFERENCE_CALIBRATION, null);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel(new BorderLayout(5, 10));

        JideTabbedPane tabbedPane = new TabbedPane();
        final int setCount = getModel().getSingleCodeset().getSetCount();

        // There is one option per set, indexed from zero, so the combo index equals the set index;
        // with a set count of 4 the valid indices are 0 to 3.
        String[] setOptions = new String[setCount];
        for (int i = 0; i < setCount; i++) {
            setOptions[i] = NameUtil.getSampleColumnName(setCount, i, false);
        }

        referenceSetSelector = new JComboBox(setOptions);
        // The stored baseline number is cast to int and used directly as the combo index.
        // JComboBox throws IllegalArgumentException for an index below -1 or at or past the option
        // count, and get(0) needs at least one calibration parameter.
        referenceSetSelector.setSelectedIndex((int) calibrationParameters.get(0).getBaselineNumber());

        JPanel referenceSetSelectorPanel = new JPanel();
        referenceSetSelectorPanel.setLayout(new JideBoxLayout(referenceSetSelectorPanel, JideBoxLayout.X_AXIS, 5));
        referenceSetSelectorPanel.add(new JLabel("Use as Reference:"), JideBoxLayout.FIX);
        referenceSetSelectorPanel.add(referenceSetSelector, JideBoxLayout.FIX);

        JPanel tabContentPanel = new JPanel();
        tabContentPanel.setLayout(new JideBoxLayout(tabContentPanel, JideBoxLayout.Y_AXIS, 10));

        // The table is created with 0 and false and placed above the selector row. VARY lets the
        // table take the spare vertical space, while FIX keeps the selector row at its preferred
        // size.
        referenceTable = initReferenceTable(getModel(), 0, false);
        referenceTable.setBorder(EMPTY_BORDER);

        tabContentPanel.add(referenceTable, JideBoxLayout.VARY);

        tabContentPanel.add(referenceSetSelectorPanel, JideBoxLayout.FIX);
        tabContentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        tabbedPane.addTab("All Sets", tabContentPanel);

        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        mainPanel.add(createAlertPanel(), BorderLayout.SOUTH);

        return mainPanel;
    }

    @Override
    public boolean isPanelValid() {
        final ExperimentDesignModel model = getModel();
        final ExperimentWizard wizard = model.getWizard();

        if (checkBoxEnableAll.isSelected()) {
            // Checked only while enable-all is selected. An empty selection shows a warning and
            // blocks the step before the expressed-genes dialog is considered.
            if (referenceTable.getSelectedIndices().length == 0) {
                wizard.showWarning("No CodeSet calibration sample selected.", "Selected Samples list cannot be empty.");
                return false;
            }

            if (checkBoxExpressedGeneDialog.isSelected()) {
                // The threshold spinner's value is read as a Number and passed as a float; if
                // showDialog returns false, the panel is reported invalid.
                final ExpressedGenesDialog dialog = new ExpressedGenesDialog(model, ((Number) warningThresholdSpinner.getValue()).floatValue());
                if (!dialog.showDialog()) {
                    return false;
                }

            }
        }
        return true;
    }

    @Override
    public void updateModel() {
        // The superclass update runs first. The first parameter's lanes, enabled state and
        // baseline number are then set from this panel's widgets, so they hold the values shown
        // here whatever the superclass did.
        super.updateModel();
        final List<LaneSample> customLanes = new ArrayList<>();

        for (Object laneRow : referenceTable.getSelectedValues()) {
            customLanes.add(((LaneRow) laneRow).getLaneSample());
        }

        calibrationParameters.get(0).setLanes(customLanes);
        // Calibration counts as enabled only when the enable-all box is both enabled and selected.
        calibrationParameters.get(0).setEnabled(checkBoxEnableAll.isEnabled() && checkBoxEnableAll.isSelected());
        calibrationParameters.get(0).setBaselineNumber(referenceSetSelector.getSelectedIndex());
        model.setCalibrationParameters(calibrationParameters);
    }
}
