/*
 * Numeric QC column showing a lane's 0.5fM detection QC value as text, listed under QC. An
 * unmerged sample answers from its own lane, and a merged one from the member whose experiment
 * name equals this column's.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class MergedFMDetectionQCProperty  extends LaneSampleProperty {

    public MergedFMDetectionQCProperty(LaneSampleProvider laneProvider) {
        super("0.5fM Detection QC", Double.TYPE, "QC", laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        // The merged list decides the path: when it is empty the sample itself is used, otherwise
        // an experiment lookup runs and returns null when nothing matches.
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getFmDetectionQC();
        }
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getFmDetectionQC();
            }
        return null;
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
