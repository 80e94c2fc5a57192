/*
 * Subtracts a per-row background level, computed from negative control columns, from the columns
 * of each configured group in the default sheet. Negative subtraction runs only if the
 * experiment's first background parameter is a negative type and is enabled. For each qualifying
 * parameter, the negative control IDs are matched against the column primary IDs, and one value
 * per row is computed as a mean, geometric mean, max or median. Protein_NEG sets can scale that
 * value by a multiplier. The per-row values are written into a shared background matrix for the
 * group's columns, and the inherited doSubtraction is applied. The result is a new cube that
 * carries the subtracted data, the background sheet and the original raw sheet.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;

import java.util.Arrays;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Subtracts the value of specific characteristic from all probes in the corresponding group of probes.
 */
public class NegativeBackgroundSubtractor extends AbstractSubtractor {


    public NegativeBackgroundSubtractor(Experiment experiment) {
        super(experiment);
    }

    /**
     * Each enabled negative parameter that has codeset records updates defaultData in turn, so a
     * later group works on data already changed by earlier groups.
     */
    @Override
    public DataCube doBackgroundSubtraction(DataCube dataCube) {
        List<BackgroundParameter> backgroundParameters = experiment.getBackgroundParameters();
        // Only the first background parameter decides whether negative subtraction runs at all;
        // the loop below then uses each enabled negative parameter.
        if (!backgroundParameters.isEmpty() && isNegativeBSEnabled(backgroundParameters.get(0))) {
            Matrix<Float> inputMatrix = dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName());
            float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());

            // The background matrix starts at zero and has the same shape as the default sheet, so
            // columns outside every group keep 0. Reading defaultData[0] requires at least one
            // row.
            float[][] backgroundSubtractedMatrix = new float[defaultData.length][defaultData[0].length];

            for (BackgroundParameter backgroundParameter : backgroundParameters) {
                if (isNegativeBSEnabled(backgroundParameter) && !backgroundParameter.getCodesetRecords().isEmpty()) {

                    ArrayLongList negControlIDs;
                    // Cross-RLF experiments identify controls by their probe IDs, and other
                    // experiments by their codeset record IDs. Whichever is chosen is compared
                    // with each column entity's primary ID.
                    if (experiment.isCrossRLF()) {
                        negControlIDs = getNegControlProbeIDs(backgroundParameter);
                    } else {
                        negControlIDs = getNegControlRecordIDs(backgroundParameter);
                    }

                    List<RowAnnotation> rowAnnotations = dataCube.getColumnsInfo().getEntities();
                    ArrayLongList allIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
                    ArrayLongList groupRecordIDs = getGroupRecordIDs(rowAnnotations, backgroundParameter.getCodesetRecords(), experiment.getCodesetType());

                    BackgroundCalculationType calculationType = backgroundParameter.getCalculationType();
                    //subtract value to be calculated from negative control probes
                    float[] subtractData = new float[0];
                    // Each branch returns one value per cube row. A calculation type not listed
                    // here leaves subtractData as an empty array.
                    switch (calculationType) {
                        case Mean:
                            subtractData = getMeans(dataCube, defaultData, negControlIDs, backgroundParameter);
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
                    }

                    // Only the first record returned by the set's iterator decides whether the
                    // multiplier applies. For example, row values {2, 4} with multiplier 1.5
                    // become {3, 6}.
                    CodesetRecord negativeCodesetRecord = backgroundParameter.getCodesetRecords().iterator().next();
                    if (negativeCodesetRecord != null) {
                        String codeClassName = negativeCodesetRecord.getCodeClass().getName();
                        boolean isProteinSet = codeClassName.equals("Protein_NEG");
                        if (isProteinSet) {
                            Float userDefinableMultiplier = backgroundParameter.getUserDefinableMultiplier();
                            if (userDefinableMultiplier != null && userDefinableMultiplier > 0) {
                                subtractData = multiplyArrayValues(subtractData, userDefinableMultiplier);
                            }
                        }
                    }

                    // The background matrix is filled before doSubtraction because that call reads
                    // it. Each later parameter overwrites only the columns of its own group.
                    backgroundSubtractedMatrix = fillBackgroundSubtractedMatrix(allIDs, groupRecordIDs, backgroundSubtractedMatrix, subtractData);

                    //subtract values of negative controls from probes in current group.
                    defaultData = doSubtraction(allIDs, groupRecordIDs, defaultData, backgroundSubtractedMatrix);
                }
            }
            // The new cube reuses the input's row and column info, and the unmodified RAW_DATA
            // sheet is carried over from the input.
            DataCube probeDataCube = new DataCube(Matrix.factory(defaultData), dataCube.getRowsInfo(), dataCube.getColumnsInfo());
            probeDataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractedMatrix));
            probeDataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), inputMatrix);
            DataCubeService.copyAttributes(dataCube, probeDataCube);
            return probeDataCube;
        } else {
            // If there are no parameters, or the first one is not an enabled negative type, the
            // input cube is returned untouched.
            return dataCube;
        }
    }

    /**
     * The values are changed in place, and the same array is returned.
     */
    private float[] multiplyArrayValues(float[] array, float multiplier) {
        for (int i = 0; i < array.length; i++) {
            array[i] = array[i] * multiplier;
        }
        return array;
    }


    /**
     * @return list of negative CodesetRecords IDs.
     */
    private ArrayLongList getNegControlRecordIDs(BackgroundParameter backgroundParameter) {
        ArrayLongList negControlIDs = new ArrayLongList();
        for (CodesetRecord codesetRecord : backgroundParameter.getCodesetRecords()) {
            negControlIDs.add(codesetRecord.getId());
        }
        return negControlIDs;
    }

    /**
     * @return list of negative probe IDs.
     */
    private ArrayLongList getNegControlProbeIDs(BackgroundParameter backgroundParameter) {
        ArrayLongList negControlIDs = new ArrayLongList();
        for (CodesetRecord codesetRecord : backgroundParameter.getCodesetRecords()) {
            negControlIDs.add(codesetRecord.getProbe().getId());
        }
        return negControlIDs;
    }

    /**
     * For each row, the values of the matching control columns are summed. If userDefinedStdv is
     * positive, that many sample standard deviations are added to the mean. Example: controls 10,
     * 20, 30 with stdv 2 give 20 + 2 × 10 = 40.
     */
    private float[] getMeans(DataCube dataCube, float[][] defaultData, ArrayLongList negControlIDs, BackgroundParameter backgroundParameter) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
        float[] means = new float[dataCube.getRowCount()];
        int index;
        for (int i = 0; i < dataCube.getRowCount(); i++) {
            float sum = 0;
            index = 0;
            float[] negControls = new float[negControlIDs.size()];
            for (int j = 0; j < dataCube.getColumnCount(); j++) {
                if (negControlIDs.contains(columnsInfo.getEntity(j).getPrimaryId())) {
                    sum += defaultData[i][j];
                    negControls[index] = defaultData[i][j];
                    index++;
                }
            }
            float sub;
            if (backgroundParameter.getUserDefinedStdv() > 0) {
                sub = backgroundParameter.getUserDefinedStdv() * getStdDev(negControls);
            } else {
                sub = 0;
            }

            // The divisor is the size of the ID list, not the number of columns that matched.
            means[i] = sum / (float) negControlIDs.size() + sub;
        }
        return means;
    }

    /**
     * The product is built in a double, and then the n-th root is taken, where n is the ID-list
     * size. Example: controls 2 and 8 give a product of 16, whose square root is 4.
     */
    private float[] getGeometricMeans(DataCube dataCube, float[][] defaultData, ArrayLongList negControlIDs) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
        float[] geomMeans = new float[dataCube.getRowCount()];
        for (int i = 0; i < dataCube.getRowCount(); i++) {
            double res = 1;
            for (int j = 0; j < dataCube.getColumnCount(); j++) {
                if (negControlIDs.contains(columnsInfo.getEntity(j).getPrimaryId())) {
                    res *= defaultData[i][j];
                }
            }
            geomMeans[i] = (float) Math.pow(res, 1 / (float) negControlIDs.size());
        }
        return geomMeans;
    }


    /**
     * The matched control values for each row are sorted ascending, and the last element is taken.
     * Example: 7, 3, 9 gives 9.
     */
    private float[] getMaxValues(DataCube dataCube, float[][] defaultData, ArrayLongList negControlIDs) {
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
            Arrays.sort(negControls);
            maxValues[i] = negControls[negControls.length - 1];
        }
        return maxValues;
    }

    private float[] getMedians(DataCube dataCube, float[][] defaultData, ArrayLongList negControlIDs) {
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
            // With an odd count the middle element is used, so 1, 3, 5 gives 3. With an even count
            // the two middle elements are averaged, so 1, 3, 5, 7 gives (3 + 5) / 2 = 4.
            if (negControls.length % 2 == 1) {
                medians[i] = negControls[(negControls.length - 1) / 2];
            } else {
                medians[i] = (negControls[(negControls.length / 2 - 1)] + negControls[(negControls.length / 2)]) / 2.0F;
            }
        }
        return medians;
    }

    /**
     * Both the Negative type and the enabled flag are required.
     */
    private boolean isNegativeBSEnabled(BackgroundParameter backgroundParameter) {
        return backgroundParameter.getType() == BackgroundType.Negative && backgroundParameter.isEnabled();
    }

    /**
     * For every row, each column of the group receives that row's value, so all group columns in a
     * row share one background level.
     */
    private float[][] fillBackgroundSubtractedMatrix(ArrayLongList allIDs, ArrayLongList groupRecordIDs,
                                                     float[][] backgroundSubtractedMatrix, float[] subtractData) {
        //fill in matrix the values of negative control probes that should be subtracted from other probes from a group.
        for (int i = 0; i < backgroundSubtractedMatrix.length; i++) {
            for (int j = 0; j < groupRecordIDs.size(); j++) {
                // The group ID is located by position within the column ID list, so each group ID
                // is expected to appear in allIDs.
                int index = allIDs.indexOf(groupRecordIDs.getLong(j));
                backgroundSubtractedMatrix[i][index] = subtractData[i];
            }
        }
        return backgroundSubtractedMatrix;
    }

    /**
     * Returns the sample standard deviation, dividing by n − 1, and returns 0 for fewer than two
     * values. Example: 10, 20, 30 have a mean of 20, and sqrt((100 + 0 + 100) / 2) = 10.
     */
    private float getStdDev(float[] values) {
        if (values.length <= 1) {
            return 0;
        }

        float sum = 0;
        for (float f : values) {
            sum += f;
        }
        float avg = sum / values.length;

        sum = 0;
        for (float value : values) {
            sum += Math.pow(value - avg, 2);
        }
        return (float) Math.sqrt(sum / (values.length - 1));
    }
}
