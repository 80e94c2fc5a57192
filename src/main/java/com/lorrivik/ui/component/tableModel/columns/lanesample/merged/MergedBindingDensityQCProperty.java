/*
 * Numeric QC column showing a lane's spot-density QC value under the binding density label,
 * grouped under QC rather than RCC File. Standalone samples use their own lane and merged ones use
 * the member whose experiment matches this column, and numbers are drawn as text.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class MergedBindingDensityQCProperty  extends LaneSampleProperty {

    public MergedBindingDensityQCProperty(LaneSampleProvider laneProvider) {
        super("Binding Density QC", Double.TYPE, "QC", laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getSpotDensityQC();
        }
        // The first member whose experiment name matches wins; a member without a lane, or no
        // match at all, yields null.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getSpotDensityQC();
            }
        return null;
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
