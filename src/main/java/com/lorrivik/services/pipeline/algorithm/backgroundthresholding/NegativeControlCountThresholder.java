package com.lorrivik.services.pipeline.algorithm.backgroundthresholding;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.BackgroundThresholdUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Negative Control Counts Thresholding algorithm.
 */
public class NegativeControlCountThresholder extends AbstractThresholder {

    /**
     * Constructor.
     *
     * @param experiment - Experiment instance.
     */
    public NegativeControlCountThresholder(Experiment experiment) {
        super(experiment);
    }


    /**
     * Does Negative Control Count thresholding
     * on given dataCube instance for all given background parameters.
     *
     * Updates raw values DataCube of experiment.
     *
     * Returns normalized values DataCube of experiment.
     *
     * @param dataCube - DataCube instance of normalized experiment.
     * @return DataCube instance of normalized experiment after thresholding.
     */
    @Override
    public DataCube doBackgroundThresholding(final DataCube dataCube) {
        //get background parameters
        List<BackgroundParameter> parameters = ExperimentUtil.getBackgroundParameters(experiment);
        // Only the first background parameter decides whether thresholding runs at all. An empty
        // parameter list throws here.
        if (!isNegativeControlCountThresholdingEnabled(parameters.get(0))) {
            return dataCube;
        }

        // The original raw sheet is kept unchanged and attached to the result cube later.
        Matrix<Float> inputMatrix = dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName());
        float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
        // Raw values are read once and never modified. They stay the reference for the
        // raw-or-default test and the raw counts.
        float[][] rawData = DataCubeService.getFloatMatrix(dataCube, MatrixName.RAW_DATA_SHEET.getName());

        // create background subtraction matrix
        float[][] backgroundSubtractedMatrix = new float[defaultData.length][defaultData[0].length];

        //get Analyte Type Details of experiment's Codeset
        Codeset codeset = experiment.getSingleCodeset();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);

        //if experiment has probe-level calculation type
        boolean probeLevel = experiment.isCrossRLF() || experiment.isMultiplexed();

        //Count of record IDs, used when counting probes above threshold
        int length = BackgroundThresholdUtil.getRecordIDsCount(analyteTypeDetailsList, probeLevel);

        //Create arrays with counts of samples and probes above threshold
        float[] rawSamplesAboveThreshold = new float[dataCube.getRowCount()];
        // These accumulators are summed across all parameters. Rows are samples per record or
        // probe, and columns are per lane sample.
        float[] normalizedSamplesAboveThreshold = new float[dataCube.getRowCount()];
        float[] rawProbesAboveThreshold = new float[dataCube.getColumnCount()];
        float[] normalizedProbesAboveThreshold = new float[dataCube.getColumnCount()];


        //if has some Background Parameters for some Analyte Types/Subtypes
        for (BackgroundParameter parameter : parameters) {
            // Parameters without negative control records are skipped. They add no thresholds, no
            // background values and no counts.
            if (parameter.getCodesetRecords().isEmpty()) {
                continue;
            }

            //Get IDs of needed records (IDs of Codeset records or probes)
            //Can be probes or Codeset Record IDs based on calculation level
            List<Long> negControlIDs;
            // Negative control IDs must be on the same level as the DataCube row IDs (probe or
            // record), or no rows match.
            if (probeLevel) {
                negControlIDs = getNegControlProbeIDs(parameter);
            } else {
                negControlIDs = getNegControlRecordIDs(parameter);
            }

            //Get list of analyte types for which Background Parameter is applied
            AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);

            //Filter Analyte Type Details to get only belong to selected Analyte Types
            List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList =
                    AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);

            //All IDs of DataCube
            List<Long> allIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();

            //IDs of Codeset Records or probes based on probeLevel value
            //which need to do thresholding
            List<Long> recordIDsToApply = getRecordIDsToApply(filteredAnalyteTypeDetailsList, probeLevel);


            //Calculate thresholding arrays
            float[] thresholds;
            // An unmatched calculation type leaves all thresholds at zero. With zero, only
            // negative cells are raised, and background values stay zero.
            BackgroundCalculationType calculationType = parameter.getCalculationType();

            //Initialize thresholds
            thresholds = new float[dataCube.getColumnCount()];

            //Do thresholding based on its calculation type;
            switch (calculationType) {
                case GeometricMean:
                    // Thresholds come from defaultData as already modified by earlier parameters,
                    // so parameter order can change the results.
                    thresholds = getGeometricMeans(dataCube, defaultData, negControlIDs);
                    break;
                case Max:
                    thresholds = getMaxValues(dataCube, defaultData, negControlIDs);
                    break;
                case Median:
                    thresholds = getMedians(dataCube, defaultData, negControlIDs);
                    break;
                case Mean:
                    thresholds = getMeans(dataCube, defaultData, negControlIDs, parameter);
                    break;
                default:
                    break;
            }

            // If parameter is applied for protein types, then need to multiply negative control count by user defineable value.
            if (ArrayUtils.contains(analyteTypesArray, AnalyteType.PROTEIN)) {
                Float userDefinableMultiplier = parameter.getUserDefinableMultiplier();
                if (userDefinableMultiplier != null && userDefinableMultiplier > 0) {
                    for (int i = 0; i < thresholds.length; i++) {
                        thresholds[i] *= userDefinableMultiplier;
                    }
                }
            }

            //Fill matrix to be used for saving Background Subtraction
            //backgroundSubtractedMatrix
            backgroundSubtractedMatrix = fillBackgroundThresholdingMatrix(allIDs, recordIDsToApply,
                    backgroundSubtractedMatrix, thresholds);

            //Do Thresholding
            defaultData = doThresholding(allIDs, recordIDsToApply, defaultData, rawData, thresholds);

            //Get counts of samples and probes above threshold
            rawSamplesAboveThreshold = sumByElements(rawSamplesAboveThreshold,
                    BackgroundThresholdUtil.getSamplesAboveThreshold(rawData, thresholds, allIDs, recordIDsToApply));

            // Normalized counts are taken after thresholding, so raised cells are compared against
            // the threshold that raised them.
            normalizedSamplesAboveThreshold = sumByElements(normalizedSamplesAboveThreshold,
                    BackgroundThresholdUtil.getSamplesAboveThreshold(defaultData, thresholds, allIDs, recordIDsToApply));

            rawProbesAboveThreshold = sumByElements(
                    rawProbesAboveThreshold, BackgroundThresholdUtil.getProbesAboveThreshold(rawData, thresholds, allIDs,
                    recordIDsToApply, length)
            );

            normalizedProbesAboveThreshold = sumByElements(
                    normalizedProbesAboveThreshold,
                    BackgroundThresholdUtil.getProbesAboveThreshold(defaultData, thresholds, allIDs,
                            recordIDsToApply, length)
            );
        }

        //Create new Data Cube for normalized data with sheet of background subtraction matrix
        DataCube probeDataCube = new DataCube(Matrix.factory(defaultData), dataCube.getRowsInfo(), dataCube.getColumnsInfo());
        // Rows outside every group keep a background value of 0.
        probeDataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractedMatrix));

        //Copy raw data sheet of input DataCube
        probeDataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), inputMatrix);

        //Copy attributes of input Data Cube to new normalized Data Cube
        DataCubeService.copyAttributes(dataCube, probeDataCube);

        //Put normalized percent of samples above threshold into rows info of normalized Data Cube
        //and save percent of probes above threshold to database
        setDataToDataCube(probeDataCube, normalizedSamplesAboveThreshold);
        // The column IDs come from the input cube, which shares its columns info with the new
        // cube.
        updateNormalizedData(dataCube, normalizedProbesAboveThreshold);

        // Get Raw Data Cube
        DataCube rawDataCube = DataCubeService.readDataCube(experiment, ExperimentDataKind.RAW);
        //Put raw percent of samples above threshold into rows info of raw Data Cube and save it
        setDataToDataCube(rawDataCube, rawSamplesAboveThreshold);
        // Raw percentages go to lane samples, normalized percentages go to NormalizedData. The raw
        // cube is saved back to its own path.
        updateLaneSamples(rawDataCube, rawProbesAboveThreshold);
        DataCubeService.saveDataCube(rawDataCube,
                DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.RAW));

        return probeDataCube;
    }

    /**
     * Method to get sums by each elements of two arrays.
     * 
     * @param array1 - First array.
     * @param array2 - Second array.
     * @return array where every element is sum of corresponding input arrays elements.
     */
    private float[] sumByElements(final float[] array1, final float[] array2) {
        // Both arrays must have equal length. A shorter second array throws, and any extra
        // elements in it are ignored.
        float[] result = new float[array1.length];

        for (int i = 0; i < array1.length; i++) {
            result[i] = array1[i] + array2[i];
        }

        return result;
    }

    /**
     * Gets list of Negative Control IDs of codeset records.
     *
     * @param backgroundParameter - Background Parameter of experiment.
     * @return list of IDs of codeset records.
     */
    private List<Long> getNegControlRecordIDs(final BackgroundParameter backgroundParameter) {
        List<Long> negControlIDs = new ArrayLongList();

        for (CodesetRecord codesetRecord : backgroundParameter.getCodesetRecords()) {
            negControlIDs.add(codesetRecord.getId());
        }

        return negControlIDs;
    }

    /**
     * Gets list of Negative Control IDs of probes.
     *
     * @param backgroundParameter - Background Parameter of experiment.
     * @return list of IDs of probes.
     */
    private List<Long> getNegControlProbeIDs(final BackgroundParameter backgroundParameter) {
        List<Long> negControlIDs = new ArrayLongList();

        for (CodesetRecord codesetRecord : backgroundParameter.getCodesetRecords()) {
            negControlIDs.add(codesetRecord.getProbe().getId());
        }

        return negControlIDs;
    }

    /**
     * Gets means by every sample of selected background parameter.
     *
     * @param dataCube            - DataCube with normalization values.
     * @param defaultData         - Matrix with normalization values.
     * @param negControlIDs       - List of IDs of negative control records.
     * @param backgroundParameter - Selected Background Parameter.
     * @return array of means by samples.
     */
    private float[] getMeans(final DataCube dataCube, final float[][] defaultData,
                             final List<Long> negControlIDs,
                             BackgroundParameter backgroundParameter) {

        DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        float[] means = new float[dataCube.getColumnCount()];

        for (int col = 0; col < dataCube.getColumnCount(); col++) {
            float sum = 0;
            int index = 0;
            float[] negControls = new float[negControlIDs.size()];
            for (int row = 0; row < dataCube.getRowCount(); row++) {
                // Row membership is tested per row with contains, so each matching row is counted
                // once, in row order.
                if (negControlIDs.contains(rowsInfo.getEntity(row).getPrimaryId())) {
                    sum += defaultData[row][col];
                    negControls[index] = defaultData[row][col];
                    index++;
                }
            }

            float sub;
            if (backgroundParameter.getUserDefinedStdv() > 0) {
                sub = backgroundParameter.getUserDefinedStdv() * getStdDev(negControls);
            } else {
                sub = 0;
            }

            // The sum is divided by the number of IDs, not by the matched rows, so unmatched IDs
            // act as zeros. Example: IDs 10, 20, 30, 40 with stdv factor 2 and sample deviation
            // 12.9 give 25 + 25.8 = 50.8.
            means[col] = sum / negControlIDs.size() + sub;
        }

        return means;
    }

    /**
     * Gets geometric means array by every sample.
     *
     * @param dataCube      - DataCube with normalization values.
     * @param defaultData   - Matrix with normalization values.
     * @param negControlIDs - List of IDs of negative control records.
     * @return array of geometric means by samples.
     */
    private float[] getGeometricMeans(final DataCube dataCube, final float[][] defaultData,
                                      final List<Long> negControlIDs) {
        DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        float[] geomMeans = new float[dataCube.getColumnCount()];

        for (int col = 0; col < dataCube.getColumnCount(); col++) {
            double res = 1;
            for (int row = 0; row < dataCube.getRowCount(); row++) {
                if (negControlIDs.contains(rowsInfo.getEntity(row).getPrimaryId())) {
                    // The product is kept in double so that many large counts stay finite.
                    // A single zero makes the result 0.
                    res *= defaultData[row][col];
                }
            }
            float pow = 1.0f / negControlIDs.size();
            // The exponent uses the ID count. For example, values 4 and 16 give (64)^(1/2) = 8.
            geomMeans[col] = (float) Math.pow(res, pow);
        }
        return geomMeans;
    }

    /**
     * Gets max values array by every sample.
     *
     * @param dataCube      - DataCube with normalization values.
     * @param defaultData   - Matrix with normalization values.
     * @param negControlIDs - List of IDs of negative control records.
     * @return array of max values by samples.
     */
    private float[] getMaxValues(final DataCube dataCube, final float[][] defaultData,
                                 final List<Long> negControlIDs) {
        DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        float[] maxValues = new float[dataCube.getColumnCount()];

        for (int col = 0; col < dataCube.getColumnCount(); col++) {
            float[] negControls = new float[negControlIDs.size()];
            int index = 0;
            for (int row = 0; row < dataCube.getRowCount(); row++) {
                if (negControlIDs.contains(rowsInfo.getEntity(row).getPrimaryId())) {
                    negControls[index] = defaultData[row][col];
                    index++;
                }
            }

			// Unmatched IDs leave 0 slots, and sorting puts them first, so they only affect the
			// max when all values are negative.
			Arrays.sort(negControls);
			maxValues[col] = negControls[negControls.length - 1];
        }

        return maxValues;
    }

    /**
     * Gets medians array by each sample.
     *
     * @param dataCube      - DataCube with normalization values.
     * @param defaultData   - Matrix with normalization values.
     * @param negControlIDs - List of IDs of negative control records.
     * @return array of medians by samples.
     */
    private float[] getMedians(final DataCube dataCube, final float[][] defaultData,
                               final List<Long> negControlIDs) {
        DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        float[] medians = new float[dataCube.getColumnCount()];

        for (int col = 0; col < dataCube.getColumnCount(); col++) {
            float[] negControls = new float[negControlIDs.size()];
            int index = 0;
            for (int row = 0; row < dataCube.getRowCount(); row++) {
                if (negControlIDs.contains(rowsInfo.getEntity(row).getPrimaryId())) {
                    negControls[index] = defaultData[row][col];
                    index++;
                }
            }

            Arrays.sort(negControls);
            if (negControls.length % 2 == 1) {
                // Odd length uses the middle value: 3, 5, 9 gives 5. Even length averages the two
                // middle values: 2, 4, 6, 8 gives 5.
                medians[col] = negControls[(negControls.length - 1) / 2];
            } else {
                medians[col] = (negControls[negControls.length / 2 - 1] +
                        negControls[negControls.length / 2]) / 2;
            }
        }

        return medians;
    }

    /**
     * Counts standard deviation of given array.
     *
     * @param values - Array of values.
     * @return standard deviation of given array.
     */
    private float getStdDev(final float[] values) {
        // This is the sample deviation with an n−1 divisor, so fewer than two values return 0. For
        // example, 2, 4, 6 gives 2.
        if (values.length <= 1) {
            return 0;
        }

        float sum = 0;
        for (float value : values) {
            sum += value;
        }

        float avg = sum / values.length;
        sum = 0;
        for (float value : values) {
            sum += Math.pow(value - avg, 2);
        }

        return (float) Math.sqrt(sum / (values.length - 1));
    }

    /**
     * Returns true if given Background parameter is Negative Control Count type
     * and is enabled.
     *
     * @param backgroundParameter - Background Parameter of experiment.
     * @return true if given Background parameter is Negative Control Count and enabled.
     */
    private boolean isNegativeControlCountThresholdingEnabled(BackgroundParameter backgroundParameter) {
        return backgroundParameter.getType() == BackgroundType.NegativeControlCount &&
                backgroundParameter.isEnabled();
    }

    /**
     * Fills background thresholding matrix for some Background Parameter.
     * This matrix will be used for saving Background Subtraction data of entire experiment.
     *
     * @param allIDs                     - List of all IDs of probes or Codeset Records,
     *                                   depends on calculation level.
     * @param recordIDsToApply           - List with IDs of probes/Codeset Records the current group.
     * @param backgroundSubtractedMatrix - Background Subtraction matrix to fill.
     * @param thresholds                 - Thresholding values array.
     * @return filled Background Subtraction matrix.
     */
    private float[][] fillBackgroundThresholdingMatrix(final List<Long> allIDs,
                                                       final List<Long> recordIDsToApply,
                                                       float[][] backgroundSubtractedMatrix,
                                                       final float[] thresholds) {
        // Only rows in this group are overwritten. Other rows keep the values set by earlier
        // parameters.
        for (int col = 0; col < backgroundSubtractedMatrix[0].length; col++) {
            for (Long groupRecordID : recordIDsToApply) {
                int row = allIDs.indexOf(groupRecordID);
                if (row != -1) {
                    backgroundSubtractedMatrix[row][col] = thresholds[col];
                }
            }
        }

        return backgroundSubtractedMatrix;
    }
}
