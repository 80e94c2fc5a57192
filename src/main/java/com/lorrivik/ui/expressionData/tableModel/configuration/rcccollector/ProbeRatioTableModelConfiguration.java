/*
 * Sets up the probe-level ratio view. Columns from the default sheet and the numerator and
 * denominator average sheets pass the filter, and RatioColumnDataColumnInfoCustomizer names them.
 * The matrix union comes from the inherited addRatioMatrixUnion helper. The table configuration is
 * the CNV variant when the analyte types include CNV, and the plain ratio variant otherwise.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.RatioColumnDataColumnInfoCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.RatioCNVConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.RatioConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class ProbeRatioTableModelConfiguration extends ProbeTableModelConfiguration {
    public ProbeRatioTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList column, String matrixName, AnnotationEntity entity) {
                // Same three-sheet rule as the gene ratio view: ratio values plus both
                // average-value sheets.
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                return matrixNameEnum == MatrixName.DEFAULT_SHEET
                        || matrixNameEnum == MatrixName.NUMERATOR_AVG_VALUES_SHEET
                        || matrixNameEnum == MatrixName.DENOMINATOR_AVG_VALUES_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        // Probe ratio columns use RatioColumnDataColumnInfoCustomizer, where gene ratio columns
        // use the gene-specific customizer.
        return new RatioColumnDataColumnInfoCustomizer();
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration dataCubeTransformConfiguration) {
        // Delegates to the inherited addRatioMatrixUnion, whereas the gene ratio view sets the
        // default and fold-change sheet names directly.
        addRatioMatrixUnion(dataCubeTransformConfiguration);
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // CNV in the analyte types selects RatioCNVConfiguration. Both variants get hiddenNames
        // and ratioHiddenDescriptions.
        return AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), new AnalyteType[]{AnalyteType.CNV})
                ? new RatioCNVConfiguration(hiddenNames, ratioHiddenDescriptions)
                : new RatioConfiguration(hiddenNames, ratioHiddenDescriptions);
    }
}
