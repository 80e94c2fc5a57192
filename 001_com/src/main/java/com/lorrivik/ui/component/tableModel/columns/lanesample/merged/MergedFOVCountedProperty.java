/*
 * Integer column showing how many FOVs a lane counted, read from the sample's own lane or, for a
 * merged sample, from the member tied to this column's experiment.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class MergedFOVCountedProperty extends LaneSampleProperty {

    public MergedFOVCountedProperty(LaneProvider laneProvider) {
        super("FOV Counted", Integer.TYPE, "RCC File", laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getFovCounted();
        }
        // The loop returns on the first member whose experiment name matches; if two members come
        // from the same experiment, the later one is never read.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getFovCounted();
            }
        return null;
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
