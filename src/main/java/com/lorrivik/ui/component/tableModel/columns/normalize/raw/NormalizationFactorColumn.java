/*
 * Shows the numeric value of one normalization factor, chosen by the stored normalization type and
 * analyte type, formatted with the two-place number renderer. The heading comes from
 * generateColumnName, which is given the positive and content labels, the analyte type and the
 * sharing information.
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

public class NormalizationFactorColumn extends NormalizedDataColumn {

    /**
     * These two fields together select which factor value getValue asks the row for.
     */
    private NormalizationType normalizationType;
    private AnalyteType analyteType;

    public NormalizationFactorColumn(NormalizationType normalizationType, AnalyteType analyteType, boolean sharedBetweenSomeAnalyteTypes, List<AnalyteType> relatedAnalyteTypes) {
        super(generateColumnName(normalizationType, "Positive Normalization Factor", "Content Normalization Factor", analyteType, sharedBetweenSomeAnalyteTypes, relatedAnalyteTypes), QCFlag.class);
        this.normalizationType = normalizationType;
        this.analyteType = analyteType;
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        NormalizationFactorValue normalizationFactorValue = normalizedData.getNormalizationFactorValue(normalizationType, analyteType);
        // A row with no factor value for this type pair shows 1.0 rather than an empty cell.
        return normalizationFactorValue != null ? normalizationFactorValue.getValue() : 1.0;
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_NUMBER_2;
    }
}
