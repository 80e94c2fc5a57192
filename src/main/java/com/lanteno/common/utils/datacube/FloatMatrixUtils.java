package com.lanteno.common.utils.datacube;

/**
 * Value conversions and column summaries of float matrices.
 */
public class FloatMatrixUtils {

    /**
     * A new matrix of the base-2 logarithms of the values; zero gives -Infinity and a negative
     * value NaN.
     */
    public static MatrixFloat convertMatrixToLog2(MatrixFloat matrix) {
        // Rows may differ in length; each result row keeps the length of its source row.
        float[][] values = matrix.getPrimitiveMatrix();
        float[][] result = new float[values.length][];
        for (int i = 0; i < values.length; i++) {
            result[i] = new float[values[i].length];
            for (int j = 0; j < values[i].length; j++) {
                // Computed in double and narrowed to float: 8 gives 3, 0.5 gives -1, NaN stays
                // NaN.
                result[i][j] = (float) (Math.log(values[i][j]) / Math.log(2));
            }
        }
        return new MatrixFloat(result);
    }

    /**
     * A new matrix of fold changes of the ratios: a ratio below 1 becomes -1/ratio (0.25 gives
     * -4), others stay as they are.
     */
    public static MatrixFloat convertMatrixToFoldChange(MatrixFloat matrix) {
        float[][] values = matrix.getPrimitiveMatrix();
        float[][] result = new float[values.length][];
        for (int i = 0; i < values.length; i++) {
            result[i] = new float[values[i].length];
            for (int j = 0; j < values[i].length; j++) {
                float value = values[i][j];
                // Zero gives -Infinity; 1 and above are kept, so ratios 2 and 0.5 come out as 2
                // and -2.
                result[i][j] = value < 1 ? -1 / value : value;
            }
        }
        return new MatrixFloat(result);
    }

    public static float[] columnMaxVector(float[][] values) {
        return columnExtremes(values, null, true);
    }

    /** Values whose mask entry is false are left out. */
    public static float[] columnMaxVector(float[][] values, boolean[][] mask) {
        return columnExtremes(values, mask, true);
    }

    public static float[] columnMinVector(float[][] values) {
        return columnExtremes(values, null, false);
    }

    /** Values whose mask entry is false are left out. */
    public static float[] columnMinVector(float[][] values, boolean[][] mask) {
        return columnExtremes(values, mask, false);
    }

    /**
     * The largest (or smallest) value of each column, ignoring NaN; NaN where a column has no
     * value to take.
     */
    private static float[] columnExtremes(float[][] values, boolean[][] mask, boolean max) {
        // The column count comes from the first row. A shorter later row throws
        // ArrayIndexOutOfBoundsException, and the mask must cover every cell read.
        int columns = values.length == 0 ? 0 : values[0].length;
        float[] result = new float[columns];
        for (int j = 0; j < columns; j++) {
            // NaN stands for "nothing taken yet", so the first usable value always replaces it;
            // column {NaN, 3, 1} gives max 3 and min 1.
            float extreme = Float.NaN;
            for (int i = 0; i < values.length; i++) {
                float value = values[i][j];
                if (Float.isNaN(value) || (mask != null && !mask[i][j])) {
                    continue;
                }
                if (Float.isNaN(extreme) || (max ? value > extreme : value < extreme)) {
                    extreme = value;
                }
            }
            result[j] = extreme;
        }
        return result;
    }
}
