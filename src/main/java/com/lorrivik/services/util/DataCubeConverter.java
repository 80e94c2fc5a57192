/*
 * Turns a data cube's raw columnar row info into typed annotation entities, and rewrites two
 * codeset attributes from "1"-style values to "true"/"false" strings. convert reads the ROW_TYPE
 * and COLUMN_TYPE attributes first, because convertRowsInfo picks the entity class from the row
 * type. It then replaces the rows and columns info on the same cube and returns that cube. The
 * rewritten multiplexed attribute is what DataCubeTransformer.cutClassNameNumber later reads with
 * Boolean.parseBoolean, and that reader expects the "true"/"false" form this method writes.
 */
package com.lorrivik.services.util;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.services.pipeline.algorithm.ColumnType;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.RowType;

import java.util.List;

public class DataCubeConverter {

    private static final String ID_COLUMN = "ID_COLUMN";

    /**
     * Names of the rows-info columns that convertRowsInfo reads for each row.
     */
    private static final String CODE_CLASS_ID = "codeClassId";
    private static final String CODESET_ID = "codesetId";
    private static final String PROBE_ID = "probeId";
    private static final String CODESET_RECORD_ID = "codesetRecordId";
    private static final String GENE_ID = "geneId";

    private static final String LANE_ID = "laneId";
    private static final String LANE_SAMPLE_ID = "laneSampleId";
    private static final String CONDITION_ID = "conditionId";
    private static final String CODESET_SAMPLE_PATTERN_ID = "codesetSamplePatternId";

    private static final String CLASS_DATE = "classDate";
    private static final String CLUSTER_ANNOTATION = "clusterAnnotation";
    private static final String USING_FOR_CONTENT_NORMALIZATION = "usingForContentNormalization";
    private static final String NORM_OR_QC_FLAG = "normOrQcFlag";

    public DataCube convert(DataCube dataCube) {
        RowType rowType = RowType.getEnum(
                dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString());
        ColumnType columnType = ColumnType.getEnum(
                dataCube.getAttributes().get(DataCubeAttribute.COLUMN_TYPE.toString()).toString());
        dataCube.setRowsInfo(convertRowsInfo(dataCube.getRowsInfo(), rowType));
        dataCube.setColumnsInfo(convertColumnsInfo(dataCube.getColumnsInfo(), columnType));

        // A value equal to the String "1" becomes "true"; any other value, including "0", becomes
        // "false".
        dataCube.setAttribute(DataCubeAttribute.CODESET_CROSS_RLF.toString(),
                Boolean.toString(dataCube.getAttributes().get("codesetRlfLoaded").equals("1")));

        // Overwrites the attribute under its own key, so after convert it holds "true" or "false"
        // instead of "1" or "0"; a second run would turn "true" into "false".
        dataCube.setAttribute(DataCubeAttribute.CODESET_MULTIPLEXED.toString(),
                Boolean.toString(dataCube.getAttributes().get(DataCubeAttribute.CODESET_MULTIPLEXED.toString()).equals("1")));
        return dataCube;
    }

    /**
     * Builds one entity per row, in row order, so entity i matches id i and value i of every
     * source column. All five source columns are fetched up front whatever the row type, and each
     * cell is cast to Long, so a column holding another numeric type throws ClassCastException.
     */
    private DataContainer convertRowsInfo(DataContainer rowsInfo, RowType rowType) {
        List<Long> idColumn = rowsInfo.getIdColumn();

        DataColumn codeClassIdColumn = rowsInfo.getColumn(CODE_CLASS_ID);
        DataColumn codesetIdColumn = rowsInfo.getColumn(CODESET_ID);
        DataColumn probeIdColumn = rowsInfo.getColumn(PROBE_ID);
        DataColumn codesetRecordIdColumn = rowsInfo.getColumn(CODESET_RECORD_ID);
        DataColumn geneIdColumn = rowsInfo.getColumn(GENE_ID);

        IdentityDataContainer<AnnotationEntity> convertedRowsInfo = new IdentityDataContainer<>();
        for (int i = 0; i < rowsInfo.getRowCount(); i++) {
            AnnotationEntity entity;
            // PROBE rows keep codeset record, code class, codeset and gene ids; GENE rows keep
            // probe and code class ids; every other row type becomes a RecordRow with code class
            // and codeset ids.
            switch (rowType) {
                case PROBE:
                    entity = new ProbeRow(idColumn.get(i).longValue(),
                            (Long) codesetRecordIdColumn.getData().get(i),
                            (Long) codeClassIdColumn.getData().get(i),
                            (Long) codesetIdColumn.getData().get(i),
                            (Long) geneIdColumn.getData().get(i));
                    break;
                case GENE:
                    entity = new GeneRow(idColumn.get(i).longValue(),
                            ((Long) probeIdColumn.getData().get(i)),
                            ((Long) codeClassIdColumn.getData().get(i)));
                    break;
                default:
                    entity = new RecordRow(idColumn.get(i).longValue(),
                            (Long) codeClassIdColumn.getData().get(i),
                            (Long) codesetIdColumn.getData().get(i));
                    break;
            }
            convertedRowsInfo.addEntity(entity);
        }
        return convertedRowsInfo;
    }

    private DataContainer convertColumnsInfo(DataContainer columnsInfo, ColumnType columnType) {
        return null;
    }
}
