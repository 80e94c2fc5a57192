/*
 * Names ratio columns for every ratio result matrix, including the numerator and denominator
 * average and standard-deviation sheets, and attaches QC flag, annotation and condition name.
 * Default-sheet names count as a union: they are numbered if they clash with a name already
 * recorded but are never recorded, while names from every other matrix are.
 */
package com.lorrivik.ui.expressionData.tableModel.columncustomizer;

import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.services.pipeline.algorithm.MatrixName;

public class RatioColumnDataColumnInfoCustomizer extends BasicDataColumnNameCustomizer<RatioColumn> {

    @Override
    protected boolean isUnion(String matrixName){
        return matrixName.equals(MatrixName.DEFAULT_SHEET.getName());
    }

    @Override
    protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(RatioColumn laneColumn, String matrixName) {
        MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        String columnName = laneColumn.getName();
        DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo;
        switch (matrixNameEnum) {
            case DEFAULT_SHEET:
            case FOLD_CHANGE_OR_COPY_NUMBER_SHEET:
                dataColumnInfo = new DataColumnInfo(columnName, matrixName);
                break;
            // Numerator and denominator sheets are named after that side's name, not the ratio, so
            // two ratios sharing a numerator produce the same base name on that sheet and the
            // second gets " (1)" from the base class. CONDITION_NAME still holds the ratio name.
            case NUMERATOR_AVG_VALUES_SHEET:
                dataColumnInfo = new DataColumnInfo(laneColumn.getNumeratorName(), matrixName);
                break;
            case NUMERATOR_STD_DEV_VALUES_SHEET:
                dataColumnInfo = new DataColumnInfo("StDev of " + laneColumn.getNumeratorName(), matrixName);
                break;
            case DENOMINATOR_AVG_VALUES_SHEET:
                dataColumnInfo = new DataColumnInfo(laneColumn.getDenominatorName(), matrixName);
                break;
            case DENOMINATOR_STD_DEV_VALUES_SHEET:
                dataColumnInfo = new DataColumnInfo("StDev of " + laneColumn.getDenominatorName(), matrixName);
                break;
            // Each statistic sheet prefixes the ratio name with a label, e.g. ratio "T/C" on the
            // p-value sheet becomes "P value of: T/C".
            case P_VALUES_LOG2_SHEET:
                dataColumnInfo = new DataColumnInfo("P value of: " + columnName, matrixName);
                break;
            case T_STATISTIC_LOG2_SHEET:
                dataColumnInfo = new DataColumnInfo("t-statistic of: " + columnName, matrixName);
                break;
            case FDR_LOG2_SHEET:
                dataColumnInfo = new DataColumnInfo("FDR adjusted pvalue of: " + columnName, matrixName);
                break;
            case ERROR_MODEL_DE_CALL_SHEET:
                dataColumnInfo = new DataColumnInfo("DE Call of: " + columnName, matrixName);
                break;
            // Upper and lower interval sheets each share one label across their three variants, so
            // one ratio shown on two upper sheets yields "Upper 95% CI of: A" and then "Upper 95%
            // CI of: A (1)".
            case UPPER_CONFIDENCE_INTERVALS_SHEET:
            case UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET:
            case UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET:
                dataColumnInfo = new DataColumnInfo("Upper 95% CI of: " + columnName, matrixName);
                break;
            case LOWER_CONFIDENCE_INTERVALS_SHEET:
            case LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET:
            case LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET:
                dataColumnInfo = new DataColumnInfo("Lower 95% CI of: " + columnName, matrixName);
                break;
            // Unlisted sheets fall back to the matrix name joined directly to the ratio name.
            default:
                dataColumnInfo = new DataColumnInfo(matrixName + columnName, matrixName);
                break;
        }
        dataColumnInfo.getAttributes().put("QC_FLAG", laneColumn.getQcFlag());
        String description = (laneColumn.getDescription() != null) ? laneColumn.getDescription() : "";
        dataColumnInfo.getAttributes().put("ANNOTATION", description);
        String conditionName = (laneColumn.getName() != null) ? laneColumn.getName() : "";
        dataColumnInfo.getAttributes().put("CONDITION_NAME", conditionName);
        return dataColumnInfo;
    }
}
