/*
 * Shows the scanned date of a lane sample's lane and draws it with the shared date renderer. On a
 * plain row the row's own lane is read. On a merged row the lane of the first merged member whose
 * experiment name equals getExperimentName(this) is read. A missing lane or no match gives null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class MergedScannedDateProperty extends LaneSampleProperty {

    public MergedScannedDateProperty(LaneSampleProvider provider) {
        super(ColumnName.SCANNED_DATE.getLabel(), Date.class, "RCC File", provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        if(laneSample.getMergedLaneSamples().isEmpty()) {
            Lane lane = laneSample.getLane();
            if (lane == null) {
                return null;
            }
            return lane.getScannedDate();
        } else{
            // The first matching member ends the search, even when its lane is null.
            for(LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()){
                if(getExperimentName(this).equals(mergedLaneSample.getExperiment().getName())){
                    Lane lane = mergedLaneSample.getLane();
                    if (lane == null) {
                        return null;
                    }
                    return lane.getScannedDate();
                }
            }
        }
        return null;
    }

    /**
     * Uses RENDERER_DATE, the same renderer the import-date column returns.
     */
    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_DATE;
    }
}
