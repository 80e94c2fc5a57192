/*
 * Content normalization sub-panel for SNV analytes, with the same layout and write-back flow as
 * the protein standard panel: a gene table of codeset records plus save-as-default, calculation
 * method and lane flagging rows. It differs in two ways: the calculation method component is given
 * MeanType.GeometricMean, and initialize turns the switcher off and disables it. initialize
 * refills the table, initializes the rows, then reselects the saved records. updateModel and
 * resetModel write or clear the same parameter fields in a fixed order.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.impl;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.CodesetRecordRow;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.AbstractContentNormalizationSubPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow.SaveAsDefaultSNVComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.secondrow.CalculationMethodSelectionComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.thirdrow.FlagLanesComponent;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SNVContentNormalizationSubPanel extends AbstractContentNormalizationSubPanel {

    private SaveAsDefaultSNVComponent saveAsDefaultComponent;

    private CalculationMethodSelectionComponent calculationMethodSelectionComponent;

    private FlagLanesComponent flagLanesComponent;

    public SNVContentNormalizationSubPanel(NormalizationPanelParams panelParams) {
        super(panelParams);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));

        // Creates geneTable, which the save-as-default component below is given, so it must come
        // first.
        initGeneTable();

        saveAsDefaultComponent = new SaveAsDefaultSNVComponent(getPanelParams(), geneTable);
        // Passes GeometricMean to the calculation method component, whereas the protein panel uses
        // the single-argument constructor.
        calculationMethodSelectionComponent = new CalculationMethodSelectionComponent(getPanelParams(), MeanType.GeometricMean);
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


        // Forces the switcher off and disabled on every initialize, after the base class
        // initialize has run, so the user cannot turn it on here.
        switcher.setSelected(false);
        switcher.setEnabled(false);

        // Clearing first keeps repeated initialize calls from stacking duplicate rows; every
        // record from the All cache entry is then listed.
        this.tableModel.clear();
        List<CodesetRecord> allCodesetRecords = codesetRecordsCache.get(analyteTypeDetails).get(NormalizationParameter.HousekeepingGenesOption.All);
        for (CodesetRecord codesetRecord : allCodesetRecords) {
            tableModel.addElement(new CodesetRecordRow(codesetRecord, attributes));
        }

        // The components are initialized once the rows exist, and the saved records are selected
        // after them.
        saveAsDefaultComponent.initialize(analyteTypeDetails, parameter, properties);

        calculationMethodSelectionComponent.initialize(analyteTypeDetails, parameter, properties);


        flagLanesComponent.initialize(analyteTypeDetails, parameter, properties);

        //select codeset records
        selectCodesetRecords(geneTable, parameter.getCodesetRecords());
    }

    @Override
    public VerifyingStatus verify() {
        // initialize leaves the switcher unselected, so this check passes unless the switcher is
        // selected again; when it is selected, at least one table row must be chosen.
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
        // Clears and refills the parameter's own list in place, rather than replacing it.
        parameter.getCodesetRecords().clear();
        parameter.getCodesetRecords().addAll(getSelectedRecords(geneTable));
        calculationMethodSelectionComponent.updateModel();
        flagLanesComponent.updateModel();
    }

    @Override
    public void resetModel() {
        // Clears what updateModel writes, leaving no codeset records in the parameter.
        saveAsDefaultComponent.resetModel();
        parameter.getCodesetRecords().clear();
        calculationMethodSelectionComponent.resetModel();
        flagLanesComponent.resetModel();
    }

    @Override
    public void switchOffOnStartUp() {
        // Only the save-as-default row is switched off at startup.
        saveAsDefaultComponent.switchOffOnStartUp();
    }
}
