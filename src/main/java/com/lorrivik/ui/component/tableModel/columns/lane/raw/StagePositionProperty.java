/*
 * Shows a lane's stage position as an integer column in the "RCC File" category, drawn as text by
 * the shared number renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import javax.swing.table.TableCellRenderer;

public class StagePositionProperty extends LaneProperty {

    public StagePositionProperty(Application application, LaneProvider provider) {
        // int.class marks the column as numeric, so it sorts by value rather than by string order.
        super(ColumnName.STAGE_POSITION.getLabel(), int.class, "RCC File", application, provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        return lane.getStagePosition();
    }

    @Override
    public TableCellRenderer getTableCellRenderer() {
        // Shares the number-as-text renderer used by the QC number columns.
        return RENDERER_NUMBER_AS_TEXT;
    }
}
