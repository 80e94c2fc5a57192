/*
 * Shows all of a lane's messages in a "Messages" column, drawn with a multi-line renderer so that
 * long or multi-line text stays readable.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.jidesoft.grid.MultilineTableCellRenderer;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class TextProperty extends LaneProperty {

    public TextProperty(Application application, LaneProvider provider) {
        super(ColumnName.TEXT.getLabel(), String.class, "Messages", application, provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        // Returns the text that getAllMessages builds for the lane.
        return lane.getAllMessages();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        // A new MultilineTableCellRenderer is built on every call, so callers do not share one
        // renderer instance.
        return new MultilineTableCellRenderer();
    }
}
