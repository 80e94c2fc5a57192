/*
 * Builds the CNV content normalization sub-panel as a vertical stack: a save-as-default row, the
 * gene table, a calculation-method row and a flag-lanes row. initialize refills the table from the
 * cache's All list, initializes each row component and then selects the parameter's stored
 * records. updateModel replaces the parameter's record list with the table selection between the
 * row updates, and resetModel clears it. verify fails only when normalization is switched on with
 * no rows selected.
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
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.secondrow.CalculationMethodSelectionComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.thirdrow.FlagLanesComponent;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class CNVContentNormalizationSubPanel extends AbstractContentNormalizationSubPanel {

    private SaveAsDefaultComponent saveAsDefaultComponent;
    private CalculationMethodSelectionComponent calculationMethodSelectionComponent;
    private FlagLanesComponent flagLanesComponent;

    public CNVContentNormalizationSubPanel(NormalizationPanelParams panelParams) {
        super(panelParams);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));

        // Must run before geneTable is added to the panel below.
        initGeneTable();

        saveAsDefaultComponent = new SaveAsDefaultComponent(getPanelParams());
        calculationMethodSelectionComponent = new CalculationMethodSelectionComponent(getPanelParams());
        flagLanesComponent = new FlagLanesComponent(getPanelParams());

        // FIX keeps the three control rows at their preferred height, while VARY lets the table
        // take all remaining vertical space.
        mainPanel.add(saveAsDefaultComponent, JideBoxLayout.FIX);
        mainPanel.add(geneTable, JideBoxLayout.VARY);
        mainPanel.add(calculationMethodSelectionComponent, JideBoxLayout.FIX);
        mainPanel.add(flagLanesComponent, JideBoxLayout.FIX);

        return mainPanel;
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails,
                           NormalizationParameter parameter,
                           PreferenceNormalizationProperties properties) {
        super.initialize(analyteTypeDetails, parameter, properties);

        // Clearing first keeps repeated initialize calls from duplicating rows.
        tableModel.clear();
        List<CodesetRecord> allCodesetRecords = codesetRecordsCache.get(analyteTypeDetails).get(HousekeepingGenesOption.All);
        for (CodesetRecord codesetRecord : allCodesetRecords) {
            tableModel.addElement(new CodesetRecordRow(codesetRecord, attributes));
        }
        // The row components are initialized only after the table has its rows.
        saveAsDefaultComponent.initialize(analyteTypeDetails, parameter, properties);
        calculationMethodSelectionComponent.initialize(analyteTypeDetails, parameter, properties);
        flagLanesComponent.initialize(analyteTypeDetails, parameter, properties);
        // Selection comes last; before the refill there would be no rows to select.
        selectCodesetRecords(geneTable, parameter.getCodesetRecords());

    }

    @Override
    public VerifyingStatus verify() {
        // An unchecked switcher always passes. A checked switcher with zero selected rows returns
        // a failure with a short title and a longer explanatory message.
        if (switcher.isSelected() && geneTable.getSelectedIndices().length == 0) {
            return new VerifyingStatus(false, "Normalization codes not selected for all Analyte types", "Normalization codes not selected for some Analyte types.\n"
                    + "Review normalization options for all Analyte types.\n"
                    + "Select normalization probes where necessary or uncheck\n"
                    + "option to perform normalization for the desired Analyte type.");
        }
        return new VerifyingStatus(true);
    }

    @Override
    public void updateModel() {
        saveAsDefaultComponent.updateModel();
        // Clearing and refilling keeps the same list object inside the parameter while replacing
        // its contents.
        parameter.getCodesetRecords().clear();
        parameter.getCodesetRecords().addAll(getSelectedRecords(geneTable));
        calculationMethodSelectionComponent.updateModel();
        flagLanesComponent.updateModel();
    }

    @Override
    public void resetModel() {
        saveAsDefaultComponent.resetModel();
        // Only the parameter's list is emptied; the table keeps its rows and selection.
        parameter.getCodesetRecords().clear();
        calculationMethodSelectionComponent.resetModel();
        flagLanesComponent.resetModel();
    }
}
