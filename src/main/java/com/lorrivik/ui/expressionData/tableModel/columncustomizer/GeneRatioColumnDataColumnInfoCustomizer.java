/*
 * Names ratio columns for each result matrix and attaches QC flag, annotation and condition name
 * as attributes, which the base class copies into the final column info alongside its "edited"
 * flag. Names from the default sheet are treated as a union. They are still checked against
 * recorded names and numbered on a clash, but they are never recorded themselves, while names from
 * every other matrix are.
 */
package com.lorrivik.ui.expressionData.tableModel.columncustomizer;

import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.services.pipeline.algorithm.MatrixName;

public class GeneRatioColumnDataColumnInfoCustomizer extends BasicDataColumnNameCustomizer<RatioColumn> {
    @Override
    protected boolean isUnion(String matrixName){
        return matrixName.equals(MatrixName.DEFAULT_SHEET.getName());
    }

    @Override
    protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(RatioColumn ratioColumn, String matrixName) {
        MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        String columnName = ratioColumn.getName();
        DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo;
        // The three upper and the three lower confidence-interval sheets share one label each, so
        // the same column on two of them yields the same base name and the second one gets a
        // number.
        switch (matrixNameEnum) {
            case DEFAULT_SHEET:
            case FOLD_CHANGE_OR_COPY_NUMBER_SHEET:
                dataColumnInfo = new DataColumnInfo(columnName, matrixName);
                break;
            case P_VALUES_LOG2_SHEET:
                dataColumnInfo = new DataColumnInfo("P value of: " + columnName, matrixName);
                break;
            case T_STATISTIC_LOG2_SHEET:
                dataColumnInfo = new DataColumnInfo("t-statistic of: " + columnName, matrixName);
                break;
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
            case COPY_NUMBER_CALL_SHEET:
                dataColumnInfo = new DataColumnInfo("Copy Number Call (" + columnName + ")", matrixName);
                break;
            case STD_DEV_SHEET:
                dataColumnInfo = new DataColumnInfo("Copy Number Standard Deviation (" + columnName + ")", matrixName);
                break;
            default:
                dataColumnInfo = new DataColumnInfo(matrixName + columnName, matrixName);
                break;
        }
        // The QC flag is stored as returned, null included, while description and name fall back
        // to "" when null.
        dataColumnInfo.getAttributes().put("QC_FLAG", ratioColumn.getQcFlag());
        String descrption = (ratioColumn.getDescription() != null) ? ratioColumn.getDescription() : "";
        dataColumnInfo.getAttributes().put("ANNOTATION", descrption);
        String conditionName = (ratioColumn.getName() != null) ? ratioColumn.getName() : "";
        dataColumnInfo.getAttributes().put("CONDITION_NAME", conditionName);
        return dataColumnInfo;
    }
}
