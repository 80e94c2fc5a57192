/*
 * Calibrates SNV assay data. calibrate adds the reference lane samples to the cube, and
 * doCalibration returns a normalized matrix, variant-to-reference probe ratios and variant
 * detection flags. calibrate then writes above-background figures into both the calibrated cube
 * and the raw cube, and saves the raw cube. Inside doCalibration, positive controls give
 * per-sample factors that are applied to negative-control rows. A per-probe linear temperature
 * model is fitted on reference samples only, then corrects reference columns first and base
 * columns second. Reference and variant probes are paired by accession number through an extended
 * matrix that holds the accession in its first column.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.google.gson.Gson;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.services.DBService;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.pipeline.algorithm.normalization.Normalizable;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationParams;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationResult;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizerFactory;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizerType;
import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.BackgroundThresholdUtil;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ControlsContainer;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.ExperimentUtil;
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

public class SNVCalibrator extends AbstractCalibrator {
    /**
     * Minimum number of reference lane samples needed before calibrate adds the variant detection
     * and probe ratio sheets. With 9 reference samples the flags are still computed but not
     * stored.
     */
    public static final int NUMBER_OF_REFERENCE_SAMPLES_TO_DO_VARIANT_DETECTION = 10;
    /**
     * Serves both as the floor for temperature-corrected signals and as the cutoff passed to the
     * background-threshold utilities.
     */
    protected static final float BACKGROUND_THRESHOLD = 10.0f;
    
    protected SNVCalibrator(Experiment experiment) {
        super(experiment);
    }

    @Override
    public float[][] calibrate(DataCube dataCube) {
        // Only the first calibration parameter is used. It supplies both the reference lane
        // samples and the temperature correction multiplier, and an empty list makes get(0) throw.
        CalibrationParameter parameter = ExperimentUtil.getCalibrationParameters(experiment).get(0);

        List<LaneSample> referenceLaneSamples = CalibrationParameterUtil.getLaneSamples(parameter);
        // The extended cube holds base and reference columns together, and all of doCalibration
        // works on it. The raw-data and threshold steps below read the original cube instead.
        DataCube dataCubeWithReferenceData = DataCubeUtil.extendDataCubeByAdditionalSamples(dataCube, referenceLaneSamples, experiment, new NormalizeColumnBuilder(), true);
        List<LaneSample> laneSamples = ExperimentUtil.getLaneSamples(experiment);
        // The list is sorted in place by EntityComparator. removeAll keeps the remaining order, so
        // base samples stay sorted, and removal relies on LaneSample equality.
        laneSamples.sort(new EntityComparator());
        List<LaneSample> baseLaneSamples = new ArrayList<>(laneSamples);
        baseLaneSamples.removeAll(referenceLaneSamples);
        
        // Decided before calibration but used only at the end, to choose whether the detection and
        // ratio sheets are added.
        boolean variantDetectionCallEnabled = referenceLaneSamples.size() >= NUMBER_OF_REFERENCE_SAMPLES_TO_DO_VARIANT_DETECTION;

        // Getting normalization data
        SNVCalibrationResult snvCalibrationResult = doCalibration(dataCubeWithReferenceData, baseLaneSamples, referenceLaneSamples, parameter);
        
        Codeset codeset = experiment.getSingleCodeset();
        // The cast fails with ClassCastException if the row id column is not an ArrayLongList.
        ArrayLongList allIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);

        // Cross-RLF or multiplexed experiments are handled at probe level when record ids are
        // counted and chosen for the threshold calculations.
        boolean probeLevel = experiment.isCrossRLF() || experiment.isMultiplexed();
        Integer recordIDsCount = BackgroundThresholdUtil.getRecordIDsCount(analyteTypeDetailsList, probeLevel);
        float[][] rowDataMatrix = DataCubeService.getFloatMatrix(dataCube, MatrixName.RAW_DATA_SHEET.getName());
        float[][] normalizedDataMatrix = snvCalibrationResult.getNormalizedMatrix();
        List<Long> recordIDsToApply = BackgroundThresholdUtil.getRecordIDsToApply(analyteTypeDetailsList, probeLevel, AnalyteType.SNV);
        // Raw and normalized matrices go through the same probe-wise and sample-wise threshold
        // calls with the SNV record ids. The only difference is which cube each result is written
        // to.
        float[] rawProbesAboveThreshold = BackgroundThresholdUtil.getProbesAboveThreshold(rowDataMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply, recordIDsCount);
        float[] rawSamplesAboveThreshold = BackgroundThresholdUtil.getSamplesAboveThreshold(rowDataMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply);
        float[] normalizedProbesAboveThreshold = BackgroundThresholdUtil.getProbesAboveThreshold(normalizedDataMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply, recordIDsCount);
        float[] normalizedSamplesAboveThreshold = BackgroundThresholdUtil.getSamplesAboveThreshold(normalizedDataMatrix, BACKGROUND_THRESHOLD, allIDs, recordIDsToApply);
        // The normalized figures go into the calibrated cube. The raw figures below go into a
        // freshly read raw cube, which must be saved to persist them.
        BackgroundThresholdUtil.setDataToDataCube(dataCube, normalizedSamplesAboveThreshold);
        BackgroundThresholdUtil.updateNormalizedData(dataCube, normalizedProbesAboveThreshold);

        // The raw cube is read from storage, updated with the raw above-threshold values and
        // lane-sample data, and written back to its own path. The calibrated cube is not saved
        // here.
        DataCube rawDataCube = DataCubeService.readDataCube(experiment, ExperimentDataKind.RAW);
        BackgroundThresholdUtil.setDataToDataCube(rawDataCube, rawSamplesAboveThreshold);
        BackgroundThresholdUtil.updateLaneSamples(rawDataCube, rawProbesAboveThreshold, experiment);
        DataCubeService.saveDataCube(rawDataCube, DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.RAW));

        if(variantDetectionCallEnabled) {
            // Adding variant detection flags and probe ratios sheets
            dataCube.addSheet(MatrixName.VARIANT_DETECTION_SHEET.getName(), Matrix.factory(snvCalibrationResult.getVariantDetectionFlags()));
            dataCube.addSheet(MatrixName.SNV_PROBE_RATIO_SHEET.getName(), Matrix.factory(snvCalibrationResult.getProbeRatios()));
        }

        // The same normalized matrix whose above-threshold values were written above. Its columns
        // follow the experiment's own lane samples, as merged at the end of doCalibration.
        return snvCalibrationResult.getNormalizedMatrix();
    }

    /**
     * Gets SNV normalization factors for each lane sample from data cube
     * If user checked additional samples they are recalculated using content normalization
     */
    private float[] calculateSNVContentNormalizationFactors(DataCube dataCube, int numberOfLaneSamples, boolean hasAdditionalSamples) {
        // Defaults to 1.0 per lane sample, so a column with no SNV factor is left unscaled by
        // content normalization.
        float[] snvContentNormalizationFactors = new float[numberOfLaneSamples];
        
        if(hasAdditionalSamples) {
            // Runs in a transaction with the experiment refreshed. The normalization params then
            // have their sample ids replaced by the lane-sample id of every cube column, in column
            // order, so the resulting factors line up with cube columns.
            new DBService().wrapWithTransaction(s -> {
                s.refresh(experiment);
                NormalizationParams params = new NormalizationParams(experiment, dataCube);
                List<Long> sampleIDs = params.getSampleIDs();
                sampleIDs.clear();
                for (Object o: dataCube.getColumnsInfo().getEntities()) {
                    // Every column entity of the extended cube is assumed to be a NormalizeColumn.
                    // Any other type throws ClassCastException.
                    NormalizeColumn normalizeColumn = (NormalizeColumn) o;
                    sampleIDs.add(normalizeColumn.getLaneSampleId());
                }

                Normalizable normalizer = new NormalizerFactory().getNormalizer(experiment, s, NormalizerType.SNV);
                NormalizationResult contentResult = normalizer.doContentNormalization(params);
                NormalizationFactorValue[][] contentNormalizationFactorValues = contentResult.getNormalizationFactorValues();
                Arrays.fill(snvContentNormalizationFactors, 1.0f);
                // Only SNV-type factors are copied, by position i. If several factor rows hold an
                // SNV value for the same position, the last one wins.
                for (NormalizationFactorValue[] contentNormalizationFactorsArray : contentNormalizationFactorValues) {
                    for (int i = 0; i < contentNormalizationFactorsArray.length; i++) {
                        NormalizationFactorValue factorValue = contentNormalizationFactorsArray[i];
                        if (factorValue != null && factorValue.getAnalyteType() == AnalyteType.SNV) {
                            snvContentNormalizationFactors[i] = factorValue.getValue();
                        }
                    }
                }
            });
        } else {
            Arrays.fill(snvContentNormalizationFactors, 1.0f); 
            // Without additional samples, factors stored earlier as a JSON float array in the cube
            // attributes are reused. The array's length then comes from the JSON rather than from
            // numberOfLaneSamples.
            if(dataCube.getAttributes().containsKey(DataCubeAttribute.SNV_CONTENT_NORMALIZATION_FACTORS.toString())) {
                return new Gson().fromJson(dataCube.getAttributes().get(DataCubeAttribute.SNV_CONTENT_NORMALIZATION_FACTORS.toString()).toString(), float[].class);
            }
        }
        return snvContentNormalizationFactors;
    }

    protected SNVCalibrationResult doCalibration(DataCube dataCube, List<LaneSample> baseLaneSamples, List<LaneSample> referenceLaneSamples, CalibrationParameter parameter) {

        List<LaneSample> allLaneSamples = new ArrayList<>();
        allLaneSamples.addAll(baseLaneSamples);
        allLaneSamples.addAll(referenceLaneSamples);
        Collections.sort(allLaneSamples, new EntityComparator());
        
        boolean isAdditionalSamplesSelected = false;
        // Additional samples are considered selected when any reference lane sample's lane uses a
        // codeset other than the experiment's first codeset. That choice decides whether content
        // factors are recomputed.
        for (LaneSample referenceLaneSample : referenceLaneSamples) {
            if(!referenceLaneSample.getLane().getCodeset().equals(experiment.getCodesets().get(0))) {
                isAdditionalSamplesSelected = true;
            }
        }

        //Step 1. Get known content normalization factors
        float[] contentNormFactors = calculateSNVContentNormalizationFactors(dataCube, allLaneSamples.size(), isAdditionalSamplesSelected);

        List<LaneSample> mainCodesetLaneSamples = new ArrayList<>(ExperimentUtil.getLaneSamples(experiment));
        Collections.sort(allLaneSamples, new EntityComparator());
        // Step 2. Load data from data cube
        float[][] normalizedMatrix =  DataCubeUtil.getDataCubeData(dataCube, allLaneSamples, MatrixName.DEFAULT_SHEET.getName());
        // Positive
        int[] posRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_POS);
        // Negative
        int[] negRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_NEG);
        // Reference
        int[] refRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_REF);
        // Variant
        int[] varRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_VAR);
        // Variant + Reference
        int[] valuableRows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_VAR, ClassCode.SNV_REF);

        // Splits the content factors into base and reference parts by looking up each group's
        // column positions in the cube.
        float[] baseContentNormFactors =
                ArrayUtil.createNew(contentNormFactors, DataCubeUtil.getColumnsByLaneSamples(dataCube, baseLaneSamples));
        float[] referenceContentNormFactors =
                ArrayUtil.createNew(contentNormFactors, DataCubeUtil.getColumnsByLaneSamples(dataCube, referenceLaneSamples));

        // Raw data 
        float[][] baseRawMatrix = DataCubeUtil.getDataCubeData(dataCube, baseLaneSamples, MatrixName.RAW_DATA_SHEET.getName());
        // Raw data is used for every fitted quantity (positive factors, temperature ratios, log
        // ratios). The normalized sheet is used only for the corrected signal.
        float[][] referenceRawMatrix = DataCubeUtil.getDataCubeData(dataCube, referenceLaneSamples, MatrixName.RAW_DATA_SHEET.getName());
        // Temperature correction multiplier
        float tempCorrectionMultiplier = parameter.getTempCorrectionMultiplier();

        // Step 3. Calculate normalization factors which are used for positive probes normalization
        float[] positiveBaseNormalizationFactors = calculatePositiveNormalizationFactors(baseRawMatrix, posRows);
        float[] positiveReferenceNormalizationFactors = calculatePositiveNormalizationFactors(referenceRawMatrix, posRows);

        float[] positiveNormalizationFactors =
                ArrayUtil.mergeByLaneSamples(positiveReferenceNormalizationFactors, positiveBaseNormalizationFactors, referenceLaneSamples, baseLaneSamples, allLaneSamples);

        // Step 4. Calculate temperature dependent probes ratios, these values are used when we perform temperature correction
        // Temperature Dependent Probe Ratios
        float[] baseTempDependentProbesRatios = calculateTempDependentProbesRatios(dataCube, baseRawMatrix);

        float[] referenceTempDependentProbesRatios = calculateTempDependentProbesRatios(dataCube, referenceRawMatrix);

        // Reference signals for temperature correction come from raw data. For the base group, the
        // base samples' own raw reference values are used.
        Object[][] referenceExtendedRawRefMatrix = getExtendedRefMatrix(dataCube, referenceRawMatrix, refRows);

        Object[][] baseExtendedRawRefMatrix = getExtendedRefMatrix(dataCube, baseRawMatrix, refRows);

        // Temperature Correction
        float[][] tempCorrectionValues = calculateTempCorrectionValues(dataCube, referenceRawMatrix, referenceExtendedRawRefMatrix, valuableRows);
        
        // Slope
        float[] slopes = calculateSlopes(tempCorrectionValues, referenceTempDependentProbesRatios);

        // Intercept
        float[] intercepts = calculateIntercepts(tempCorrectionValues, referenceTempDependentProbesRatios);

        // Apply positive normalization factors to negative probes
        doPositiveNormalization(normalizedMatrix, positiveNormalizationFactors, negRows);

        DataCubeUtil.setDataCubeData(dataCube, normalizedMatrix, allLaneSamples, MatrixName.DEFAULT_SHEET.getName());

        float[][] baseNormalizedMatrix =  DataCubeUtil.getDataCubeData(dataCube, baseLaneSamples, MatrixName.DEFAULT_SHEET.getName());

        float[][] referenceNormalizedMatrix =  DataCubeUtil.getDataCubeData(dataCube, referenceLaneSamples, MatrixName.DEFAULT_SHEET.getName());

        // Apply Content normalization and Temperature Correction
        doTempCorrection(dataCube, referenceNormalizedMatrix, referenceContentNormFactors, referenceTempDependentProbesRatios, slopes, intercepts, referenceExtendedRawRefMatrix, refRows, valuableRows, tempCorrectionMultiplier);

        // Rebuilt after correction so that the ratios and signal cutoffs use corrected,
        // content-normalized reference values rather than raw ones.
        Object[][] referenceExtendedNormRefMatrix = getExtendedRefMatrix(dataCube, referenceNormalizedMatrix, refRows);

        // Normalized Probe Ratios
        float[][] referenceNormalizedProbeRatios = calculateNormalizedProbeRatios(dataCube, referenceNormalizedMatrix, referenceExtendedNormRefMatrix, varRows);

        // MeanPlus2STDevs
        float[] meanPlus2STDevs = calculateMeanPlus2STDevs(referenceNormalizedProbeRatios, varRows);

        float[] stDevs = calculateSTDevs(referenceNormalizedProbeRatios, varRows);

        boolean[][] referenceVRDetectionFlags = markAsDetected(dataCube, referenceNormalizedProbeRatios, referenceNormalizedMatrix, referenceExtendedNormRefMatrix, meanPlus2STDevs, stDevs, varRows);

        // Apply Content normalization and Temperature Correction
        doTempCorrection(dataCube, baseNormalizedMatrix, baseContentNormFactors, baseTempDependentProbesRatios, slopes, intercepts, baseExtendedRawRefMatrix, refRows, valuableRows, tempCorrectionMultiplier);


        Object[][] baseExtendedNormRefMatrix = getExtendedRefMatrix(dataCube, baseNormalizedMatrix, refRows);

        // Normalized Probe Ratios
        float[][] baseNormalizedProbeRatios = calculateNormalizedProbeRatios(dataCube, baseNormalizedMatrix, baseExtendedNormRefMatrix, varRows);

        // Variant Detection
        boolean[][] baseVRDetectionFlags = markAsDetected(dataCube, baseNormalizedProbeRatios, baseNormalizedMatrix, baseExtendedNormRefMatrix, meanPlus2STDevs, stDevs, varRows);

        // The three results are merged column-wise into the order of the experiment's own lane
        // samples, so reference columns sit alongside base columns in the returned result.
        float[][] finalNormalizedMatrix = MatrixUtil.mergeByColumnsUsingLaneSamples(referenceNormalizedMatrix, baseNormalizedMatrix, referenceLaneSamples, baseLaneSamples, mainCodesetLaneSamples);
        float[][] finalNormalizedProbeRatios = MatrixUtil.mergeByColumnsUsingLaneSamples(referenceNormalizedProbeRatios, baseNormalizedProbeRatios, referenceLaneSamples, baseLaneSamples, mainCodesetLaneSamples);
        boolean[][] finalVRDetectionFlags = MatrixUtil.mergeByColumnsUsingLaneSamples(referenceVRDetectionFlags, baseVRDetectionFlags, referenceLaneSamples, baseLaneSamples, mainCodesetLaneSamples);

        return new SNVCalibrationResult(finalNormalizedMatrix, finalNormalizedProbeRatios, finalVRDetectionFlags);
    }

    /**
     * For each variant probe, divides its value in each column by the same-accession reference
     * probe in that column. For example, 30 over 300 gives 0.1, and cells with no matching
     * reference stay 0.
     */
    private float[][] calculateNormalizedProbeRatios(DataCube dataCube, float[][] normalizedMatrix, Object[][] extendedRefMatrix, int[] varRows) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        float[][] normalizedProbeRatios = new float[normalizedMatrix.length][normalizedMatrix[0].length];
        for (int row : varRows) {
            String accession = rowAnnotations.get(row).getAccessionNumber();

            for (int col = 0; col < normalizedMatrix[row].length; col++) {
                // The index col + 2 is passed for data column col, whose value sits at position
                // col + 1 of each extended row, after the accession.
                Optional<Object> searchResult = MatrixUtil.vLookup(accession, extendedRefMatrix, col + 2);
                if(searchResult.isPresent()) {
                    normalizedProbeRatios[row][col] = normalizedMatrix[row][col] / (Float)searchResult.get();
                }
            }
        }
        return normalizedProbeRatios;
    }

    /**
     * Filled only for variant rows; every other entry stays 0. Cells left at 0 for lack of a
     * reference match are included in the row passed to MathUtil.
     */
    private float[] calculateMeanPlus2STDevs(float[][] normalizedProbeRatios, int[] varRows) {
        float[] meanPlus2STDevs = new float[normalizedProbeRatios.length];
        for (int row : varRows) {
            float[] rowArray = normalizedProbeRatios[row];
            meanPlus2STDevs[row] = MathUtil.meanPlus2STDev(rowArray);
        }
        return meanPlus2STDevs;
    }

    private float[] calculateSTDevs(float[][] normalizedProbeRatios, int[] varRows) {
        float[] stDevs = new float[normalizedProbeRatios.length];
        for (int row : varRows) {
            float[] rowArray = normalizedProbeRatios[row];
            stDevs[row] = MathUtil.getStandardDeviation(rowArray);
        }
        return stDevs;
    }

    /**
     * A variant cell is flagged only when both cutoffs hold. The ratio must exceed three times the
     * reference mean plus two deviations, so 0.1 gives a limit of 0.3. The signal must exceed the
     * column's negative-control average plus the reference value times the probe's deviation.
     */
    private boolean[][] markAsDetected(DataCube dataCube, float[][] normalizedProbeRatios, float[][] normalizedMatrix, Object[][] extendedRefMatrix, float[] meanPlus2STDevs, float[] stDevs, int[] varRows) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        float[] averagesNegABCD = calculateAveragesNegABCD(dataCube, normalizedMatrix);
        boolean[][] vdCallMatrix = new boolean[normalizedMatrix.length][normalizedMatrix[0].length];
        for (int row : varRows) {
            String accession = rowAnnotations.get(row).getAccessionNumber();

            for (int col = 0; col < normalizedMatrix[row].length; col++) {
                boolean ratioAboveCutoff = normalizedProbeRatios[row][col] > 3.0f * meanPlus2STDevs[row];
                Optional<Object> searchResult = MatrixUtil.vLookup(accession, extendedRefMatrix, col + 2);
                // No matching reference value means no flag, whatever the ratio.
                boolean signalAboveCutoff = searchResult.isPresent() && (normalizedMatrix[row][col] > (averagesNegABCD[col] + ((Float)searchResult.get() * stDevs[row])));
                vdCallMatrix[row][col] = ratioAboveCutoff && signalAboveCutoff;
            }
        }
        return vdCallMatrix;
    }

    /**
     * Each sample's factor is the geometric mean over all positive-control cells divided by that
     * sample's own positive-control geometric mean. For example, 200 over 100 gives 2.0.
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
     * Modifies the matrix in place. factors must be indexed by the matrix's columns, which holds
     * because they were merged into allLaneSamples order.
     */
    private void doPositiveNormalization(float[][] matrix, float[] factors, int[] negRows) {
        for (int row : negRows) {
            for (int col = 0; col < matrix[row].length; col++) {
                matrix[row][col] *= factors[col];
            }
        }
    }

    /**
     * Per sample, computes (B + E) / (A + D) from the positive-control rows, leaving out C. For
     * example, B 50, E 30, A 40 and D 40 give 1.0. A + D of zero gives an infinite or NaN ratio.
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
     * Plain mean of the four negative controls A to D per column. For example, 4, 6, 8 and 2
     * average to 5.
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
            negAverages[i] = (negA + negB + negC + negD) / 4.0f;
        }
        return negAverages;
    }

    /**
     * Each output row is the accession number followed by that reference row's values across all
     * columns. Floats autobox to Float, which is why lookups cast the result to Float.
     */
    private Object[][] getExtendedRefMatrix(DataCube dataCube, float[][] baseRawMatrix, int[] refRows) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        Object[][] extendedSnvRefMatrix = new Object[refRows.length][baseRawMatrix[0].length + 1];
        for (int i = 0; i < refRows.length; i++) {
            extendedSnvRefMatrix[i][0] = rowAnnotations.get(refRows[i]).getAccessionNumber();
            float[] values = baseRawMatrix[refRows[i]];
            for (int j = 0; j < values.length; j++) {
                extendedSnvRefMatrix[i][j + 1] = values[j];
            }
        }
        return extendedSnvRefMatrix;
    }

    /**
     * Valuable rows get log2 of raw value over matching reference value. For example, 40 over 80
     * gives -1. Every other cell, and any cell with no reference match, stays NaN.
     */
    private float[][] calculateTempCorrectionValues(DataCube dataCube, float[][] baseRawMatrix, Object[][] extendedRefMatrix, int[] valuableRows) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        float[][] tempCorrectionValues = new float[baseRawMatrix.length][baseRawMatrix[0].length];
        MatrixUtil.initializeMatrixAsNaN(tempCorrectionValues);
        for (int row : valuableRows) {
            float[] rowArray = baseRawMatrix[row];

            for (int col = 0; col < rowArray.length; col++) {
                float rawValue = baseRawMatrix[row][col];
                String accessionNumber = rowAnnotations.get(row).getAccessionNumber();
                Optional<Object> searchResult = MatrixUtil.vLookup(accessionNumber, extendedRefMatrix, col + 2);
                if (searchResult.isPresent()) {
                    tempCorrectionValues[row][col] = (float) FastMath.log(2, rawValue / (Float) searchResult.get());
                }
            }

        }
        return tempCorrectionValues;
    }

    /**
     * One slope per matrix row, fitted against the reference samples' temperature ratios.
     * Non-valuable rows are all NaN here, but doTempCorrection reads slopes only for valuable
     * rows.
     */
    private float[] calculateSlopes(float[][] tempCorrectionValues, float[] tempDependentProbesRatios) {
        float[] slopes = new float[tempCorrectionValues.length];
        for (int i = 0; i < tempCorrectionValues.length; i++) {
            slopes[i] = MatrixUtil.slope(tempCorrectionValues[i], tempDependentProbesRatios);
        }
        return slopes;
    }

    private float[] calculateIntercepts(float[][] tempCorrectionValues, float[] tempDependentProbesRatios) {
        float[] intercepts = new float[tempCorrectionValues.length];
        for (int i = 0; i < tempCorrectionValues.length; i++) {
            intercepts[i] = MatrixUtil.intercept(tempCorrectionValues[i], tempDependentProbesRatios);
        }
        return intercepts;
    }

    /**
     * Content-normalizes each valuable cell and subtracts the temperature-predicted variant
     * signal, never going below BACKGROUND_THRESHOLD. Reference rows are only content-normalized
     * and floored.
     */
    private void doTempCorrection(DataCube dataCube, float[][] normalizedMatrix, float[] contentNormFactors, float[] tempDependentProbeRatios, float[] slopes, float[] intercepts, Object[][] extendedRefMatrix, int[] refRows, int[] valuableRows, float tempCorrectionMultiplier) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        for (int row : valuableRows) {
            for (int col = 0; col < normalizedMatrix[row].length; col++) {
                float contentNormFactor = contentNormFactors[col];
                float tempDependentProbeRatio = tempDependentProbeRatios[col];
                float slope = slopes[row];
                float intercept = intercepts[row];

                // Cells at or below the threshold after content normalization are set straight to
                // the threshold, and no lookup is done.
                if (normalizedMatrix[row][col] * contentNormFactor > BACKGROUND_THRESHOLD) {
                    float val = 0.0f;
                    if (!isRefRow(refRows, row)) {
                        String accessionNumber = rowAnnotations.get(row).getAccessionNumber();
                        Optional<Object> searchResult = MatrixUtil.vLookup(accessionNumber, extendedRefMatrix, col + 2);
                        if (searchResult.isPresent()) {
                            // Predicted signal is ref × 2^(ratio × slope + intercept) × content
                            // factor × multiplier. With ref 100, ratio 1, slope -1, intercept 0
                            // and both factors 1, it is 50, so 120 becomes 70.
                            val = (float) (((Float) searchResult.get()) * Math.pow(2, ((tempDependentProbeRatio * slope) + intercept)) * contentNormFactor * tempCorrectionMultiplier);
                        }
                    }
                    // Subtraction can go negative, so the result is clamped to the threshold. A
                    // cell of 55 minus 50 becomes 10.
                    normalizedMatrix[row][col] = Math.max(normalizedMatrix[row][col] * contentNormFactor - val, BACKGROUND_THRESHOLD);
                } else {
                    normalizedMatrix[row][col] = BACKGROUND_THRESHOLD;
                }
            }
        }
    }

    /**
     * Linear scan of refRows for each cell, so the cost grows with the number of reference probes.
     */
    private boolean isRefRow(int[] refRows, int row) {
        return ArrayUtils.contains(refRows, row);
    }
}
