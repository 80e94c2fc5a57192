/*
 * Builds a normalization sub-panel that lists every cached codeset record for the analyte type in
 * a gene table. A save-as-default row sits above the table, and scale-to and flag-lanes rows sit
 * below it. Unlike the housekeeping-based panels, it builds no housekeeping list, and its default
 * is to select every row. createContent must run before initialize, because the three row
 * components are created there. updateModel then writes the selection back into the
 * NormalizationParameter.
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
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow.SaveAsDefaultComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.secondrow.ScaleToComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.thirdrow.FlagLanesComponent;

import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MRNAOtherContentNormalizationSubPanel extends AbstractContentNormalizationSubPanel {
    private SaveAsDefaultComponent saveAsDefaultComponent;
    private ScaleToComponent scaleToComponent;
    private FlagLanesComponent flagLanesComponent;

    public MRNAOtherContentNormalizationSubPanel(NormalizationPanelParams panelParams) {
        super(panelParams);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, BoxLayout.Y_AXIS, 5)); //5 - gap for divider
        // initGeneTable runs before geneTable is added to the panel.
        initGeneTable();
        saveAsDefaultComponent = new SaveAsDefaultComponent(getPanelParams());
        scaleToComponent = new ScaleToComponent(getPanelParams());
        flagLanesComponent = new FlagLanesComponent(getPanelParams());
        
        mainPanel.add(saveAsDefaultComponent, JideBoxLayout.FIX);
        mainPanel.add(geneTable, JideBoxLayout.VARY);
        mainPanel.add(scaleToComponent, JideBoxLayout.FIX);
        mainPanel.add(flagLanesComponent, JideBoxLayout.FIX);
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
        scaleToComponent.initialize(analyteTypeDetails, parameter, properties);
        flagLanesComponent.initialize(analyteTypeDetails, parameter, properties);

        // Stored records are restored only when the parameter is saved or already holds records,
        // and isUseScaling is also true. For example, a saved parameter with isUseScaling false
        // gets every row selected instead of its stored records, and the next updateModel replaces
        // those records with all rows.
        if ((parameter.isPersisted() || !parameter.getCodesetRecords().isEmpty()) && parameter.isUseScaling()) {
            selectCodesetRecords(geneTable, parameter.getCodesetRecords());
        } else {
            geneTable.getModel().selectAll();
        }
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
        // The list is cleared and refilled in place, so it ends up equal to the current table
        // selection.
        parameter.getCodesetRecords().clear();
        parameter.getCodesetRecords().addAll(getSelectedRecords(geneTable));
        scaleToComponent.updateModel();
        flagLanesComponent.updateModel();
    }

    @Override
    public void resetModel() {
        saveAsDefaultComponent.resetModel();
        // Only the record list is emptied here; the scale-to and flag-lanes rows reset their own
        // parts.
        parameter.getCodesetRecords().clear();
        scaleToComponent.resetModel();
        flagLanesComponent.resetModel();
    }
}
