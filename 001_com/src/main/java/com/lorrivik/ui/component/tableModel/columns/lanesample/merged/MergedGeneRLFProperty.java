/*
 * Column value for a lane's gene RLF, taken from the sample's own lane or, for a merged sample,
 * from the member tied to this column's experiment; it is registered under AREA_RAW_EXPERIMENT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedGeneRLFProperty extends LaneSampleProperty {

    public MergedGeneRLFProperty(LaneProvider laneProvider) {
        super("Gene RLF", String.class, "RCC File", laneProvider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getGeneRLF();
        }
        // Members are matched by experiment name; if none matches, or the matching member's lane
        // is null, the cell is null.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getGeneRLF();
            }
        return null;
    }

}
