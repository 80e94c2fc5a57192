/*
 * Record-level configuration for the ratio view. It accepts the default sheet and the numerator
 * and denominator average-value sheets. It unions those sheets through the inherited ratio matrix
 * union and names columns with the ratio customizer. It then picks a CNV or non-CNV ratio table
 * configuration from the analyte types. The factory wraps it in a Codeset2RatioTableModel rather
 * than the generic expression model.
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

public class RecordRatioTableModelConfiguration extends RecordTableModelConfiguration {
    public RecordRatioTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                // The three accepted sheets are the default sheet and the two average-value
                // sheets, so the ratio table sees the ratio values beside the numerator and
                // denominator averages.
                return matrixNameEnum == MatrixName.DEFAULT_SHEET ||
                        matrixNameEnum == MatrixName.NUMERATOR_AVG_VALUES_SHEET ||
                        matrixNameEnum == MatrixName.DENOMINATOR_AVG_VALUES_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new RatioColumnDataColumnInfoCustomizer();
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration transformConfiguration) {
        // Delegates to the inherited ratio union helper instead of listing sheet names here, so
        // the union follows whatever that helper sets.
        addRatioMatrixUnion(transformConfiguration);
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // CNV anywhere in the analyte types selects the CNV ratio layout; otherwise the standard
        // ratio layout is used. Both share hiddenNames and ratioHiddenDescriptions.
        return AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(),
                AnalyteType.CNV) ? new RatioCNVConfiguration(hiddenNames, ratioHiddenDescriptions) :
                new RatioConfiguration(hiddenNames, ratioHiddenDescriptions);
    }
}
