/*
 * Calibrates SNV count data and flags detected variants for an experiment whose samples are split
 * into two groups: those listed in its first calibration parameter, and all others, called
 * additional samples. calibrate builds the content factors and the two sample groups and passes
 * them to doCalibration. It then stores above-threshold summaries in the normalized cube and in
 * the raw cube, which it reloads and saves, and adds detection and probe-ratio sheets when there
 * are enough calibration samples. doCalibration runs each group separately through
 * positive-control scaling, temperature correction, VAR/REF probe ratios and detection calls. The
 * temperature regression and the ratio cutoffs are fitted only on the calibration group and then
 * reused unchanged for the additional group. REF values are found by accession number in lookup
 * tables built by getExtendedRefMatrix, and all results are merged back into the order of one
 * sorted combined sample list.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.google.gson.Gson;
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
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.BackgroundThresholdUtil;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ControlsContainer;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.MathUtil;
import com.lorrivik.services.util.MatrixUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.util.FastMath;
import org.joda.primitives.list.impl.ArrayLongList;

public class SNVWithAdditionalSamplesCalibrator extends AbstractCalibrator {

    /**
     * Signal floor and cutoff: doTempCorrection raises any corrected VAR or REF value below it to
     * this value, and calibrate counts raw and normalized cells against it.
     */
    protected static final float BACKGROUND_THRESHOLD = 10f;

    protected SNVWithAdditionalSamplesCalibrator(Experiment experiment) {
        super(experiment);
    }

    @Override
    public float[][] calibrate(DataCube dataCube) {
        // One factor per cube column, defaulting to 1 so that the subtraction in doTempCorrection
        // is unscaled when the cube carries no stored factors.
        float[] contentNormFactors = new float[dataCube.getColumnCount()];
        Arrays.fill(contentNormFactors, 1f);

        // initialize content normalization factors
        if (dataCube.getAttributes().containsKey(DataCubeAttribute.SNV_CONTENT_NORMALIZATION_FACTORS.toString())) {
            // The attribute holds a JSON float array that replaces the defaults wholesale, so its
            // length decides how many columns have a factor.
            contentNormFactors = new Gson().fromJson(
                    dataCube.getAttributes()
                            .get(DataCubeAttribute.SNV_CONTENT_NORMALIZATION_FACTORS.toString())
                            .toString(), float[].class
            );
        }

        // Only the first calibration parameter is used; its lane samples form the calibration
        // group, and every other experiment sample, matched by equals in removeAll, becomes an
        // additional sample.
        CalibrationParameter parameter = ExperimentUtil.getCalibrationParameters(experiment).get(0);
        List<LaneSample> cpLaneSamples = CalibrationParameterUtil.getLaneSamples(parameter);
        List<LaneSample> laneSamples = ExperimentUtil.getLaneSamples(experiment);
        laneSamples.sort(new EntityComparator());
        List<LaneSample> additionalLaneSamples = new ArrayList<>(laneSamples);
        additionalLaneSamples.removeAll(cpLaneSamples);

        // Detection sheets are attached below only when the calibration group is at least as large
        // as the count SNVCalibrator requires; the calculation itself runs either way.
        boolean variantDetectionCallEnabled = cpLaneSamples.size() >= SNVCalibrator.NUMBER_OF_REFERENCE_SAMPLES_TO_DO_VARIANT_DETECTION;

        SNVCalibrationResult snvCalibrationResult = doCalibration(dataCube, additionalLaneSamples, cpLaneSamples, contentNormFactors, parameter);

        Codeset codeset = experiment.getSingleCodeset();
        // The ID column is read as a list of Long row IDs, which the threshold utilities use to
        // pick the rows to count.
        List<Long> allIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);
        // Crossed or multiplexed experiments are counted at probe level rather than record level.
        boolean probeLevel = experiment.isCrossRLF() || experiment.isMultiplexed();
        Integer recordIDsCount = BackgroundThresholdUtil.getRecordIDsCount(analyteTypeDetailsList, probeLevel);
        float[][] rowDataMatrix = DataCubeService.getFloatMatrix(dataCube, MatrixName.RAW_DATA_SHEET.getName());
        float[][] normalizedDataMatrix = snvCalibrationResult.getNormalizedMatrix();

        // Threshold counts are restricted to SNV-type records and computed on both the raw sheet
        // and the calibrated matrix, so each cube gets its own per-sample and per-probe figures.
        List<Long> recordIDsToApply = BackgroundThresholdUtil.getRecordIDsToApply(analyteTypeDetailsList, probeLevel, AnalyteType.SNV);
        float[] rawProbesAboveThreshold = BackgroundThresholdUtil.getProbesAboveThreshold(rowDataMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply, recordIDsCount);
        float[] rawSamplesAboveThreshold = BackgroundThresholdUtil.getSamplesAboveThreshold(rowDataMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply);
        float[] normalizedProbesAboveThreshold = BackgroundThresholdUtil.getProbesAboveThreshold(normalizedDataMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply, recordIDsCount);
        float[] normalizedSamplesAboveThreshold = BackgroundThresholdUtil.getSamplesAboveThreshold(normalizedDataMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply);

        BackgroundThresholdUtil.setDataToDataCube(dataCube, normalizedSamplesAboveThreshold);
        BackgroundThresholdUtil.updateNormalizedData(dataCube, normalizedProbesAboveThreshold);
        // Save raw data
        DataCube rawDataCube = DataCubeService.readDataCube(experiment, ExperimentDataKind.RAW);
        BackgroundThresholdUtil.setDataToDataCube(rawDataCube, rawSamplesAboveThreshold);
        BackgroundThresholdUtil.updateLaneSamples(rawDataCube, rawProbesAboveThreshold, experiment);
        DataCubeService.saveDataCube(rawDataCube, DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.RAW));

        if (variantDetectionCallEnabled) {
            dataCube.addSheet(MatrixName.VARIANT_DETECTION_SHEET.getName(),
                    Matrix.factory(snvCalibrationResult.getVariantDetectionFlags()));
            dataCube.addSheet(MatrixName.SNV_PROBE_RATIO_SHEET.getName(),
                    Matrix.factory(snvCalibrationResult.getProbeRatios()));
        }

        // This is the same matrix that the normalized threshold counts were taken from.
        return snvCalibrationResult.getNormalizedMatrix();
    }

    protected SNVCalibrationResult doCalibration(DataCube dataCube,
                                               List<LaneSample> additionalLaneSamples,
                                               List<LaneSample> cpLaneSamples,
                                               float[] contentNormFactors,
                                               CalibrationParameter parameter) {

        // Combined column order: every additional sample, plus only those calibration samples
        // whose first codeset equals the experiment's first codeset, sorted by EntityComparator;
        // the merges at the end place each group's columns by this list.
        List<LaneSample> allLaneSamples = new ArrayList<>();
        allLaneSamples.addAll(additionalLaneSamples);

        for (LaneSample currentCLS : cpLaneSamples) {
            Codeset codeset = LaneUtil.getCodesets(LaneUtil.getLanesFromLaneSamples(currentCLS)).get(0);
            if (codeset.equals(experiment.getCodesets().get(0))) {
                allLaneSamples.add(currentCLS);
            }
        }
        Collections.sort(allLaneSamples, new EntityComparator());

        // Rows follow the full cube, and columns follow allLaneSamples.
        float[][] normalizedMatrix = DataCubeUtil.getDataCubeData(dataCube, allLaneSamples, MatrixName.DEFAULT_SHEET.getName());

        int[] posRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_POS);
        int[] negRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_NEG);
        int[] refRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_REF);
        int[] varRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_VAR);
        // Each array holds cube row indices for its class codes; the VAR and REF rows together are
        // the only rows that temperature correction touches.
        int[] variantAndRefRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_VAR, ClassCode.SNV_REF);

        // Content factors are split into the two groups by picking the cube columns of each
        // group's samples.
        float[] additionalContentNormFactors = ArrayUtil.createNew(contentNormFactors, DataCubeUtil.getColumnsByLaneSamples(dataCube, additionalLaneSamples));
        float[] cpContentNormFactors = ArrayUtil.createNew(contentNormFactors, DataCubeUtil.getColumnsByLaneSamples(dataCube, cpLaneSamples));

        //Count positive normalization factor
        float[][] additionalRawData = DataCubeUtil.getDataCubeData(dataCube, additionalLaneSamples, MatrixName.RAW_DATA_SHEET.getName());
        float[][] cpRawData =  DataCubeUtil.getDataCubeData(dataCube, cpLaneSamples, MatrixName.RAW_DATA_SHEET.getName());

        float tempCorrectionMultiplier = parameter.getTempCorrectionMultiplier();

        // Each group is scaled against its own common geometric mean, so factors compare samples
        // only within a group before being interleaved in allLaneSamples order.
        float[] additionalPosNormFactors = calculatePositiveNormalizationFactors(additionalRawData, posRows);
        float[] cpPosNormFactors = calculatePositiveNormalizationFactors(cpRawData, posRows);
        float[] posNormFactors = ArrayUtil.mergeByAdditionalLaneSamples(cpPosNormFactors, additionalPosNormFactors, cpLaneSamples, additionalLaneSamples, allLaneSamples);

        //Calculate temperature correction
        float[] additionalTempDepProbesRatios = calculateTempDependentProbesRatios(dataCube, additionalRawData);
        float[] cpTempDepProbesRatios = calculateTempDependentProbesRatios(dataCube, cpRawData);

        // Raw REF lookup tables: the calibration table feeds the regression, and each group's
        // table supplies the REF value subtracted in that group's temperature correction.
        Object[][] cpExtendedRawRefMatrix = getExtendedRefMatrix(dataCube, cpRawData, refRows);
        Object[][] additionalExtendedRawRefMatrix = getExtendedRefMatrix(dataCube, additionalRawData, refRows);

        // Regression inputs come from calibration samples only; the resulting slopes and
        // intercepts are also applied to the additional samples.
        float[][] tempCorrectionValues = calculateTempCorrectionValues(dataCube, cpRawData, cpExtendedRawRefMatrix, variantAndRefRows);

        // One slope and one intercept per cube row, fitted across calibration columns between the
        // row's log2 VAR/REF values and each sample's temperature ratio; rows outside VAR/REF give
        // only NaN input.
        float[] slopes = calculateSlopes(tempCorrectionValues, cpTempDepProbesRatios);
        float[] intercepts = calculateIntercepts(tempCorrectionValues, cpTempDepProbesRatios);

        //Perform positive normalization
        doPositiveNormalization(normalizedMatrix, posNormFactors, negRows);
        DataCubeUtil.setDataCubeData(dataCube, normalizedMatrix, allLaneSamples, MatrixName.DEFAULT_SHEET.getName());

        // Rereading per group yields matrices whose columns line up with that group's content
        // factors, temperature ratios and REF tables.
        float[][] additionalNormalizedData = DataCubeUtil.getDataCubeData(dataCube, additionalLaneSamples, MatrixName.DEFAULT_SHEET.getName());
        float[][] cpNormalizedData = DataCubeUtil.getDataCubeData(dataCube, cpLaneSamples, MatrixName.DEFAULT_SHEET.getName());

        // Calibration samples use a multiplier of 1, while additional samples below use the
        // parameter's multiplier; both subtract a REF-derived amount taken from raw REF values.
        doTempCorrection(dataCube, cpNormalizedData, cpContentNormFactors, cpTempDepProbesRatios, slopes, intercepts,
            cpExtendedRawRefMatrix, refRows, variantAndRefRows, 1f);

        // The table is rebuilt from corrected values, so probe ratios, cutoffs and detection use
        // corrected REF signals rather than raw ones.
        Object[][] cpExtendedNormRefMatrix = getExtendedRefMatrix(dataCube, cpNormalizedData, refRows);
        float[][] cpNormalizedProbeRatios = calculateNormalizedProbeRatios(dataCube, cpNormalizedData, cpExtendedNormRefMatrix, varRows);

        // Cutoffs are computed per VAR row over calibration columns only and are reused unchanged
        // to judge the additional samples.
        float[] meanPlus2STDevs = calculateMeanPlus2STDevs(cpNormalizedProbeRatios, varRows);
        float[] stDevs = calculateSTDevs(cpNormalizedProbeRatios, varRows);

        boolean[][] cpVRDetectionFlags = markAsDetected(dataCube, cpNormalizedProbeRatios, cpNormalizedData, cpExtendedNormRefMatrix,
                meanPlus2STDevs, stDevs, varRows);

        // Correction runs on the additional data with its own content factors, temperature ratios
        // and raw REF table, but with the slopes and intercepts fitted on the calibration group.
        doTempCorrection(dataCube, additionalNormalizedData, additionalContentNormFactors, additionalTempDepProbesRatios, slopes, intercepts,
                additionalExtendedRawRefMatrix, refRows, variantAndRefRows, tempCorrectionMultiplier);

        Object[][] additionalExtendedNormRefMatrix = getExtendedRefMatrix(dataCube, additionalNormalizedData, refRows);

        float[][] additionalNormalizedProbeRatios = calculateNormalizedProbeRatios(dataCube, additionalNormalizedData, additionalExtendedNormRefMatrix, varRows);

        boolean[][] additionalVRDetectionFlags = markAsDetected(dataCube, additionalNormalizedProbeRatios, additionalNormalizedData,
                additionalExtendedNormRefMatrix, meanPlus2STDevs, stDevs, varRows);

        // Each merge interleaves calibration and additional columns back into allLaneSamples
        // order, the same layout as normalizedMatrix.
        float[][] finalNormalizedMatrix = MatrixUtil.mergeByColumnsUsingLaneSamples(cpNormalizedData, additionalNormalizedData, cpLaneSamples, additionalLaneSamples, allLaneSamples);
        float[][] finalNormalizedProbeRatios = MatrixUtil.mergeByColumnsUsingLaneSamples(cpNormalizedProbeRatios, additionalNormalizedProbeRatios, cpLaneSamples, additionalLaneSamples, allLaneSamples);
        boolean[][] finalVRDetectionFlags = MatrixUtil.mergeByColumnsUsingLaneSamples(cpVRDetectionFlags, additionalVRDetectionFlags, cpLaneSamples, additionalLaneSamples, allLaneSamples);

        return new SNVCalibrationResult(finalNormalizedMatrix, finalNormalizedProbeRatios, finalVRDetectionFlags);
    }

    /**
     * For each VAR row, divides each column's corrected signal by the REF value with the same
     * accession in that column; for example, VAR 60 over REF 300 gives 0.2. Non-VAR rows and cells
     * without a REF match stay 0, which markAsDetected then compares against the cutoff.
     */
    private float[][] calculateNormalizedProbeRatios(DataCube dataCube,
                                                     float[][] normalizedMatrix,
                                                     Object[][] extendedRefMatrix,
                                                     int[] varRows) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();

        float[][] normalizedProbeRatios = new float[normalizedMatrix.length][normalizedMatrix[0].length]; // initialized by 0
        for (int row : varRows) { // for SNV_VAR
            String accession = rowAnnotations.get(row).getAccessionNumber();

            for (int col = 0; col < normalizedMatrix[row].length; col++) { //for LaneSample
                // The table keeps the accession at index 0 and data column col at array index col
                // + 1; for that same data column, the lookup is given col + 2.
                Optional<Object> searchResult = MatrixUtil.vLookup(accession, extendedRefMatrix, col + 2);

                if (searchResult.isPresent()) {
                    normalizedProbeRatios[row][col] = normalizedMatrix[row][col] / (float)searchResult.get();
                }
            }
        }

        return normalizedProbeRatios;
    }

    /**
     * Computed per VAR row across every column of the given matrix; other rows keep 0, so the
     * result is indexed by cube row number, not by VAR position.
     */
    private float[] calculateMeanPlus2STDevs(float[][] normalizedProbeRatios, int[] varRows) {
        float[] meanPlus2STDevs = new float[normalizedProbeRatios.length];
        for (int row: varRows) {
            float[] rowArray = normalizedProbeRatios[row];
            meanPlus2STDevs[row] = MathUtil.meanPlus2STDev(rowArray);
        }
        return meanPlus2STDevs;
    }

    /**
     * Uses the same row layout as calculateMeanPlus2STDevs; each row's deviation scales the REF
     * signal in the signal cutoff of markAsDetected.
     */
    private float[] calculateSTDevs(float[][] normalizedProbeRatios, int[] varRows) {
        float[] stDevs = new float[normalizedProbeRatios.length];
        for (int row: varRows) {
            float[] rowArray = normalizedProbeRatios[row];
            stDevs[row] = MathUtil.getStandardDeviation(rowArray);
        }
        return stDevs;
    }

    /**
     * A cell is called only when both tests pass. For example, a ratio of 0.9 against
     * meanPlus2STDev 0.2 beats the cutoff of 0.6; a signal of 150 against a negative average of
     * 20, REF 400 and stDev 0.1 beats 20 + 40 = 60, so the cell is detected. Non-VAR rows and
     * cells without a REF match stay false.
     */
    private boolean[][] markAsDetected(DataCube dataCube,
                                       float[][] normalizedProbeRatios,
                                       float[][] normalizedMatrix,
                                       Object[][] extendedRefMatrix,
                                       float[] meanPlus2STDevs,
                                       float[] stDevs,
                                       int[] varRows) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();

        float[] averagesNegABCD = calculateAveragesNegABCD(dataCube, normalizedMatrix);

        boolean[][] vdCallMatrix = new boolean[normalizedMatrix.length][normalizedMatrix[0].length];

        for (int row : varRows) {
            String accession = rowAnnotations.get(row).getAccessionNumber();

            for (int col = 0; col < normalizedMatrix[row].length; col++) {
                boolean ratioAboveCutoff = normalizedProbeRatios[row][col] > 3 * meanPlus2STDevs[row];

                boolean signalAboveCutoff = false;
                Optional<Object> searchResult = MatrixUtil.vLookup(accession, extendedRefMatrix, col + 2);
                if (searchResult.isPresent()) {
                    signalAboveCutoff = normalizedMatrix[row][col] > averagesNegABCD[col] + (float)searchResult.get() * stDevs[row];
                }

                vdCallMatrix[row][col] = ratioAboveCutoff && signalAboveCutoff;
            }
        }

        return vdCallMatrix;
    }

    /**
     * Divides the geometric mean of all positive-control cells in the group by the geometric mean
     * of each column's positive controls, so weaker columns get factors above 1; for example, a
     * common mean of 100 over a column mean of 50 gives 2. The column count is read from the first
     * positive row.
     */
    private float[] calculatePositiveNormalizationFactors(float[][] matrix, int[] posRows) {
        float[][] trimmedMatrix = MatrixUtil.trimByRows(matrix, posRows);

        float commonGeoMean = MatrixUtil.geometricMean(trimmedMatrix);
        int colsCount = trimmedMatrix[0].length;
        float[] factors = new float[colsCount];

        for (int i = 0; i < colsCount; i++) {
            factors[i] = commonGeoMean / MatrixUtil.geometricMean(MatrixUtil.getColumnSlice(trimmedMatrix, i));
        }

        return factors;
    }

    /**
     * Scales the rows in negRows in place, column by column, by that column's factor.
     */
    private void doPositiveNormalization(float[][] matrix, float[] factors, int[] negRows) {
        for (int row : negRows) {
            for (int col = 0; col < matrix[row].length; col++) {
                matrix[row][col] *= factors[col];
            }
        }
    }

    /**
     * For each column, computes (B + E) / (A + D) from the four positive-control rows named by the
     * container; for example, A=100, D=300, B=50, E=150 gives 200 / 400 = 0.5. Float division
     * means a zero denominator yields Infinity or NaN rather than an exception.
     */
    private float[] calculateTempDependentProbesRatios(DataCube dataCube, float[][] baseRawMatrix) {
        ControlsContainer container = DataCubeUtil.getPositiveControlsContainer(dataCube, ClassCode.SNV_POS);
        int colsCount = baseRawMatrix[0].length;
        float[] tempDependentProbesRatios = new float[colsCount];

        for (int i = 0; i < colsCount; i++) {
            float posA = baseRawMatrix[container.getARow()][i];
            float posB = baseRawMatrix[container.getBRow()][i];
            float posD = baseRawMatrix[container.getDRow()][i];
            float posE = baseRawMatrix[container.getERow()][i];

            tempDependentProbesRatios[i] = (posB + posE) / (posA + posD);
        }

        return tempDependentProbesRatios;
    }

    /**
     * Plain mean of negative controls A to D per column, used as the base of the detection signal
     * cutoff; for example, 8, 12, 10 and 10 give 10.
     */
    private float[] calculateAveragesNegABCD(DataCube dataCube, float[][] normalizedMatrix) {
        ControlsContainer container = DataCubeUtil.getNegativeControlsContainer(dataCube, ClassCode.SNV_NEG);
        int colsCount = normalizedMatrix[0].length;
        float[] negAverages = new float[colsCount];

        for (int i = 0; i < colsCount; i++) {
            float negA = normalizedMatrix[container.getARow()][i];
            float negB = normalizedMatrix[container.getBRow()][i];
            float negC = normalizedMatrix[container.getCRow()][i];
            float negD = normalizedMatrix[container.getDRow()][i];

            negAverages[i] = (negA + negB + negC + negD) / 4;
        }

        return negAverages;
    }

    /**
     * Builds one table row per REF row: index 0 holds the accession, followed by one boxed value
     * per data column, so the width is the column count plus 1. Boxing copies the floats, so the
     * table is a snapshot and must be rebuilt to reflect later in-place corrections.
     */
    private Object[][] getExtendedRefMatrix(DataCube dataCube, float[][] baseRawMatrix, int[] refRows) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();

        Object[][] extendedSnvRefMatrix = new Object[refRows.length][baseRawMatrix[0].length + 1];

        for (int i = 0; i < refRows.length; i++) {
            extendedSnvRefMatrix[i][0] = rowAnnotations.get(refRows[i]).getAccessionNumber();
            float[] values = baseRawMatrix[refRows[i]]; // get REF row values
            for (int j = 0; j < values.length; j++) {
                extendedSnvRefMatrix[i][j + 1] = values[j];
            }
        }
        return extendedSnvRefMatrix;
    }

    /**
     * Fills the log2 of raw over REF for VAR and REF rows, leaving NaN in other rows and in cells
     * without a REF match. For example, raw 50 over REF 200 gives -2, and a REF row matched to its
     * own values gives log2(1) = 0.
     */
    private float[][] calculateTempCorrectionValues(DataCube dataCube,
                                                       float[][] baseRawMatrix,
                                                       Object[][] extendedRefMatrix,
                                                       int[] variantAndRefRows) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();

        float[][] tempCorrectionValues = new float[baseRawMatrix.length][baseRawMatrix[0].length];

        //init tempCorrectionValues elements by NaN
        MatrixUtil.initializeMatrixAsNaN(tempCorrectionValues);

        for (int row: variantAndRefRows) {
            float[] rowArray = baseRawMatrix[row];
            for (int col = 0; col < rowArray.length; col++) {
                float rawValue = baseRawMatrix[row][col];
                String accessionNumber = rowAnnotations.get(row).getAccessionNumber();

                Optional<Object> searchResult = MatrixUtil.vLookup(accessionNumber, extendedRefMatrix, col + 2);
                if (searchResult.isPresent()) {
                    tempCorrectionValues[row][col] = (float)FastMath.log(2.0, rawValue / (float)searchResult.get());
                }
            }
        }

        return tempCorrectionValues;
    }

    /**
     * One slope per cube row over the calibration columns, computed by MatrixUtil.slope from the
     * row's log2 values and the per-column temperature ratios.
     */
    private float[] calculateSlopes(float[][] tempCorrectionValues,
                                           float[] tempDependentProbesRatios) {
        float[] slopes = new float[tempCorrectionValues.length];

        for (int i = 0; i < tempCorrectionValues.length; i++) {
            slopes[i] = MatrixUtil.slope(tempCorrectionValues[i], tempDependentProbesRatios);
        }

        return slopes;
    }

    /**
     * Intercept counterpart of calculateSlopes, paired with the slope in the exponent used by
     * doTempCorrection.
     */
    private float[] calculateIntercepts(float[][] tempCorrectionValues,
                                           float[] tempDependentProbesRatios) {
        float[] intercepts = new float[tempCorrectionValues.length];

        for (int i = 0; i < tempCorrectionValues.length; i++) {
            intercepts[i] = MatrixUtil.intercept(tempCorrectionValues[i], tempDependentProbesRatios);
        }

        return intercepts;
    }

    /**
     * Mutates normalizedMatrix in place for each valuable row. For a VAR cell above the floor, it
     * subtracts REF × 2^(ratio × slope + intercept) × contentFactor × multiplier. For example, VAR
     * 100, REF 200, ratio 0.5, slope 2, intercept -3 and factors of 1 give 200 × 2^-2 = 50,
     * leaving 50. Results never fall below BACKGROUND_THRESHOLD.
     */
    private void doTempCorrection(DataCube dataCube,
                                  float[][] normalizedMatrix,
                                  float[] contentNormFactors,
                                  float[] tempDependentProbeRatios,
                                  float[] slopes,
                                  float[] intercepts,
                                  Object[][] extendedRefMatrix,
                                  int[] refRows,
                                  int[] valuableRows,
                                  float tempCorrectionMultiplier) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();

        for (int row: valuableRows) {
            for (int col = 0; col < normalizedMatrix[row].length; col++) {
                // Cells at or below the floor skip the subtraction and are set straight to the
                // floor in the else branch.
                if (normalizedMatrix[row][col] > BACKGROUND_THRESHOLD) {
                    float val = 0f;
                    // REF rows keep val at 0 and are only clamped, as are VAR cells whose
                    // accession has no REF match.
                    if (!isRefRow(refRows, row)) {      //Check what's row: SNV_REF or SNV_VAR
                        String accessionNumber = rowAnnotations.get(row).getAccessionNumber();
                        Optional<Object> searchResult = MatrixUtil.vLookup(accessionNumber, extendedRefMatrix, col + 2);

                        if (searchResult.isPresent()) {
                            float tempDependentProbeRatio = tempDependentProbeRatios[col];
                            float slope = slopes[row];
                            float intercept = intercepts[row];
                            float contentNormFactor = contentNormFactors[col];
                            val = (float)((float)searchResult.get() * Math.pow(2.0, tempDependentProbeRatio * slope + intercept) *
                                    contentNormFactor * tempCorrectionMultiplier);
                        }
                    }
                    normalizedMatrix[row][col] = Math.max(normalizedMatrix[row][col] - val,
                            BACKGROUND_THRESHOLD);
                } else {
                    normalizedMatrix[row][col] = BACKGROUND_THRESHOLD;
                }

            }
        }
    }

    /**
     * Linear scan of refRows, run once per VAR/REF cell that is above the floor.
     */
    private boolean isRefRow(int[] refRows, int row) {
        return ArrayUtils.contains(refRows, row);
    }
}
