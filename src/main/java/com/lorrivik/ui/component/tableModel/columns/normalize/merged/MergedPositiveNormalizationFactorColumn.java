/*
 * Shows the plain value of the POSITIVE normalization factor with RENDERER_NUMBER_2 whenever
 * isMiRGE does not hold for the analyte types, which is the opposite of the GX positive column.
 * The factor list comes from the row itself or, for a merged row, from the merged entry whose
 * experiment name matches the one in parentheses in this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.NormalizationFactorValueUtil;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;
import javax.swing.table.TableCellRenderer;

public class MergedPositiveNormalizationFactorColumn extends NormalizedDataColumn {

    public MergedPositiveNormalizationFactorColumn() {
        super("Positive Normalization Factor", Double.class);
    }

    @Override
    protected boolean isAvailable(List<AnalyteType> analyteTypes) {
        return !isMiRGE(analyteTypes);
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            NormalizationFactorValue normalizationFactorValues = NormalizationFactorValueUtil.
                    filterFactors(o.getFactorValues(), NormalizationType.POSITIVE);
            // With no POSITIVE factor in the list, the cell is empty.
            if (normalizationFactorValues == null) {
                return null;
            }
            return normalizationFactorValues.getValue();
        } else {
            for (NormalizedData normalizedData : o.getMergedNormalizedData()) {
                if (getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
                    NormalizationFactorValue normalizationFactorValues = NormalizationFactorValueUtil.
                            filterFactors(normalizedData.getFactorValues(), NormalizationType.POSITIVE);
                    if (normalizationFactorValues == null) {
                        return null;
                    }
                    return normalizationFactorValues.getValue();
                }
            }
            // Reached only when no merged entry's experiment name equals this column's, so the
            // cell is empty.
            return null;
        }
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_NUMBER_2;
    }
}
