/*
 * Names lane sample columns by the lane column's own name on every matrix, with the matrix name as
 * description, and attaches lane metadata as attributes. Since isUnion keeps its default, every
 * name is recorded, so the same lane name on later matrices becomes "(1)", "(2)" and so on.
 */
package com.lorrivik.ui.expressionData.tableModel.columncustomizer;

import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.model.annotation.LaneSampleColumn;

public class LaneColumnNameCustomizer extends BasicDataColumnNameCustomizer<LaneSampleColumn> {
    @Override
    protected DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(LaneSampleColumn laneColumn, String matrixName) {
        String columnName =  laneColumn.getName();
        DataColumnInfoCustomizer.DataColumnInfo dataColumnInfo = new DataColumnInfo(columnName, matrixName);
        dataColumnInfo.getAttributes().put("QC_FLAG", laneColumn.getQcFlag());
        dataColumnInfo.getAttributes().put("GROUP_NAME", laneColumn.getTreatmentGroup());
        dataColumnInfo.getAttributes().put("FILE_NAME", laneColumn.getName());
        // QC flag, group and lane id go in as returned. Annotation, SAMPLE_NAME (from the lane
        // sample name) and SAMPLE_ID (from the sample name) become "" when null.
        String description = (laneColumn.getDescription() != null) ? laneColumn.getDescription() : "";
        dataColumnInfo.getAttributes().put("ANNOTATION", description);
        dataColumnInfo.getAttributes().put("LANE_ID", laneColumn.getLaneId());
        String laneSampleName = (laneColumn.getLaneSampleName() != null) ? laneColumn.getLaneSampleName() : "";
        dataColumnInfo.getAttributes().put("SAMPLE_NAME", laneSampleName);
        dataColumnInfo.getAttributes().put("SAMPLE_ID", (laneColumn.getSampleName() != null) ?
                        laneColumn.getSampleName() : "");
        return dataColumnInfo;
    }
}
