/*
 * Rebuilds adjusted wild-type values for the selected variant rows of a base matrix and a
 * reference matrix by pooling both into one regression response. doAdjustment flattens the two
 * matrices into one vector with two label sets per entry. It then adds the per-entry values from
 * getResiduals and getFittedValues and writes the sums back into new matrices in the same order.
 * The constructor only stores its inputs, and doAdjustment must run before either getter, which
 * return null until then.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.annotation.RowAnnotation;

public class SNVDataAdjuster {

    private DataCube dataCube;
    private float[][] baseNormalizedWTMatrix;
    private float[][] referenceNormalizedWTMatrix;
    private float[][] baseAdjustedWTNormalizedMatrix;
    private float[][] referenceAdjustedWTNormalizedMatrix;
    /**
     * Row indexes that are adjusted, shared by both input matrices; every other row of the output
     * matrices stays zero.
     */
    private int[] varRows;

    public SNVDataAdjuster(DataCube dataCube, float[][] baseNormalizedWTMatrix, float[][] referenceNormalizedWTMatrix, int[] varRows) {
        this.dataCube = dataCube;
        this.baseNormalizedWTMatrix = baseNormalizedWTMatrix;
        this.referenceNormalizedWTMatrix = referenceNormalizedWTMatrix;
        this.varRows = varRows;
    }

    public void doAdjustment() {
        // Total number of flattened columns; both matrices need at least one row. With 2 variant
        // rows, 3 base columns and 2 reference columns, cols is 5 and y holds 10 entries.
        int cols = baseNormalizedWTMatrix[0].length + referenceNormalizedWTMatrix[0].length;
        String[][] residualFactorLabels = new String[varRows.length * cols][1];
        String[][] accessionFactorLabels = new String[varRows.length * cols][1];
        int yIndex = 0;
        double[] y = new double[varRows.length * cols];
        // Entries are laid out column by column with the variant rows inside, so base column c at
        // row position k lands at c*varRows.length+k. In the example, base column 1, second row,
        // is index 3.
        for (int col = 0; col < baseNormalizedWTMatrix[0].length; col++) {
            for (int varRow : varRows) {
                RowAnnotation rowAnnotation = ((RowAnnotation) dataCube.getRowsInfo().getEntity(varRow));
                String accession = rowAnnotation.getAccessionNumber();
                y[yIndex] = baseNormalizedWTMatrix[varRow][col];

                residualFactorLabels[yIndex][0] = accession + ":N";
                accessionFactorLabels[yIndex][0] = accession;
                yIndex++;
            }
        }
        // Reference entries follow all base entries, starting at index 6 in the example; the
        // write-back loops below rely on this same order.
        for (int col = 0; col < referenceNormalizedWTMatrix[0].length; col++) {
            for (int varRow : varRows) {
                RowAnnotation rowAnnotation = ((RowAnnotation) dataCube.getRowsInfo().getEntity(varRow));
                String accession = rowAnnotation.getAccessionNumber();
                y[yIndex] = referenceNormalizedWTMatrix[varRow][col];

                // The :N and :Y suffixes split each accession into separate base and reference
                // levels, while accessionFactorLabels keeps a single level per accession across
                // both.
                residualFactorLabels[yIndex][0] = accession + ":Y";
                accessionFactorLabels[yIndex][0] = accession;
                yIndex++;
            }
        }
        //residual adjustment
        RMultiVariantRegression residualRegression = new RMultiVariantRegression();
        RMultiVariantRegression fittedRegression = new RMultiVariantRegression();
        double[] residuals = residualRegression.getResiduals(y,
                residualRegression.interpretCategoricalValuesAsNumbers(residualFactorLabels));
        double[] fittedValues = fittedRegression.getFittedValues(y,
                fittedRegression.interpretCategoricalValuesAsNumbers(accessionFactorLabels));
        //residuals + corresponding fitted values to create adjusted WT expression value for the base and the reference
        double[] adjustedWTNormalizedCounts = new double[fittedValues.length];
        // Index i in residuals and in fittedValues refers to the same flattened entry, so the two
        // arrays are added element by element.
        for (int i = 0; i < adjustedWTNormalizedCounts.length; i++) {
            adjustedWTNormalizedCounts[i] = residuals[i] + fittedValues[i];
        }
        // New arrays are allocated on each call, so the input matrices keep their values.
        baseAdjustedWTNormalizedMatrix = new float[baseNormalizedWTMatrix.length][baseNormalizedWTMatrix[0].length];
        referenceAdjustedWTNormalizedMatrix = new float[referenceNormalizedWTMatrix.length][referenceNormalizedWTMatrix[0].length];
        int index = 0;
        // Reads back with one running index in the exact order used to build y: all base entries
        // first, then all reference entries.
        for (int col = 0; col < baseNormalizedWTMatrix[0].length; col++) {
            for (int varRow : varRows) {
                baseAdjustedWTNormalizedMatrix[varRow][col] = (float) adjustedWTNormalizedCounts[index++];
            }
        }
        for (int col = 0; col < referenceNormalizedWTMatrix[0].length; col++) {
            for (int varRow : varRows) {
                referenceAdjustedWTNormalizedMatrix[varRow][col] = (float) adjustedWTNormalizedCounts[index++];
            }
        }
    }

    public float[][] getBaseAdjustedWTNormalizedMatrix() {
        return baseAdjustedWTNormalizedMatrix;
    }

    public float[][] getReferenceAdjustedWTNormalizedMatrix() {
        return referenceAdjustedWTNormalizedMatrix;
    }
}
