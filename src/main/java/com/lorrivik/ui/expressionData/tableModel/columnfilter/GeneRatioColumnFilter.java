/*
 * Decides whether a data column is kept by looking only at the matrix it belongs to; the column
 * values and the annotation entity are never read. accept turns the matrix name into a MatrixName
 * constant. It returns true for eleven sheets: the default sheet, fold change or copy number, log2
 * p-values and t-statistic, standard deviation, and the upper and lower confidence interval sheets
 * in plain, fold change and log2 form.
 */
package com.lorrivik.ui.expressionData.tableModel.columnfilter;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;

import org.joda.primitives.list.PrimitiveList;

public class GeneRatioColumnFilter implements DataColumnFilter {

    @Override
    public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
        // The checks use == on enum constants, so if getEnum returns null every comparison is
        // false and the column is rejected instead of throwing.
        final MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        return matrixNameEnum == MatrixName.DEFAULT_SHEET || matrixNameEnum == MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET || matrixNameEnum == MatrixName.P_VALUES_LOG2_SHEET
                || matrixNameEnum == MatrixName.T_STATISTIC_LOG2_SHEET || matrixNameEnum == MatrixName.STD_DEV_SHEET || matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET
                || matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET || matrixNameEnum == MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET
                || matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET || matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET
                || matrixNameEnum == MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET;
    }
}
