/*
 * Shows the treatment group name for a row. The group is looked up from the lane together with an
 * experiment id, and for merged rows both come from the first merged entry whose experiment name
 * matches this column's experiment.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedTreatmentGroupColumn extends NormalizedDataColumn {

    public MergedTreatmentGroupColumn() {
        super("Treatment Group", String.class);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        if (normalizedData.getMergedNormalizedData().isEmpty()) {
            // LaneSampleUtil receives the row's own experiment id, so the result depends on the
            // experiment as well as the lane; a null group shows as an empty cell.
            Condition treatmentGroup = LaneSampleUtil.getTreatmentGroup(normalizedData.getLane(), normalizedData.getExperiment().getId());
            return treatmentGroup == null ? null : treatmentGroup.getConditionName();
        }

        for (NormalizedData data : normalizedData.getMergedNormalizedData()) {
            if (getExperimentName(this).equals(data.getExperiment().getName())) {
                // Both the lane and the experiment id come from the matching merged entry, not
                // from the outer row.
                Condition treatmentGroup = LaneSampleUtil.getTreatmentGroup(data.getLane(), data.getExperiment().getId());
                return treatmentGroup == null ? null : treatmentGroup.getConditionName();
            }
        }

        return null;
    }
}
