/*
 * Column showing a lane's codeset type as the assay type, typed as CodesetType. An unmerged sample
 * answers from its own lane, and a merged one answers from the member whose experiment name
 * matches this column's.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedAssayTypeProperty extends LaneSampleProperty {

    public MergedAssayTypeProperty(LaneSampleProvider laneProvider) {
        super("Assay Type", CodesetType.class, "RCC File", laneProvider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getCodesetType();
        }
        // For example, with members from experiments A and B and the column bound to A, A's
        // codeset type is returned; with no match the result is null.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getCodesetType();
            }
        return null;
    }
}
