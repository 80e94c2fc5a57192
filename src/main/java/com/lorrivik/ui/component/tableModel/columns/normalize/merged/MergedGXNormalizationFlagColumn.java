/*
 * Shows the GX normalization QCFlag for a normalized row, and is available when the analyte types
 * contain PROTEIN or isMiRGE holds. An unmerged row supplies its own flag. A merged row supplies
 * the flag of the merged entry whose experiment name matches the name in parentheses in this
 * column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;
import javax.swing.table.TableCellRenderer;

public class MergedGXNormalizationFlagColumn extends NormalizedDataColumn {

    public MergedGXNormalizationFlagColumn() {
        super("GX Normalization Flag", QCFlag.class);
    }

    @Override
    protected boolean isAvailable(List<AnalyteType> analyteTypes) {
        return analyteTypes.contains(AnalyteType.PROTEIN) || isMiRGE(analyteTypes);
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            return o.getGxNormQCFlag();
        } else {
            for (NormalizedData normalizedData : o.getMergedNormalizedData()) {
                if (getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
                    return normalizedData.getGxNormQCFlag();
                }
            }
            // With no merged entry for this column's experiment, the cell is left empty.
            return null;
        }
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_QC_FLAG;
    }
}
