/*
 * Reshapes a lane-based data cube into one whose columns are lane samples and whose rows are
 * features, then returns it transposed. For merged experiments it returns the merged raw cube
 * instead. For multiplexed experiments, each lane's values are split per lane sample: the records
 * of the lane sample's codeset pattern pick source columns by order number, and probe annotations
 * come from the first lane sample only. Other experiments keep their matrices and get one
 * lane-sample annotation per lane. SNV experiments then mark calibration reference lane samples in
 * the transposed cube.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetSamplePatternUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.primitives.list.PrimitiveList;

public class ChangeDataCubeFromLanesToLaneSamples extends BaseAlgorithm {
    public static final String ID = "changeDataCubeFromLanesToLaneSamples";

    private static final Logger LOGGER = Logger.getLogger(ChangeDataCubeFromLanesToLaneSamples.class);

    @Override
    public String getId() {
        return ID;
    }

    /**
     * Reads the default, raw and background-subtracted sheets, each indexed as [lane][order
     * number], and builds matching sheets in the result. All database reads run inside the
     * transaction wrapper, whose return value is the transposed cube.
     */
    public DataCube execute(DataCube currentDataCube, PluginParams algorithmParams) {
        long startTime = System.currentTimeMillis();
        if ( ExperimentUtil.isMerged( experiment) ){
            // Merged experiments skip all reshaping and return the merged raw cube directly.
            return DataCubeService.mergeDataCubes(experiment,ExperimentDataKind.RAW).getMergedDataCube();
        }

        return wrapExecutionWithTransaction(session -> {
            DataCube dataCube = currentDataCube;
            // Pending changes are flushed before the clear so that clearing does not discard them.
            session.flush();
            session.clear();
            DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
            DataContainer<LaneSampleColumn> resultRowsInfo = new IdentityDataContainer<>();
            DataContainer<RowAnnotation> resultColumnsInfo = new IdentityDataContainer<>();
            List<Long> usingForContentNormalization = getRowIDsUsedForContentNormalization(session);

            float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
            float[][] inputData = DataCubeService.getFloatMatrix(dataCube, MatrixName.RAW_DATA_SHEET.getName());
            float[][] backgroundSubtractData = DataCubeService.getFloatMatrix(dataCube, MatrixName.BACKGROUND_SUBTRACT_SHEET.getName());
            Lane[] lanes = getLanesArray(session);

            List<Condition> conditions = ExperimentUtil.getConditions(experiment, session);
            // Treatment groups must be set on the lane samples before
            // addLaneSampleColumnAnnotation reads their ids.
            LaneUtil.populateLanesWithTreatmentGroups(conditions, session, lanes);
            session.clear();
            // The sizes assume that every lane has as many lane samples as the first lane, and
            // that each lane sample has as many records as the first codeset's common records. An
            // empty lanes array throws here. Example: 3 lanes with 4 lane samples each give 12
            // result rows.
            int columnsCount = lanes.length * lanes[0].getLaneSamples().size();
            int rowsCount = LaneUtil.getCommonRecords(lanes,experiment.getCodesets().get(0).getId(),session).size();
            // The result sheets are indexed [lane sample][feature position], the reverse of the
            // orientation of the cube that is finally returned.
            float[][] defaultDataResult = new float[columnsCount][rowsCount];
            float[][] inputDataResult = new float[columnsCount][rowsCount];
            float[][] backgroundSubtractDataResult = new float[columnsCount][rowsCount];
            boolean annotationsWasAdded = false;

            // Keyed by codeset sample pattern id; putIfAbsent keeps the first record list stored
            // for each pattern.
            Map<Long, List<CodesetRecord>> codesetSamplePatternIdToCodesetRecordsMap = new HashMap<>();

            RowType rowType;
            if (experiment.isMultiplexed()) {
                rowType = RowType.PROBE;
                for (int i = 0; i < lanes.length; i++) {
                    List<LaneSample> laneSamples = lanes[i].getLaneSamples();
                    session.clear();
                    for (int j = 0; j < laneSamples.size(); j++) {
                        LaneSample laneSample = laneSamples.get(j);

                        addLaneSampleColumnAnnotation(resultRowsInfo, laneSample);

                        CodesetSamplePattern codesetSample = laneSample.getCodesetSample();

                        codesetSamplePatternIdToCodesetRecordsMap.putIfAbsent(codesetSample.getId(),
                                CodesetSamplePatternUtil.getCodesetRecords(codesetSample, session)
                        );

                        // Sorting by probe ID fixes the position k of each record, which is also
                        // the position its annotation got from the first lane sample.
                        List<CodesetRecord> codesetRecords = sortCodesetRecordsByProbeID(codesetSamplePatternIdToCodesetRecordsMap.get(codesetSample.getId()));

                        for (int k = 0; k < codesetRecords.size(); k++) {
                            CodesetRecord codesetRecord = codesetRecords.get(k);
                            // Lane samples are laid out lane by lane: with 4 lane samples per
                            // lane, lane i=1 and sample j=3 land on row 7.
                            int row = i * laneSamples.size() + j;
                            int orderNumber = codesetRecord.getOrderNumber();
                            // The record's order number picks the source column in the lane's row,
                            // so each lane sample takes only the features of its own pattern.
                            defaultDataResult[row][k] = defaultData[i][orderNumber];
                            backgroundSubtractDataResult[row][k] = backgroundSubtractData[i][orderNumber];
                            inputDataResult[row][k] = inputData[i][orderNumber];
                            // Feature annotations are built only while the first lane sample is
                            // filled; later lane samples line up with them by position k.
                            if (!annotationsWasAdded) {
                                ProbeRow rowAnnotation = new ProbeRow(codesetRecord.getProbe().getId()
                                        , codesetRecord.getId()
                                        , codesetRecord.getCodeClass().getId()
                                        , codesetRecord.getCodeset().getId(),
                                        codesetRecord.getProbe().getGene().getId());
                                rowAnnotation.setAllFields(codesetRecord);
                                // Flags the feature when its primary id is among the rows used for
                                // content normalization.
                                rowAnnotation.setUsingForContentNormalization(usingForContentNormalization.contains(rowAnnotation.getPrimaryId()));

                                resultColumnsInfo.addEntity(rowAnnotation);
                            }
                        }
                        annotationsWasAdded = true;
                    }
                }
                // Non-positive default values are replaced with 1
                for (int i = 0; i < defaultDataResult.length; i++) {
                    for (int j = 0; j < defaultDataResult[i].length; j++) {
                        // Only the default sheet is clamped: 0 or -2.5 becomes 1, while the raw
                        // and background-subtracted sheets keep their values.
                        if (defaultDataResult[i][j] <= 0) {
                            defaultDataResult[i][j] = 1;
                        }
                    }
                }
            } else {
                // Cross-RLF experiments use probe rows; other non-multiplexed experiments use
                // codeset record rows.
                if(experiment.isCrossRLF()){
                    rowType = RowType.PROBE;
                }
                else{
                    rowType = RowType.CODESET_RECORD;
                }
                for (Lane lane : lanes) {
                    // Without multiplexing, each lane contributes one column, annotated from its
                    // first lane sample.
                    LaneSample laneSample = lane.getLaneSamples().get(0);
                    addLaneSampleColumnAnnotation(resultRowsInfo, laneSample);
                }
            }
            if (experiment.isMultiplexed()) {
                dataCube = new DataCube(Matrix.factory(defaultDataResult), resultRowsInfo, resultColumnsInfo);
                dataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), Matrix.factory(inputDataResult));
                dataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractDataResult));
            } else {
                // The source sheets and the existing feature annotations are reused unchanged;
                // only the lane-sample annotations are new.
                dataCube = new DataCube(Matrix.factory(defaultData), resultRowsInfo, columnsInfo);
                dataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), Matrix.factory(inputData));
                dataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractData));
            }
            List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment, session);
            dataCube.setAttribute(DataCubeAttribute.ROW_TYPE.toString(),rowType);
            dataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(),ColumnType.LANE_SAMPLE);
            dataCube.setAttribute(DataCubeAttribute.ANALYTE_TYPES.toString(), AnalyteTypeUtil.toJSON(analyteTypes));
            // These flags are stored as the strings "true" or "false", while the multi-RLF flag
            // below is the Boolean false.
            dataCube.setAttribute(DataCubeAttribute.CODESET_MULTIPLEXED.toString(), experiment.isMultiplexed() ? "true" : "false");
            dataCube.setAttribute(DataCubeAttribute.CODESET_MULTIPLEXED_32.toString(), experiment.isMultiplexed32() ? "true" : "false");
            dataCube.setAttribute(DataCubeAttribute.CODESET_CROSS_RLF.toString(), experiment.isCrossRLF()? "true" : "false");
            dataCube.setAttribute(DataCubeAttribute.CODESET_MULTI_RLF.toString(), false);
            dataCube.setRowsDataType(LineDataType.Samples);
            dataCube.setColumnsDataType(LineDataType.Features);
            // Transposing makes features the rows and lane samples the columns of the returned
            // cube.
            DataCube transposedDataCube = dataCube.transpose();
            if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.SNV)) {
                DataContainer transposedDataCubeColumnsInfo = transposedDataCube.getColumnsInfo();
                List<LaneSampleColumn> laneSampleColumns = transposedDataCubeColumnsInfo.getEntities();
                List<Long> columnIDs = transposedDataCubeColumnsInfo.getIdColumn();
                // The flag is written both to the column entity and to this column data list, so
                // the two agree.
                PrimitiveList calibrationReferenceFlagData = transposedDataCubeColumnsInfo.getColumn("calibrationReferenceFlag").getData();
                List<CalibrationParameter> calibrationParameters = ExperimentUtil.getCalibrationParameters(experiment, session);
                for (CalibrationParameter calibrationParameter : calibrationParameters) {
                    CalibrationType calibrationType = calibrationParameter.getCalibrationType();
                    // Only enabled sample-reference and lot-to-lot calibrations mark references;
                    // other calibration types are ignored.
                    if (calibrationParameter.isEnabled() &&
                            (calibrationType == CalibrationType.SAMPLE_REFERENCE_CALIBRATION || calibrationType == CalibrationType.LOT_TO_LOT)) {
                        List<LaneSample> referenceLaneSamples = calibrationParameter.getLanes();
                        for (LaneSample referenceLaneSample : referenceLaneSamples) {
                            int index = columnIDs.indexOf(referenceLaneSample.getId());
                            // Reference lane samples that have no column in this cube are skipped.
                            if (index != -1) {
                                LaneSampleColumn laneSampleColumn = laneSampleColumns.get(index);
                                laneSampleColumn.setCalibrationReferenceFlag(true);
                                calibrationReferenceFlagData.set(index, true);
                            }
                        }
                    }
                }
            }
            // The logged time runs from the start of execute, so it includes all database work.
            LOGGER.info(TimeMeasuringUtil.measureAndGet("ChangeDataCubeFromLanesToLaneSamples.execute(DataCube dataCube)", startTime));
            return transposedDataCube;
        });
    }


    /**
     * Reads the lane, codeset sample pattern and treatment group of the lane sample, so all three
     * must be set. It is called in the same order that rows are laid out, so annotation order
     * matches matrix row order.
     */
    private void addLaneSampleColumnAnnotation(DataContainer<LaneSampleColumn> resultRowsInfo, LaneSample laneSample){
        LaneSampleColumn laneSampleColumn = new LaneSampleColumn(laneSample.getId(),
                laneSample.getLane().getId(), laneSample.getCodesetSample().getId(), laneSample.getTreatmentGroup().getId());
        laneSampleColumn.setAllFields(laneSample);
        if(experiment.isCrossRLF()) {
            // Cross-RLF columns are grouped by their codeset, whose id is narrowed to int.
            laneSampleColumn.setGroupIndex((int) laneSample.getCodesetSample().getCodeset().getId());
        }
        resultRowsInfo.addEntity(laneSampleColumn);
    }
}
