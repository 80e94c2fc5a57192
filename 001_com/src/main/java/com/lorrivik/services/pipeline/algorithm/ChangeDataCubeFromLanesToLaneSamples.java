/*
 * Reshapes a lane-indexed data cube, whose matrices are read as [lane][record order number], into
 * one with a column annotation per lane sample, and returns it transposed. Merged experiments skip
 * all of this and get a freshly merged raw cube. Multiplexed experiments get three new matrices,
 * one row per lane sample and one column per sorted codeset record, with probe annotations built
 * from the first lane sample only. Other experiments keep the input matrices and add one column
 * annotation per lane. Both paths then set the row, column and codeset attributes before
 * transposing.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.LaneUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Converts data from representation where columns stands for Lanes and Row -for Probes to
 * representation where Columns stands fro LaneSamples and Rows for Probes
 */
public class ChangeDataCubeFromLanesToLaneSamples extends BaseAlgorithm {
    public static final String ID = "changeDataCubeFromLanesToLaneSamples";
    private static final Logger logger = Logger.getLogger(ChangeDataCubeFromLanesToLaneSamples.class);

    public String getId() {
        return ID;
    }

    /**
     * Needs at least one lane and at least one codeset, because lanes[0] and getCodeset().get(0)
     * are read without checks.
     */
    public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {

        // This early return skips the reshaping, the attributes and the transpose, so the caller
        // gets the merge result exactly as built.
        if (experiment.isMerged()) {
            return DataCubeService.mergeDataCubes(experiment, ExperimentDataKind.RAW).getMergedDataCube();
        }

        final long startTime = System.currentTimeMillis();

        // Read only by the non-multiplexed branch, which passes this container on unchanged.
        @SuppressWarnings("unchecked")
        final DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
        final DataContainer<LaneSampleColumn> columnsContainer = new IdentityDataContainer<>();
        final DataContainer<ProbeRow> rowsContainer = new IdentityDataContainer<>();
        final Lane[] lanes = getLanesArray();
        // Row ids checked against each probe annotation's primary id to set its
        // content-normalization mark.
        final ArrayLongList usingForContentNormalization = getRowIDUsingForContentNormalization();
        //get source Data
        final float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
        final float[][] inputData = DataCubeService.getFloatMatrix(dataCube, MatrixName.RAW_DATA_SHEET.getName());
        final float[][] backgroundSubtractData = DataCubeService.getFloatMatrix(dataCube, MatrixName.BACKGROUND_SUBTRACT_SHEET.getName());
        final List<Condition> conditions = experiment.getConditions();

        //allocate result matrix
        final int columnsCount = lanes.length * lanes[0].getLaneSamples().size();
        // Counts the records shared by all lanes for the first codeset; this becomes the record
        // dimension of the result matrices.
        final int rowsCount = LaneUtil.getCommonRecords(lanes, experiment.getCodeset().get(0).getId()).size();

        // columnsCount assumes every lane has as many lane samples as the first; for example 3
        // lanes with 4 lane samples each give 12 rows here, each of rowsCount records.
        final float[][] defaultDataResult = new float[columnsCount][rowsCount];
        final float[][] inputDataResult = new float[columnsCount][rowsCount];
        final float[][] backgroundSubtractDataResult = new float[columnsCount][rowsCount];

        boolean annotationsWasAdded = false;
        final RowType rowType;
        if (experiment.isMultiplexed()) {
            rowType = RowType.PROBE;
            for (int i = 0; i < lanes.length; i++) {
                final List<LaneSample> laneSamples = lanes[i].getLaneSamples();
                // Treatment groups must be set first, because addLaneSampleColumnAnnotation reads
                // each lane sample's treatment group id.
                LaneUtil.populateLanesWithTreatmentGroups(conditions, laneSamples);

                //fill result matrixes
                for (int j = 0; j < laneSamples.size(); j++) {
                    final LaneSample laneSample = laneSamples.get(j);
                    List<CodesetRecord> codesetRecords = laneSample.getCodesetSample().getCodesetRecords();
                    addLaneSampleColumnAnnotation(columnsContainer, laneSample);
                    // Sorting by probe id makes a given probe land in the same result position for
                    // every lane sample.
                    codesetRecords = sortCodesetRecordsByProbeID(codesetRecords);

                    for (final CodesetRecord codesetRecord : codesetRecords) {
                        // Flattens lane and sample indices; with 4 lane samples per lane, lane i=1
                        // and sample j=2 give row 6.
                        final int row = i * laneSamples.size() + j;
                        // The record's position in the sorted list, found by scanning that list.
                        final int column = codesetRecords.indexOf(codesetRecord);
                        // The order number selects the source value within lane i's data, so each
                        // sample in a lane is filled from that lane's entry.
                        final int orderNumber = codesetRecord.getOrderNumber();
                        defaultDataResult[row][column] = defaultData[i][orderNumber];
                        backgroundSubtractDataResult[row][column] = backgroundSubtractData[i][orderNumber];
                        inputDataResult[row][column] = inputData[i][orderNumber];

                        // Probe annotations come only from the first lane sample processed, so
                        // their order matches the sorted record order used for every row.
                        if (!annotationsWasAdded) {
                            final ProbeRow rowAnnotation = new ProbeRow(codesetRecord.getProbe().getId(), codesetRecord.getId(),
                                    codesetRecord.getCodeClass().getId(), codesetRecord.getCodeset().getId(),
                                    codesetRecord.getProbe().getGene().getId());
                            rowAnnotation.setAllFields(codesetRecord);
                            //mark records used for content normalization
                            rowAnnotation.setUsingForContentNormalization(usingForContentNormalization.contains(rowAnnotation.getPrimaryId()));
                            rowsContainer.addEntity(rowAnnotation);
                        }
                    }
                    // Set after the first lane sample even when it had no records, in which case
                    // no probe annotations are ever added.
                    annotationsWasAdded = true;
                }
            }

            // Only the default sheet is clamped: any value of 0 or below, e.g. -3 or 0, becomes 1,
            // while the raw and background-subtracted sheets keep their values.
            for (int i = 0; i < defaultDataResult.length; i++) {
                for (int j = 0; j < defaultDataResult[i].length; j++) {
                    if (defaultDataResult[i][j] <= 0) {
                        defaultDataResult[i][j] = 1f;
                    }
                }
            }
        } else {
            if (experiment.isCrossRLF()) {
                rowType = RowType.PROBE;
            } else {
                rowType = RowType.CODESET_RECORD;
            }

            // No data is copied here; each lane contributes a single column annotation, taken from
            // its first lane sample.
            for (final Lane lane : lanes) {
                LaneUtil.populateLanesWithTreatmentGroups(conditions, lane.getLaneSamples());
                final LaneSample laneSample = lane.getLaneSamples().get(0);
                addLaneSampleColumnAnnotation(columnsContainer, laneSample);
            }
        }

        if (experiment.isMultiplexed()) {
            dataCube = new DataCube(Matrix.factory(defaultDataResult), columnsContainer, rowsContainer);
            dataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), Matrix.factory(inputDataResult));
            dataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractDataResult));
        } else {
            // The original matrices are reused, with the lane-sample annotations and the input's
            // columns info as the two containers.
            dataCube = new DataCube(Matrix.factory(defaultData), columnsContainer, columnsInfo);
            dataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), Matrix.factory(inputData));
            dataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractData));
        }

        dataCube.setAttribute(DataCubeAttribute.ROW_TYPE.toString(), rowType);
        dataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.LANE_SAMPLE);
        // CombineAlgorithm reads this attribute back as a String and parses it with
        // CodesetType.valueOf.
        dataCube.setAttribute(DataCubeAttribute.CODESET_TYPE.toString(), experiment.getCodesetType().toString());
        dataCube.setAttribute(DataCubeAttribute.CODESET_MULTIPLEXED.toString(), experiment.isMultiplexed() ? "true" : "false");
        dataCube.setAttribute(DataCubeAttribute.CODESET_CROSS_RLF.toString(), experiment.isCrossRLF() ? "true" : "false");
        // These data types describe the cube before transposition; the cube returned is the
        // transposed one.
        dataCube.setRowsDataType(LineDataType.Samples);
        dataCube.setColumnsDataType(LineDataType.Features);
        final long endTime = System.currentTimeMillis();

        // The measured time excludes the transpose that follows.
        logger.info("---Time--- Transpose data cube algorithm: " + (endTime - startTime) + "ms");
        return dataCube.transpose();
    }

    /**
     * Requires the lane sample's lane, codeset sample and treatment group to be non-null, since
     * their ids are read directly.
     */
    private void addLaneSampleColumnAnnotation(DataContainer<LaneSampleColumn> resultRowsInfo, LaneSample laneSample) {
        LaneSampleColumn laneSampleColumn = new LaneSampleColumn(laneSample.getId(),
                laneSample.getLane().getId(),
                laneSample.getCodesetSample().getId(),
                laneSample.getTreatmentGroup().getId());
        laneSampleColumn.setAllFields(laneSample);
        if (experiment.isCrossRLF()) {
            // For cross-RLF experiments the group index is the codeset id narrowed to int, so lane
            // samples from the same codeset share a group.
            laneSampleColumn.setGroupIndex((int) laneSample.getCodesetSample().getCodeset().getId());
        }
        resultRowsInfo.addEntity(laneSampleColumn);
    }
}
