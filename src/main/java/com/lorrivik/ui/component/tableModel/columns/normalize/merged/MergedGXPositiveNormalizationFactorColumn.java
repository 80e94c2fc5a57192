/*
 * Shows the plain value of the POSITIVE normalization factor with RENDERER_NUMBER_2, and is
 * available only when isMiRGE holds for the analyte types. The factor list is read from the row
 * itself or, for a merged row, from the merged entry whose experiment name equals the one between
 * the last brackets of this column's name. NormalizationFactorValueUtil then narrows that list to
 * the POSITIVE entry.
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

public class MergedGXPositiveNormalizationFactorColumn extends NormalizedDataColumn {

    public MergedGXPositiveNormalizationFactorColumn() {
        super("GX Positive Normalization Factor", Double.class);
    }

    @Override
    protected boolean isAvailable(List<AnalyteType> analyteTypes) {
        return isMiRGE(analyteTypes);
    }

    @Override
    protected Object getValue(NormalizedData o) {
        if (o.getMergedNormalizedData().isEmpty()) {
            NormalizationFactorValue normalizationFactorValues = NormalizationFactorValueUtil.
                    filterFactors(o.getFactorValues(), NormalizationType.POSITIVE);
            // A list without a POSITIVE factor gives an empty cell.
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
                        // The first experiment match ends the search, so a missing factor there
                        // returns null even if a later entry has one.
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
