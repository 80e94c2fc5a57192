/*
 * Column value giving the RCC file name of a lane, read from the sample's own lane or from the
 * merged member that belongs to this column's experiment; it is registered with AREA_ALL rather
 * than AREA_NONE.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedFileNameProperty extends LaneSampleProperty {

    public MergedFileNameProperty(LaneProvider laneProvider) {
        super("File Name", String.class, "RCC File", laneProvider, AREA_ALL);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getRccFileName();
        }
        // No matching member, or a matching member without a lane, leaves the cell null.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getRccFileName();
            }
        return null;
    }
}
