/*
 * Log-transforms and centres counts for groups of rows, with each group using per-column factors
 * derived from a different set of control rows. normalize copies the matrix, computes every factor
 * set from the untouched input, and then applies each set in place to the copy through
 * doNormalization. Computing all factors first keeps later factors from seeing values that are
 * already normalized. The DataCube supplies the row indexes for each class code.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.ClassCode;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.MathUtil;

import java.util.HashMap;
import java.util.Map;

public class SNVDataNormalizer {

    private DataCube dataCube;

    public SNVDataNormalizer(DataCube dataCube) {
        this.dataCube = dataCube;
    }

    /**
     * Changes matrix in place: each listed row becomes log2(count+1) minus its column factor, so a
     * count of 7 with a factor of 0.5 becomes 2.5. Rows that are not listed are left untouched.
     */
    public void doNormalization(float[][] matrix, float[] normalizationFactors, int[] rowsToApply) {
        for (int col = 0; col < matrix[0].length; col++) {
            for (int row : rowsToApply) {
                matrix[row][col] = MathUtil.log2(matrix[row][col] + 1) - normalizationFactors[col];
            }
        }
    }

    public float[][] normalize(float[][] matrix) {
        // The copy leaves the caller's matrix raw, so the factor calculation below reads
        // unnormalized counts.
        float[][] normalizedMatrix = new float[matrix.length][matrix[0].length];
        for (int row = 0; row < matrix.length; row++) {
            for (int col = 0; col < matrix[row].length; col++) {
                normalizedMatrix[row][col] = matrix[row][col];
            }
        }
        Map<NormalizationType, float[]> factorsMap = new HashMap<>();
        //1. get normalization factors
        for (NormalizationType type : NormalizationType.values()) {
            factorsMap.put(type, getNormalizationFactors(matrix, type));
        }
        //2. apply normalization
        for (NormalizationType type : NormalizationType.values()) {
            doNormalization(normalizedMatrix, factorsMap.get(type), getRecordsToApply(type));
        }
        return normalizedMatrix;
    }

    private float[] getNormalizationFactors(float[][] matrix, NormalizationType type) {
        switch (type) {
            case POSITIVE:
                return calculateNormalizationFactors(matrix,
                        DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.POSITIVE));
            case INPUT_CTL:
                return calculateNormalizationFactors(matrix,
                        DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_INPUT_CTL));
            case PRC_CTL:
                return calculateNormalizationFactors(matrix,
                        DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_PCR_CTL));
            case SNV_POS:
                return calculateNormalizationFactors(matrix,
                        DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_POS));
            default:
                return new float[0];
        }
    }

    /**
     * Each factor is the mean log2 count of the control rows in that column, with no 1 added
     * before the log, unlike doNormalization. The factors are then shifted to average zero: column
     * means 5 and 7 give an average of 6 and factors -1 and 1. An empty rowIndexes array yields
     * 0/0, which is NaN, for every column.
     */
    float[] calculateNormalizationFactors(float[][] matrix, int[] rowIndexes) {
        int colsCount = matrix[0].length;
        float[] normalizationFactors = new float[colsCount];
        for (int col = 0; col < colsCount; col++) {
            float sum = 0;

            for (int row : rowIndexes) {
                sum += MathUtil.log2(matrix[row][col]);
            }
            normalizationFactors[col] = sum / rowIndexes.length;
        }
        float meanValue = MathUtil.getAverage(normalizationFactors);
        for (int col = 0; col < colsCount; col++) {
            normalizationFactors[col] -= meanValue;
        }
        return normalizationFactors;
    }

    /**
     * Gives the target rows for each type; a type without a case gets an empty array, so
     * doNormalization changes nothing for it.
     */
    private int[] getRecordsToApply(NormalizationType type) {
        switch (type) {
            case INPUT_CTL:
                return DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_VAR, ClassCode.SNV_REF);
            case PRC_CTL:
                return DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_INPUT_CTL);
            case SNV_POS:
                return DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_PCR_CTL, ClassCode.SNV_UDG_CTL,
                        ClassCode.SNV_POS, ClassCode.SNV_NEG);
            default:
                return new int[0];
        }
    }

    public enum NormalizationType {
        POSITIVE,
        INPUT_CTL, PRC_CTL, SNV_POS
    }
}
