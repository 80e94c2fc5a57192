/*
 * Table column that shows a lane's binding density. The value comes from the lane sample itself
 * or, for a merged sample, from the merged member that belongs to this column's experiment, and it
 * is drawn through the number-as-text renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class MergedBindingDensityProperty extends LaneSampleProperty {

    public MergedBindingDensityProperty(LaneProvider laneProvider) {
        super("Binding Density", Double.TYPE, "RCC File", laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        // With no merged members the sample stands alone, so its own lane supplies the value; a
        // missing lane gives an empty cell.
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getBindingDensity();
        }
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getBindingDensity();
            }
        return null;
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
