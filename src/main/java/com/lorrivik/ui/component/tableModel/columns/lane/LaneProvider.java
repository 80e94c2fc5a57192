/*
 * Supplies the lane whose values a lane column reads and edits.
 */
package com.lorrivik.ui.component.tableModel.columns.lane;

import com.lorrivik.model.entity.Lane;

public interface LaneProvider {

    Lane getLane();
    
}
