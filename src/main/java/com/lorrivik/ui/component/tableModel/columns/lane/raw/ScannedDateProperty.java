/*
 * Shows the date a lane was scanned, as a Date in the "RCC File" category, drawn by the shared
 * date renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

public class ScannedDateProperty extends LaneProperty {

    public ScannedDateProperty(Application application, LaneProvider provider) {
        // Declaring Date.class lets the table sort the column by time instead of by text.
        super(ColumnName.SCANNED_DATE.getLabel(), Date.class, "RCC File", application, provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return lane.getScannedDate();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        // Uses the date renderer, so the cell shows a formatted date and not Date.toString output.
        return RENDERER_DATE;
    }
}
