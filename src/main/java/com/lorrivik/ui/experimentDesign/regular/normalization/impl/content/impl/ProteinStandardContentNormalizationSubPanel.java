/*
 * Standard protein content normalization: the user picks normalization codeset records from a gene
 * table, along with a calculation method and lane flagging options. createContent builds the gene
 * table and three row components and stacks them vertically, with only the table stretching.
 * initialize refills the table from the cached records for the analyte type, initializes each
 * component, then reselects the parameter's saved records. updateModel writes each piece back into
 * the shared NormalizationParameter, and resetModel clears the same pieces.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.impl;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.CodesetRecordRow;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.AbstractContentNormalizationSubPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow.SaveAsDefaultProteinComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.secondrow.CalculationMethodSelectionComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.thirdrow.FlagLanesComponent;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProteinStandardContentNormalizationSubPanel extends AbstractContentNormalizationSubPanel {

    private SaveAsDefaultProteinComponent saveAsDefaultComponent;

    private CalculationMethodSelectionComponent calculationMethodSelectionComponent;

    private FlagLanesComponent flagLanesComponent;

    public ProteinStandardContentNormalizationSubPanel(NormalizationPanelParams panelParams) {
        super(panelParams);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));

        // Must run before saveAsDefaultComponent is constructed, since that component is given
        // geneTable.
        initGeneTable();

        saveAsDefaultComponent = new SaveAsDefaultProteinComponent(getPanelParams(), geneTable);
        calculationMethodSelectionComponent = new CalculationMethodSelectionComponent(getPanelParams());
        flagLanesComponent = new FlagLanesComponent(getPanelParams());

        mainPanel.add(saveAsDefaultComponent, "fix");
        mainPanel.add(geneTable, "vary");
        mainPanel.add(calculationMethodSelectionComponent, "fix");
        mainPanel.add(flagLanesComponent, "fix");
        return mainPanel;
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails,
                           NormalizationParameter parameter, PreferenceNormalizationProperties properties) {
        super.initialize(analyteTypeDetails, parameter, properties);

        // The table is cleared first, so repeated initialize calls (for another analyte type, say)
        // don't append duplicate rows.
        this.tableModel.clear();
        // Rows always come from the All entry of the cache, so every codeset record of the analyte
        // type is listed; which records are used is decided by selection, not by the set of rows.
        List<CodesetRecord> allCodesetRecords = codesetRecordsCache.get(analyteTypeDetails).get(NormalizationParameter.HousekeepingGenesOption.All);
        for (CodesetRecord codesetRecord : allCodesetRecords) {
            tableModel.addElement(new CodesetRecordRow(codesetRecord, attributes));
        }

        // The components are initialized after the rows are loaded, and the saved records are
        // selected last, once the rows they match exist.
        saveAsDefaultComponent.initialize(analyteTypeDetails, parameter, properties);

        calculationMethodSelectionComponent.initialize(analyteTypeDetails, parameter, properties);

        flagLanesComponent.initialize(analyteTypeDetails, parameter, properties);

        //select codeset records
        selectCodesetRecords(geneTable, parameter.getCodesetRecords());
    }

    @Override
    public void switchOffOnStartUp() {
        // Only the save-as-default row takes part in the startup switch-off; the other rows are
        // left as they are.
        saveAsDefaultComponent.switchOffOnStartUp();
    }

    @Override
    public VerifyingStatus verify() {
        // The check applies only while the switcher is selected; when it is off, an empty
        // selection passes.
        if(switcher.isSelected()){
            int[] selectedIndices = geneTable.getSelectedIndices();
            if(selectedIndices.length == 0) {
                return new VerifyingStatus(false, "Normalization codes not selected for all Analyte types", "Normalization codes not selected for some Analyte types.\n" +
                    "Review normalization options for all Analyte types.\n" +
                    "Select normalization probes where necessary or uncheck\n" +
                    "option to perform normalization for the desired Analyte type.");
            }
        }
        return new VerifyingStatus(true);
    }

    @Override
    public void updateModel() {
        saveAsDefaultComponent.updateModel();
        // The parameter's existing list is cleared and refilled in place, so any holder of that
        // list sees the new selection.
        parameter.getCodesetRecords().clear();
        parameter.getCodesetRecords().addAll(getSelectedRecords(geneTable));
        calculationMethodSelectionComponent.updateModel();
        flagLanesComponent.updateModel();
    }

    @Override
    public void resetModel() {
        // Clears what updateModel writes and leaves the parameter with no codeset records;
        // ProteinContentNormalizationSubPanel calls this when input calibration is chosen instead.
        saveAsDefaultComponent.resetModel();
        parameter.getCodesetRecords().clear();
        calculationMethodSelectionComponent.resetModel();
        flagLanesComponent.resetModel();
    }
}
