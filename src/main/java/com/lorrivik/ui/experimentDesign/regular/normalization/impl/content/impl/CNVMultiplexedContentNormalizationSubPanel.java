/*
 * Same layout and update/reset flow as the non-multiplexed CNV sub-panel, but limited to codeset
 * set index 1. initialize filters the cache's All list to set 1, writes the filtered list back
 * into the cache and shows it in the table. It then derives the INVARIANT-class subset once, adds
 * lane statistics and caches it under Invariant. A persisted parameter gets its saved records
 * selected; a new one defaults to the invariant records.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.impl;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizationParameter.HousekeepingGenesOption;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.CodesetRecordRow;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.AbstractContentNormalizationSubPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow.SaveAsDefaultComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.secondrow.CalculationMethodSelectionComponent;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.thirdrow.FlagLanesComponent;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class CNVMultiplexedContentNormalizationSubPanel extends AbstractContentNormalizationSubPanel {

    private SaveAsDefaultComponent saveAsDefaultComponent;
    private CalculationMethodSelectionComponent calculationMethodSelectionComponent;
    private FlagLanesComponent flagLanesComponent;

    public CNVMultiplexedContentNormalizationSubPanel(NormalizationPanelParams panelParams) {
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

        // The three control rows stay at preferred height, and VARY gives the table the leftover
        // space.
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

        // Cleared so that a repeated initialize does not stack rows.
        tableModel.clear();
        List<CodesetRecord> allCodesetRecords = codesetRecordsCache.get(analyteTypeDetails).get(HousekeepingGenesOption.All);
        // Keeps only the records whose set index is 1.
        List<CodesetRecord> oneSetCodesetRecords = CodesetRecordUtil.filterCodesetRecordsBySetIndex(allCodesetRecords, 1L); // work with just one set
        // Overwrites the shared All entry, so any later reader of this cache, including a second
        // initialize here, gets only the set-1 records.
        codesetRecordsCache.get(analyteTypeDetails).put(HousekeepingGenesOption.All, oneSetCodesetRecords);
        for (CodesetRecord codesetRecord : oneSetCodesetRecords) {
            tableModel.addElement(new CodesetRecordRow(codesetRecord, attributes));
        }

        Map<HousekeepingGenesOption, List<CodesetRecord>> codesetRecordsMap = codesetRecordsCache.get(analyteTypeDetails);
        // Computed only when absent, so the invariant list is built once per cache map and is
        // drawn from set-1 records only.
        if (!codesetRecordsMap.containsKey(HousekeepingGenesOption.Invariant)) {
            List<CodesetRecord> invariantCodesetRecords = CodesetRecordUtil.filterCodesetRecordsByClassCodes(oneSetCodesetRecords, ClassCode.INVARIANT);
            // Statistics are filled from the model's lanes so the cached invariant records carry
            // them.
            CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), invariantCodesetRecords);
            codesetRecordsMap.put(HousekeepingGenesOption.Invariant, invariantCodesetRecords);
        }

        // The row components are initialized after the table and cache are ready.
        saveAsDefaultComponent.initialize(analyteTypeDetails, parameter, properties);
        calculationMethodSelectionComponent.initialize(analyteTypeDetails, parameter, properties);
        flagLanesComponent.initialize(analyteTypeDetails, parameter, properties);
        // Example: for a new parameter, every INVARIANT-class record in set 1 is preselected; for
        // a persisted one, exactly its saved records are selected.
        if (parameter.isPersisted()) {
            selectCodesetRecords(geneTable, parameter.getCodesetRecords());
        } else {
            selectCodesetRecords(geneTable, codesetRecordsMap.get(HousekeepingGenesOption.Invariant));
        }

    }

    @Override
    public VerifyingStatus verify() {
        // Passes when the switcher is off; otherwise at least one table row must be selected.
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
        // Replaces the list contents instead of appending, so repeated updates don't accumulate
        // records.
        parameter.getCodesetRecords().clear();
        parameter.getCodesetRecords().addAll(getSelectedRecords(geneTable));
        calculationMethodSelectionComponent.updateModel();
        flagLanesComponent.updateModel();
    }

    @Override
    public void resetModel() {
        saveAsDefaultComponent.resetModel();
        // Empties only the parameter's record list; the table is left as is.
        parameter.getCodesetRecords().clear();
        calculationMethodSelectionComponent.resetModel();
        flagLanesComponent.resetModel();
    }
}
