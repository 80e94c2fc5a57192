/*
 * Runs SNV calibration on a data cube and returns its normalized matrix, adding fold-change,
 * confidence-interval, p-value and detection-call sheets as side results. Lane samples are split
 * into reference samples, which are those named by SNV calibration parameters, and base samples,
 * which are the rest of the experiment's samples. When hasAdditionalLaneSamples is set, the
 * reference samples are first added to a working cube and the results are trimmed back to the
 * experiment's codesets at the end. Positive-control adjustment factors, normalization, wild-type
 * matching by accession number, adjustment and background estimation feed a per-parameter
 * statistic in doCalibration. Background-threshold counts are written to the caller's cube and to
 * the stored raw cube.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.google.common.collect.Lists;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.BackgroundThresholdUtil;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ControlsContainer;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.MathUtil;
import com.lorrivik.services.util.MatrixUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Relies on the experiment field from AbstractCalibrator for parameters, lane samples and codesets
 * in every step.
 */
public class SNVCrossRLFCalibratorEnhanced extends AbstractCalibrator {

    /**
     * The same cut-off is used for probe and sample counts on both the raw and the normalized
     * matrices.
     */
    protected static final float BACKGROUND_THRESHOLD = 10f;

    /**
     * Read twice inside calibrate: once to extend the cube with reference samples, and once to
     * trim results back to the experiment's codeset columns.
     */
    private boolean hasAdditionalLaneSamples = false;

    public SNVCrossRLFCalibratorEnhanced(Experiment experiment, boolean hasAdditionalLaneSamples) {
        super(experiment);
        this.hasAdditionalLaneSamples = hasAdditionalLaneSamples;
    }

    /**
     * Column indexes in the full matrices follow the sorted allLaneSamples order, while the base
     * and reference matrices follow the sorted order of their own sample lists.
     */
    @Override
    public float[][] calibrate(DataCube dataCube) {
        // dataCube may be replaced by an extended cube and later by a trimmed one, so this
        // reference keeps the caller's cube for the background-threshold results and the final
        // sheets.
        DataCube originalDataCube = dataCube;
        // Captured before any processing, so rows outside the SNV record ids can be restored to
        // their incoming values at the end.
        float[][] originalNormalizedMatrix = DataCubeService.getFloatMatrix(originalDataCube, MatrixName.DEFAULT_SHEET.getName());
        List<CalibrationParameter> parameters = ExperimentUtil.getCalibrationParameters(experiment);
        List<CalibrationParameter> snvParameters = new ArrayList<>();
        List<LaneSample> allBaseLaneSamples = new ArrayList<>();
        List<LaneSample> allReferenceLaneSamples = new ArrayList<>();
        // Only SNV parameters take part; each parameter's lane samples are collected as reference
        // samples.
        for (CalibrationParameter parameter : parameters) {
            if (parameter.getAnalyteType() != AnalyteType.SNV) {
                continue;
            }
            snvParameters.add(parameter);
            allReferenceLaneSamples.addAll(CalibrationParameterUtil.getLaneSamples(parameter));
        }
        List<LaneSample> allLaneSamples = ExperimentUtil.getLaneSamples(experiment);
        allBaseLaneSamples.addAll(allLaneSamples);
        // removeAll matches by LaneSample equality, so base samples are the experiment's samples
        // that no SNV parameter lists as a reference.
        allBaseLaneSamples.removeAll(allReferenceLaneSamples);

        // Adds the reference samples as extra columns of a new working cube; allLaneSamples grows
        // to match, while originalDataCube keeps its width.
        if (hasAdditionalLaneSamples) {
            dataCube = DataCubeUtil.extendDataCubeByAdditionalSamples(dataCube, allReferenceLaneSamples, experiment, new NormalizeColumnBuilder(), true);
            allLaneSamples.addAll(allReferenceLaneSamples);
        }

        // All three lists are sorted with one comparator so that their orders agree; the matrices
        // fetched below follow these lists column by column.
        allLaneSamples.sort(new EntityComparator());
        allBaseLaneSamples.sort(new EntityComparator());
        allReferenceLaneSamples.sort(new EntityComparator());
        List<Long> laneSampleIds = new ArrayLongList();
        for (LaneSample laneSample : allLaneSamples) {
            laneSampleIds.add(laneSample.getId());
        }
        int[] baseCols = new int[allBaseLaneSamples.size()];
        for (int i = 0; i < baseCols.length; i++) {
            // Maps each base sample to its column in the full order, e.g. full ids [5,7,9] and
            // base ids [5,9] give baseCols [0,2]; indexOf gives -1 for an id that is absent.
            baseCols[i] = laneSampleIds.indexOf(allBaseLaneSamples.get(i).getId());
        }
        int[] referenceCols = new int[allReferenceLaneSamples.size()];
        for (int i = 0; i < referenceCols.length; i++) {
            referenceCols[i] = laneSampleIds.indexOf(allReferenceLaneSamples.get(i).getId());
        }
        float[][] rawMatrix = DataCubeUtil.getDataCubeData(dataCube, allLaneSamples, MatrixName.RAW_DATA_SHEET.getName());
        float[][] baseRawMatrix = DataCubeUtil.getDataCubeData(dataCube, allBaseLaneSamples, MatrixName.RAW_DATA_SHEET.getName());
        float[][] referenceRawMatrix = DataCubeUtil.getDataCubeData(dataCube, allReferenceLaneSamples, MatrixName.RAW_DATA_SHEET.getName());
        ControlsContainer positiveControlsContainer = DataCubeUtil.getPositiveControlsContainer(dataCube, ClassCode.SNV_POS);
        int[] refRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_REF);
        int[] varRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_VAR);
        // Each array holds one factor per column of its own matrix, so allAdjustmentFactors
        // follows the full column order and the other two follow their sub-list order.
        float[] allAdjustmentFactors = calculateAdjustmentFactors(rawMatrix, positiveControlsContainer);
        float[] baseAdjustmentFactors = calculateAdjustmentFactors(baseRawMatrix, positiveControlsContainer);
        float[] referenceAdjustmentFactors = calculateAdjustmentFactors(referenceRawMatrix, positiveControlsContainer);

        SNVDataNormalizer normalizer = new SNVDataNormalizer(dataCube);
        // Normalization runs once over every column, and base and reference slices are cut from
        // that result so both share the same normalization.
        float[][] normalizedMatrix = normalizer.normalize(rawMatrix);
        float[][] baseNormalizedMatrix = MatrixUtil.trimByCols(normalizedMatrix, baseCols);
        float[][] referenceNormalizedMatrix = MatrixUtil.trimByCols(normalizedMatrix, referenceCols);

        // Gives each variant row the normalized values of the reference row with the same
        // accession number; every other row stays zero.
        float[][] normalizedWtMatrix = matchByLOCId(dataCube, varRows, refRows, normalizedMatrix);
        float[][] baseNormalizedWTMatrix = MatrixUtil.trimByCols(normalizedWtMatrix, baseCols);
        float[][] referenceNormalizedWTMatrix = MatrixUtil.trimByCols(normalizedWtMatrix, referenceCols);
        SNVDataAdjuster snvDataAdjuster = new SNVDataAdjuster(dataCube, baseNormalizedWTMatrix, referenceNormalizedWTMatrix, varRows);
        // Must run before the two getters below, which return its adjusted base and reference
        // matrices.
        snvDataAdjuster.doAdjustment();
        float[][] baseAdjustedNormalizedWTMatrix = snvDataAdjuster.getBaseAdjustedWTNormalizedMatrix();
        float[][] referenceAdjustedNormalizedWTMatrix = snvDataAdjuster.getReferenceAdjustedWTNormalizedMatrix();
        SNVDataBackgroundSubtractor snvDataBackgroundSubtractor = new SNVDataBackgroundSubtractor();
        // The background estimate is built over the full column set and then split by baseCols and
        // referenceCols, just like the normalized matrix.
        float[][] bgHatMatrix = snvDataBackgroundSubtractor.calculateBGHat(referenceRawMatrix, baseNormalizedMatrix, referenceNormalizedMatrix,
                referenceAdjustmentFactors, referenceAdjustedNormalizedWTMatrix,
                allAdjustmentFactors, baseAdjustedNormalizedWTMatrix, varRows, baseCols, referenceCols);
        float[][] baseBGHatMatrix = MatrixUtil.trimByCols(bgHatMatrix, baseCols);
        float[][] referenceBGHatMatrix = MatrixUtil.trimByCols(bgHatMatrix, referenceCols);

        SNVCalibrationResult snvCalibrationResult = doCalibration(snvParameters, allLaneSamples, allBaseLaneSamples, allReferenceLaneSamples,
                rawMatrix, baseRawMatrix, referenceRawMatrix,
                baseNormalizedMatrix, referenceNormalizedMatrix,
                baseBGHatMatrix, referenceBGHatMatrix,
                baseAdjustmentFactors, referenceAdjustmentFactors,
                varRows);

        // Row ids in row order; these are matched against recordIDsToApply, both for thresholding
        // and for the row restore at the end.
        List<Long> allIDs = (ArrayLongList)dataCube.getRowsInfo().getIdColumn();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getCommonAnalyteTypeDetails(experiment.getCodesets());
        // Cross-RLF or multiplexed experiments are counted at probe level.
        boolean probeLevel = experiment.isCrossRLF() || experiment.isMultiplexed();
        Integer recordIDsCount = BackgroundThresholdUtil.getRecordIDsCount(analyteTypeDetailsList, probeLevel);
        List<Long> recordIDsToApply = BackgroundThresholdUtil.getRecordIDsToApply(analyteTypeDetailsList, probeLevel, AnalyteType.SNV);
        // Background thresholding at BACKGROUND_THRESHOLD is applied only to the record ids chosen
        // for SNV. Probe-level counting is used for cross-RLF or multiplexed experiments.
        // The statistics cover the experiment's own columns, and the normalized results go to the
        // caller's cube.
        int[] originalColIndexes = getOriginalColumns(allLaneSamples, hasAdditionalLaneSamples);
        float[][] originalRawMatrix = MatrixUtil.trimByCols(rawMatrix, originalColIndexes);
        float[][] originalColsNormalizedMatrix = MatrixUtil.trimByCols(normalizedMatrix, originalColIndexes);
        float[] rawProbesAboveThreshold = BackgroundThresholdUtil.getProbesAboveThreshold(originalRawMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply, recordIDsCount);
        float[] rawSamplesAboveThreshold = BackgroundThresholdUtil.getSamplesAboveThreshold(originalRawMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply);
        float[] normalizedProbesAboveThreshold = BackgroundThresholdUtil.getProbesAboveThreshold(originalColsNormalizedMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply, recordIDsCount);
        float[] normalizedSamplesAboveThreshold = BackgroundThresholdUtil.getSamplesAboveThreshold(originalColsNormalizedMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply);
        // Normalized counts go to the caller's cube, not to the working cube, which may be
        // extended.
        BackgroundThresholdUtil.setDataToDataCube(originalDataCube, normalizedSamplesAboveThreshold);
        BackgroundThresholdUtil.updateNormalizedData(originalDataCube, normalizedProbesAboveThreshold);
        // The raw cube is read from storage, updated with the raw counts, and saved back, so each
        // call also rewrites the stored raw data.
        DataCube rawDataCube = DataCubeService.readDataCube(experiment, ExperimentDataKind.RAW);
        BackgroundThresholdUtil.setDataToDataCube(rawDataCube, rawSamplesAboveThreshold);
        BackgroundThresholdUtil.updateLaneSamples(rawDataCube, rawProbesAboveThreshold, experiment);
        DataCubeService.saveDataCube(rawDataCube, DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.RAW));
        // Sheets are added to the working cube, whose width equals allLaneSamples.size(), the
        // column count doCalibration used for its matrices.
        dataCube.addSheet(MatrixName.SNV_LOG2FC_SHEET.getName(), Matrix.factory(snvCalibrationResult.getLog2FCMatrix()));
        dataCube.addSheet(MatrixName.SNV_CI_HIGH_SHEET.getName(), Matrix.factory(snvCalibrationResult.getCiHighMatrix()));
        dataCube.addSheet(MatrixName.SNV_CI_LOW_SHEET.getName(), Matrix.factory(snvCalibrationResult.getCiLowMatrix()));
        dataCube.addSheet(MatrixName.SNV_P_VALUE_SHEET.getName(), Matrix.factory(snvCalibrationResult.getPValueMatrix()));
        dataCube.addSheet(MatrixName.SNV_DETECTION_CALL_SHEET.getName(), Matrix.factory(snvCalibrationResult.getDetectionCallMatrix()));

        if (hasAdditionalLaneSamples) {
            // TreeSet keeps the kept indexes ascending, so trimmed columns stay in the sorted
            // sample order.
            Set<Integer> indexes = new TreeSet<>();
            for (int i = 0; i < allLaneSamples.size(); i++) {
                LaneSample laneSample = allLaneSamples.get(i);
                // Keeps only columns whose sample belongs to one of the experiment's codesets,
                // which drops the added reference columns of other codesets.
                if (experiment.getCodesets().contains(laneSample.getCodesetSample().getCodeset())) {
                    indexes.add(i);
                }
            }
            dataCube = dataCube.trimByColIndexes(indexes);
            // The trimmed sheets are copied onto the caller's cube, so both calibration paths
            // leave the five SNV sheets on originalDataCube.
            originalDataCube.addSheet(MatrixName.SNV_LOG2FC_SHEET.getName(), dataCube.getSheet(MatrixName.SNV_LOG2FC_SHEET.getName()));
            originalDataCube.addSheet(MatrixName.SNV_CI_HIGH_SHEET.getName(), dataCube.getSheet(MatrixName.SNV_CI_HIGH_SHEET.getName()));
            originalDataCube.addSheet(MatrixName.SNV_CI_LOW_SHEET.getName(), dataCube.getSheet(MatrixName.SNV_CI_LOW_SHEET.getName()));
            originalDataCube.addSheet(MatrixName.SNV_P_VALUE_SHEET.getName(), dataCube.getSheet(MatrixName.SNV_P_VALUE_SHEET.getName()));
            originalDataCube.addSheet(MatrixName.SNV_DETECTION_CALL_SHEET.getName(), dataCube.getSheet(MatrixName.SNV_DETECTION_CALL_SHEET.getName()));

            // The normalized matrix is trimmed with the same indexes so the returned width matches
            // the caller's cube.
            normalizedMatrix = MatrixUtil.trimByCols(normalizedMatrix, ArrayUtil.unboxToPrimitive(Lists.newArrayList(indexes), int[].class));

            // copy missed rows from original normalized matrix
            for (int i = 0; i < allIDs.size(); i++) {
                // Rows are never added or removed by column extension or trimming, so row i here
                // is row i of the original default sheet.
                long rowId = allIDs.get(i);
                if (!recordIDsToApply.contains(rowId)) {
                    // The row array is shared with originalNormalizedMatrix rather than copied, so
                    // a later write to either row affects both.
                    normalizedMatrix[i] = originalNormalizedMatrix[i];
                }
            }
            return normalizedMatrix;
        }

        // copy missed rows from original normalized matrix
        for (int i = 0; i < allIDs.size(); i++) {
            // Same restore as the extended path; the returned matrix has one column per sorted
            // experiment sample.
            long rowId = allIDs.get(i);
            if (!recordIDsToApply.contains(rowId)) {
                normalizedMatrix[i] = originalNormalizedMatrix[i];
            }
        }

        return normalizedMatrix;
    }

    /**
     * Fills the result matrices with one row per cube row and one column per entry of
     * allLaneSamples; only variant rows in each parameter's base columns are written, and other
     * cells keep 0, with detection calls kept at 1.
     */
    protected SNVCalibrationResult doCalibration(
            List<CalibrationParameter> calibrationParameters,
            List<LaneSample> allLaneSamples, List<LaneSample> allBaseLaneSamples, List<LaneSample> allReferenceLaneSamples,
            float[][] rawMatrix, float[][] baseRawMatrix, float[][] referenceRawMatrix,
            float[][] baseNormalizedMatrix, float[][] referenceNormalizedMatrix,
            float[][] baseBGHatMatrix, float[][] referenceBGHatMatrix,
            float[] baseAdjustmentFactors, float[] referenceAdjustmentFactors,
            int[] varRows) {
        // One analyzer serves every parameter; the result matrices below are shared across
        // parameters, and each parameter fills its own base columns.
        SNVDataAnalyzer snvDataAnalyzer = new SNVDataAnalyzer();
        // Maps a lane sample id to its column in the base sub-matrices, which differ from
        // whole-matrix columns.
        Map<Long, Integer> baseLaneSamplesIndexMap = new HashMap<>();

        for (int i = 0; i < allBaseLaneSamples.size(); i++) {
            baseLaneSamplesIndexMap.put(allBaseLaneSamples.get(i).getId(), i);
        }

        Map<Long, Integer> referenceLaneSamplesIndexMap = new HashMap<>();
        for (int i = 0; i < allReferenceLaneSamples.size(); i++) {
            referenceLaneSamplesIndexMap.put(allReferenceLaneSamples.get(i).getId(), i);
        }

        // All raw matrices share the cube's row count, so the base raw matrix fixes the number of
        // rows.
        int rowsCount = baseRawMatrix.length;
        int colsCount = allLaneSamples.size();
        double[][] rawMatrixDouble = MatrixUtil.castToDouble(rawMatrix);
        double[][] log2FCMatrix = new double[rowsCount][colsCount];
        double[][] ciHighMatrix = new double[rowsCount][colsCount];
        double[][] ciLowMatrix = new double[rowsCount][colsCount];
        double[][] pValueMatrix = new double[rowsCount][colsCount];
        double[][] tValueMatrix = new double[rowsCount][colsCount];
        double[][] stdErrorMatrix = new double[rowsCount][colsCount];
        double[][] predStdErrorMatrix = new double[rowsCount][colsCount];
        double[][] residualDfMatrix = new double[rowsCount][colsCount];
        // Cells that no parameter calls keep the default call 1.
        int[][] detectionCallMatrix = MatrixUtil.createMatrix(rowsCount, colsCount, 1);

        for (CalibrationParameter parameter : calibrationParameters) {
            // The subcode number picks which subcode samples form this parameter's set.
            int setIndex = (int)parameter.getSubcodeNumber();
            List<LaneSample> referenceLaneSamples = CalibrationParameterUtil.getLaneSamples(parameter);
            List<LaneSample> subcodeSamples = LaneSampleUtil.getSubcodeSamples(allLaneSamples, false, setIndex);
            List<LaneSample> baseLaneSamples = new ArrayList<>(subcodeSamples);
            // Base samples for this parameter are its subcode samples minus its own reference
            // samples.
            baseLaneSamples.removeAll(referenceLaneSamples);
            // Calibration order: ref samples first, base samples second
            int rows = referenceLaneSamples.size() + baseLaneSamples.size();
            String[][] categoricalValues = new String[rows][1];
            // Indexed by regression row (reference rows first, then base rows), not by column in
            // the cube.
            double[] adjustmentFactors = new double[rows];
            Map<Integer, LaneSample> actualIndexToLaneSampleMap = new LinkedHashMap<>();
            int[] refColsInWholeDC = new int[referenceLaneSamples.size()];
            for (int i = 0; i < referenceLaneSamples.size(); i++) {
                LaneSample referenceLaneSample = referenceLaneSamples.get(i);
                // indexOf relies on LaneSample equality with the entries of allLaneSamples.
                refColsInWholeDC[i] = allLaneSamples.indexOf(referenceLaneSample);
                actualIndexToLaneSampleMap.put(i, referenceLaneSample);
                // All reference samples share the level "ref", while each base sample gets its own
                // level, so the statistic yields one estimate per base sample.
                categoricalValues[i] = new String[]{"ref"};
                // The lookup relies on the sample being in allReferenceLaneSamples, which was
                // built from these same parameters; a missing id would fail when the null is
                // unboxed.
                int refRow = referenceLaneSamplesIndexMap.get(referenceLaneSample.getId());
                adjustmentFactors[i] = referenceAdjustmentFactors[refRow];
            }
            int[] baseColsInWholeDC = new int[baseLaneSamples.size()];
            for (int i = 0; i < baseLaneSamples.size(); i++) {
                LaneSample baseLaneSample = baseLaneSamples.get(i);
                baseColsInWholeDC[i] = allLaneSamples.indexOf(baseLaneSample);
                int row = i + referenceLaneSamples.size();
                actualIndexToLaneSampleMap.put(row, baseLaneSample);
                categoricalValues[row] = new String[]{baseLaneSample.getFullName()};
                // The base lookup needs the sample to be in allBaseLaneSamples; the same unboxing
                // failure applies if it is not.
                int baseRow = baseLaneSamplesIndexMap.get(baseLaneSample.getId());
                adjustmentFactors[row] = baseAdjustmentFactors[baseRow];
            }

            // For each variant row, the counts are gathered in regression order so that they line
            // up with categoricalValues and adjustmentFactors.
            for (int varRow : varRows) {
                double[] normalizedCounts = new double[rows];
                double[] bgHats = new double[rows];
                double[] rawCounts = new double[rows];
                for (int i = 0; i < referenceLaneSamples.size(); i++) {
                    // col is the position in the reference sub-matrices, which are in sorted
                    // allReferenceLaneSamples order.
                    int col = referenceLaneSamplesIndexMap.get(referenceLaneSamples.get(i).getId());
                    normalizedCounts[i] = referenceNormalizedMatrix[varRow][col];
                    bgHats[i] = referenceBGHatMatrix[varRow][col];
                    rawCounts[i] = referenceRawMatrix[varRow][col];
                }
                for (int i = 0; i < baseLaneSamples.size(); i++) {
                    int col = baseLaneSamplesIndexMap.get(baseLaneSamples.get(i).getId());
                    int row = i + referenceLaneSamples.size();
                    normalizedCounts[row] = baseNormalizedMatrix[varRow][col];
                    bgHats[row] = baseBGHatMatrix[varRow][col];
                    rawCounts[row] = baseRawMatrix[varRow][col];
                }
                SNVDataAnalyzer.PIStatistic piStatistic = snvDataAnalyzer.calculatePiStatistic(categoricalValues, adjustmentFactors,
                        rawCounts, normalizedCounts, bgHats, parameter.getDetectedLogThreshold(), parameter.getDetectedPValueThreshold());
                Map<String, Integer> levelToColumnIndexMap = piStatistic.getLevelToColumnIndexMap();
                for (LaneSample laneSample : baseLaneSamples) {
                    // The level map turns a base sample's name into its column in the statistic's
                    // result arrays.
                    int col = levelToColumnIndexMap.get(laneSample.getFullName());
                    // Results go to the sample's column in the whole matrix, e.g. the third sorted
                    // sample goes to column 2 whatever its regression row was.
                    int colInWholeMatrix = allLaneSamples.indexOf(laneSample);
                    log2FCMatrix[varRow][colInWholeMatrix] = piStatistic.getEstimates()[col];
                    ciHighMatrix[varRow][colInWholeMatrix] = piStatistic.getCiHigh()[col];
                    ciLowMatrix[varRow][colInWholeMatrix] = piStatistic.getCiLow()[col];
                    pValueMatrix[varRow][colInWholeMatrix] = piStatistic.getPValues()[col];
                    tValueMatrix[varRow][colInWholeMatrix] = piStatistic.getTValues()[col];
                    stdErrorMatrix[varRow][colInWholeMatrix] = piStatistic.getStdErrors()[col];
                    predStdErrorMatrix[varRow][colInWholeMatrix] = piStatistic.getPredSd()[col];
                    residualDfMatrix[varRow][colInWholeMatrix] = piStatistic.getResIdDof()[col];
                    detectionCallMatrix[varRow][colInWholeMatrix] = piStatistic.getSnvCalls()[col];
                }
            }
            // Error modelling receives the shared result matrices together with this parameter's
            // base and reference column positions in the whole matrix.
            if (parameter.isPerformErrorModelling()) {
                snvDataAnalyzer.performErrorModelling(parameter, allLaneSamples, allBaseLaneSamples, allReferenceLaneSamples,
                        actualIndexToLaneSampleMap, adjustmentFactors,
                        baseRawMatrix, referenceRawMatrix, baseNormalizedMatrix, referenceNormalizedMatrix, baseBGHatMatrix, referenceBGHatMatrix,
                        log2FCMatrix, ciHighMatrix, ciLowMatrix, tValueMatrix, pValueMatrix,
                        stdErrorMatrix, predStdErrorMatrix, residualDfMatrix, detectionCallMatrix, varRows,
                        baseColsInWholeDC, refColsInWholeDC);
            }
            // Debiasing works on the raw matrix in double form and on this parameter's base
            // columns only.
            if (parameter.isPerformDebiasing()) {
                snvDataAnalyzer.performDebiasing(parameter, rawMatrixDouble, log2FCMatrix, ciHighMatrix, ciLowMatrix,
                        tValueMatrix, pValueMatrix, predStdErrorMatrix, residualDfMatrix, detectionCallMatrix, varRows, baseColsInWholeDC);
            }

            for (int varRow : varRows) {
                // This runs after error modelling and debiasing, so the calls use their updated
                // fold changes and p-values. Only this parameter's base columns are updated, so
                // columns called by other parameters and reference columns keep their calls.
                int[] calls = snvDataAnalyzer.performSNVCallV2(log2FCMatrix[varRow], pValueMatrix[varRow],
                        parameter.getDetectedLogThreshold(), parameter.getDetectedPValueThreshold(),
                        parameter.getUndetectedLogThreshold(), parameter.getUndetectedPValueThreshold());
                for (int col : baseColsInWholeDC) {
                    // The call array is indexed by whole-matrix column, so calls[col] is the call
                    // for that same column of the row.
                    detectionCallMatrix[varRow][col] = calls[col];
                }
            }
        }

        // Only five matrices are returned; the t-value, standard-error and residual-df matrices
        // only feed error modelling and debiasing.
        return SNVCalibrationResult.builder()
                .log2FCMatrix(MatrixUtil.castToFloat(log2FCMatrix))
                .ciHighMatrix(MatrixUtil.castToFloat(ciHighMatrix))
                .ciLowMatrix(MatrixUtil.castToFloat(ciLowMatrix))
                .pValueMatrix(MatrixUtil.castToFloat(pValueMatrix))
                .detectionCallMatrix(detectionCallMatrix)
                .build();
    }


    /**
     * Builds a matrix with the cube's row count in which each variant row holds the row of
     * refMatrix whose ref row has the same accession number; other rows stay all zeros. Width
     * comes from refMatrix[0], so an empty refMatrix throws. If several ref rows share an
     * accession number, the later one in refRows wins. Assigned rows share their arrays with
     * refMatrix rather than being copied, and the nested loop costs refRows.length times
     * varRows.length accession-number comparisons.
     */
    float[][] matchByLOCId(DataCube dataCube, int[] varRows, int[] refRows, float[][] refMatrix) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        float[][] matchedMatrix = new float[dataCube.getRowCount()][refMatrix[0].length];
        for (int i = 0; i < refRows.length; i++) {
            String refAccessionNumber = rowAnnotations.get(refRows[i]).getAccessionNumber();
            for (int j = 0; j < varRows.length; j++) {
                String varAccessionNumber = rowAnnotations.get(varRows[j]).getAccessionNumber();
                if (refAccessionNumber.equals(varAccessionNumber)) {
                    matchedMatrix[varRows[j]] = refMatrix[refRows[i]];
                }
            }
        }

        return matchedMatrix;
    }


    /**
     * Gives one factor per column: the log2 of the summed A and D positive-control counts over the
     * summed B and E counts, each count raised by 1. For example A=99, D=99, B=49 and E=49 give
     * 200/100 = 2 and a factor of 1. All-zero controls give 2/2 and a factor of 0, and the added 1
     * keeps the divisor from reaching zero for zero counts. Width comes from rawMatrix[0], so an
     * empty matrix throws.
     */
    float[] calculateAdjustmentFactors(float[][] rawMatrix, ControlsContainer container) {
        int colsCount = rawMatrix[0].length;
        float[] adjustmentFactors = new float[colsCount];
        for (int i = 0; i < colsCount; i++) {
            float posA = rawMatrix[container.getARow()][i] + 1;
            float posB = rawMatrix[container.getBRow()][i] + 1;
            float posD = rawMatrix[container.getDRow()][i] + 1;
            float posE = rawMatrix[container.getERow()][i] + 1;
            adjustmentFactors[i] = MathUtil.log2((posA + posD) / (posB + posE));
        }
        return adjustmentFactors;
    }

    /**
     * Must be set before calibrate runs, because both the cube extension and the final trim read
     * it during that call.
     */
    public void setHasAdditionalLaneSamples(boolean hasAdditionalLaneSamples) {
        this.hasAdditionalLaneSamples = hasAdditionalLaneSamples;
    }
}
