/*
 * Provides the QC flag column, built on LaneSamplePropertyFlag rather than LaneSampleProperty. It
 * reads the lane's QC flag from the row itself or, on a merged row, from the first merged member
 * whose experiment name equals getExperimentName(this). A missing lane or no match gives null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSamplePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedQCFlagProperty extends LaneSamplePropertyFlag {

    public MergedQCFlagProperty(LaneSampleProvider provider) {
        super(ColumnName.QC_FLAG.getLabel(), provider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if(laneSample.getMergedLaneSamples().isEmpty()) {
            // A row without a lane shows an empty cell.
            return laneSample.getLane() == null ? null : laneSample.getLane().getQcFlag();
        } else{
            // The loop returns at the first match, so a matching member without a lane yields null
            // rather than a later member's flag.
            for(LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()){
                if(getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())){
                    return mergedLaneSample.getLane() == null ? null : mergedLaneSample.getLane().getQcFlag();
                }
            }
        }
        return null;
    }

}
