/*
 * Integer column showing a lane's FOV count. An unmerged sample answers from its own lane and a
 * merged one from the member whose experiment matches this column, and the number is drawn as
 * text.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.table.TableCellRenderer;

public class MergedFOVCountProperty extends LaneSampleProperty {

    public MergedFOVCountProperty(LaneProvider laneProvider) {
        super("FOV Count", Integer.TYPE, "RCC File", laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getFovCount();
        }
        // A null lane on the matching member yields null rather than zero, so the cell stays
        // blank.
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getFovCount();
            }
        return null;
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
