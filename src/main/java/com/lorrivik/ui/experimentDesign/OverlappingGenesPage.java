/*
 * Wizard page that lists the probes found in every loaded codeset. Each time the page opens it
 * rebuilds the table: it maps each probe id to the record order number it has in each codeset,
 * drops probes missing from any codeset, and keeps the survivors in the first codeset's record
 * order. For a merged design it also leaves out positive and negative code classes and fills in
 * statistics. On close, a merged model's scaling flag is set from the number of overlapping probes
 * unless that flag came from a copy.
 */
package com.lorrivik.ui.experimentDesign;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.MergedExperimentDesignService;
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

/**
 * Overlapping Probes page for edit Experiment wizard
 * 
 */
public class OverlappingGenesPage extends ExperimentDesignPage {

  /**
   * Rebuilt on every page open and read again on close, so pageClosed sees the count from the last
   * opening.
   */
  private final List<Probe> overlappedProbes = new ArrayList<Probe>();

  private WithRowNumberTable table;

  public OverlappingGenesPage(ExperimentDesignModel model) {
    super(model, "Overlapping Probes",
        "Information for probes overlapping "
            + (model instanceof MergedExperimentDesignModel ? "all experiments" : "both " + "CodeSets"));
  }

  public JComponent createWizardContent() {

    // The table starts without data; pageOpened installs the model, so this content must exist
    // before the page is opened.
    table = new WithRowNumberTable(getModel().getApplication(), null);
    return table;
  }

  private DataChangeSupportTableModel createTableModel() {

    // Cleared first so reopening the page does not add the same probes twice.
    overlappedProbes.clear();

    List<Codeset> codesets = getModel().getCodeset();
    int codesetCount = codesets.size();

    // Shape: probe id to (codeset to record order number); if one codeset holds the same probe
    // twice, the later record's number replaces the earlier one.
    Map<Long, Map<Codeset, Integer>> probeCodesetRecIdxs = new HashMap<Long, Map<Codeset, Integer>>();

    for (Codeset codeset : codesets) {
      for (CodesetRecord rec : codeset.getRecords()) {

        Long probeId = rec.getProbe().getId();

        // probes with id 0 are ignored
        if (!probeId.equals(0L)) {

          if (probeCodesetRecIdxs.get(probeId) == null) {

            probeCodesetRecIdxs.put(probeId, new HashMap<Codeset, Integer>());
          }

          probeCodesetRecIdxs.get(probeId).put(codeset, rec.getOrderNumber());
        }
      }
    }

    List<Long> idsToDelete = new ArrayList<Long>();
    for (Long key : probeCodesetRecIdxs.keySet()) {
      // Example: with three codesets, a probe found in only two has a map of size 2 < 3 and is
      // removed.
      if (probeCodesetRecIdxs.get(key).size() < codesetCount) {
        idsToDelete.add(key);
      }
    }

    for (Long id : idsToDelete) {
      probeCodesetRecIdxs.remove(id);
    }

    boolean mergedExperiment = getModel() instanceof MergedExperimentDesignModel;

    // Only the first codeset's records are walked, which gives the table its row order; probes
    // with id 0 never entered the map and so never match.
    for (CodesetRecord rec : codesets.get(0).getRecords()) {

      if (probeCodesetRecIdxs.containsKey(rec.getProbe().getId())) {
        if (mergedExperiment) {
          String className = rec.getCodeClass().getName();
          // Code class names are compared case-insensitively, so "Positive" and "NEGATIVE" are
          // excluded too.
          if (!className.equalsIgnoreCase("positive") && !className.equalsIgnoreCase("negative")) {
            overlappedProbes.add(rec.getProbe());
          }
        } else {
          overlappedProbes.add(rec.getProbe());
        }
      }
    }

    ProbeUtil.populateProbes(overlappedProbes);

    if (mergedExperiment) {
      MergedExperimentDesignModel mergedModel = (MergedExperimentDesignModel) getModel();
      MergedExperimentDesignService meds = new MergedExperimentDesignService();
      meds.populateStatisticValues(mergedModel.getExperiments(), overlappedProbes,
          mergedModel.getNormalizedDataList());
    }

    return new ProbeToCodesetTableModel(overlappedProbes, codesets, probeCodesetRecIdxs);
  }

  @Override
  protected void pageClosed(ExperimentDesignModel model) {
    if (model instanceof MergedExperimentDesignModel) {
      MergedExperimentDesignModel mergedModel = (MergedExperimentDesignModel) model;
      if (!mergedModel.isDoScalingWasSetFromCopy()) {
        // Example: 4 overlapping probes turn scaling off and 5 turn it on.
        mergedModel.setDoScaling(overlappedProbes.size() >= 5);
      }
    }
  }

  @Override
  protected void pageOpened(ExperimentDesignModel model) {

    DataChangeSupportTableModel tableModel = createTableModel();
    table.setModel(tableModel);
    tableModel.showAll();
  }

  public int getLeftPaneItems() {

    return 2;
  }
}
