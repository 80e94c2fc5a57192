/*
 * Flag column for a lane's fragmentation QC flag that is offered only for CNV codesets. Its value
 * comes from the sample's own lane or, for a merged sample, from the member run under this
 * column's experiment.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;

public class MergedFragmentationQCFlagProperty extends LaneSamplePropertyFlag {

    public MergedFragmentationQCFlagProperty(LaneSampleProvider laneProvider) {
        super("Fragmentation QC Flag", laneProvider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getFragmentationQCFlag();
        }
        // Only the first member with a matching experiment name is read; if its lane is null, the
        // result is null.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getFragmentationQCFlag();
            }
        return null;
    }

    /**
     * A null codeset is rejected outright, and any type other than CNV also returns false.
     */
    @Override
    public boolean acceptCodeset(Codeset codeset) {
        return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
    }
}
