/*
 * Names combined columns for variant matrices. Only the detection-call sheet gets a "Variant Call:
 * " prefix and every other sheet uses the bare column name, so one column shows up under the same
 * base name on several sheets. Default-sheet names are never recorded, so the first non-default
 * sheet keeps the bare name and later ones are numbered "(1)", "(2)".
 */
package com.lorrivik.ui.expressionData.tableModel.columncustomizer;

import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.services.pipeline.algorithm.MatrixName;

public class VariantCombinedColumnDataColumnInfoCustomizer extends BasicDataColumnNameCustomizer<CombineColumn> {
    @Override
    protected boolean isUnion(String matrixName) {
        return matrixName.equals(MatrixName.DEFAULT_SHEET.getName());
    }

    @Override
    protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(CombineColumn combineColumn,
                                                                              String matrixName) {
        MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        String columnName = combineColumn.getName();
        DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo;
        switch (matrixNameEnum) {
            case SNV_DETECTION_CALL_SHEET:
                dataColumnInfo = new DataColumnInfo("Variant Call: " + columnName, matrixName);
                break;
            default:
                dataColumnInfo = new DataColumnInfo(columnName, matrixName);
                break;
        }
        // Description and condition name become "" when null; the QC flag is stored unchanged.
        dataColumnInfo.getAttributes().put("QC_FLAG", combineColumn.getQcFlag());
        String descrption = (combineColumn.getDescription() != null) ? combineColumn.getDescription() : "";
        dataColumnInfo.getAttributes().put("ANNOTATION", descrption);
        String conditionName = (combineColumn.getName() != null) ? combineColumn.getName() : "";
        dataColumnInfo.getAttributes().put("CONDITION_NAME", conditionName);
        return dataColumnInfo;
    }
}
