/*
 * Shows which subcode set a lane sample belongs to, as a one-based number taken from its codeset
 * sample pattern, and the column is offered only for multiplexed codesets. On a plain row the
 * row's own pattern is used. On a merged row the pattern of the first merged member whose
 * experiment name equals getExperimentName(this) is used. A missing pattern or no match gives
 * null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedSubcodeSetProperty extends LaneSampleProperty {

    public MergedSubcodeSetProperty(LaneSampleProvider provider) {
        super(ColumnName.SUBCODE_SET.getLabel(), String.class, "RCC File", provider, AREA_ALL);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {

        if(laneSample.getMergedLaneSamples().isEmpty()) {
            CodesetSamplePattern codesetSample = laneSample.getCodesetSample();
            if (codesetSample == null) {
                return null;
            }
            // The stored set index counts from zero, so adding one makes it count from one; an
            // index of 0 is shown as 1 and an index of 2 as 3.
            return codesetSample.getSetIndex() + 1;
        } else{
            for(LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()){
                if(getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())){
                    CodesetSamplePattern codesetSample = mergedLaneSample.getCodesetSample();
                    if (codesetSample == null) {
                        return null;
                    }
                    return codesetSample.getSetIndex() + 1;
                }
            }
        }
        return null;
    }

    /**
     * A null codeset gives false, and so does any codeset whose multiplexed flag is off.
     */
    @Override
    public boolean acceptCodeset(Codeset codeset) {
        return codeset != null && codeset.isMultiplexedFlag();
    }
}
