/*
 * Shows a lane's stage position as text in a table column. On a plain row the value comes from the
 * row's own lane. On a merged row it comes from the first merged member whose experiment name
 * equals getExperimentName(this). A missing lane or no matching member yields null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class MergedStagePositionProperty extends LaneSampleProperty {

    public MergedStagePositionProperty(LaneSampleProvider provider) {
        super(ColumnName.STAGE_POSITION.getLabel(), Integer.TYPE, "RCC File", provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if(laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            if (lane == null) {
                return null;
            }
            return lane.getStagePosition();
        } else{
            // The search stops at the first matching member, even when that member has no lane.
            for(LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()){
                if(getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())){
                    Lane lane = mergedLaneSample.getLane();
                    if (lane == null) {
                        return null;
                    }
                    return lane.getStagePosition();
                }
            }
        }
        return null;
    }

    /**
     * The column class is the primitive int type, and RENDERER_NUMBER_AS_TEXT shows the position
     * as text.
     */
    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
