/*
 * Builds display names for combined columns, one per column and matrix. The base class then
 * numbers repeats, and because isUnion is not overridden, every name produced here is recorded for
 * that check.
 */
package com.lorrivik.ui.expressionData.tableModel.columncustomizer;

import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.services.pipeline.algorithm.MatrixName;

public class CombinedColumnNameCustomizer extends BasicDataColumnNameCustomizer<CombineColumn> {
    @Override
    protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(CombineColumn combineColumn, String matrixName) {
        MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        String columnName = combineColumn.getName();
        DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo;
        // Default and average sheets show the bare column name. Any other sheet is joined to it
        // with no separator, e.g. matrix "X" and column "A" give "XA".
        switch (matrixNameEnum) {
            case DEFAULT_SHEET:
            case AVG_SHEET:
                dataColumnInfo = new DataColumnInfo(columnName, matrixName);
                break;
            case STD_DEV_SHEET:
                dataColumnInfo = new DataColumnInfo( "StDev of: " + columnName, matrixName);
                break;
            default:
                dataColumnInfo = new DataColumnInfo(matrixName + columnName, matrixName);
                break;
        }
        return dataColumnInfo;
    }
}
