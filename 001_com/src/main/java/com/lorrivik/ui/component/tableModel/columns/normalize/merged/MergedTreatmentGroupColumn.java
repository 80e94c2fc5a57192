/*
 * Shows, as a String, the treatment group name of a normalized row's lane. The name is read from
 * the row when it has no merged data, and otherwise from the merged entry whose experiment matches
 * the name in this column's parentheses.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedTreatmentGroupColumn extends NormalizedDataColumn {

    public MergedTreatmentGroupColumn() {
        super("Treatment Group", String.class);
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            Condition condition = o.getLane().getTreatmentGroup();
            // A lane without a treatment group gives an empty cell instead of calling
            // getConditionName on null.
            return (condition == null ? null : condition.getConditionName());
        } else {
            for (NormalizedData normalizedData : o.getMergedNormalizedData()) {
                if (getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
                    Condition condition = normalizedData.getLane().getTreatmentGroup();
                    return (condition == null ? null : condition.getConditionName());
                }
            }
            return null;
        }
    }
}
