/*
 * Decides whether a data column is kept by looking only at the matrix it belongs to; the column
 * values and the annotation entity are never read. It accepts a wider set of sheets than
 * GeneRatioColumnFilter. On top of that set it adds the numerator and denominator average and
 * standard deviation sheets, FDR log2 and the error model DE call sheet. It leaves out
 * STD_DEV_SHEET, which GeneRatioColumnFilter accepts.
 */
package com.lorrivik.ui.expressionData.tableModel.columnfilter;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;

import org.joda.primitives.list.PrimitiveList;

public class RatioFilterColumn implements DataColumnFilter {

    @Override
    public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
        // The name is resolved once and then compared by identity against sixteen constants. A
        // name that getEnum cannot map to one of them, including a null result, yields false.
        final MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        // Adding or removing a sheet here changes which matrices survive the filter. Keep it in
        // step with GeneRatioColumnFilter when both must show the same sheet.
        return matrixNameEnum == MatrixName.DEFAULT_SHEET || matrixNameEnum == MatrixName.NUMERATOR_AVG_VALUES_SHEET || matrixNameEnum == MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET
                || matrixNameEnum == MatrixName.DENOMINATOR_AVG_VALUES_SHEET || matrixNameEnum == MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET
                || matrixNameEnum == MatrixName.P_VALUES_LOG2_SHEET || matrixNameEnum == MatrixName.T_STATISTIC_LOG2_SHEET
                || matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET || matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
                || matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET
                || matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET || matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
                || matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET || matrixNameEnum == MatrixName.FDR_LOG2_SHEET
                || matrixNameEnum == MatrixName.ERROR_MODEL_DE_CALL_SHEET || matrixNameEnum == MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET;
    }
}
