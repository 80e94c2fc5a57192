/*
 * Shows the condition name of the treatment group read straight from the row's lane, with no
 * experiment id, unlike the merged variant; a null group gives an empty cell.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class TreatmentGroupColumn extends NormalizedDataColumn {

    public TreatmentGroupColumn() {
        super("Treatment Group", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        Condition treatmentGroup = normalizedData.getLane().getTreatmentGroup();

        return treatmentGroup == null ? null : treatmentGroup.getConditionName();
    }
}
