/*
 * Names normalized columns for variant matrices by prefixing the column name with a per-sheet
 * label, and attaches the column's QC flag, group, lane and sample metadata as attributes. The
 * base class then numbers repeated names, and every sheet's names are recorded because isUnion
 * returns false.
 */
package com.lorrivik.ui.expressionData.tableModel.columncustomizer;

import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.services.pipeline.algorithm.MatrixName;

public class VariantNormalizedColumnDataColumnInfoCustomizer
        extends BasicDataColumnNameCustomizer<NormalizeColumn> {

    @Override
    protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName
            (NormalizeColumn normalizeColumn, String matrixName) {
        MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        String columnName = normalizeColumn.getName();
        DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo;
        // Each listed sheet has its own label, so one column yields a distinct name per sheet,
        // e.g. "Log2FC: s1" and "P-Value: s1". Names collide only when two columns share a name on
        // sheets with the same label.
        switch (matrixNameEnum) {
            case SNV_LOG2FC_SHEET:
                dataColumnInfo =new DataColumnInfo("Log2FC: " + columnName, matrixName);
                break;
            case SNV_CI_HIGH_SHEET:
                dataColumnInfo = new DataColumnInfo("CI High: " + columnName, matrixName);
                break;
            case SNV_CI_LOW_SHEET:
                dataColumnInfo = new DataColumnInfo("CI Low: " + columnName, matrixName);
                break;
            case SNV_P_VALUE_SHEET:
                dataColumnInfo = new DataColumnInfo("P-Value: " + columnName, matrixName);
                break;
            case SNV_DETECTION_CALL_SHEET:
                dataColumnInfo = new DataColumnInfo("Variant Call: " + columnName, matrixName);
                break;
            // Any other matrix, the default sheet included, gets the literal "Default: " prefix
            // rather than the matrix name.
            default:
                dataColumnInfo = new DataColumnInfo("Default: " + columnName, matrixName);
                break;
        }
        // QC_FLAG is read from getNormOrQcFlag, and description and both sample names fall back to
        // "" when null.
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
    @Override
    protected boolean isUnion(String matrixName){
        return false;
    }
}
