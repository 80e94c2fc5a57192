/*
 * Record-level configuration for the combined variant view. It joins the default sheet with the
 * SNV detection call sheet. It accepts only columns from those two sheets and unions exactly those
 * sheets in the transform. Columns are named and hidden the same way as in the combined record
 * view.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.CombinedColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.CombinedConfiguration;

import java.util.Arrays;

public class VariantCombinedTableModelConfiguration extends RecordTableModelConfiguration {

    public VariantCombinedTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return (columnData, matrixName, entity) -> {
            MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
            // Passes default-sheet and SNV detection-call columns only; this pair must stay in
            // step with the union below, or the table would drop or mismatch sheets.
            return matrixNameEnum == MatrixName.DEFAULT_SHEET ||
                    matrixNameEnum == MatrixName.SNV_DETECTION_CALL_SHEET;
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new CombinedColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        return new CombinedConfiguration(hiddenNames, combinedHiddenDescriptions);
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration transformConfiguration) {
        // Sets the union to the same two sheet names the filter accepts, in
        // default-then-detection-call order.
        transformConfiguration.setMatrixUnion(Arrays.asList(
                MatrixName.DEFAULT_SHEET.getName(),
                MatrixName.SNV_DETECTION_CALL_SHEET.getName()
        ));
    }
}
