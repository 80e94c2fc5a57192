/*
 * Shows a QCFlag for a normalized row when isMiRGE holds for the analyte types. An unmerged row
 * supplies its own value. A merged row supplies the value of the merged entry whose experiment
 * name matches the one in this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;
import javax.swing.table.TableCellRenderer;

public class MergedMiRNANormalizationFlagColumn extends NormalizedDataColumn {

    public MergedMiRNANormalizationFlagColumn() {
        super("miRNA Normalization Flag", QCFlag.class);
    }

    @Override
    protected boolean isAvailable(List<AnalyteType> analyteTypes) {
        return isMiRGE(analyteTypes);
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            // The value shown is the row's protein normalization QC flag, the same field the
            // protein flag column reads.
            return o.getProteinNormQCFlag();
        } else {
            for (NormalizedData normalizedData : o.getMergedNormalizedData()) {
                if (getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
                    return normalizedData.getProteinNormQCFlag();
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
