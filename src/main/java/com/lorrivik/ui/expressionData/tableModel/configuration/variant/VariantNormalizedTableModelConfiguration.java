/*
 * Configures the normalized variant table, which shows five SNV sheets: log2 fold change, upper
 * and lower confidence bounds, p-value and detection call. The column filter and the matrix union
 * list the same five sheets. The lane ids given at construction are passed into
 * VariantNormalizedConfiguration so that it can highlight columns. The data source, annotation
 * columns and row trimming come from VariantTableModelConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.variant;

import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.VariantNormalizedColumnDataColumnInfoCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.VariantNormalizedConfiguration;

import java.util.Arrays;
import java.util.List;

public class VariantNormalizedTableModelConfiguration extends VariantTableModelConfiguration {

    /**
     * The lane ids are assigned to an inherited field only after the parent constructor has
     * returned, so they are unset while that constructor runs.
     */
    public VariantNormalizedTableModelConfiguration(TableModelDataContainer tableModelDataContainer, List<Long> laneIdsToHighlightColumnsBy) {
        super(tableModelDataContainer);
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        // Keeps a column only when its matrix maps to one of the five SNV sheets. Every other
        // sheet, including the default sheet, is dropped.
        DataColumnFilter filter = (columnData, matrixName, entity) -> {
            MatrixName enumerate = MatrixName.getEnum(matrixName);
            return enumerate == MatrixName.SNV_LOG2FC_SHEET ||
                    enumerate == MatrixName.SNV_CI_HIGH_SHEET ||
                    enumerate == MatrixName.SNV_CI_LOW_SHEET ||
                    enumerate == MatrixName.SNV_P_VALUE_SHEET ||
                    enumerate == MatrixName.SNV_DETECTION_CALL_SHEET;
        };
        return filter;
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new VariantNormalizedColumnDataColumnInfoCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Uses variantHiddenNames and emptyHiddenDescriptions, not the combined set, and passes
        // the stored lane ids along.
        return new VariantNormalizedConfiguration(
                variantHiddenNames,
                emptyHiddenDescriptions,
                laneIdsToHighlightColumnsBy
        );
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration transf) {
        // The order and contents of this list mirror the filter above. A sheet added to one list
        // should also be added to the other.
        transf.setMatrixUnion(Arrays.asList(
                new String[]{MatrixName.SNV_LOG2FC_SHEET.getName(),
                        MatrixName.SNV_CI_HIGH_SHEET.getName(),
                        MatrixName.SNV_CI_LOW_SHEET.getName(),
                        MatrixName.SNV_P_VALUE_SHEET.getName(),
                        MatrixName.SNV_DETECTION_CALL_SHEET.getName()})
        );
    }
}
