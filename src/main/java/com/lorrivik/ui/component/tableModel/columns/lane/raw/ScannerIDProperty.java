/*
 * Shows the scanner ID recorded for a lane as plain text in the "RCC File" category, read straight
 * from the lane.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

public class ScannerIDProperty extends LaneProperty {

    public ScannerIDProperty(Application application, LaneProvider provider) {
        super(ColumnName.SCANNER_ID.getLabel(), String.class, "RCC File", application, provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        // Returned as is; a lane with no scanner ID gives a null cell.
        return lane.getScannerId();
    }
}
