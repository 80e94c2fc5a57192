/*
 * Configures a variant table that shows only the default sheet and the SNV detection-call sheet.
 * It inherits from VariantTableModelConfiguration the probe data cube, the fixed annotation
 * columns and the trimming to SNV_VAR rows. It sets the column filter and the matrix union to the
 * same two sheets, and builds its table configuration from the inherited hiddenNames and
 * combinedHiddenDescriptions fields.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.variant;

import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.VariantCombinedColumnDataColumnInfoCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.CombinedConfiguration;

import java.util.Arrays;

public class VariantCombinedTableModelConfiguration extends VariantTableModelConfiguration {
    public VariantCombinedTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        // A column passes only when its raw matrix name, converted by MatrixName.getEnum, is one
        // of the two sheets; any other enum value yields false.
        return (columnData, matrixName, entity) -> {
            MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
            return matrixNameEnum == MatrixName.DEFAULT_SHEET ||
                    matrixNameEnum == MatrixName.SNV_DETECTION_CALL_SHEET;
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new VariantCombinedColumnDataColumnInfoCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        return new CombinedConfiguration(
                hiddenNames,
                combinedHiddenDescriptions
        );
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration transf) {
        // These two names must match the sheets accepted by the filter above, or the union and the
        // filter will disagree.
        transf.setMatrixUnion(Arrays.asList(new String[]{MatrixName.DEFAULT_SHEET.getName(), MatrixName.SNV_DETECTION_CALL_SHEET.getName()}));
    }
}
