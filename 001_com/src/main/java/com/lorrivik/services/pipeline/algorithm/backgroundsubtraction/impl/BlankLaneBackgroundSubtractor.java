/*
 * Estimates and removes background using blank lanes; rows of the matrices are lanes and columns
 * are features. For each enabled blank-lane parameter it centres every blank-lane row on its mean
 * over the chosen classes, averages those rows per column, shrinks the column averages toward
 * their overall mean, and shifts them so the negative columns average zero. Each lane of that
 * parameter's codeset then gets these values plus its own negative-column mean as its background
 * row. The background matrix is subtracted from the default sheet on the columns chosen by
 * getGroupRecordIDs, and the new cube holds the subtracted data, the background matrix and the
 * input's raw sheet.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.LaneAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.pipeline.algorithm.BaseAlgorithm;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.primitives.list.impl.ArrayLongList;

public class BlankLaneBackgroundSubtractor extends AbstractSubtractor {
    /**
     * Weights used in getBDash: W_ONE applies to a column's own centred blank average, W_TWO
     * spread over the number of blank lanes applies to the overall mean.
     */
    public static final float W_ONE = 2.18f;
    public static final float W_TWO = 1.0f;
    /**
     * Scale applied to each background cell in fillBackgroundSubtractMatrix; at 1.0 it leaves the
     * values unchanged.
     */
    public static final float MULTIPLY_FACTOR = 1.0f;

    public BlankLaneBackgroundSubtractor(Experiment experiment) {
        super(experiment);
    }

    @Override
    public DataCube doBackgroundSubtraction(DataCube dataCube) {
        // Only the first background parameter is checked here; if it is not an enabled blank-lane
        // one, the whole step is skipped even when later parameters are.
        if (experiment.getBackgroundParameters().isEmpty()
                || !isBlankLaneBSEnabled(experiment.getBackgroundParameters().get(0))) {
            //default blank line method is disabled
            return dataCube;
        }

        Matrix<Float> inputMatrix = dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName());

        float[][] defaultData =
                DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());

        // Sized from the default sheet and zero-filled; each pass writes only the rows of its own
        // codeset's lanes.
        float[][] backgroundSubtractionMatrix = new float[defaultData.length][defaultData[0].length];
        List<LaneAnnotation> laneAnnotations = dataCube.getRowsInfo().getEntities();

        for (BackgroundParameter backgroundParameter : experiment.getBackgroundParameters()) {
            if (!isBlankLaneBSEnabled(backgroundParameter)) {
                continue;
            }
            ArrayLongList sampleIDs = new ArrayLongList();
            // The parameter's codeset is found by indexOf in the experiment's codeset list, and
            // all of that codeset's lanes become the rows this pass may fill.
            int codesetIndex = experiment.getCodeset().indexOf(backgroundParameter.getCodeset());
            for (Lane lane : experiment.getCodeset().get(codesetIndex).getLanes()) {
                sampleIDs.add(lane.getId());
            }
            Collections.sort(sampleIDs);

            ArrayLongList blankLaneIDs = getBlankLaneIDs(backgroundParameter);
            // Each step consumes the output of the one before it, so the order is fixed; means and
            // B hold blank-lane rows in matrix row order, not in blankLaneIDs order.
            float[] means = getMeans(dataCube, defaultData, blankLaneIDs);
            float[][] B = getB(dataCube, defaultData, means, blankLaneIDs);
            float[] bStar = getBStar(B, blankLaneIDs);
            float bDoubleStar = getBDoubleStar(dataCube, bStar);
            float[] bDash = getBDash(bStar, bDoubleStar, blankLaneIDs);
            float bNegative = getBNegative(dataCube, bDash);
            float[] bDoubleDash = getBDoubleDash(bDash, bNegative);
            // N covers every row and is the same on each pass, since defaultData is not changed
            // inside this loop.
            float[] N = getN(dataCube, defaultData);
            // Each parameter fills only its own codeset's lanes, so the passes write disjoint
            // rows. Rows of lanes no enabled blank-lane parameter covers stay 0.
            backgroundSubtractionMatrix = fillBackgroundSubtractMatrix(backgroundSubtractionMatrix, sampleIDs, laneAnnotations, N, bDoubleDash);
        }

        List<RowAnnotation> rowAnnotations = dataCube.getColumnsInfo().getEntities();
        // The ID column is cast to ArrayLongList, so the column container must hold its IDs in
        // that type.
        ArrayLongList allIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        // The override below never reads negativeRecords, so null is passed.
        ArrayLongList groupRecordIDs = getGroupRecordIDs(
            rowAnnotations,
            null,
            experiment.getCodesetType()
        );

        // After this call defaultData holds the background-subtracted values that become the new
        // default sheet.
        doSubtraction(allIDs, groupRecordIDs, defaultData, backgroundSubtractionMatrix);

        DataCube probeDataCube = new DataCube(
            Matrix.factory(defaultData), dataCube.getRowsInfo(), dataCube.getColumnsInfo()
        );
        probeDataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(),
                Matrix.factory(backgroundSubtractionMatrix));
        probeDataCube.addSheet(
                MatrixName.RAW_DATA_SHEET.getName(), inputMatrix
        );
        DataCubeService.copyAttributes(dataCube, probeDataCube);
        return probeDataCube;
    }

    @Override
    protected ArrayLongList getGroupRecordIDs(
            List<RowAnnotation> rowAnnotations,
            Set<CodesetRecord> negativeRecords,
            CodesetType codesetType
    ) {
        // GeneProtein selects gene and protein classes, Protein only protein classes; any other
        // type subtracts from every column except "Positive" ones.
        if (codesetType == CodesetType.GeneProtein) {
            return BaseAlgorithm.getFeatureIDsByClassName(rowAnnotations, "Endogenous", "Housekeeping", "Protein", "Protein_CELL_NORM", "Protein_NEG");
        } else if (codesetType == CodesetType.Protein) {
            return BaseAlgorithm.getFeatureIDsByClassName(rowAnnotations, "Protein", "Protein_CELL_NORM", "Protein_NEG");
        }
        return BaseAlgorithm.getFeatureIDsExceptClassName(rowAnnotations, "Positive");
    }

    /**
     * Matches by substring, so any class name containing one of these words counts.
     */
    private boolean isValuableForOtherAssays(String className) {
        return className.contains("Negative") || className.contains("Endogenous") || className.contains("Housekeeping");
    }

    private boolean isValuableForProteinAssays(String className) {
        return className.contains("Negative") || className.contains("Endogenous") || className.contains("Housekeeping")
                || className.contains("Protein") || className.contains("Protein_CELL_NORM") || className.contains("Protein_NEG");
    }

    private ArrayLongList getBlankLaneIDs(BackgroundParameter backgroundParameter) {
        ArrayLongList blankLaneIDs = new ArrayLongList();
        for (Lane lane : backgroundParameter.getLanes()) {
            blankLaneIDs.add(lane.getId());
        }
        return blankLaneIDs;
    }

    private boolean isBlankLaneBSEnabled(BackgroundParameter backgroundParameter) {
        return backgroundParameter.getType() == BackgroundType.BlankLine
                && backgroundParameter.isEnabled();
    }

    /**
     * Gives one mean per blank-lane row, taken over the columns whose class suits the codeset
     * type; a row with no such column gets 0.
     */
    private float[] getMeans(DataCube dataCube, float[][] defaultData, ArrayLongList blankLaneIDs) {
        DataContainer<LaneAnnotation> rowsInfo = dataCube.getRowsInfo();
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();

        float[] means = new float[blankLaneIDs.size()];
        int index = 0;
        for (int i = 0; i < dataCube.getRowCount(); i++) {
            float sum = 0;
            int size = 0;
            if (blankLaneIDs.contains(rowsInfo.getEntity(i).getLaneId())) {
                for (int j = 0; j < dataCube.getColumnCount(); j++) {
                    CodesetType codesetType = experiment.getCodesetType();
                    String className = columnsInfo.getEntity(j).getClassName();
                    if (codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein) {
                        if (isValuableForProteinAssays(className)) {
                            sum += defaultData[i][j];
                            size++;
                        }
                    } else {
                        if (isValuableForOtherAssays(className)) {
                            sum += defaultData[i][j];
                            size++;
                        }
                    }
                }
                means[index] = size == 0 ? 0 : sum / size;
                index++;
            }
        }
        return means;
    }

    /**
     * Centres every column of each blank-lane row on that row's mean, e.g. values 6 and 2 with a
     * mean of 4 become 2 and -2.
     */
    private float[][] getB(DataCube dataCube, float[][] defaultData, float[] means, ArrayLongList blankLaneIDs) {
        DataContainer<LaneAnnotation> rowsInfo = dataCube.getRowsInfo();
        float[][] B = new float[blankLaneIDs.size()][dataCube.getColumnCount()];
        int index = 0;
        for (int i = 0; i < dataCube.getRowCount(); i++) {

            if (blankLaneIDs.contains(rowsInfo.getEntity(i).getLaneId())) {
                for (int j = 0; j < dataCube.getColumnCount(); j++) {
                    B[index][j] = defaultData[i][j] - means[index];
                }
                index++;
            }
        }

        return B;
    }

    /**
     * Averages the centred values per column across blank lanes; dividing by blankLaneIDs.size()
     * equals B's row count when each blank lane has exactly one row.
     */
    private float[] getBStar(float[][] B, ArrayLongList blankLaneIDs) {
        float[] means = new float[B[0].length];
        for (int i = 0; i < B[0].length; i++) {
            float sum = 0;
            for (float[] aB : B) {
                sum += aB[i];
            }
            means[i] = blankLaneIDs.size() == 0 ? 0 : (sum) / (blankLaneIDs.size());
        }
        return means;
    }

    /**
     * Mean of bStar over the columns whose class suits the codeset type, or 0 when there are none.
     */
    private float getBDoubleStar(DataCube dataCube, float[] bStar) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();

        float sum = 0;
        int size = 0;
        for (int i = 0; i < dataCube.getColumnCount(); i++) {
            CodesetType codesetType = experiment.getCodesetType();
            String className = columnsInfo.getEntity(i).getClassName();
            if (codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein) {
                if (isValuableForProteinAssays(className)) {
                    sum += bStar[i];
                    size++;
                }
            } else {
                if (isValuableForOtherAssays(className)) {
                    sum += bStar[i];
                    size++;
                }
            }    
        }
        return size == 0 ? 0 : sum / size;
    }

    /**
     * Mean of bDash over columns whose class name contains "Negative", or 0 if none; subtracting
     * it in getBDoubleDash makes bDoubleDash average 0 over those columns.
     */
    private float getBNegative(DataCube dataCube, float[] bDash) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();

        float sum = 0;
        int size = 0;
        for (int i = 0; i < dataCube.getColumnCount(); i++) {
            if (columnsInfo.getEntity(i).getClassName().contains("Negative")) {
                sum += bDash[i];
                size++;
            }
        }
        return size == 0 ? 0 : sum / size;
    }

    /**
     * For every row, the mean of its "Negative" columns in the default data, or 0 when there are
     * none; fillBackgroundSubtractMatrix reads it by the same row index.
     */
    private float[] getN(DataCube dataCube, float[][] defaultData) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();

        float[] means = new float[dataCube.getRowCount()];

        for (int i = 0; i < dataCube.getRowCount(); i++) {
            float sum = 0;
            int size = 0;

            for (int j = 0; j < dataCube.getColumnCount(); j++) {
                if (columnsInfo.getEntity(j).getClassName().contains("Negative")) {
                    sum += defaultData[i][j];
                    size++;
                }
            }
            means[i] = size == 0 ? 0 : sum / size;
        }
        return means;
    }

    /**
     * Index i of laneAnnotations is used as the matrix row, so the lane list must follow matrix
     * row order. Negative sums are clamped: N of 10 and bDoubleDash of -12 give -2, stored as 0.
     */
    private float[][] fillBackgroundSubtractMatrix(float[][] backgroundSubtractMatrix, ArrayLongList sampleIDs, List<LaneAnnotation> laneAnnotations, float[] N, float[] bDoubleDash) {

        for (int i = 0; i < laneAnnotations.size(); i++) {
            LaneAnnotation laneAnnotation = laneAnnotations.get(i);
            if (sampleIDs.contains(laneAnnotation.getLaneId())) {

                for (int j = 0; j < backgroundSubtractMatrix[i].length; j++) {
                    backgroundSubtractMatrix[i][j] = (N[i] + bDoubleDash[j]) * (MULTIPLY_FACTOR);
                    if (backgroundSubtractMatrix[i][j] < 0) {
                        backgroundSubtractMatrix[i][j] = 0;
                    }
                }
            }
        }
        return backgroundSubtractMatrix;
    }

    /**
     * Example with 2 blank lanes, bStar 4 and bDoubleStar 0: (2.18 * 4 + 1 * 0 / 2) / (2.18 + 1 /
     * 2) = 8.72 / 2.68, about 3.25; fewer blank lanes pull each value harder toward bDoubleStar.
     */
    private float[] getBDash(float[] bStar, float bDoubleStar, ArrayLongList blankLaneIDs) {
        float[] bDash = new float[bStar.length];
        int N = blankLaneIDs.size();

        for (int i = 0; i < bStar.length; i++) {

            bDash[i] = ((W_ONE * bStar[i]) + ((W_TWO * bDoubleStar) / N)) / (W_ONE + W_TWO / N);
        }
        return bDash;
    }

    private float[] getBDoubleDash(float[] bDash, float bNegative) {
        float[] bDoubleDash = new float[bDash.length];

        for (int i = 0; i < bDash.length; i++) {
            bDoubleDash[i] = bDash[i] - bNegative;
        }
        return bDoubleDash;
    }

}
