/*
 * Base for normalization panels that get their model and analyte type at construction and their
 * details, parameter and properties later through initialize. initialize fills a class-wide cache
 * keyed by analyte type details with two record lists: non-control records under All and control
 * records under System, both carrying statistics from the model's lanes. selectCodesetRecords maps
 * records to table rows by their position in the cached All list, so it depends on initialize
 * having run for the current details. verify always reports valid, and the startup and reset hooks
 * are empty.
 */
package com.lorrivik.ui.component.custom;

import com.jidesoft.grid.DualTable;
import com.jidesoft.list.DualListModel;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;

import java.awt.Font;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JRadioButton;

public abstract class NormalizationCustomComponent extends CustomComponent implements Instantiable,
        Switchable, Updatable, Verifiable {

    /**
     * Static, so all instances share it; entries are added only by initialize and removed only by
     * cleanCache, so lists built once are reused until that call.
     */
    protected static final Map<AnalyteTypeDetails,
            Map<NormalizationParameter.HousekeepingGenesOption,
                    List<CodesetRecord>>> codesetRecordsCache = new HashMap<>();
    protected ExperimentDesignModel model;
    protected AnalyteType analyteType;
    protected AnalyteTypeDetails analyteTypeDetails;
    protected NormalizationParameter parameter;
    protected PreferenceNormalizationProperties properties;

    public NormalizationCustomComponent(ExperimentDesignModel model, AnalyteType analyteType) {
        this.model = model;
        this.analyteType = analyteType;
    }

    public static void cleanCache() {
        codesetRecordsCache.clear();
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails,
                           NormalizationParameter parameter,
                           PreferenceNormalizationProperties properties) {
        this.analyteTypeDetails = analyteTypeDetails;
        this.parameter = parameter;
        this.properties = properties;

        // Builds the lists once per details key; a later initialize with an equal key reuses the
        // cached lists without recomputing statistics.
        if (!codesetRecordsCache.containsKey(analyteTypeDetails)) {

            Map<NormalizationParameter.HousekeepingGenesOption, List<CodesetRecord>> codesetRecordsMap = new HashMap<>();

            List<CodesetRecord> allCodesetRecords = AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails);
            List<CodesetRecord> controlCodesetRecords = AnalyteTypeDetailsUtil.getControlCodesetRecods(analyteTypeDetails);
            // Drops control records from the full list so the All entry holds only non-control
            // ones, e.g. 10 records with 3 controls leave 7.
            allCodesetRecords.removeAll(controlCodesetRecords);

            // Statistics are attached to both lists before they are cached, so every reader of the
            // cache sees populated records.
            CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), allCodesetRecords);
            CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), controlCodesetRecords);

            codesetRecordsMap.put(NormalizationParameter.HousekeepingGenesOption.All, allCodesetRecords);
            codesetRecordsMap.put(NormalizationParameter.HousekeepingGenesOption.System, controlCodesetRecords);

            codesetRecordsCache.put(analyteTypeDetails, codesetRecordsMap);
        }
    }

    @Override
    public void switchOffOnStartUp() {

    }

    @Override
    public VerifyingStatus verify() {
        return new VerifyingStatus(true);
    }

    @Override
    public void resetModel() {

    }

    protected void setRadioButtonProperties(JRadioButton radioButton) {
        Font radioFont = radioButton.getFont();
        radioFont = new Font(radioFont.getName(), Font.BOLD, radioFont.getSize());
        Insets radioInsets = new Insets(0, 0, 0, 0);
        radioButton.setFont(radioFont);
        radioButton.setMargin(radioInsets);
        radioButton.setOpaque(false);
    }

    /**
     * An empty list leaves the current selection untouched; otherwise the selection is cleared and
     * each record selects the row at its index in the cached All list, e.g. a record at index 4
     * selects row 4.
     */
    protected void selectCodesetRecords(DualTable geneTable, List<CodesetRecord> recordsToSelect) {
        if (!recordsToSelect.isEmpty()) {
            final DualListModel geneTableModel = geneTable.getModel();
            geneTableModel.clearSelection();
            // Precondition: initialize must have cached the current analyteTypeDetails, since this
            // lookup chains directly on the cached map.
            List<CodesetRecord> allCodesetRecords = codesetRecordsCache.get(analyteTypeDetails)
                    .get(NormalizationParameter.HousekeepingGenesOption.All);
            for (CodesetRecord record : recordsToSelect) {
                int index = allCodesetRecords.indexOf(record);
                geneTableModel.addSelectionInterval(index, index);
            }
        }
    }

    /**
     * Acts only on an empty list, unselecting and disabling the button; a null button is skipped,
     * and a non-empty list never re-enables a button disabled earlier.
     */
    protected void disableRadioButtonIfNeeded(JRadioButton radioButton,
                                              List<CodesetRecord> codesetRecords) {
        if (radioButton != null && codesetRecords.isEmpty()) {
            radioButton.setSelected(false);
            radioButton.setEnabled(false);
        }
    }

    public ExperimentDesignModel getModel() {
        return model;
    }

    public AnalyteType getAnalyteType() {
        return analyteType;
    }

    public AnalyteTypeDetails getAnalyteTypeDetails() {
        return analyteTypeDetails;
    }

    public NormalizationParameter getParameter() {
        return parameter;
    }

    public PreferenceNormalizationProperties getProperties() {
        return properties;
    }
}
