/*
 * Editable gender column for lane samples that reads and writes the Gender stored on a lane.
 * Reading picks the sample's own lane or the merged member from this column's experiment. Writing
 * takes the same route and then hands the changed sample to the superclass setter. The column
 * applies only to CNV codesets and uses the gender editor with the editable-enum renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Gender;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

public class MergedGenderProperty extends LaneSampleProperty {

    public MergedGenderProperty(LaneProvider laneProvider) {
        super("Gender", Gender.class, "RCC File", laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            return (lane == null) ? null : lane.getGender();
        }
        for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
            if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                Lane lane = mergedLaneSample.getLane();
                return (lane == null) ? null : lane.getGender();
            }
        return null;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean acceptCodeset(Codeset codeset) {
        // A null codeset is refused before its type is checked.
        return codeset != null && codeset.getCodesetType() == CodesetType.CNV;
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_EDITABLE_ENUM;
    }

    @Override
    public CellEditor getCellEditor() {
        return  EDITOR_GENDER;
    }

    @Override
    public void setLaneProperty(Application app, LaneSample laneSample, Object value) {
        // A standalone sample with no lane returns before anything is set.
        if (laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            if (lane == null) return;
            lane.setGender((Gender) value);
            super.setLaneProperty(app, laneSample, value);
        } else {
            // Unlike the getter, this loop does not stop at the first match: every member from
            // this column's experiment is updated and passed on, while a match whose lane is null
            // ends the call.
            for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples())
                if (getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())) {
                    Lane lane = mergedLaneSample.getLane();
                    if (lane == null) return;
                    lane.setGender((Gender) value);
                    super.setLaneProperty(app, mergedLaneSample, value);
                }
        }
    }
}
