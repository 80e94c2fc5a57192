/*
 * Edits per-lane normalization factors in a table and writes them to the normalization parameter.
 * createContent builds the table model from the model's lane samples, and initialize loads saved
 * user-defined factors into it. verify requires every factor to be positive, and updateModel
 * copies the table's factors into the parameter.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.impl;

import com.jidesoft.grid.TableUtils;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationFactor;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.experimentDesign.regular.normalization.AdvancedNormalizationTableModel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.AbstractContentNormalizationSubPanel;

import java.util.List;

import javax.swing.JComponent;

public class ProteinInputCalibrationContentNormalizationSubPanel extends AbstractContentNormalizationSubPanel {

    /**
     * Backs the table and is created in createContent, so initialize, verify and updateModel
     * depend on that having run first.
     */
    private AdvancedNormalizationTableModel advancedNormalizationTableModel;

    public ProteinInputCalibrationContentNormalizationSubPanel(NormalizationPanelParams panelParams) {
        super(panelParams);
    }

    @Override
    public JComponent createContent() {
        List<LaneSample> laneSamples = model.getLaneSamples();
        advancedNormalizationTableModel = new AdvancedNormalizationTableModel(laneSamples);
        WithRowNumberTable table = new WithRowNumberTable(model.getApplication(), advancedNormalizationTableModel);
        // Only the row-number column is auto-sized here.
        TableUtils.autoResizeAllColumns(table.getNumberTable());
        return table;
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails,
                           NormalizationParameter parameter, PreferenceNormalizationProperties properties) {
        super.initialize(analyteTypeDetails, parameter, properties);

        // An empty saved list leaves the table model with the factors it was built with, rather
        // than clearing them.
        if (!parameter.getUserDefinedFactors().isEmpty()) {
            advancedNormalizationTableModel.setFactors(parameter.getUserDefinedFactors());
        }

    }

    @Override
    public VerifyingStatus verify() {
        List<NormalizationFactor> factors = advancedNormalizationTableModel.getFactors();
        // Stops at the first factor that is zero or negative; for example, values 1.2, 0, 0.5 fail
        // on the second one. An empty list passes.
        for (NormalizationFactor factor : factors) {
            double factorValue = factor.getFactorValue();
            if (factorValue <= 0) {
                return new VerifyingStatus(false, "Illegal Factor Value", "Factor value can't be less or equal 0");
            }
        }
        return new VerifyingStatus(true);
    }


    @Override
    public void updateModel() {
        // The parameter receives the list returned by the table model, which replaces its previous
        // factors.
        parameter.setUserDefinedFactors(advancedNormalizationTableModel.getFactors());
    }
}
