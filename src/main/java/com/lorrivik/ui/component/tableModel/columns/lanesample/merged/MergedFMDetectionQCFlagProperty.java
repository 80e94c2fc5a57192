/*
 * Flag column reporting a lane's 0.5fM detection flag, found on the sample's own lane or, when the
 * sample is merged, on the member tied to this column's experiment. Like the other flag columns,
 * it extends LaneSamplePropertyFlag and uses AREA_RAW_EXPERIMENT.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class MergedFMDetectionQCFlagProperty extends LaneSamplePropertyFlag {

    public MergedFMDetectionQCFlagProperty(LaneSampleProvider laneProvider) {
        super("0.5fM Detection QC Flag", laneProvider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getFmDetectionFlag();
        }
        // For a merged sample the outer sample's own lane is never consulted; only the members are
        // searched, and no match means null.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getFmDetectionFlag();
            }
        return null;
    }
}
