/*
 * Builds a normalization sub-panel for the analyte type's codeset records that ties a scale-to
 * control to whether the gene table has rows. It uses a save-as-default row that is given the gene
 * table, and a calculation-method row that also carries the scale-to control. A listener on the
 * original table's model turns scale-to on only while that table is empty. switchOffOnStartUp
 * applies the same rule and also requires the table to be enabled. initialize always restores the
 * parameter's own records, with no housekeeping or select-all default.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.impl;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizationParameter.HousekeepingGenesOption;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.CodesetRecordRow;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.AbstractContentNormalizationSubPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow.SaveAsDefaultMiRNAComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.secondrow.CalculationMethodSelectionWithScaleToComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.thirdrow.FlagLanesComponent;

import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

public class MiRNAContentNormalizationSubPanel extends AbstractContentNormalizationSubPanel {
    private SaveAsDefaultMiRNAComponent saveAsDefaultComponent;
    private CalculationMethodSelectionWithScaleToComponent calculationMethodComponent;
    private FlagLanesComponent flagLanesComponent;

    public MiRNAContentNormalizationSubPanel(NormalizationPanelParams panelParams) {
        super(panelParams);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, BoxLayout.Y_AXIS, 5)); //5 - gap for divider
        initGeneTable();
        // This row receives geneTable itself, so initGeneTable must run before the row is built.
        saveAsDefaultComponent = new SaveAsDefaultMiRNAComponent(getPanelParams(), geneTable);
        calculationMethodComponent = new CalculationMethodSelectionWithScaleToComponent(getPanelParams());
        flagLanesComponent = new FlagLanesComponent(getPanelParams());

        mainPanel.add(saveAsDefaultComponent, JideBoxLayout.FIX);
        mainPanel.add(geneTable, JideBoxLayout.VARY);
        mainPanel.add(calculationMethodComponent, JideBoxLayout.FIX);
        mainPanel.add(flagLanesComponent, JideBoxLayout.FIX);

        // The listener fires on every change event from the original table's model and reads that
        // table's row count. With 12 rows it calls enableScaleTo(false), and with 0 rows it calls
        // enableScaleTo(true).
        TableModel originalTableModel = geneTable.getOriginalTable().getModel();
        originalTableModel.addTableModelListener(e -> calculationMethodComponent.enableScaleTo(geneTable.getOriginalTable().getRowCount() == 0));

        return mainPanel;
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter parameter, PreferenceNormalizationProperties properties) {
        super.initialize(analyteTypeDetails, parameter, properties);
        // Clearing first stops rows from an earlier call piling up when the panel is initialized
        // again.
        tableModel.clear();
        List<CodesetRecord> allCodesetRecords = codesetRecordsCache.get(analyteTypeDetails).get(HousekeepingGenesOption.All);
        for (CodesetRecord codesetRecord : allCodesetRecords) {
            tableModel.addElement(new CodesetRecordRow(codesetRecord, attributes));
        }
        saveAsDefaultComponent.initialize(analyteTypeDetails, parameter, properties);
        calculationMethodComponent.initialize(analyteTypeDetails, parameter, properties);
        flagLanesComponent.initialize(analyteTypeDetails, parameter, properties);
        // There is no fallback selection here: only the parameter's stored records are selected,
        // whether or not the parameter was saved.
        selectCodesetRecords(geneTable, parameter.getCodesetRecords());
    }

    @Override
    public void switchOffOnStartUp() {
        saveAsDefaultComponent.switchOffOnStartUp();
        // Unlike the listener, this check also needs the gene table to be enabled, so a disabled
        // empty table leaves scale-to off.
        calculationMethodComponent.enableScaleTo(geneTable.isEnabled() && geneTable.getOriginalTable().getRowCount() == 0);
    }

    @Override
    public VerifyingStatus verify() {
        // This fails only when the switcher is on and no gene row is selected.
        if (switcher.isSelected() && geneTable.getSelectedIndices().length == 0) {
            return new VerifyingStatus(false, "Normalization codes not selected for all Analyte types",
                    "Normalization codes not selected for some Analyte types.\n" +
                            "Review normalization options for all Analyte types.\n" +
                            "Select normalization probes where necessary or uncheck\n" +
                            "option to perform normalization for the desired Analyte type." );
        }
        return new VerifyingStatus(true);
    }

    @Override
    public void updateModel() {
        saveAsDefaultComponent.updateModel();
        // The parameter's list is cleared and refilled in place from the current selection.
        parameter.getCodesetRecords().clear();
        parameter.getCodesetRecords().addAll(getSelectedRecords(geneTable));
        calculationMethodComponent.updateModel();
        flagLanesComponent.updateModel();
    }
}
