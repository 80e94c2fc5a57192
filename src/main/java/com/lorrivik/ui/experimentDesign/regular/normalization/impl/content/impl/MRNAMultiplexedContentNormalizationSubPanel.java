/*
 * Follows the same layout and model flow as the plain mRNA sub-panel, but uses only the codeset
 * records whose set index is 1. initialize filters the cached All list down to those records and
 * writes the filtered list back into codesetRecordsCache. It then fills the gene table from that
 * list and derives the cached housekeeping list from it. createContent must run first, because the
 * row components it creates are used by initialize, updateModel and resetModel. updateModel writes
 * the selected rows back into the NormalizationParameter, and verify fails only when normalization
 * is switched on with nothing selected.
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

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class MRNAMultiplexedContentNormalizationSubPanel extends AbstractContentNormalizationSubPanel {
    private SaveAsDefaultComponent saveAsDefaultComponent;
    private CalculationMethodSelectionComponent calculationMethodSelectionComponent;
    private FlagLanesComponent flagLanesComponent;

    public MRNAMultiplexedContentNormalizationSubPanel(NormalizationPanelParams panelParameters) {
        super(panelParameters);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, BoxLayout.Y_AXIS, 5)); //5 - gap for divider
        // initGeneTable runs before geneTable is added to the panel and before any row component
        // is built.
        initGeneTable();
        saveAsDefaultComponent = new SaveAsDefaultComponent(getPanelParams());
        calculationMethodSelectionComponent = new CalculationMethodSelectionComponent(getPanelParams());
        flagLanesComponent = new FlagLanesComponent(getPanelParams());
        
        mainPanel.add(saveAsDefaultComponent, JideBoxLayout.FIX);
        mainPanel.add(geneTable, JideBoxLayout.VARY);
        mainPanel.add(calculationMethodSelectionComponent, JideBoxLayout.FIX);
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

        //for multi-set code sets use only first set records
        List<CodesetRecord> oneSetCodesetRecords = CodesetRecordUtil.filterCodesetRecordsBySetIndex(allCodesetRecords, 1L);

        // Overwriting the All entry means every later reader of this cached map, including the
        // next initialize, gets only the set-1 records. The next call therefore filters a list
        // that has already been filtered.
        codesetRecordsCache.get(analyteTypeDetails).put(HousekeepingGenesOption.All, oneSetCodesetRecords);

        // The rows come from the filtered list, so records from other sets never appear in the
        // table.
        for (CodesetRecord codesetRecord : oneSetCodesetRecords) {
            tableModel.addElement(new CodesetRecordRow(codesetRecord, attributes));
        }

        Map<NormalizationParameter.HousekeepingGenesOption, List<CodesetRecord>> codesetRecordsMap = codesetRecordsCache.get(analyteTypeDetails);

        // This entry is filled only if it is missing. It then holds the set-1 records with the
        // HOUSEKEEPING class code, with statistics from the model's lanes attached. If another
        // call has already stored the entry, it is reused unchanged.
        if (!codesetRecordsMap.containsKey(NormalizationParameter.HousekeepingGenesOption.Housekeeping)) {
            List<CodesetRecord> housekeepingCodesetRecords = CodesetRecordUtil.filterCodesetRecordsByClassCodes(oneSetCodesetRecords, new ClassCode[]{ClassCode.HOUSEKEEPING});

            CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), housekeepingCodesetRecords);
            codesetRecordsMap.put(NormalizationParameter.HousekeepingGenesOption.Housekeeping, housekeepingCodesetRecords);
        }

        saveAsDefaultComponent.initialize(analyteTypeDetails, parameter, properties);
        calculationMethodSelectionComponent.initialize(analyteTypeDetails, parameter, properties);
        flagLanesComponent.initialize(analyteTypeDetails, parameter, properties);

        // A saved parameter, or one with records, keeps its own selection even if that selection
        // is empty. A new parameter with no records gets the cached housekeeping rows selected.
        if (parameter.isPersisted() || !parameter.getCodesetRecords().isEmpty()) {
            selectCodesetRecords(geneTable, parameter.getCodesetRecords());
        } else {
            selectCodesetRecords(geneTable, codesetRecordsMap.get(HousekeepingGenesOption.Housekeeping));
        }
    }

    @Override
    public VerifyingStatus verify() {
        // This fails only when the switcher is on and no gene row is selected; with the switcher
        // off it always passes.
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
        // Clearing and refilling the parameter's own list in place makes it match the current
        // selection exactly.
        parameter.getCodesetRecords().clear();
        parameter.getCodesetRecords().addAll(getSelectedRecords(geneTable));
        calculationMethodSelectionComponent.updateModel();
        flagLanesComponent.updateModel();
    }

    @Override
    public void resetModel() {
        saveAsDefaultComponent.resetModel();
        // Only the record list is emptied here; the row components reset their own parts.
        parameter.getCodesetRecords().clear();
        calculationMethodSelectionComponent.resetModel();
        flagLanesComponent.resetModel();
    }
}
