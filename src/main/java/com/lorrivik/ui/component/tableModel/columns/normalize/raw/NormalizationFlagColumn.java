/*
 * Shows the QC flag of one normalization factor value, chosen by the stored normalization type and
 * analyte type, using the QC flag renderer. Unlike the merged variant, it always reads from the
 * row itself and never looks at merged entries.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;

import javax.swing.table.TableCellRenderer;

public class NormalizationFlagColumn extends NormalizedDataColumn {

    /**
     * These two fields together select which factor value getValue asks the row for.
     */
    private NormalizationType normalizationType;
    private AnalyteType analyteType;

    public NormalizationFlagColumn(NormalizationType normalizationType, AnalyteType analyteType, boolean sharedBetweenSomeAnalyteTypes, List<AnalyteType> relatedAnalyteTypes) {
        super(generateColumnName(normalizationType, "Positive Normalization Flag", "Content Normalization Flag", analyteType, sharedBetweenSomeAnalyteTypes, relatedAnalyteTypes), QCFlag.class);
        this.normalizationType = normalizationType;
        this.analyteType = analyteType;
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        NormalizationFactorValue normalizationFactorValue = normalizedData.getNormalizationFactorValue(normalizationType, analyteType);
        // With no factor value for this type pair the cell is null, whereas the factor column
        // falls back to 1.0.
        return normalizationFactorValue != null ? normalizationFactorValue.getQcFlag() : null;
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_QC_FLAG;
    }
}
