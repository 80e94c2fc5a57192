/*
 * Read-only table column showing a lane's binding density in the RCC File category, as a double
 * drawn by the number-as-text renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class BindingDensityProperty extends LaneProperty {

    public BindingDensityProperty(Application application, LaneProvider laneProvider) {
        super(ColumnName.BINDING_DENSITY.getLabel(), double.class, "RCC File", application, laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        // Reads the lane's own field directly, with no per-analyte lookup.
        return lane.getBindingDensity();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        return RENDERER_NUMBER_AS_TEXT;
    }

}
