/*
 * Shows the probes found in every selected codeset in a row-numbered table, rebuilt each time the
 * page opens. pageOpened calls createTableModel, which refills overlappedProbes; isPageValid and
 * pageClosed then read that list, so they reflect the most recent opening. For merged designs,
 * control probes are left out of the list. On close, scaling is turned on when at least five
 * probes overlap, unless scaling was set from a copy.
 */
package com.lorrivik.ui.experimentDesign.regular;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.MergedExperimentDesignService;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.ProbeUtil;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.component.tableModel.ProbeToCodesetTableModel;
import com.lorrivik.ui.experimentDesign.merged.MergedExperimentDesignModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class OverlappingGenesPage extends ExperimentDesignPage {

    /**
     * Shared between table building, validation and pageClosed; it is cleared and refilled on
     * every open.
     */
    private final List<Probe> overlappedProbes = new ArrayList<>();
    private WithRowNumberTable table;

    public OverlappingGenesPage(ExperimentDesignModel model) {
        super(model, "Overlapping Probes",
                "Information for probes overlapping " +
                        (model instanceof MergedExperimentDesignModel ? "all experiments" : "both CodeSets"));
    }

    @Override
    public JComponent createWizardContent() {
    	table = new WithRowNumberTable(getModel().getApplication(), null);
        return table;
    }

    private DataChangeSupportTableModel createTableModel() {

        overlappedProbes.clear();

        List<Codeset> codesets = getModel().getCodesets();

        int codesetCount = codesets.size();

        // Maps each persisted probe id to the order number of its record in each codeset. With two
        // codesets, probe 42 found in both keeps two entries and survives; probe 7 found only in
        // the first has one entry (fewer than 2) and is removed.
        Map<Long, Map<Codeset, Integer>> probeCodesetRecIdxs = new HashMap<>();
        for(Codeset codeset : codesets) {
            for(CodesetRecord record : CodesetUtil.getCodesetRecords(codeset)) {
                Probe probe = record.getProbe();
                if (probe.isPersisted()) {
                    long probeId = probe.getId();
                    probeCodesetRecIdxs.putIfAbsent(probeId, new HashMap<>());
                    probeCodesetRecIdxs.get(probeId).put(codeset, record.getOrderNumber());
                }
            }
        }
        // Ids are collected first and removed afterwards, because removing during iteration over
        // keySet would throw ConcurrentModificationException.
        List<Long> idsToDelete = new ArrayList<>();
        for(Long key : probeCodesetRecIdxs.keySet()){
            if (probeCodesetRecIdxs.get(key).size() < codesetCount){
                idsToDelete.add(key);
            }
        }
        for(Long id : idsToDelete){
            probeCodesetRecIdxs.remove(id);
        }

        boolean mergedExperiment = getModel() instanceof MergedExperimentDesignModel;
        // The rows follow the first codeset's record order; an empty codeset list would throw
        // here. For merged designs, records whose class name matches positive or negative
        // (case-insensitive) are excluded.
        for(CodesetRecord record : codesets.get(0).getRecords()) {
            if (probeCodesetRecIdxs.containsKey(record.getProbe().getId())) {
                if (mergedExperiment){
                    String className = record.getCodeClass().getName();
                    if (!(className.equalsIgnoreCase(ClassCode.POSITIVE.getLabelInLowerCase()) ||
                            className.equalsIgnoreCase(ClassCode.NEGATIVE.getLabelInLowerCase()))){
                        overlappedProbes.add(record.getProbe());
                    }
                }else{
                    overlappedProbes.add(record.getProbe());
                }
            }
        }

        // 	populate probe
        ProbeUtil.populateProbes(overlappedProbes);

        if (mergedExperiment){
            MergedExperimentDesignModel mergedModel = (MergedExperimentDesignModel) getModel();
            new MergedExperimentDesignService().populateStatisticValues(mergedModel.getExperiments(), overlappedProbes, mergedModel.getNormalizedDataList());
        } else{
            List<Lane> lanes = getModel().getLanes();
            Map<Codeset, List<Lane>> codesetToLanesMap = LaneUtil.getCodesetToLanesMap(lanes);

            // Each codeset is filled with statistics from its own lanes, looked up in the map
            // built from all model lanes.
            for(Codeset codeset : codesets) {
                CodesetRecordUtil.populateCodesetRecordsWithStatistic(codesetToLanesMap.get(codeset), codeset.getRecords());
            }
        }

        return new ProbeToCodesetTableModel(overlappedProbes, codesets, probeCodesetRecIdxs);
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // The five-probe threshold applies only when scaling did not come from a copy, so a copied
        // setting is kept.
        if (model instanceof MergedExperimentDesignModel && !((MergedExperimentDesignModel) model).isDoScalingWasSetFromCopy()){
            ((MergedExperimentDesignModel) model).setDoScaling(overlappedProbes.size() >= 5);
        }
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {

        // Only CrossRLF experiments are checked. They are blocked when nothing overlaps, or when
        // the experiment's only analyte type is SYSTEM.
        if (model.getExperiment().isCrossRLF()){

            if (this.overlappedProbes.size() == 0){
                getModel().getWizard().showWarning("No Overlapped Probes",
                        "There are no overlapped probes to continue experiment design.\n" +
                                "Please step back and select other Codesets to build CrossRLF experiment.");
                return false;
            }

            List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(model.getExperiment());
            if (analyteTypes.size() == 1 && analyteTypes.get(0) == AnalyteType.SYSTEM){
                getModel().getWizard().showWarning("Only System Analyte Type is common",
                        "Overlapped probes belong to System Analyte Type only.\n" +
                                "Please step back and select other Codesets to build CrossRLF experiment.");
                return false;
            }

        }

        return true;
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        DataChangeSupportTableModel tableModel = createTableModel();
        table.setModel(tableModel);
        tableModel.showAll();
    }

    @Override
    public int getLeftPaneItems() {
        return 2;
    }

}
