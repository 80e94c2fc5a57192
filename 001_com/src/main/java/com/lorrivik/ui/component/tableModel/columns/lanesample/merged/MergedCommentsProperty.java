/*
 * Column value holding a lane's comments, read from the sample's own lane or, when the sample is
 * merged, from the member run under this column's experiment.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedCommentsProperty extends LaneSampleProperty {

    public MergedCommentsProperty(LaneProvider laneProvider) {
        super("Comments", String.class, "RCC File", laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getComments();
        }
        // The member's experiment name must equal what getExperimentName returns for this column;
        // if no member matches, the cell is null.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getComments();
            }
        return null;
    }
}
