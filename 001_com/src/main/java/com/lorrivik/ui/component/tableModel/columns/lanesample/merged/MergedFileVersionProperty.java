/*
 * Column value for the RCC file version recorded on a lane; an unmerged sample uses its own lane
 * and a merged one uses the member whose experiment name matches this column.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedFileVersionProperty extends LaneSampleProperty {

    public MergedFileVersionProperty(LaneProvider laneProvider) {
        super("File Version", String.class, "RCC File", laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        // An empty merged list marks a standalone sample, so the lookup by experiment is skipped.
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getRccFileVersion();
        }
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getRccFileVersion();
            }
        return null;
    }
}
