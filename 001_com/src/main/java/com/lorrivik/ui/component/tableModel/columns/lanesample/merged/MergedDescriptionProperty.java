/*
 * Column value for a lane's description, looked up like the other merged columns: the sample's own
 * lane when it is unmerged, the member from the matching experiment otherwise.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

public class MergedDescriptionProperty extends LaneSampleProperty {

    public MergedDescriptionProperty(LaneProvider laneProvider) {
        super("Description", String.class, "RCC File", laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getDescription();
        }
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getDescription();
            }
        return null;
    }

    /**
     * Editing is switched off here, so the description can be read in the table but not changed
     * through it.
     */
    @Override
    public boolean isEditable() {
        return false;
    }
}
