/*
 * Subtracts a per-row background, estimated from negative-control columns, from the default sheet
 * of a data cube. doBackgroundSubtraction loads the experiment's background parameters and handles
 * each enabled negative one that has codeset records. For each, it reduces the control columns of
 * every row to one value (mean, geometric mean, max or median), optionally scales it for protein,
 * writes it into a background matrix at the columns of the parameter's non-SNV records, and hands
 * both matrices to the inherited doSubtraction. defaultData and the background matrix carry over
 * between parameters, so a later parameter computes on data already reduced by earlier ones.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class NegativeBackgroundSubtractor extends AbstractSubtractor {


    public NegativeBackgroundSubtractor(Experiment experiment, Session session) {
        super(experiment, session);
    }

    @Override
    public DataCube doBackgroundSubtraction(DataCube dataCube) {
        List<BackgroundParameter> parameters = ExperimentUtil.getBackgroundParameters(experiment, session);
        // Only the first parameter decides whether negative subtraction runs at all; an empty
        // list skips it.
        if (!parameters.isEmpty() && isNegativeBSEnabled(parameters.get(0))) {
            // The raw sheet is kept untouched so it can be attached again to the returned cube.
            Matrix<Float> inputMatrix = dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName());
            float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
            // Cells left at zero mark columns with nothing subtracted; the width is read from row
            // 0, so the default sheet needs at least one row.
            float[][] backgroundSubtractedMatrix = new float[defaultData.length][defaultData[0].length];
            Codeset codeset = experiment.getSingleCodeset();
            List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset, session);

            for (BackgroundParameter parameter : parameters) { // apply background subtraction with each enabled negative parameter that has records
                if (isNegativeBSEnabled(parameter) && !parameter.getCodesetRecords().isEmpty()) {
                    List<Long> negControlIDs;
                    // Control IDs are compared with the columns' primary IDs, so they are taken at
                    // the same level as the columns: probe IDs for cross-RLF experiments, record
                    // IDs otherwise, matching the flag passed to getRecordIDsToApply below.
                    if (experiment.isCrossRLF()) {
                        negControlIDs = getNegControlProbeIDs(parameter);
                    } else {
                        negControlIDs = getNegControlRecordIDs(parameter);
                    }

                    AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                    // Only analyte type details whose type is listed on the parameter are kept, so
                    // each parameter subtracts from its own analyte types.
                    List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);

                    // The position of an ID in this list is used as the matrix column index by the
                    // fill step.
                    List<Long> allIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
                    List<Long> recordIDsToApply = getRecordIDsToApply(filteredAnalyteTypeDetailsList, experiment.isCrossRLF());

                    BackgroundCalculationType calculationType = parameter.getCalculationType();
                    // Only the four calculation types below produce one value per row; any other
                    // type leaves this array empty.
                    float[] subtractData = new float[0];
                    switch (calculationType) {
                        case Mean:
                            subtractData = getMeans(dataCube, defaultData, negControlIDs, parameter);
                            break;
                        case GeometricMean:
                            subtractData = getGeometricMeans(dataCube, defaultData, negControlIDs);
                            break;
                        case Max:
                            subtractData = getMaxValues(dataCube, defaultData, negControlIDs);
                            break;
                        case Median:
                            subtractData = getMedians(dataCube, defaultData, negControlIDs);
                            break;
                        default:
                            break;
                    }

                    // The multiplier is applied only when the parameter covers PROTEIN and the
                    // multiplier is set and positive; for example, a row background of 10 with
                    // multiplier 1.5 becomes 15.
                    if (ArrayUtils.contains(analyteTypesArray, AnalyteType.PROTEIN)) { // multiply by userMultiplierProtein
                        Float userDefinableMultiplier = parameter.getUserDefinableMultiplier();
                        if (null != userDefinableMultiplier && userDefinableMultiplier > 0) {
                            subtractData = multiplyArrayValues(subtractData, userDefinableMultiplier);
                        }
                    }

                    // The fill runs first so the background matrix holds this parameter's values
                    // in its columns; the result of doSubtraction then replaces defaultData, which
                    // the next parameter reads.
                    backgroundSubtractedMatrix = fillBackgroundSubtractedMatrix(allIDs, recordIDsToApply, backgroundSubtractedMatrix, subtractData);
                    defaultData = doSubtraction(allIDs, recordIDsToApply, defaultData, backgroundSubtractedMatrix);

                }
            }
            // The new cube reuses the input's row and column info, so its columns line up with the
            // input.
            DataCube probeDataCube = new DataCube(Matrix.factory(defaultData), dataCube.getRowsInfo(), dataCube.getColumnsInfo());
            probeDataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractedMatrix));
            probeDataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), inputMatrix);
            DataCubeService.copyAttributes(dataCube, probeDataCube);
            return probeDataCube;
        } else {
            // With no parameters, or a first parameter that is not an enabled negative one, the
            // input cube itself is returned.
            return dataCube;
        }

    }

    /**
     * the record IDs of analyte types except of SNV
     *
     * @return the list of the found ids
     */
    @Override
    protected List<Long> getRecordIDsToApply(List<AnalyteTypeDetails> analyteTypeDetailsList, boolean probeLevel) {
        // IDs are gathered from every non-SNV entry in list order; with probeLevel set, each
        // record's probe ID is used so the IDs match the columns of a cross-RLF cube.
        List<Long> filteredIDs = new ArrayLongList();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            if (analyteTypeDetails.getAnalyteType() != AnalyteType.SNV) {
                List<CodesetRecord> codesetRecords = AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session);
                for (CodesetRecord codesetRecord : codesetRecords) {
                    if (probeLevel) {
                        filteredIDs.add(codesetRecord.getProbe().getId());
                    } else {
                        filteredIDs.add(codesetRecord.getId());
                    }
                }

            }
        }
        return filteredIDs;
    }

    /**
     * multiply the values of the array in place
     */
    private float[] multiplyArrayValues(float[] array, float multiplier) {
        // The caller's array is changed in place and returned, so no copy is made.
        for (int i = 0; i < array.length; i++) {
            array[i] = array[i] * multiplier;
        }
        return array;
    }

    /**
     * gets negative control record ids
     */
    private List<Long> getNegControlRecordIDs(BackgroundParameter backgroundParameter) {
        // One ID per record of the parameter, in record order.
        List<Long> negControlIDs = new ArrayLongList();
        for (CodesetRecord codesetRecord : backgroundParameter.getCodesetRecords()) {
            negControlIDs.add(codesetRecord.getId());
        }
        return negControlIDs;
    }

    /**
     * gets negative control probe ids for crossed RLF cases
     */
    private List<Long> getNegControlProbeIDs(BackgroundParameter backgroundParameter) {
        // Same as the record-ID variant, but each record contributes its probe's ID.
        List<Long> negControlIDs = new ArrayLongList();
        for (CodesetRecord codesetRecord : backgroundParameter.getCodesetRecords()) {
            negControlIDs.add(codesetRecord.getProbe().getId());
        }
        return negControlIDs;
    }

    /**
     * mean of the negative controls per row, plus the user defined number of standard deviations
     */
    private float[] getMeans(DataCube dataCube, float[][] defaultData, List<Long> negControlIDs, BackgroundParameter backgroundParameter) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
        // Per row, sums the control columns, divides by the number of control IDs and adds the
        // requested number of sample standard deviations; controls 4, 6, 8 with a factor of 2 give
        // 6 + 2 × 2 = 10.
        float[] means = new float[dataCube.getRowCount()];
        for (int i = 0; i < dataCube.getRowCount(); i++) {
            float sum = 0;
            int index = 0;
            float[] negControls = new float[negControlIDs.size()];
            for (int j = 0; j < dataCube.getColumnCount(); j++) {
                if (negControlIDs.contains(columnsInfo.getEntity(j).getPrimaryId())) {
                    sum += defaultData[i][j];
                    negControls[index] = defaultData[i][j];
                    index++;
                }
            }
            float sub = 0;

            // A factor of zero or below leaves the plain mean.
            if (backgroundParameter.getUserDefinedStdv() > 0) {
                sub = backgroundParameter.getUserDefinedStdv() * getStdDev(negControls);
            }

            means[i] = sum / negControlIDs.size() + sub;
        }
        return means;
    }

    /**
     * (x1*...*xn)^(1/n)
     */
    private float[] getGeometricMeans(DataCube dataCube, float[][] defaultData, List<Long> negControlIDs) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
        float[] geomMeans = new float[dataCube.getRowCount()];
        for (int i = 0; i < dataCube.getRowCount(); i++) {
            // The product is held in a double to push back overflow and underflow when many
            // controls are multiplied; controls 2 and 8 give 16^(1/2) = 4.
            double res = 1;
            for (int j = 0; j < dataCube.getColumnCount(); j++) {
                if (negControlIDs.contains(columnsInfo.getEntity(j).getPrimaryId())) {
                    res *= defaultData[i][j];
                }
            }
            // The cast binds to 1, so the exponent is a floating-point reciprocal of the control
            // count rather than integer division.
            geomMeans[i] = (float) Math.pow(res, (float) 1 / negControlIDs.size());
        }
        return geomMeans;
    }

    private float[] getMaxValues(DataCube dataCube, float[][] defaultData, List<Long> negControlIDs) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
        float[] maxValues = new float[dataCube.getRowCount()];
        for (int i = 0; i < dataCube.getRowCount(); i++) {
            float[] negControls = new float[negControlIDs.size()];
            int index = 0;
            for (int j = 0; j < dataCube.getColumnCount(); j++) {
                if (negControlIDs.contains(columnsInfo.getEntity(j).getPrimaryId())) {
                    negControls[index] = defaultData[i][j];
                    index++;
                }
            }
            // After sorting, the last element is the row's largest control; controls 3, 9, 5 give
            // 9.
            Arrays.sort(negControls);
            maxValues[i] = negControls[negControls.length - 1];
        }
        return maxValues;
    }

    private float[] getMedians(DataCube dataCube, float[][] defaultData, List<Long> negControlIDs) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
        float[] medians = new float[dataCube.getRowCount()];
        for (int i = 0; i < dataCube.getRowCount(); i++) {
            float[] negControls = new float[negControlIDs.size()];
            int index = 0;
            for (int j = 0; j < dataCube.getColumnCount(); j++) {
                if (negControlIDs.contains(columnsInfo.getEntity(j).getPrimaryId())) {
                    negControls[index] = defaultData[i][j];
                    index++;
                }
            }
            Arrays.sort(negControls);
            // An odd count takes the middle element; an even count averages the two middle ones,
            // so 2, 4, 6, 8 gives (4 + 6) / 2 = 5.
            if (negControls.length % 2 == 1) {
                medians[i] = negControls[(negControls.length - 1) / 2];
            } else {
                medians[i] = (negControls[negControls.length / 2 - 1] + negControls[negControls.length / 2]) / 2;
            }
        }
        return medians;
    }

    private boolean isNegativeBSEnabled(BackgroundParameter backgroundParameter) {
        // Both the Negative type and the enabled flag must hold.
        return backgroundParameter.getType() == BackgroundType.Negative && backgroundParameter.isEnabled();
    }

    /**
     * Fill the background Subtract matrix which is the information that was subtracted from raw counts to indicate
     * to the user the amount subtracted
     */
    private float[][] fillBackgroundSubtractedMatrix(List<Long> allIDs,
                                                     List<Long> recordIDsToApply,
                                                     float[][] backgroundSubtractedMatrix,
                                                     float[] subtractData) {
        // For every row, each ID to apply is looked up among the column IDs and that row's value
        // is written into its column; IDs absent from the cube (indexOf gives -1) are skipped, and
        // other columns keep what earlier parameters wrote.
        for (int i = 0; i < backgroundSubtractedMatrix.length; i++) {
            for (Long groupRecordID : recordIDsToApply) {
                int index = allIDs.indexOf(groupRecordID);
                if (index != -1) {
                    backgroundSubtractedMatrix[i][index] = subtractData[i];
                }
            }
        }
        return backgroundSubtractedMatrix;
    }

    private float getStdDev(float[] values) {
        // Fewer than two values return 0, which keeps the n − 1 divisor below from being zero.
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
        // Sample standard deviation with divisor n − 1; values 4, 6, 8 have mean 6, squared
        // deviations 4 + 0 + 4 = 8, and sqrt(8 / 2) = 2.
        return (float) Math.sqrt(sum / (values.length - 1));
    }

}
