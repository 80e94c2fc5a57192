/*
 * Shows the advanced value of the CONTENT normalization factor with RENDERER_NUMBER_2, and is
 * available only for the miRGE codeset. The factor list comes from the row itself or, when the row
 * holds merged data, from the merged entry whose experiment name matches the one in parentheses in
 * this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.NormalizationFactorValueUtil;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import javax.swing.table.TableCellRenderer;

public class MergedMiRNAContentNormalizationFactorColumn extends NormalizedDataColumn {

    public MergedMiRNAContentNormalizationFactorColumn() {
        super("miRNA Content Normalization Factor", Double.class);
    }

    @Override
    protected boolean isAvailable(CodesetType codesetType) {
        return codesetType == CodesetType.miRGE;
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            NormalizationFactorValue normalizationFactorValues = NormalizationFactorValueUtil.
                    filterFactors(o.getFactorValues(), NormalizationType.CONTENT);
            if (normalizationFactorValues == null) {
                return null;
            }
            // Reads getAdvancedValue rather than getValue, so this column and the plain content
            // columns show different fields of the same CONTENT factor.
            return normalizationFactorValues.getAdvancedValue();
        } else {
            for (NormalizedData normalizedData : o.getMergedNormalizedData()) {
                if (getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
                    NormalizationFactorValue normalizationFactorValues = NormalizationFactorValueUtil.
                            filterFactors(normalizedData.getFactorValues(), NormalizationType.CONTENT);
                    if (normalizationFactorValues == null) {
                        // A matching entry without a CONTENT factor returns null at once; later
                        // entries are not tried.
                        return null;
                    }
                    return normalizationFactorValues.getAdvancedValue();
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
