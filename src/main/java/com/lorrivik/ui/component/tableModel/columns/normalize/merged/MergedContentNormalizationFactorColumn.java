/*
 * Shows the plain value of the CONTENT normalization factor with RENDERER_NUMBER_2. The column is
 * available only when the analyte types contain neither PROTEIN nor anything for which isMiRGE
 * holds, which is the exact complement of the GX content column. getValue takes the factor list
 * from the row itself or, when the row carries merged data, from the merged entry whose experiment
 * name equals the one in parentheses in this column's name. It then lets
 * NormalizationFactorValueUtil pick the CONTENT entry from that list.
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

public class MergedContentNormalizationFactorColumn extends NormalizedDataColumn {

    public MergedContentNormalizationFactorColumn() {
        super("Content Normalization Factor", Double.class);
    }

    @Override
    protected boolean isAvailable(List<AnalyteType> analyteTypes) {
        return !analyteTypes.contains(AnalyteType.PROTEIN) && !isMiRGE(analyteTypes);
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            NormalizationFactorValue normalizationFactorValues = NormalizationFactorValueUtil.
                    filterFactors(o.getFactorValues(), NormalizationType.CONTENT);
            // With no CONTENT factor in the list, the cell is left empty instead of dereferencing
            // null.
            if (normalizationFactorValues == null) {
                return null;
            }
            return normalizationFactorValues.getValue();
        } else {
            for (NormalizedData normalizedData : o.getMergedNormalizedData()) {
                if (getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
                    NormalizationFactorValue normalizationFactorValues = NormalizationFactorValueUtil.
                            filterFactors(normalizedData.getFactorValues(), NormalizationType.CONTENT);
                    if (normalizationFactorValues == null) {
                        // The first merged entry with a matching experiment decides the cell, even
                        // when its factor is missing; later entries are not checked.
                        return null;
                    }
                    return normalizationFactorValues.getValue();
                }
            }
            return null;
        }
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_NUMBER_2;
    }
}
