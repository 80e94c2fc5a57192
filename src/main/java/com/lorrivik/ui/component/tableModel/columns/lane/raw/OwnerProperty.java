/*
 * Defines a String-typed lane column, placed in AREA_NONE, that shows each lane's owner. With no
 * renderer override, it keeps whatever renderer LaneProperty gives by default.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class OwnerProperty extends LaneProperty
{
    public OwnerProperty(Application application, LaneProvider laneProvider)
    {
        super(ColumnName.OWNER.getLabel(), String.class, "RCC File", application, laneProvider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        return lane.getOwner();
    }
}
