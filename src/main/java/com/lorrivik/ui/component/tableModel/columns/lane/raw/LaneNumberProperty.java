/*
 * Defines an int-typed lane column, placed in AREA_RAW_EXPERIMENT_DESIGN, that shows each lane's
 * number and renders it as number text.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class LaneNumberProperty extends LaneProperty
{
    public LaneNumberProperty(Application application, LaneProvider laneProvider)
    {
        super(ColumnName.LANE_NUMBER.getLabel(), int.class, "RCC File", application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        // The number is returned as an Object for the table model and shown under the int.class
        // column type declared in the constructor.
        return lane.getLaneNumber();
    }

    @Override
    public TableCellRenderer getTableCellRenderer()
    {
        return RENDERER_NUMBER_AS_TEXT;
    }
}
