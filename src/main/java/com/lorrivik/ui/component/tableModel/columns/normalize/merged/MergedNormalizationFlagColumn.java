/*
 * Shows the QC flag of one normalization factor value, chosen by the stored normalization type and
 * analyte type, for a table row that may bundle results from several experiments. If the row has
 * no merged entries, the flag is read from the row itself. Otherwise it is read from the first
 * merged entry whose experiment name equals getExperimentName for this column.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;

import javax.swing.table.TableCellRenderer;

public class MergedNormalizationFlagColumn extends NormalizedDataColumn {

    private NormalizationType normalizationType;
    private AnalyteType analyteType;

    public MergedNormalizationFlagColumn(NormalizationType normalizationType, AnalyteType analyteType, boolean sharedBetweenSomeAnalyteTypes, List<AnalyteType> relatedAnalyteTypes) {
        // The first argument is a generated display name. The second is a fixed label picked by
        // type, so every type other than POSITIVE gets the content label.
        super(generateColumnName(normalizationType, "Positive Normalization Flag", "Content Normalization Flag", analyteType, sharedBetweenSomeAnalyteTypes, relatedAnalyteTypes),
                normalizationType == NormalizationType.POSITIVE ? "Positive Normalization Flag" : "Content Normalization Flag", QCFlag.class);
        this.normalizationType = normalizationType;
        this.analyteType = analyteType;
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        if (normalizedData.getMergedNormalizedData().isEmpty()) {
            NormalizationFactorValue normalizationFactorValue = normalizedData.getNormalizationFactorValue(normalizationType, analyteType);
            return normalizationFactorValue != null ? normalizationFactorValue.getQcFlag() : null;
        }

        for (NormalizedData data : normalizedData.getMergedNormalizedData()) {
            // The first matching entry wins, so later entries with the same experiment name are
            // never read; if nothing matches, the loop falls through to null.
            if (getExperimentName(this).equals(data.getExperiment().getName())) {
                NormalizationFactorValue normalizationFactorValue = data.getNormalizationFactorValue(normalizationType, analyteType);
                return normalizationFactorValue != null ? normalizationFactorValue.getQcFlag() : null;
            }
        }

        return null;
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_QC_FLAG;
    }
}
