/*
 * Supplies a table column that shows and edits the gender stored on a lane sample's lane, and the
 * column is offered only for codesets whose analyte types include CNV. On a plain row, reads and
 * writes use the row's own lane. On a merged row, they use the lane of the merged member whose
 * experiment name equals getExperimentName(this). Reads are drawn with the editable-enum renderer
 * and edited with the gender editor. A write sets the lane's gender and then passes the change on
 * to the superclass.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.Gender;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

public class MergedGenderProperty extends LaneSampleProperty {

    public MergedGenderProperty(LaneSampleProvider provider) {
        super(ColumnName.GENDER.getLabel(), Gender.class, "RCC File", provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {

        if (laneSample.getMergedLaneSamples().isEmpty()){
            Lane lane = laneSample.getLane();
            if (lane == null) {
                return null;
            }
            return lane.getGender();
        } else{
            // The first member with a matching experiment name decides the result, even when that
            // member has no lane. If no member matches, the method falls through to the final
            // null.
            for(LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()){
                if(getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())){
                    Lane lane = mergedLaneSample.getLane();
                    if (lane == null) {
                        return null;
                    }
                    return lane.getGender();
                }
            }
        }
        return null;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean acceptCodeset(Codeset codeset) {
        // A null codeset gives false. Otherwise the result is true only when CNV is among the
        // analyte types that CodesetUtil reports for the codeset.
        return codeset != null
                && AnalyteTypeUtil.containsAnyAnalyteType(
                CodesetUtil.getAnalyteTypes(codeset), new AnalyteType[]{AnalyteType.CNV});
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_EDITABLE_ENUM;
    }

    @Override
    public CellEditor getCellEditor() {
        return EDITOR_GENDER;
    }

    @Override
    public void setLaneProperty(Application application, final LaneSample laneSample, final Object value) {
        // The lane's gender is set before super.setLaneProperty runs, so the superclass is called
        // after the lane already holds the new value. The value must be a Gender or null, or the
        // cast throws.
        if (laneSample.getMergedLaneSamples().isEmpty()){
            Lane lane = laneSample.getLane();
            if (lane == null) {
                return;
            }
            lane.setGender((Gender) value);
            super.setLaneProperty(application, laneSample, value);
        } else{
            // Unlike the read path, this loop does not stop at a match, so every member with a
            // matching experiment name is updated. A matching member with no lane ends the whole
            // call at once, and any later matches are skipped.
            for(final LaneSample mergedLaneSample: laneSample.getMergedLaneSamples()){
                if(getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())){
                    Lane lane = mergedLaneSample.getLane();
                    if (lane == null) {
                        return;
                    }
                    lane.setGender((Gender) value);
                    super.setLaneProperty(application, mergedLaneSample, value);
                }
            }
        }
    }
}
