/*
 * Shows the plain value of the CONTENT normalization factor with RENDERER_NUMBER_2. The column is
 * available when the analyte types contain PROTEIN or isMiRGE holds, which is the complement of
 * the non-GX content column. The factor list comes from the row itself or, for a merged row, from
 * the merged entry whose experiment name matches the one in this column's name.
 * NormalizationFactorValueUtil then picks the CONTENT entry from that list.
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

public class MergedGXContentNormalizationFactorColumn extends NormalizedDataColumn {

    public MergedGXContentNormalizationFactorColumn() {
        super("GX Content Normalization Factor", Double.class);
    }

    @Override
    protected boolean isAvailable(List<AnalyteType> analyteTypes) {
        return analyteTypes.contains(AnalyteType.PROTEIN) || isMiRGE(analyteTypes);
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            NormalizationFactorValue normalizationFactorValues = NormalizationFactorValueUtil.
                    filterFactors(o.getFactorValues(), NormalizationType.CONTENT);
            // An absent CONTENT factor gives an empty cell.
            if (normalizationFactorValues == null) {
                return null;
            }
            return normalizationFactorValues.getValue();
        } else {
            for (NormalizedData normalizedData : o.getMergedNormalizedData()) {
                if (getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
                    NormalizationFactorValue normalizationFactorValues = NormalizationFactorValueUtil.
                            filterFactors(normalizedData.getFactorValues(), NormalizationType.CONTENT);
                    // The first merged entry with a matching experiment decides the cell, so a
                    // missing factor there returns null without searching further.
                    if (normalizationFactorValues == null) {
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
