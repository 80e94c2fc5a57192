/*
 * Supplies the FOV count recorded on a lane for a lane sample's row. It is declared as an int
 * column in the "RCC File" group and drawn by the number-as-text renderer. A sample with no lane
 * yields null instead of a number.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class FOVCountProperty extends LaneSampleProperty {
    public FOVCountProperty(LaneSampleProvider laneSampleProvider) {
        super(ColumnName.FOV_COUNT.getLabel(), int.class, "RCC File", laneSampleProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        return lane.getFovCount();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
