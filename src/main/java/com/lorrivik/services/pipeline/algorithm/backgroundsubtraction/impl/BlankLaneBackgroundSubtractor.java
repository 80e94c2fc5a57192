/*
 * Removes background estimated from blank lanes when the first background parameter is an enabled
 * blank-lane type. Each enabled blank-lane parameter goes through the same chain. Blank-lane rows
 * are centred on their mean over "valuable" records and averaged per column (B*). The column
 * values are then shrunk toward the mean of B* over the valuable records and shifted by the mean
 * over negative-class columns (B''). Rows of the parameter's codeset lanes get N + B'', clamped at
 * 0, where N is each row's mean over negative-class columns. The result is subtracted only at
 * non-SNV, non-positive record columns. A new cube carries the subtracted data, the background
 * sheet and the original raw sheet.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.annotation.LaneAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class BlankLaneBackgroundSubtractor extends AbstractSubtractor {

    /**
     * Weight of each column's own blank-lane mean in getBDash; W_TWO weighs the overall mean over
     * valuable records.
     */
    private static final float W_ONE = 2.18f;
    private static final float W_TWO = 1f;
    /**
     * Scales each background value in fillBackgroundSubtractMatrix; at 1 it leaves values
     * unchanged.
     */
    private static final float MULTIPLY_FACTOR = 1f;


    public BlankLaneBackgroundSubtractor(Experiment experiment, Session session) {
        super(experiment, session);
    }

    @Override
    public DataCube doBackgroundSubtraction(DataCube dataCube) {
        List<BackgroundParameter> backgroundParameters = ExperimentUtil.getBackgroundParameters(experiment, session);
        // Only the first background parameter decides whether this runs; an empty list skips it.
        if (!backgroundParameters.isEmpty() && isBlankLaneBSEnabled(backgroundParameters.get(0))) {
            Matrix<Float> inputMatrix = dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName());
            float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
            // Starts as an all-zero matrix shaped like the default sheet, so rows not filled by
            // any parameter subtract nothing; reading defaultData[0] needs at least one row.
            float[][] backgroundSubtractionMatrix = new float[defaultData.length][defaultData[0].length];


            Codeset singleCodeset = experiment.getSingleCodeset();
            List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(singleCodeset, session);
            // In cross-RLF experiments, columns are identified by probe ids instead of codeset
            // record ids.
            List<Long> recordIDsToApply = getRecordIDsToApply(analyteTypeDetailsList, experiment.isCrossRLF());
            List<Long> allIDs = dataCube.getColumnsInfo().getIdColumn();
            List<LaneAnnotation> laneAnnotations = dataCube.getRowsInfo().getEntities();
            // Each enabled parameter writes the rows of its own codeset lanes; if two parameters
            // share a lane, the later one's values overwrite the earlier ones.
            for (BackgroundParameter backgroundParameter : backgroundParameters) {
                if (!isBlankLaneBSEnabled(backgroundParameter)) {
                    continue;
                }

                List<Long> sampleIDs = new ArrayLongList();
                for (Lane lane : CodesetUtil.getLanes(backgroundParameter.getCodeset(), session)) {
                    sampleIDs.add(lane.getId());
                }
                List<Long> valuableRecordIDs = getValuableRecordIDs(analyteTypeDetailsList, experiment.isCrossRLF());

                Collections.sort(sampleIDs);

                List<Long> blankLaneIDs = getBlankLaneIDs(backgroundParameter);

                float[] means = getMeans(dataCube, defaultData, blankLaneIDs, valuableRecordIDs);
                float[][] B = getB(dataCube, defaultData, means, blankLaneIDs);
                float[] bStar = getBStar(B, blankLaneIDs);
                float bDoubleStar = getBDoubleStar(dataCube, bStar, valuableRecordIDs);
                float[] bDash = getBDash(bStar, bDoubleStar, blankLaneIDs);
                float bNegative = getBNegative(dataCube, bDash);
                float[] bDoubleDash = getBDoubleDash(bDash, bNegative);
                float[] N = getN(dataCube, defaultData);

                // The matrix is updated row by row and reassigned, so rows filled by earlier
                // parameters are kept.
                backgroundSubtractionMatrix = fillBackgroundSubtractMatrix(backgroundSubtractionMatrix, sampleIDs, laneAnnotations, N, bDoubleDash);
            }

            doSubtraction(allIDs, recordIDsToApply, defaultData, backgroundSubtractionMatrix);
            // The new cube keeps the original row and column info; the raw sheet is reattached
            // unchanged, and the cube's attributes are copied over.
            DataCube probeDataCube = new DataCube(Matrix.factory(defaultData), dataCube.getRowsInfo(), dataCube.getColumnsInfo());
            probeDataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractionMatrix));
            probeDataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), inputMatrix);
            DataCubeService.copyAttributes(dataCube, probeDataCube);
            return probeDataCube;
        } else {
            return dataCube;
        }
    }

    @Override
    protected List<Long> getRecordIDsToApply(List<AnalyteTypeDetails> analyteTypeDetailsList, boolean probeLevel) {
        // SNV analyte types are skipped entirely. For the others, ClassCode.POSITIVE is passed to
        // the except-class-codes filter, so positive controls are left out of subtraction.
        List<Long> filteredIDs = new ArrayLongList();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            if (analyteTypeDetails.getAnalyteType() == AnalyteType.SNV) {
                continue;
            }
            List<CodesetRecord> codesetRecords = CodesetRecordUtil.filterCodesetRecordsExceptClassCodes(
                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), ClassCode.POSITIVE);

            for (CodesetRecord codesetRecord : codesetRecords) {
                if (probeLevel) {
                    filteredIDs.add(codesetRecord.getProbe().getId());
                } else {
                    filteredIDs.add(codesetRecord.getId());
                }

            }
        }
        return filteredIDs;
    }

    private List<Long> getValuableRecordIDs(final List<AnalyteTypeDetails> analyteTypeDetailsList, boolean probeLevel) {
        // Analyte types with no case in the switch add no records; the chosen class codes depend
        // on the type.
        List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            switch (analyteType) {
                case FUSION:
                case miRNA:
                case mRNA:
                case CNV:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                            ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING));
                    break;
                case SNV:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                            ClassCode.SNP_WT,
                            ClassCode.SNP_MUT,
                            ClassCode.SNP_PCR_CTL,
                            ClassCode.SNP_SENS_CTL,
                            ClassCode.SNP_SPEC_CTL,
                            ClassCode.SNP_UDG_CTL,
                            ClassCode.SNP_INPUT_CTL,
                            ClassCode.SNP_NEG,
                            ClassCode.SNP_POS,
                            ClassCode.SNV_WT,
                            ClassCode.SNV_MUT,
                            ClassCode.SNV_PCR_CTL,
                            ClassCode.SNV_SENS_CTL,
                            ClassCode.SNV_SPEC_CTL,
                            ClassCode.SNV_UDG_CTL,
                            ClassCode.SNV_INPUT_CTL,
                            ClassCode.SNV_NEG,
                            ClassCode.SNV_POS,
                            ClassCode.SNV_REF,
                            ClassCode.SNV_VAR));
                    break;
                case PROTEIN:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                            ClassCode.PROTEIN, ClassCode.PROTEIN_CELL_NORM, ClassCode.PROTEIN_NEG));
                    break;
                case SYSTEM:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                            ClassCode.NEGATIVE));
                    break;
            }
        }
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            if (probeLevel) {
                ids.add(codesetRecord.getProbe().getId());
            } else {
                ids.add(codesetRecord.getId());
            }

        }
        // The ids are sorted ascending before they are returned.
        Collections.sort(ids);
        return ids;
    }


    /**
     * These are the lanes of the parameter itself, which are used as blanks, whereas sampleIDs
     * come from the parameter's codeset.
     */
    private ArrayLongList getBlankLaneIDs(BackgroundParameter backgroundParameter) {
        ArrayLongList blankLaneIDs = new ArrayLongList();
        for (Lane lane : backgroundParameter.getLanes()) {
            blankLaneIDs.add(lane.getId());
        }
        return blankLaneIDs;
    }

    private boolean isBlankLaneBSEnabled(BackgroundParameter backgroundParameter) {
        return backgroundParameter.getType() == BackgroundType.BlankLine && backgroundParameter.isEnabled();
    }

    /**
     * Produces one mean per blank-lane row, in cube row order, over the valuable record columns.
     * If fewer rows match than there are blank lane ids, the trailing entries stay 0, and a row
     * with no matching columns also gets 0.
     */
    private float[] getMeans(DataCube dataCube, float[][] defaultData, List<Long> blankLaneIDs, List<Long> positiveRecordIDs) {
        DataContainer<LaneAnnotation> rowsInfo = dataCube.getRowsInfo();
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
        List<Long> allIDs = columnsInfo.getIdColumn();
        float[] means = new float[blankLaneIDs.size()];
        int index = 0;
        for (int i = 0; i < dataCube.getRowCount(); i++) {
            float sum = 0f;
            int size = 0;
            if (blankLaneIDs.contains(rowsInfo.getEntity(i).getLaneId())) {
                for (Long id : positiveRecordIDs) {
                    // Collections.binarySearch requires the column id list to be sorted ascending;
                    // otherwise matching columns may be missed.
                    int row = Collections.binarySearch(allIDs, id);
                    if (row >= 0) {
                        sum += defaultData[i][row];
                        size++;
                    }
                }
                means[index] = size == 0 ? 0f : sum / size;
                index++;
            }
        }
        return means;
    }

    /**
     * Subtracts each blank row's mean from every column of that row, so B has one row per blank
     * lane, in the same order as means. For example, values 30 and 50 with mean 40 become -10 and
     * 10.
     */
    private float[][] getB(DataCube dataCube, float[][] defaultData, float[] means, List<Long> blankLaneIDs) {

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
     * Averages B down each column. The divisor is the number of blank lane ids, so any all-zero B
     * rows left for unmatched ids still count in it.
     */
    private float[] getBStar(float[][] B, List<Long> blankLaneIDs) {
        float[] means = new float[B[0].length];
        for (int i = 0; i < B[0].length; i++) {
            float sum = 0;
            for (float[] aB : B) {
                sum += aB[i];
            }
            means[i] = blankLaneIDs.size() == 0 ? 0 : sum / blankLaneIDs.size();
        }
        return means;
    }

    /**
     * Averages B* over the valuable record columns, giving one overall blank level; if none match,
     * the result is 0.
     */
    private float getBDoubleStar(DataCube dataCube, float[] bStar, List<Long> positiveRecordIDs) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
        List<Long> allIDs = columnsInfo.getIdColumn();
        float sum = 0;
        int size = 0;
        for (Long id : positiveRecordIDs) {
            int row = Collections.binarySearch(allIDs, id);
            if (row >= 0) {
                sum += bStar[row];
                size++;
            }
        }
        return size == 0 ? 0f : sum / size;
    }

    /**
     * Takes the mean of B' over the columns whose class name contains the NEGATIVE label, or 0 if
     * there are none.
     */
    private float getBNegative(DataCube dataCube, float[] bDash) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();

        float sum = 0;
        int size = 0;
        for (int i = 0; i < dataCube.getColumnCount(); i++) {
            if (columnsInfo.getEntity(i).getClassName().contains(ClassCode.NEGATIVE.getLabel())) {
                sum += bDash[i];
                size++;
            }
        }
        return size == 0 ? 0f : sum / size;
    }

    /**
     * Computed for every row, not only blank lanes. Each value is the mean of the row's default
     * data over negative-class columns, or 0 if there are none.
     */
    private float[] getN(DataCube dataCube, float[][] defaultData) {
        DataContainer<RowAnnotation> columnsInfo = dataCube.getColumnsInfo();
        float[] means = new float[dataCube.getRowCount()];
        for (int i = 0; i < dataCube.getRowCount(); i++) {
            float sum = 0;
            int size = 0;
            for (int j = 0; j < dataCube.getColumnCount(); j++) {
                if (columnsInfo.getEntity(j).getClassName().contains(ClassCode.NEGATIVE.getLabel())) {
                    sum += defaultData[i][j];
                    size++;
                }
            }
            means[i] = size == 0 ? 0 : sum / size;
        }
        return means;
    }

    /**
     * The position of a lane annotation is used as the matrix row, so the rows info must be in the
     * same order as the default sheet's rows.
     */
    private float[][] fillBackgroundSubtractMatrix(float[][] backgroundSubtractMatrix, List<Long> sampleIDs, List<LaneAnnotation> laneAnnotations,
                                                   float[] N, float[] bDoubleDash) {

        for (int i = 0; i < laneAnnotations.size(); i++) {
            LaneAnnotation laneAnnotation = laneAnnotations.get(i);
            if (sampleIDs.contains(laneAnnotation.getLaneId())) {
                for (int j = 0; j < backgroundSubtractMatrix[i].length; j++) {
                    // Example: N = 20 and B'' = -25 give -5, which is clamped to 0, so background
                    // never adds signal when it is subtracted later.
                    backgroundSubtractMatrix[i][j] = (N[i] + bDoubleDash[j]) * MULTIPLY_FACTOR;
                    if (backgroundSubtractMatrix[i][j] < 0f) {
                        backgroundSubtractMatrix[i][j] = 0f;
                    }
                }
            }

        }
        return backgroundSubtractMatrix;
    }


    /**
     * A weighted blend of each column's value and the overall mean, where N is the number of blank
     * lanes. Example: with bStar 10, bDoubleStar 4 and N = 2, (2.18*10 + 1*4/2) / (2.18 + 1/2) =
     * 23.8 / 2.68 ≈ 8.88.
     */
    private float[] getBDash(float[] bStar, float bDoubleStar, List<Long> blankLaneIDs) {
        float[] bDash = new float[bStar.length];
        int N = blankLaneIDs.size();
        for (int i = 0; i < bStar.length; i++) {
            bDash[i] = (W_ONE * bStar[i] + (W_TWO * bDoubleStar / N)) / (W_ONE + 1f / N);
        }
        return bDash;
    }


    /**
     * Shifts every column by the negative-column mean, so the negative controls average to about
     * zero background.
     */
    private float[] getBDoubleDash(float[] bDash, float bNegative) {
        float[] bDoubleDash = new float[bDash.length];
        for (int i = 0; i < bDash.length; i++) {
            bDoubleDash[i] = bDash[i] - bNegative;
        }
        return bDoubleDash;
    }

}
