/*
 * Column value for the cartridge id of a lane, taken from the sample's own lane or from the merged
 * member whose experiment name matches this column's.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedCartridgeIdProperty extends LaneSampleProperty {

    public MergedCartridgeIdProperty(LaneProvider laneProvider) {
        super("Cartridge Id", String.class, "RCC File", laneProvider, AREA_RAW_ANNOTATIONS);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getCartridgeId();
        }
        // Only the first matching member counts: with members from experiments A and B and the
        // column on B, B's cartridge id is returned, and no match gives null.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getCartridgeId();
            }
        return null;
    }
}
