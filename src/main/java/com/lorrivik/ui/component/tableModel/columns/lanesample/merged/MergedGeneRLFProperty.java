/*
 * Reads the gene RLF string from a lane sample's lane for a table column. On a merged row it reads
 * from the lane of the first merged member whose experiment name equals getExperimentName(this). A
 * missing lane or no matching member gives null. The column is read-only here because no setter is
 * overridden.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedGeneRLFProperty extends LaneSampleProperty {

    public MergedGeneRLFProperty(LaneSampleProvider provider) {
        super(ColumnName.GENE_RLF.getLabel(), String.class, "RCC File", provider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {

        if(laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            if (lane == null) {
                return null;
            }
            return lane.getGeneRLF();
        } else{
            // A matching member with no lane returns null at once; later members are not tried.
            for(LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()){
                if(getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())){
                    Lane lane = mergedLaneSample.getLane();
                    if (lane == null) {
                        return null;
                    }
                    return lane.getGeneRLF();
                }
            }
        }
        return null;
    }
}
