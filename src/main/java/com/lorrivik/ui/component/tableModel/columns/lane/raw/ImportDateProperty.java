/*
 * Defines a Date-typed lane table column, placed in AREA_RAW_EXPERIMENT_DESIGN, that shows the
 * import date stored on each lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class ImportDateProperty extends LaneProperty
{
    public ImportDateProperty(Application application, LaneProvider laneProvider)
    {
        super(ColumnName.IMPORT_DATE.getLabel(), Date.class, "RCC File", application, laneProvider, AREA_RAW_EXPERIMENT_DESIGN);
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        // The stored value is returned unchanged, because the Date.class column type and
        // RENDERER_DATE both expect a Date here.
        return lane.getImportDate();
    }

    @Override
    public TableCellRenderer getTableCellRenderer()
    {
        return RENDERER_DATE;
    }
}
