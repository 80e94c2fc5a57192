/*
 * Shows a lane's scanner ID as a string column. On a plain row the ID comes from the row's own
 * lane. On a merged row it comes from the lane of the first merged member whose experiment name
 * equals getExperimentName(this). A missing lane or no matching member gives null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedScannerIDProperty extends LaneSampleProperty {

    public MergedScannerIDProperty(LaneSampleProvider provider) {
        super(ColumnName.SCANNER_ID.getLabel(), String.class, "RCC File", provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if(laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            if (lane == null) {
                return null;
            }
            return lane.getScannerId();
        } else{
            // A matching member with no lane returns null without checking any later members.
            for(LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()){
                if(getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())){
                    Lane lane = mergedLaneSample.getLane();
                    if (lane == null) {
                        return null;
                    }
                    return lane.getScannerId();
                }
            }
        }
        return null;
    }
}
