package com.lanteno.analysis.algorithm.clustering.agglomerative;

import java.io.PrintStream;
import java.text.NumberFormat;

/**
 * There are many ways to store a symmetric matrix.  This class stores the upper triangle, without the main diagonal,
 * in a jagged 2D array.
 */

public class SymmetricFloatMatrix {

    protected float[][] matrix;
    static final long serialVersionUID = 1;

    /**
     * Instantiates a new symmetric float matrix.
     *
     * @param clusters the clusters
     */

    public SymmetricFloatMatrix(int clusters) {
        // n points need n - 1 stored rows; row i holds columns i+1 to n-1, so n = 4 gives lengths
        // 3, 2, 1.
        clusters--;
        matrix = new float[clusters][];
        for (int i = 0; i < clusters; i++) {
            matrix[i] = new float[clusters - i];
        }
    }

    /**
     * Gets the value at (i, j); the main diagonal yields 1.
     *
     * @param i the i
     * @param j the j
     * @return the float
     */

    public final float get(int i, int j) {
        // The diagonal is not stored; 1 is returned, and minimumDistanceForRow skips it anyway.
        if (i == j)
            return 1.0f;
        if (i < j)
            return matrix[i][j - i - 1];
        else
            return matrix[j][i - j - 1];
    }

    /**
     * Sets the value at (i, j); the main diagonal is ignored.
     *
     * @param i the i
     * @param j the j
     * @param z the z
     */

    public final void set(int i, int j, float z) {
        try {
            if (i < j)
                matrix[i][j - i - 1] = z;
            else if (i > j)
                matrix[j][i - j - 1] = z;
        } catch (Exception e) {
            System.out.println("row = " + i + ", col = " + j);
            e.printStackTrace();
        }
    }

    /**
     * Rows.
     *
     * @return the int
     */

    public final int rows() {
        return matrix.length + 1;
    }

    /**
     * Columns.
     *
     * @return the int
     */

    public final int columns() {
        // Fails with index out of bounds when built for a single cluster, since the array is then
        // empty.
        return matrix[0].length + 1;
    }

    /**
     * As array.
     *
     * @return the float[][]
     */

    public float[][] asArray() {
        return matrix;
    }

    /**
     * Dump.
     *
     * @param out         the out
     * @param maxRows     the max rows
     * @param maxColumns  the max columns
     * @param numberFormat the NumberFormat
     */
    public void dump(PrintStream out, int maxRows, int maxColumns, NumberFormat numberFormat) {
        final int rows = Math.min(maxRows, rows());
        final int columns = Math.min(maxColumns, columns());
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                float z = get(i, j);
                out.print(numberFormat.format(z));
                out.print(' ');
            }
            out.println();
        }
    }

    /**
     * Max value.
     *
     * @return the float
     */
    public float maxValue() {
        // Starting at the smallest positive float means a matrix of only zero or negative values
        // reports that float, not 0.
        float maxVal = Float.MIN_VALUE;
        for (int i = 0, rows = matrix.length; i < rows; i++) {
            for (int j = 0, cols = matrix[i].length; j < cols; j++) {
                final float value = matrix[i][j];
                if (value > maxVal)
                    maxVal = value;
            }
        }
        return maxVal;
    }

    /**
     * Replace NaNs.
     *
     * @param patchValue the patch value
     */
    public void replaceNaNs(float patchValue) {
        for (int i = 0, rows = matrix.length; i < rows; i++) {
            for (int j = 0, cols = matrix[i].length; j < cols; j++) {
                final float value = matrix[i][j];
                if (Float.isNaN(value))
                    matrix[i][j] = patchValue;
            }
        }
    }


    /**
     * Dump.
     *
     * @param out        the out
     * @param maxRows    the max rows
     * @param maxColumns the max columns
     */
    public void dump(PrintStream out, int maxRows, int maxColumns) {
        dump(out, maxRows, maxColumns, NumberFormat.getNumberInstance());
    }
}
