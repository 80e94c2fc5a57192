/*
 * Shows the condition name of a lane sample's treatment group. On a plain row the row's own group
 * is used. On a merged row the group of the first merged member whose experiment name equals
 * getExperimentName(this) is used. A missing group or no matching member gives null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedTreatmentGroupProperty extends LaneSampleProperty {

    public MergedTreatmentGroupProperty(LaneSampleProvider provider) {
        super(ColumnName.TREATMENT_GROUP.getLabel(), String.class, "RCC File", provider, AREA_ALL);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if(laneSample.getMergedLaneSamples().isEmpty()) {
            // A row without a treatment group shows an empty cell.
            return laneSample.getTreatmentGroup() == null ? null : laneSample.getTreatmentGroup().getConditionName();
        } else{
            // The loop returns at the first match, so a matching member without a treatment group
            // yields null rather than a later member's group.
            for(LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()){
                if(getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())){
                    return mergedLaneSample.getTreatmentGroup() == null ? null : mergedLaneSample.getTreatmentGroup().getConditionName();
                }
            }
        }
        return null;
    }

}
