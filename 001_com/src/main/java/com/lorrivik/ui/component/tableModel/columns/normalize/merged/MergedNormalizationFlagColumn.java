/*
 * Shows a QCFlag cell for a normalized row, and reports itself unavailable for the GeneProtein and
 * miRGE codesets. A row with no merged data shows its own normalization flag. A merged row shows
 * the flag of the merged entry whose experiment name matches the one in parentheses in this
 * column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import javax.swing.table.TableCellRenderer;

public class MergedNormalizationFlagColumn extends NormalizedDataColumn {

    public MergedNormalizationFlagColumn() {
        super("Normalization Flag", QCFlag.class);
    }

    @Override
    protected boolean isAvailable(CodesetType codesetType) {
        // Any codeset other than these two, including null, makes the column available.
        return codesetType != CodesetType.GeneProtein && codesetType != CodesetType.miRGE;
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            return o.getNormQCFlag();
        } else {
            for (NormalizedData normalizedData : o.getMergedNormalizedData()) {
                if (getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
                    return normalizedData.getNormQCFlag();
                }
            }
            return null;
        }
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_QC_FLAG;
    }
}
