/*
 * Builds the first cube of the pipeline from lane count data: one row per lane and one column per
 * codeset record or probe, with a copy stored as the raw-data sheet. Merged experiments return the
 * incoming cube unchanged. With one codeset the matrix comes from MatrixUtil and columns are
 * codeset records sorted by ID. With several codesets each lane's code summary file is read, and
 * values are placed by records common to all codesets, sorted by probe ID so columns line up
 * across lanes. Lane annotations go in resultRowsInfo, and feature annotations in
 * resultColumnsInfo.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.annotation.LaneColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class CreateDataCubeFromLanesAlgorithm extends BaseAlgorithm {

    public static final String ID = "createDataCubeFromLanes";
    private static final Logger LOGGER = Logger.getLogger(CreateDataCubeFromLanesAlgorithm.class);

    @Override
    public String getId() {
        return ID;
    }

    public DataCube execute(final DataCube currentDataCube, final PluginParams algorithmParams) {
        final long startTime = System.currentTimeMillis();
        return wrapExecutionWithTransaction(session -> {
            DataCube dataCube = currentDataCube;

            // Reloads the experiment inside this session before its codesets and merge state are
            // read.
            session.refresh(experiment);

            if (ExperimentUtil.isMerged(experiment, session)) {
                return dataCube;
            }

            float[][] matrixData = null;
            final DataContainer<LaneColumn> resultRowsInfo = new IdentityDataContainer<>();
            final DataContainer<RowAnnotation> resultColumnsInfo = new IdentityDataContainer<>();
            // IDs of the records marked for content normalization, matched against each
            // annotation's primary ID below.
            final List<Long> usingForContentNormalization = getRowIDsUsedForContentNormalization(session);

            final Lane[] lanes = getLanesArray(session);
            RowType rowType;

            // A single codeset gives RowType.CODESET_RECORD; more than one gives RowType.PROBE.
            if (experiment.getCodesets().size() == 1) {
                rowType = RowType.CODESET_RECORD;

                try {
                    matrixData = MatrixUtil.createMatrixFromLanes(lanes);
                } catch (final IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                    // A load failure aborts the step, with the cause attached to the
                    // IllegalStateException.
                    throw new IllegalStateException("Unable to build matrix from lanes", e);
                }
                final List<CodesetRecord> codesetRecords = CodesetUtil.getCodesetRecords(
                        experiment.getSingleCodeset(), session);
                sortCodesetRecordsByID(codesetRecords);
                for (final CodesetRecord codesetRecord : codesetRecords) {
                    final RecordRow recordRow = new RecordRow(codesetRecord.getId(),
                            codesetRecord.getCodeClass().getId(), codesetRecord.getCodeset().getId());
                    recordRow.setAllFields(codesetRecord);
                    // Multiplexed experiments skip this flag in the single-codeset branch; the
                    // multi-codeset branch always sets it.
                    if (!experiment.isMultiplexed()) {
                        recordRow.setUsingForContentNormalization(
                                usingForContentNormalization.contains(recordRow.getPrimaryId()));
                    }
                    resultColumnsInfo.addEntity(recordRow);
                }
            } else {
                rowType = RowType.PROBE;
                boolean annotationsAdded = false;

                for (int i = 0; i < lanes.length; i++) {
                    final Lane lane = lanes[i];
                    final List<CodesetRecord> codesetRecords = LaneUtil.getCommonRecords(experiment.getCodesets(),
                            lane.getCodeset(), session);
                    sortCodesetRecordsByProbeID(codesetRecords);
                    // The width is set once from the first lane's common-record count, and later
                    // lanes fill rows of that same width.
                    if (matrixData == null) {
                        matrixData = new float[lanes.length][codesetRecords.size()];
                    }

                    try {
                        final float[] rawData = FileUtil.loadCodeSummaryFloat(lane.getCodeSummaryFilePath());
                        for (int j = 0; j < codesetRecords.size(); j++) {
                            final CodesetRecord codesetRecord = codesetRecords.get(j);
                            // getOrderNumber is the record's position in the lane's own code
                            // summary array, so values are moved from file order into probe-ID
                            // order.
                            matrixData[i][j] = rawData[codesetRecord.getOrderNumber()];

                            // Annotations are taken only from the first lane, so the column
                            // headers follow that lane's sorted records.
                            if (!annotationsAdded) {
                                final ProbeRow probeRow = new ProbeRow(codesetRecord.getProbe().getId(),
                                                                       codesetRecord.getId(),
                                                                       codesetRecord.getCodeClass().getId(),
                                                                       codesetRecord.getCodeset().getId(),
                                                                       codesetRecord.getProbe().getGene().getId());

                                probeRow.setAllFields(codesetRecord);
                                probeRow.setUsingForContentNormalization(
                                        usingForContentNormalization.contains(probeRow.getPrimaryId()));

                                resultColumnsInfo.addEntity(probeRow);
                            }
                        }
                        // A lane whose file fails to load stops the step, so no zero row is kept.
                        annotationsAdded = true;
                    } catch (final IOException | ClassNotFoundException e) {
                        e.printStackTrace();
                        throw new IllegalStateException("Unable to load code summary for lane " + lane.getId(), e);
                    }
                }
            }

            // One LaneColumn per lane in array order, matching matrix row i for lanes[i].
            for (final Lane lane : lanes) {
                final LaneColumn laneColumn = new LaneColumn(lane.getId());
                laneColumn.setQcFlag(lane.isQcFlagUp());
                laneColumn.setAllFields(lane);
                resultRowsInfo.addEntity(laneColumn);
            }

            dataCube = new DataCube<>(Matrix.factory(matrixData), resultRowsInfo, resultColumnsInfo);
            // RAW_DATA_SHEET is the sheet CombineAlgorithm's error model later reads by name.
            dataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(),
                    Matrix.factory(MatrixUtil.getArrayCopy(matrixData)));
            // Attribute keys are the strings from DataCubeAttribute.toString; analyte types are
            // stored as JSON.
            dataCube.setAttribute(DataCubeAttribute.ROW_TYPE.toString(), rowType);
            dataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.LANE);
            dataCube.setAttribute(DataCubeAttribute.ANALYTE_TYPES.toString(),
                    AnalyteTypeUtil.toJSON(ExperimentUtil.getAnalyteTypes(experiment, session)));
            // Rows are samples and columns are features here; CombineAlgorithm builds its output
            // cube the other way round.
            dataCube.setRowsDataType(LineDataType.Samples);
            dataCube.setColumnsDataType(LineDataType.Features);
            LOGGER.info(TimeMeasuringUtil.measureAndGet("CreateDataCubeFromLanesAlgorithm.execute(DataCube dataCube)",
                            startTime));
            return dataCube;
        });
    }
}
