/*
 * Numeric QC column giving a lane's fragmentation QC value, drawn as text and grouped under QC.
 * Standalone samples read their own lane and merged samples read the member whose experiment
 * matches this column; unlike the flag column, it overrides no codeset check.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class MergedFragmentationQCProperty  extends LaneSampleProperty {

    public MergedFragmentationQCProperty(LaneSampleProvider laneProvider) {
        super("Fragmentation QC", Double.TYPE, "QC", laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getFragmentationQC();
        }
        // With members from experiments A and B and the column on B, B's lane supplies the value;
        // with no B member the cell is null.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getFragmentationQC();
            }
        return null;
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
