/*
 * Record-level configuration for the normalized variant view. It works only on the five SNV
 * sheets: log2 fold change, the high and low interval bounds, p-value and detection call. The
 * filter accepts the same five sheets that the matrix union joins. Columns are named by the
 * variant normalized customizer and hidden through variantHiddenNames rather than the shared
 * hiddenNames.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.VariantNormalizedColumnDataColumnInfoCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.VariantNormalizedConfiguration;

import java.util.Arrays;

import org.joda.primitives.list.PrimitiveList;

public class VariantNormalizedTableModelConfiguration extends RecordTableModelConfiguration {

    public VariantNormalizedTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        // Accepts a column only when its sheet resolves to one of the five SNV constants.
        // Default-sheet columns are therefore excluded from this view.
        return (PrimitiveList columnData, String matrixName, AnnotationEntity entity) -> {
            MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
            return matrixNameEnum == MatrixName.SNV_LOG2FC_SHEET ||
                    matrixNameEnum == MatrixName.SNV_CI_HIGH_SHEET ||
                    matrixNameEnum == MatrixName.SNV_CI_LOW_SHEET ||
                    matrixNameEnum == MatrixName.SNV_P_VALUE_SHEET ||
                    matrixNameEnum == MatrixName.SNV_DETECTION_CALL_SHEET;
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new VariantNormalizedColumnDataColumnInfoCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Uses variantHiddenNames in place of hiddenNames, with no hidden descriptions.
        return new VariantNormalizedConfiguration(variantHiddenNames, emptyHiddenDescriptions);
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration transformConfiguration) {
        // Lists the same five SNV sheets as the filter, in the same order; adding a sheet to one
        // list without the other would leave it filtered out or unjoined.
        transformConfiguration.setMatrixUnion(Arrays.asList(
                MatrixName.SNV_LOG2FC_SHEET.getName(),
                MatrixName.SNV_CI_HIGH_SHEET.getName(),
                MatrixName.SNV_CI_LOW_SHEET.getName(),
                MatrixName.SNV_P_VALUE_SHEET.getName(),
                MatrixName.SNV_DETECTION_CALL_SHEET.getName()
        ));
    }
}
