/*
 * Supplies a lane's comments text for a lane sample's row, as a String column in the "RCC File"
 * group. A sample with no lane yields null. Unlike the batch id and description columns, it keeps
 * the base class's editability because it does not override isEditable.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class CommentsProperty extends LaneSampleProperty {

    public CommentsProperty(LaneSampleProvider provider) {
        super(ColumnName.COMMENTS.getLabel(), String.class, "RCC File", provider, AREA_NONE);
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        return lane.getComments();
    }
}
