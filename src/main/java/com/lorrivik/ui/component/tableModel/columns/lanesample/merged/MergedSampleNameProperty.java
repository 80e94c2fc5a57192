/*
 * Shows the sample name found through a lane sample's lane and that lane's sample. On a plain row
 * the row itself is used. On a merged row the first merged member whose experiment name equals
 * getExperimentName(this) is used. Null is returned when the lane, its sample, or a matching
 * member is missing.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedSampleNameProperty extends LaneSampleProperty {

    public MergedSampleNameProperty(LaneSampleProvider provider) {
        super(ColumnName.SAMPLE_NAME.getLabel(), String.class, "RCC File", provider, AREA_ALL);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {

        if(laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            // Both links must be present. A lane with no sample yields null in the same way as a
            // missing lane does.
            if (lane == null || lane.getSample() == null) {
                return null;
            }
            return lane.getSample().getSampleName();
        } else{
            for(LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()){
                if(getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())){
                    Lane lane = mergedLaneSample.getLane();
                    if (lane == null || lane.getSample() == null) {
                        return null;
                    }
                    return lane.getSample().getSampleName();
                }
            }
        }
        return null;
    }
}
