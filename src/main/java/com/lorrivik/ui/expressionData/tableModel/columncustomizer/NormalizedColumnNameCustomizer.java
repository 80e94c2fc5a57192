/*
 * Names normalized columns and attaches their QC flag, group, lane and sample metadata. The base
 * class adds numbering for repeated names and records every name, since isUnion is not overridden.
 */
package com.lorrivik.ui.expressionData.tableModel.columncustomizer;

import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.services.pipeline.algorithm.MatrixName;

public class NormalizedColumnNameCustomizer extends BasicDataColumnNameCustomizer<NormalizeColumn> {

    @Override
    protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(NormalizeColumn normalizeColumn, String matrixName) {
        MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        String columnName = normalizeColumn.getName();
        DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo;
        // Only the default sheet keeps the bare column name. Any other matrix name is prepended
        // with no separator, so matrix "M" and column "s1" give "Ms1".
        switch (matrixNameEnum) {
            case DEFAULT_SHEET:
                dataColumnInfo = new DataColumnInfo(columnName, matrixName);
                break;
            default:
                dataColumnInfo = new DataColumnInfo(matrixName + columnName, matrixName);
                break;
        }
        // The QC_FLAG attribute comes from getNormOrQcFlag and FILE_NAME repeats the column name.
        // Nullable description and sample names are replaced with "", while group and lane id are
        // stored as they are.
        dataColumnInfo.getAttributes().put("QC_FLAG", normalizeColumn.getNormOrQcFlag());
        dataColumnInfo.getAttributes().put("GROUP_NAME", normalizeColumn.getTreatmentGroup());
        dataColumnInfo.getAttributes().put("FILE_NAME", normalizeColumn.getName());
        String description = (normalizeColumn.getDescription() != null) ? normalizeColumn.getDescription() : "";
        dataColumnInfo.getAttributes().put("ANNOTATION", description);
        dataColumnInfo.getAttributes().put("LANE_ID", normalizeColumn.getLaneId());
        String laneSampleName = (normalizeColumn.getLaneSampleName() != null) ? normalizeColumn.getLaneSampleName() : "";
        dataColumnInfo.getAttributes().put("SAMPLE_NAME", laneSampleName);
        dataColumnInfo.getAttributes().put("SAMPLE_ID", (normalizeColumn.getSampleName() != null) ?
                normalizeColumn.getSampleName() : "");
        return dataColumnInfo;
    }
}
