/*
 * Runs SNV calibration on a data cube and returns its normalized matrix. Lane samples are split
 * into reference samples, taken from the experiment's SNV calibration parameters, and base
 * samples, which are all the others; reference samples can first be appended to the cube as extra
 * columns. Raw data is normalized, wild-type rows are matched to variant rows by accession number,
 * adjusted, and turned into background estimates. Then each parameter and cartridge gets a
 * per-variant-row pi statistic, optional error modelling and debiasing, and detection calls.
 * Results become new sheets, background-threshold counts go to the caller's cube and to the stored
 * RAW cube, and the returned matrix keeps only the experiment's own columns.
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
import com.lorrivik.model.entity.Codeset;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Calibrator for SNV analytes; uses the experiment held by AbstractCalibrator for parameters, lane
 * samples, codesets and storage paths.
 */
public class SNVCalibratorEnhanced extends AbstractCalibrator {
    /**
     * Cutoff passed to every probe and sample above-threshold count, on both raw and normalized
     * data.
     */
    protected static final float BACKGROUND_THRESHOLD = 10;

    /**
     * flag that indicates, do associated data cube contains additional lane samples
     */
    private boolean hasAdditionalLaneSamples = false;

    /**
     * The flag decides whether calibrate appends reference samples that are not in the cube before
     * computing, and trims the results back afterwards.
     */
    public SNVCalibratorEnhanced(Experiment experiment, boolean hasAdditionalLaneSamples) {
        super(experiment);
        this.hasAdditionalLaneSamples = hasAdditionalLaneSamples;
    }

    /**
     * Steps run in a fixed order: index arrays are built from the sorted sample lists, and each
     * stage feeds the next. It writes to the caller's cube, and it also reads, updates and saves
     * the experiment's RAW cube as a side effect.
     */
    @Override
    public float[][] calibrate(DataCube dataCube) {
        // Kept because dataCube may be replaced by an extended cube below, while thresholds and
        // final sheets must land on the cube the caller passed in.
        DataCube originalDataCube = dataCube;
        // Read before any change so rows outside the SNV record IDs can be restored to these
        // values at the end.
        float[][] originalNormalizedMatrix = DataCubeService.getFloatMatrix(originalDataCube, MatrixName.DEFAULT_SHEET.getName());

        //get parameters and entities for calibration
        List<CalibrationParameter> parameters = ExperimentUtil.getCalibrationParameters(experiment);
        // Only SNV parameters go here, and only they are passed to doCalibration.
        List<CalibrationParameter> snvParameters = new ArrayList<>(); //all SNV parameters
        //Create a list for base data
        List<LaneSample> allBaseLaneSamples = new ArrayList<>();
        //reference group for SNV
        List<LaneSample> allReferenceLaneSamples = new ArrayList<>();
        // Any parameter whose analyte type is not SNV adds nothing to the reference group.
        for (CalibrationParameter parameter : parameters) {
            if (parameter.getAnalyteType() != AnalyteType.SNV) {
                continue;
            }
            snvParameters.add(parameter);
            // Reference samples from every SNV parameter are pooled; a sample named by two
            // parameters is added twice.
            allReferenceLaneSamples.addAll(CalibrationParameterUtil.getLaneSamples(parameter));
        }
        //all samples in DC
        List<LaneSample> allLaneSamples = ExperimentUtil.getLaneSamples(experiment);
        //get base lane samples
        allBaseLaneSamples.addAll(allLaneSamples);
        // removeAll drops every occurrence matching a reference by equals, so the base group is
        // the cube's samples minus all references.
        allBaseLaneSamples.removeAll(allReferenceLaneSamples);  // "all" samples in DC except reference samples

        // With extension on, the cube gains columns for the reference samples and the sample list
        // gains those not already present.
        if (hasAdditionalLaneSamples) {
            //extend the data cube by the reference lane samples
            dataCube = DataCubeUtil.extendDataCubeByAdditionalSamples(dataCube, allReferenceLaneSamples, experiment,
                    new NormalizeColumnBuilder(), true);
            // The contains check keeps allLaneSamples free of repeats when a reference sample is
            // already in the experiment.
            for (LaneSample laneSample : allReferenceLaneSamples) {
                if (!allLaneSamples.contains(laneSample)) {
                    allLaneSamples.add(laneSample);
                }
            }
        }
        // The column indexes below are positions in these sorted lists, so sorting must come
        // before building baseCols and referenceCols.
        allLaneSamples.sort(new EntityComparator());
        allBaseLaneSamples.sort(new EntityComparator());
        allReferenceLaneSamples.sort(new EntityComparator());

        //create arrays - indexes in the dc, containing reference and base samples
        List<Long> laneSampleIds = new ArrayLongList();
        // laneSampleIds mirrors allLaneSamples order so indexOf gives a sample's column position.
        for (LaneSample laneSample : allLaneSamples) {
            laneSampleIds.add(laneSample.getId());
        }
        // indexOf yields -1 for an ID not in the full list.
        int[] baseCols = new int[allBaseLaneSamples.size()];
        for (int i = 0; i < baseCols.length; i++) {
            baseCols[i] = laneSampleIds.indexOf(allBaseLaneSamples.get(i).getId());
        }
        // Same lookup as baseCols, for the reference group.
        int[] referenceCols = new int[allReferenceLaneSamples.size()];
        for (int i = 0; i < referenceCols.length; i++) {
            referenceCols[i] = laneSampleIds.indexOf(allReferenceLaneSamples.get(i).getId());
        }

        //get raw data for all, base and reference samples
        float[][] rawMatrix = DataCubeUtil.getDataCubeData(dataCube, allLaneSamples, MatrixName.RAW_DATA_SHEET.getName());
        // Each sub-matrix holds the columns of the listed samples, in list order.
        float[][] baseRawMatrix = DataCubeUtil.getDataCubeData(dataCube, allBaseLaneSamples, MatrixName.RAW_DATA_SHEET.getName());
        float[][] referenceRawMatrix = DataCubeUtil.getDataCubeData(dataCube, allReferenceLaneSamples, MatrixName.RAW_DATA_SHEET.getName());
        // The A, B, D and E rows of this container feed calculateAdjustmentFactors.
        ControlsContainer positiveControlsContainer = DataCubeUtil.getPositiveControlsContainer(dataCube, ClassCode.SNV_POS);
        int[] refRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_REF);
        int[] varRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_VAR);
        /*
            Calculate adjustment factors for all data (all, base, reference)
         */
        float[] allAdjustmentFactors = calculateAdjustmentFactors(rawMatrix, positiveControlsContainer);
        // Factors are computed per group so their indexes match the group's own columns.
        float[] baseAdjustmentFactors = calculateAdjustmentFactors(baseRawMatrix, positiveControlsContainer);
        float[] referenceAdjustmentFactors = calculateAdjustmentFactors(referenceRawMatrix, positiveControlsContainer);

        //log2 and normalization + subsequent pipeline
        SNVDataNormalizer normalizer = new SNVDataNormalizer(dataCube);
        // Normalization runs once on the full matrix, then base and reference views are cut from
        // it, so both groups share one normalization.
        float[][] normalizedMatrix = normalizer.normalize(rawMatrix);
        float[][] baseNormalizedMatrix = MatrixUtil.trimByCols(normalizedMatrix, baseCols);
        float[][] referenceNormalizedMatrix = MatrixUtil.trimByCols(normalizedMatrix, referenceCols);

        //LOC matching
        float[][] normalizedWtMatrix = matchByLOCId(dataCube, varRows, refRows, normalizedMatrix);
        // Variant rows of the wild-type matrix hold their matched reference rows' normalized
        // values; every other row is zero.
        float[][] baseNormalizedWTMatrix = MatrixUtil.trimByCols(normalizedWtMatrix, baseCols);
        float[][] referenceNormalizedWTMatrix = MatrixUtil.trimByCols(normalizedWtMatrix, referenceCols);

        //calculate adjusted log2 values
        SNVDataAdjuster snvDataAdjuster = new SNVDataAdjuster(dataCube, baseNormalizedWTMatrix, referenceNormalizedWTMatrix, varRows);
        // doAdjustment must run before the two getters read its adjusted matrices.
        snvDataAdjuster.doAdjustment();
        float[][] baseAdjustedNormalizedWTMatrix = snvDataAdjuster.getBaseAdjustedWTNormalizedMatrix();
        float[][] referenceAdjustedNormalizedWTMatrix = snvDataAdjuster.getReferenceAdjustedWTNormalizedMatrix();

        //obtain BG values
        SNVDataBackgroundSubtractor snvDataBackgroundSubtractor = new SNVDataBackgroundSubtractor();
        // Background estimates are built at full width, mixing reference and all-sample factors,
        // then split into base and reference columns.
        float[][] bgHatMatrix = snvDataBackgroundSubtractor.calculateBGHat(referenceRawMatrix, baseNormalizedMatrix, referenceNormalizedMatrix,
                referenceAdjustmentFactors, referenceAdjustedNormalizedWTMatrix, allAdjustmentFactors, baseAdjustedNormalizedWTMatrix,
                varRows, baseCols, referenceCols);
        // Trimming uses the same column indexes as the other base and reference matrices, so their
        // columns line up.
        float[][] baseBGHatMatrix = MatrixUtil.trimByCols(bgHatMatrix, baseCols);
        float[][] referenceBGHatMatrix = MatrixUtil.trimByCols(bgHatMatrix, referenceCols);

        //do calibration analysis
        SNVCalibrationResult snvCalibrationResult = doCalibration(snvParameters, allLaneSamples, allBaseLaneSamples, allReferenceLaneSamples,
                rawMatrix, baseRawMatrix, referenceRawMatrix,
                baseNormalizedMatrix, referenceNormalizedMatrix,
                baseBGHatMatrix, referenceBGHatMatrix,
                baseAdjustmentFactors, referenceAdjustmentFactors, varRows);

        /*
            Set up background thresholds
         */
        Codeset codeset = experiment.getSingleCodeset();
        // Row IDs in row order; entry i identifies matrix row i in every matrix here.
        List<Long> allIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);
        // Cross-RLF or multiplexed experiments use probe-level record IDs for the threshold
        // helpers.
        boolean probeLevel = experiment.isCrossRLF() || experiment.isMultiplexed();
        Integer recordIDsCount = BackgroundThresholdUtil.getRecordIDsCount(analyteTypeDetailsList, probeLevel);
        // Only rows whose IDs are in this list are SNV rows for thresholding and for the
        // normalized values kept at the end.
        List<Long> recordIDsToApply = BackgroundThresholdUtil.getRecordIDsToApply(analyteTypeDetailsList, probeLevel, AnalyteType.SNV);

        // Threshold statistics are computed both on raw and on normalized data, over the experiment's
        // own columns. The raw results go to the stored RAW cube and the normalized results go to the
        // caller's cube.
        int[] originalCols = getOriginalColumns(allLaneSamples, hasAdditionalLaneSamples);
        // Threshold counts use only the experiment's own columns, so appended reference columns
        // never skew them.
        float[][] originalRawMatrix = MatrixUtil.trimByCols(rawMatrix, originalCols);
        float[][] originalColsNormalizedMatrix = MatrixUtil.trimByCols(normalizedMatrix, originalCols);
        float[] rawProbesAboveThreshold = BackgroundThresholdUtil.getProbesAboveThreshold(originalRawMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply, recordIDsCount);
        float[] rawSamplesAboveThreshold = BackgroundThresholdUtil.getSamplesAboveThreshold(originalRawMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply);

        float[] normalizedProbesAboveThreshold = BackgroundThresholdUtil.getProbesAboveThreshold(originalColsNormalizedMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply, recordIDsCount);
        float[] normalizedSamplesAboveThreshold = BackgroundThresholdUtil.getSamplesAboveThreshold(originalColsNormalizedMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply);

        // Normalized counts go to the caller's cube, not to a possibly extended one.
        BackgroundThresholdUtil.setDataToDataCube(originalDataCube, normalizedSamplesAboveThreshold);
        BackgroundThresholdUtil.updateNormalizedData(originalDataCube, normalizedProbesAboveThreshold);

        // The RAW cube is loaded from storage, given the raw counts and lane-sample updates, and
        // written back to its own path.
        DataCube rawDataCube = DataCubeService.readDataCube(experiment, ExperimentDataKind.RAW);
        BackgroundThresholdUtil.setDataToDataCube(rawDataCube, rawSamplesAboveThreshold);
        BackgroundThresholdUtil.updateLaneSamples(rawDataCube, rawProbesAboveThreshold, experiment);
        DataCubeService.saveDataCube(rawDataCube, DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.RAW));

        //add results as new matrices to Data Cube
        dataCube.addSheet(MatrixName.SNV_LOG2FC_SHEET.getName(), Matrix.factory(snvCalibrationResult.getLog2FCMatrix()));
        dataCube.addSheet(MatrixName.SNV_CI_HIGH_SHEET.getName(), Matrix.factory(snvCalibrationResult.getCiHighMatrix()));
        dataCube.addSheet(MatrixName.SNV_CI_LOW_SHEET.getName(), Matrix.factory(snvCalibrationResult.getCiLowMatrix()));
        dataCube.addSheet(MatrixName.SNV_P_VALUE_SHEET.getName(), Matrix.factory(snvCalibrationResult.getPValueMatrix()));
        dataCube.addSheet(MatrixName.SNV_DETECTION_CALL_SHEET.getName(), Matrix.factory(snvCalibrationResult.getDetectionCallMatrix()));

        // Extended path: drop the appended columns, move results across, and narrow the returned
        // matrix to match.
        if (hasAdditionalLaneSamples) {
            //trim data cube to its original size
            Set<Integer> indexes = new HashSet<>();
            for (int i = 0; i < allLaneSamples.size(); i++) {
                LaneSample laneSample = allLaneSamples.get(i);
                // A column is kept when its lane sample's codeset belongs to the experiment.
                if (experiment.getCodesets().contains(laneSample.getCodesetSample().getCodeset())) {
                    indexes.add(i);
                }
            }
            // Trimming keeps the five result sheets just added, now only for the kept columns.
            dataCube = dataCube.trimByColIndexes(indexes);

            //add results as new matrices to Data Cube
            originalDataCube.addSheet(MatrixName.SNV_LOG2FC_SHEET.getName(), dataCube.getSheet(MatrixName.SNV_LOG2FC_SHEET.getName()));
            originalDataCube.addSheet(MatrixName.SNV_CI_HIGH_SHEET.getName(), dataCube.getSheet(MatrixName.SNV_CI_HIGH_SHEET.getName()));
            originalDataCube.addSheet(MatrixName.SNV_CI_LOW_SHEET.getName(), dataCube.getSheet(MatrixName.SNV_CI_LOW_SHEET.getName()));
            originalDataCube.addSheet(MatrixName.SNV_P_VALUE_SHEET.getName(), dataCube.getSheet(MatrixName.SNV_P_VALUE_SHEET.getName()));
            originalDataCube.addSheet(MatrixName.SNV_DETECTION_CALL_SHEET.getName(), dataCube.getSheet(MatrixName.SNV_DETECTION_CALL_SHEET.getName()));
        //get the default matrix normalized
            normalizedMatrix = MatrixUtil.trimByCols(normalizedMatrix, ArrayUtil.unboxToPrimitive(Lists.newArrayList(indexes), int[].class));
            // Non-SNV rows get their original default-sheet row arrays back, so calibration
            // changes only SNV rows.
            for (int i = 0; i < allIDs.size(); i++) {
                long rowId = allIDs.get(i);
                if (!recordIDsToApply.contains(rowId)) {
                    normalizedMatrix[i] = originalNormalizedMatrix[i];
                }
            }

            // The extended path returns here, so the restoration below runs only when no samples
            // were appended.
            return normalizedMatrix;
        }

        // Same restoration as the extended path: each row outside recordIDsToApply becomes its
        // original default-sheet row array.
        for (int i = 0; i < allIDs.size(); i++) {
            long rowId = allIDs.get(i);
            if (!recordIDsToApply.contains(rowId)) {
                normalizedMatrix[i] = originalNormalizedMatrix[i];
            }
        }
        //return default normalized matrix
        return normalizedMatrix;
    }

    /**
     *
     * @param calibrationParameters calibration parameters to be considered during analysis
     * @param allLaneSamples lane samples in the DC
     * @param allBaseLaneSamples lane samples in the DC except reference lane samples
     * @param allReferenceLaneSamples lane samples used as reference for the analysis
     * @param rawMatrix DC raw matrix
     * @param baseRawMatrix DC base raw matrix
     * @param referenceRawMatrix DC reference raw matrix
     * @param baseNormalizedMatrix normalized matrix with base samples
     * @param referenceNormalizedMatrix normalized matrix with reference samples
     * @param baseBGHatMatrix matrix with BGHat values of base samples
     * @param referenceBGHatMatrix matrix with BGHat values of reference samples
     * @param baseAdjustmentFactors adjustment factors based on base raw data
     * @param referenceAdjustmentFactors adjustment factors based on reference raw data @return result of calibration in a form of object holding all the needed data
     * @param varRows indices of mutant SNV rows
     */
    protected SNVCalibrationResult doCalibration(List<CalibrationParameter> calibrationParameters,
                                                 List<LaneSample> allLaneSamples, List<LaneSample> allBaseLaneSamples,
                                                 List<LaneSample> allReferenceLaneSamples,
                                                 float[][] rawMatrix, float[][] baseRawMatrix, float[][] referenceRawMatrix,
                                                 float[][] baseNormalizedMatrix, float[][] referenceNormalizedMatrix,
                                                 float[][] baseBGHatMatrix, float[][] referenceBGHatMatrix,
                                                 float[] baseAdjustmentFactors, float[] referenceAdjustmentFactors,
                                                 int[] varRows) {
        // One analyzer instance serves every parameter and cartridge.
        SNVDataAnalyzer snvDataAnalyzer = new SNVDataAnalyzer();

        // Maps a sample ID to its column in the base matrices, which were built from
        // allBaseLaneSamples in this order.
        Map<Long, Integer> baseLaneSamplesIndexMap = new HashMap<>(); // map of indexes of base samples
        for (int i = 0; i < allBaseLaneSamples.size(); i++) {
            baseLaneSamplesIndexMap.put(allBaseLaneSamples.get(i).getId(), i);
        }
        // Same for the reference matrices.
        Map<Long, Integer> referenceLaneSamplesIndexMap = new HashMap<>(); // map of indexes of reference samples
        for (int i = 0; i < allReferenceLaneSamples.size(); i++) {
            referenceLaneSamplesIndexMap.put(allReferenceLaneSamples.get(i).getId(), i);
        }

        // Result matrices span every sample in allLaneSamples; cells are addressed by a sample's
        // position in that list.
        int rowsCount = baseRawMatrix.length;
        int colsCount = allLaneSamples.size();
        double[][] rawMatrixDouble = MatrixUtil.castToDouble(rawMatrix);

        //create empty matrices with zeroes
        double[][] log2FCMatrix = new double[rowsCount][colsCount];
        double[][] ciHighMatrix = new double[rowsCount][colsCount];
        double[][] ciLowMatrix = new double[rowsCount][colsCount];
        double[][] pValueMatrix = new double[rowsCount][colsCount];
        double[][] tValueMatrix = new double[rowsCount][colsCount];
        double[][] stdErrorMatrix = new double[rowsCount][colsCount];
        double[][] predStdErrorMatrix = new double[rowsCount][colsCount];
        double[][] residualDfMatrix = new double[rowsCount][colsCount];
        // Cells no parameter reaches keep log2FC 0 and detection call 1, and so do reference
        // columns, which this loop never writes.
        int[][] detectionCallMatrix = MatrixUtil.createMatrix(rowsCount, colsCount, 1);

        for (CalibrationParameter parameter : calibrationParameters) {
            String batchId = parameter.getBatchId();
            List<LaneSample> referenceLaneSamples = CalibrationParameterUtil.getLaneSamples(parameter);
            // Parameters with too few reference samples are skipped, leaving their columns at the
            // defaults.
            if (referenceLaneSamples.size() < SNVCalibrator.NUMBER_OF_REFERENCE_SAMPLES_TO_DO_VARIANT_DETECTION) {
                continue;
            }
            // Base samples for this parameter are its batch's subcode samples minus its own
            // references, not the global base group.
            List<LaneSample> subcodeSamples = LaneSampleUtil.getSubcodeSamples(allLaneSamples, batchId);
            List<LaneSample> baseLaneSamples = new ArrayList<>(subcodeSamples);
            baseLaneSamples.removeAll(referenceLaneSamples);
            //group samples by cartridge ID and perform pi statistic separately for each cartridge
            Map<String, List<LaneSample>> cartridgeIdToLaneSamplesMap = LaneSampleUtil.groupByCartridgeId(baseLaneSamples);
            for (String cartridgeId : cartridgeIdToLaneSamplesMap.keySet()) {
                List<LaneSample> cartridgeBaseLaneSamples = cartridgeIdToLaneSamplesMap.get(cartridgeId);
                // Design rows put references first, then this cartridge's base samples; with 3
                // references and 2 base samples rows is 5, and the base samples sit at rows 3 and
                // 4.
                int rows = referenceLaneSamples.size() + cartridgeBaseLaneSamples.size();
                String[][] categoricalValues = new String[rows][1];
                double[] adjustmentFactors = new double[rows];

                Map<Integer, LaneSample> actualIndexToLaneSampleMap = new LinkedHashMap<>();

                //fill in arrays for reference samples
                int[] refColsInWholeDC = new int[referenceLaneSamples.size()];
                for (int i = 0; i < referenceLaneSamples.size(); i++) {
                    LaneSample referenceLaneSample = referenceLaneSamples.get(i);
                    refColsInWholeDC[i] = allLaneSamples.indexOf(referenceLaneSample);

                    actualIndexToLaneSampleMap.put(i, referenceLaneSample);
                    // All references share the level "ref"; each base sample is its own level,
                    // keyed by full name in levelToColumnIndexMap.
                    categoricalValues[i] = new String[]{"ref"};

                    //match lane samples by ID
                    int refRow = referenceLaneSamplesIndexMap.get(referenceLaneSample.getId());
                    adjustmentFactors[i] = referenceAdjustmentFactors[refRow];
                }

                //fill in arrays for base samples
                int[] baseColsInWholeDC = new int[cartridgeBaseLaneSamples.size()];
                for (int i = 0; i < cartridgeBaseLaneSamples.size(); i++) {
                    LaneSample baseLaneSample = cartridgeBaseLaneSamples.get(i);
                    baseColsInWholeDC[i] = allLaneSamples.indexOf(baseLaneSample);

                    int row = i + referenceLaneSamples.size();
                    actualIndexToLaneSampleMap.put(row, baseLaneSample);
                    categoricalValues[row] = new String[]{baseLaneSample.getFullName()};

                    // Adjustment factors come from the group's own factor array, found by the
                    // sample's index in that group.
                    int baseRow = baseLaneSamplesIndexMap.get(baseLaneSample.getId());
                    adjustmentFactors[row] = baseAdjustmentFactors[baseRow];
                }

                //perform piStatistic analysis for rows of interest
                for (int varRow : varRows) {
                    // Per-row vectors follow the design-row layout built above, so index i refers
                    // to the same sample in every array.
                    double[] normalizedCounts = new double[rows];
                    double[] bgHats = new double[rows];
                    double[] rawCounts = new double[rows];

                    //fill in arrays, except adjustments, for reference samples
                    for (int i = 0; i < referenceLaneSamples.size(); i++) {
                        int col = referenceLaneSamplesIndexMap.get(referenceLaneSamples.get(i).getId());
                        normalizedCounts[i] = referenceNormalizedMatrix[varRow][col];
                        bgHats[i] = referenceBGHatMatrix[varRow][col];
                        rawCounts[i] = referenceRawMatrix[varRow][col];
                    }

                    //fill in arrays, except adjustments, for base samples
                    for (int i = 0; i < cartridgeBaseLaneSamples.size(); i++) {
                        int col = baseLaneSamplesIndexMap.get(cartridgeBaseLaneSamples.get(i).getId());
                        int row = i + referenceLaneSamples.size(); //move to next rows in arrays
                        normalizedCounts[row] = baseNormalizedMatrix[varRow][col];
                        bgHats[row] = baseBGHatMatrix[varRow][col];
                        rawCounts[row] = baseRawMatrix[varRow][col];
                    }

                    // The statistic uses the parameter's detected thresholds; calls are set again
                    // in the wrap-up step with both threshold pairs.
                    SNVDataAnalyzer.PIStatistic piStatistic = snvDataAnalyzer.calculatePiStatistic(categoricalValues,
                                    adjustmentFactors, rawCounts, normalizedCounts, bgHats,
                                    parameter.getDetectedLogThreshold(), parameter.getDetectedPValueThreshold());

                    //save results for this row
                    Map<String, Integer> levelToColumnIndexMap = piStatistic.getLevelToColumnIndexMap();
                    for (LaneSample laneSample : cartridgeBaseLaneSamples) {
                        // col indexes the statistic's result arrays for this sample's level; it is
                        // not a cube column.
                        int col = levelToColumnIndexMap.get(laneSample.getFullName());
                        // The cube column is the sample's position in allLaneSamples; only this
                        // cartridge's base samples are written.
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

                //optional step
                if (parameter.isPerformErrorModelling()) {
                    //perform Error Modelling
                    //Log2 values, y_est, y_pred, rawCount, normalizedCount, BgHat
                    snvDataAnalyzer.performErrorModelling(parameter, allLaneSamples, allBaseLaneSamples, allReferenceLaneSamples, actualIndexToLaneSampleMap,
                            adjustmentFactors, baseRawMatrix, referenceRawMatrix,
                            baseNormalizedMatrix, referenceNormalizedMatrix,
                            baseBGHatMatrix, referenceBGHatMatrix,
                            log2FCMatrix, ciHighMatrix, ciLowMatrix, tValueMatrix, pValueMatrix, stdErrorMatrix, predStdErrorMatrix, residualDfMatrix, detectionCallMatrix,
                            varRows, baseColsInWholeDC, refColsInWholeDC);
                }

                // Debiasing runs after any error modelling, on the raw matrix as doubles, limited
                // to this cartridge's base columns.
                if (parameter.isPerformDebiasing()) {
                    snvDataAnalyzer.performDebiasing(parameter, rawMatrixDouble, log2FCMatrix, ciHighMatrix, ciLowMatrix, tValueMatrix, pValueMatrix, predStdErrorMatrix, residualDfMatrix, detectionCallMatrix, varRows, baseColsInWholeDC);
                }

                //Wrap-up step, Determine detection calls
                for (int varRow : varRows) {
                    // Only this cartridge's base columns take the calls made with this parameter's
                    // thresholds. All other columns keep their values.
                    int[] snvCalls = snvDataAnalyzer.performSNVCallV2(log2FCMatrix[varRow], pValueMatrix[varRow],
                            parameter.getDetectedLogThreshold(), parameter.getDetectedPValueThreshold(),
                            parameter.getUndetectedLogThreshold(), parameter.getUndetectedPValueThreshold());
                    // snvCalls is indexed like the full row, so the cube column index picks its
                    // call directly.
                    for (int col : baseColsInWholeDC) {
                        detectionCallMatrix[varRow][col] = snvCalls[col];
                    }
                }
            }
        }

        /*
         * create result object
         */
        return SNVCalibrationResult.builder()
                .log2FCMatrix(MatrixUtil.castToFloat(log2FCMatrix))
                .ciHighMatrix(MatrixUtil.castToFloat(ciHighMatrix))
                .ciLowMatrix(MatrixUtil.castToFloat(ciLowMatrix))
                .pValueMatrix(MatrixUtil.castToFloat(pValueMatrix))
                .detectionCallMatrix(detectionCallMatrix)
                .build();
    }


    /**
     * Uses LOC ID matching to align background and WT values
     */
    float[][] matchByLOCId(DataCube dataCube, int[] varRows, int[] refRows, float[][] refMatrix) {
        // Builds a matrix the size of the cube's rows, copying each reference row into every
        // variant row with the same accession number. For example, if a reference row and variant
        // row 7 share an accession, row 7 receives that reference row's array.
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        // Width comes from the first row of refMatrix, so an empty matrix throws. Rows without a
        // match stay all zero.
        float[][] matchedMatrix = new float[dataCube.getRowCount()][refMatrix[0].length];
        for (int i = 0; i < refRows.length; i++) {
            String refAccessionNumber = rowAnnotations.get(refRows[i]).getAccessionNumber();
            for (int j = 0; j < varRows.length; j++) {
                String varAccessionNumber = rowAnnotations.get(varRows[j]).getAccessionNumber();
                if (refAccessionNumber.equals(varAccessionNumber)) {
                    // The row array is assigned rather than copied, so the matched variant row
                    // shares storage with refMatrix. If several reference rows share an accession,
                    // the last one in refRows wins.
                    matchedMatrix[varRows[j]] = refMatrix[refRows[i]];
                }
            }
        }

        return matchedMatrix;
    }

    /**
     * Calculates adjustment factors for data from the given raw matrix, using provided positive controls
     */
    float[] calculateAdjustmentFactors(float[][] rawMatrix, ControlsContainer container) {
        // Width comes from row 0, so an empty matrix throws. One factor is produced per column.
        int colsCount = rawMatrix[0].length;
        float[] adjustmentFactors = new float[colsCount];
        for (int i = 0; i < colsCount; i++) {
            // Adding 1 to each count keeps the numerator and denominator above zero when counts
            // are zero.
            float posA = rawMatrix[container.getARow()][i] + 1f;
            float posB = rawMatrix[container.getBRow()][i] + 1f;
            float posD = rawMatrix[container.getDRow()][i] + 1f;
            float posE = rawMatrix[container.getERow()][i] + 1f;
            // For counts A=99, B=49, D=99, E=49 the ratio is (100+100)/(50+50)=2, and that ratio
            // goes to MathUtil.log2.
            adjustmentFactors[i] = MathUtil.log2((posA + posD) / (posB + posE));
        }
        return adjustmentFactors;
    }

    /**
     * Changes whether the next calibrate call extends and trims the cube.
     */
    public void setHasAdditionalLaneSamples(boolean hasAdditionalLaneSamples) {
        this.hasAdditionalLaneSamples = hasAdditionalLaneSamples;
    }
}
