/*
 * Flag column for binding density QC that reports the lane's spot-density QC flag; it extends
 * LaneSamplePropertyFlag and passes no value type to its superclass. The value comes from the
 * sample's own lane or from the merged member of this column's experiment.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class MergedBindingDensityQCFlagProperty extends LaneSamplePropertyFlag {

    public MergedBindingDensityQCFlagProperty(LaneSampleProvider laneProvider) {
        super("Binding Density QC Flag", laneProvider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        // Binding density is read here through getSpotDensityQCFlag; a missing lane gives null.
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getSpotDensityQCFlag();
        }
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getSpotDensityQCFlag();
            }
        return null;
    }
}
