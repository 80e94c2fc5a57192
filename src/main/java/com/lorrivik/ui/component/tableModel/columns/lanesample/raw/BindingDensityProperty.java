/*
 * Supplies the binding density recorded on a lane for a lane sample's row. The column is declared
 * as double and drawn by the number-as-text renderer. A sample without a lane yields null rather
 * than a number.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class BindingDensityProperty extends LaneSampleProperty {
    public BindingDensityProperty(LaneSampleProvider laneSampleProvider) {
        super(ColumnName.BINDING_DENSITY.getLabel(), double.class, "RCC File", laneSampleProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        return lane.getBindingDensity();
    }

    /**
     * Uses the shared number-as-text renderer constant, as the other numeric columns in this
     * package do.
     */
    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }

}
