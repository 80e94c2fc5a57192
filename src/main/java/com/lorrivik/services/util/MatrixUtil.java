/*
 * Builds, reshapes, combines and rescales the two-dimensional float, int, boolean and object
 * arrays behind data cube sheets, with rows as entities and columns as samples. Count matrices
 * come from the lanes' code summary files, read through FileUtil and lined up with codeset records
 * from LaneUtil and CodesetUtil; the remaining methods work only on the arrays they are given.
 * initializeMatrixAsNaN writes into its argument, while the other methods fill arrays of their
 * own. Statistics skip values NumberUtil.isValuable rejects, copy-number conversion scales each
 * cell by its row's chromosome and its column's gender, and the MatrixFloat overloads unwrap the
 * primitive matrix, convert it and wrap the result with Matrix.factory.
 */
package com.lorrivik.services.util;

import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.Gender;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Probe;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.hibernate.Session;

/**
 * Operations on the two-dimensional arrays behind data cube sheets. Where a matrix carries one
 * entity per row (probe, gene) and one sample per column, a gender array gives one gender per
 * column.
 */
public final class MatrixUtil {

    private MatrixUtil() {
    }

    // ---- count matrices read from the lanes' code summary files

    /**
     * One row per lane, one column per position of the lane's code summary file (a record's order
     * number).
     */
    public static float[][] createMatrixFromLanes(Lane... lanes) throws IOException, ClassNotFoundException {
        // Each row is the array the loader returns, with no length check, so rows need not be
        // equally long.
        float[][] result = new float[lanes.length][];
        for (int i = 0; i < lanes.length; i++) {
            result[i] = FileUtil.loadCodeSummaryFloat(lanes[i].getCodeSummaryFilePath());
        }
        return result;
    }

    /**
     * One row per record common to the lane samples (LaneUtil.getCommonRecords), one column per
     * lane sample, holding the lane's count for that record.
     */
    public static int[][] createMatrix(LaneSample... laneSamples) throws IOException, ClassNotFoundException {
        // No codesets and no session, so records are later fetched from CodesetUtil without a
        // session.
        return createMatrix(Arrays.asList(laneSamples), null, null);
    }

    public static int[][] createMatrix(List<LaneSample> laneSamples, List<Codeset> codesets)
            throws IOException, ClassNotFoundException {
        return createMatrix(laneSamples, codesets, null);
    }

    public static int[][] createMatrix(List<LaneSample> laneSamples, List<Codeset> codesets, Session session)
            throws IOException, ClassNotFoundException {
        LaneSample[] array = laneSamples.toArray(new LaneSample[0]);
        // With a session, each lane sample's codeset records are fetched through it before the
        // common records are worked out; the lists returned here are not kept.
        if (session != null) {
            for (LaneSample laneSample : array) {
                CodesetSamplePatternUtil.getCodesetRecords(laneSample.getCodesetSample(), session);
            }
        }
        List<CodesetRecord> commonRecords = LaneUtil.getCommonRecords(array);
        // When the lanes span more than one codeset, each lane sample's records are matched to the
        // common ones by probe id in the loop below.
        boolean severalCodesets = LaneUtil.getCodesets(LaneUtil.getLanesFromLaneSamples(array)).size() > 1;
        // One row per common record and one column per lane sample, in the order the lane samples
        // were given.
        int[][] result = new int[commonRecords.size()][array.length];
        for (int j = 0; j < array.length; j++) {
            LaneSample laneSample = array[j];
            int[] counts = FileUtil.loadCodeSummary(laneSample.getLane().getCodeSummaryFilePath());
            List<CodesetRecord> records;
            if (severalCodesets) {
                // Maps probe id to this lane sample's own codeset record, so the order number used
                // for the lookup comes from that lane's codeset; a probe id listed twice keeps its
                // last record.
                Map<Long, CodesetRecord> byProbe = new HashMap<>();
                Codeset codeset = laneSample.getCodesetSample().getCodeset();
                List<CodesetRecord> codesetRecords = session == null ? CodesetUtil.getCodesetRecords(codeset)
                        : CodesetUtil.getCodesetRecords(codeset, session);
                for (CodesetRecord record : codesetRecords) {
                    byProbe.put(record.getProbe().getId(), record);
                }
                records = new ArrayList<>();
                for (CodesetRecord common : commonRecords) {
                    records.add(byProbe.get(common.getProbe().getId()));
                }
            } else {
                // With a single codeset, the lane sample's own common records are used and must
                // line up index by index with commonRecords.
                records = LaneUtil.getCommonRecords(new LaneSample[]{laneSample});
            }
            for (int i = 0; i < commonRecords.size(); i++) {
                // The order number is an index into the lane's count array: a record with order
                // number 5 reads counts[5].
                result[i][j] = counts[records.get(i).getOrderNumber()];
            }
        }
        return result;
    }

    // ---- creation and copies

    public static float[][] createMatrix(int rows, int cols, float value) {
        // Every cell starts at value, e.g. createMatrix(2, 3, 1f) gives two rows of three ones.
        float[][] result = new float[rows][cols];
        for (float[] row : result) {
            Arrays.fill(row, value);
        }
        return result;
    }

    public static int[][] createMatrix(int rows, int cols, int value) {
        int[][] result = new int[rows][cols];
        for (int[] row : result) {
            Arrays.fill(row, value);
        }
        return result;
    }

    /**
     * Fills the given matrix with NaN and returns it.
     */
    public static float[][] initializeMatrixAsNaN(float[][] matrix) {
        // Fills in place and returns the same array, so the caller's matrix is changed.
        for (float[] row : matrix) {
            Arrays.fill(row, Float.NaN);
        }
        return matrix;
    }

    public static float[][] getArrayCopy(float[][] matrix) {
        float[][] result = new float[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            // Each row is cloned, so writing to the copy leaves the original rows unchanged; rows
            // keep their own lengths.
            result[i] = matrix[i].clone();
        }
        return result;
    }

    public static double[][] castToDouble(float[][] matrix) {
        double[][] result = new double[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            result[i] = ArrayUtil.castToDouble(matrix[i]);
        }
        return result;
    }

    public static float[][] castToFloat(double[][] matrix) {
        float[][] result = new float[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            result[i] = ArrayUtil.castToFloat(matrix[i]);
        }
        return result;
    }

    /**
     * Each value rounded half up to the given number of decimal places: 2.6 gives 3 with 0 places.
     */
    public static float[][] getRoundedMatrix(float[][] matrix, int decimalPlaces) {
        // Half up means toward positive infinity: with 0 places 2.5 gives 3 and -2.5 gives
        // floor(-2.0) = -2; values isValuable rejects are copied as they are.
        double scale = Math.pow(10, decimalPlaces);
        float[][] result = new float[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            result[i] = new float[matrix[i].length];
            for (int j = 0; j < matrix[i].length; j++) {
                float value = matrix[i][j];
                result[i][j] = NumberUtil.isValuable(value) ? (float) (Math.floor(value * scale + 0.5) / scale) : value;
            }
        }
        return result;
    }

    // ---- shape

    public static float[][] transposeMatrix(float[][] matrix) {
        // An empty matrix is returned itself, not copied.
        if (matrix.length == 0) {
            return matrix;
        }
        // The result's row count comes from the first row, so later rows must be no longer than
        // the first; a shorter row leaves 0 in its missing cells.
        float[][] result = new float[matrix[0].length][matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                result[j][i] = matrix[i][j];
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[][] transposeMatrix(T[][] matrix) {
        if (matrix.length == 0) {
            return matrix;
        }
        // The element type is read from the array's own runtime class, so a String[][] transposes
        // into a String[][].
        T[][] result = (T[][]) Array.newInstance(matrix.getClass().getComponentType().getComponentType(),
                matrix[0].length, matrix.length);
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                result[j][i] = matrix[i][j];
            }
        }
        return result;
    }

    public static float[] getColumnSlice(float[][] matrix, int column) {
        float[] result = new float[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            result[i] = matrix[i][column];
        }
        return result;
    }

    public static double[] getColumnSlice(double[][] matrix, int column) {
        double[] result = new double[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            result[i] = matrix[i][column];
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] getColumnSlice(Class<T> type, T[][] matrix, int column) {
        // The array is created with the given type, so it has that runtime class even though T is
        // erased.
        T[] result = (T[]) Array.newInstance(type, matrix.length);
        for (int i = 0; i < matrix.length; i++) {
            result[i] = matrix[i][column];
        }
        return result;
    }

    public static float[][] trimByRows(float[][] matrix, int[] rows) {
        // Rows come in the order of the indices, which may repeat; each is cloned.
        float[][] result = new float[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            result[i] = matrix[rows[i]].clone();
        }
        return result;
    }

    public static float[][] trimByCols(float[][] matrix, int[] cols) {
        // Columns come in the order of cols, and an index may appear more than once.
        float[][] result = new float[matrix.length][cols.length];
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < cols.length; j++) {
                result[i][j] = matrix[i][cols[j]];
            }
        }
        return result;
    }

    public static int[][] trimByCols(int[][] matrix, int[] cols) {
        int[][] result = new int[matrix.length][cols.length];
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < cols.length; j++) {
                result[i][j] = matrix[i][cols[j]];
            }
        }
        return result;
    }

    /**
     * Columns in the order of allLaneSamples, each taken from the matrix whose lane samples hold it
     * (the second wins when both do); a lane sample in neither keeps 0 (false).
     */
    public static float[][] mergeByColumnsUsingLaneSamples(float[][] first, float[][] second, List<LaneSample> firstLaneSamples,
                                                           List<LaneSample> secondLaneSamples, List<LaneSample> allLaneSamples) {
        // The row count is taken from first, so second needs at least as many rows. Example: all
        // [A, B, C], first [A, B], second [B] gives column 0 from first's column 0, column 1 from
        // second's column 0, and column 2 all 0.
        float[][] result = new float[first.length][allLaneSamples.size()];
        for (int k = 0; k < allLaneSamples.size(); k++) {
            // indexOf matches by equals and takes the first occurrence.
            int a = firstLaneSamples.indexOf(allLaneSamples.get(k));
            int b = secondLaneSamples.indexOf(allLaneSamples.get(k));
            for (int i = 0; i < result.length; i++) {
                result[i][k] = b >= 0 ? second[i][b] : a >= 0 ? first[i][a] : 0;
            }
        }
        return result;
    }

    public static boolean[][] mergeByColumnsUsingLaneSamples(boolean[][] first, boolean[][] second, List<LaneSample> firstLaneSamples,
                                                             List<LaneSample> secondLaneSamples, List<LaneSample> allLaneSamples) {
        boolean[][] result = new boolean[first.length][allLaneSamples.size()];
        for (int k = 0; k < allLaneSamples.size(); k++) {
            int a = firstLaneSamples.indexOf(allLaneSamples.get(k));
            int b = secondLaneSamples.indexOf(allLaneSamples.get(k));
            for (int i = 0; i < result.length; i++) {
                // When the lane sample is not in second, a cell is true only when it is in first
                // and that cell is true.
                result[i][k] = b >= 0 ? second[i][b] : a >= 0 && first[i][a];
            }
        }
        return result;
    }

    /**
     * Like a spreadsheet VLOOKUP with exact match: the first row whose first cell equals the key
     * gives its cell at the one-based column index.
     */
    public static Optional<Object> vLookup(Object key, Object[][] matrix, int columnIndex) {
        for (Object[] row : matrix) {
            // A null key never matches, and a null first cell never equals a key.
            if (key != null && key.equals(row[0])) {
                // A matching row whose cell is null gives the same empty Optional as no match;
                // columnIndex 1 returns the key cell itself.
                return Optional.ofNullable(row[columnIndex - 1]);
            }
        }
        return Optional.empty();
    }

    // ---- statistics (NaN and infinite values are left out)

    public static float getMaxValue(float[][] matrix) {
        // Starting at NaN means a matrix with no usable value, or no cells, returns NaN.
        float result = Float.NaN;
        for (float[] row : matrix) {
            for (float value : row) {
                if (NumberUtil.isValuable(value) && (Float.isNaN(result) || value > result)) {
                    result = value;
                }
            }
        }
        return result;
    }

    /**
     * Mirrors getMaxValue, returning NaN when no value passes isValuable.
     */
    public static float getMinValue(float[][] matrix) {
        float result = Float.NaN;
        for (float[] row : matrix) {
            for (float value : row) {
                if (NumberUtil.isValuable(value) && (Float.isNaN(result) || value < result)) {
                    result = value;
                }
            }
        }
        return result;
    }

    public static float geometricMean(float[] values) {
        return MathUtil.getGeometricMean(values);
    }

    public static float geometricMean(float[][] matrix) {
        // Rows are concatenated in order into one flat array, so they may differ in length and
        // MathUtil works on all cells together.
        int size = 0;
        for (float[] row : matrix) {
            size += row.length;
        }
        float[] values = new float[size];
        int k = 0;
        for (float[] row : matrix) {
            System.arraycopy(row, 0, values, k, row.length);
            k += row.length;
        }
        return MathUtil.getGeometricMean(values);
    }

    /**
     * Slope of the least-squares line through the points (knownXs[i], knownYs[i]) where both are
     * numbers, as a spreadsheet's SLOPE(known_ys, known_xs).
     */
    public static float slope(float[] knownYs, float[] knownXs) {
        // Arguments go ys first, then xs, in the spreadsheet's order; swapping them gives the
        // slope of x on y.
        double[] fit = fit(knownYs, knownXs);
        return (float) fit[0];
    }

    public static float intercept(float[] knownYs, float[] knownXs) {
        double[] fit = fit(knownYs, knownXs);
        return (float) fit[1];
    }

    private static double[] fit(float[] ys, float[] xs) {
        double sumX = 0, sumY = 0;
        int n = 0;
        // Only positions where both values pass isValuable count. Example: xs {1, 2, 3} and ys {2,
        // 4, 6} give means 2 and 4, sxy 4 and sxx 2, so slope 2 and intercept 4 - 2 * 2 = 0.
        for (int i = 0; i < ys.length; i++) {
            if (NumberUtil.isValuable(ys[i]) && NumberUtil.isValuable(xs[i])) {
                sumX += xs[i];
                sumY += ys[i];
                n++;
            }
        }
        // Means are found first so the second pass sums centred products. With no usable pair n is
        // 0, the means are NaN and so are slope and intercept.
        double meanX = sumX / n, meanY = sumY / n, sxy = 0, sxx = 0;
        for (int i = 0; i < ys.length; i++) {
            if (NumberUtil.isValuable(ys[i]) && NumberUtil.isValuable(xs[i])) {
                sxy += (xs[i] - meanX) * (ys[i] - meanY);
                sxx += (xs[i] - meanX) * (xs[i] - meanX);
            }
        }
        double slope = sxy / sxx;
        return new double[]{slope, meanY - slope * meanX};
    }

    // ---- scales

    public static float[][] convertMatrixToLog2(float[][] matrix) {
        float[][] result = new float[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            result[i] = new float[matrix[i].length];
            for (int j = 0; j < matrix[i].length; j++) {
                result[i][j] = MathUtil.log2(matrix[i][j]);
            }
        }
        return result;
    }

    public static MatrixFloat convertMatrixToLog2(MatrixFloat matrix) {
        return Matrix.factory(convertMatrixToLog2(matrix.getPrimitiveMatrix()));
    }

    public static float[][] convertMatrixToLog10(float[][] matrix) {
        float[][] result = new float[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            result[i] = new float[matrix[i].length];
            for (int j = 0; j < matrix[i].length; j++) {
                // Math.log10 gives -Infinity for 0 and NaN for negative values or NaN, and these
                // go into the result as they are.
                result[i][j] = (float) Math.log10(matrix[i][j]);
            }
        }
        return result;
    }

    /**
     * A ratio of at least 1 stays as it is; a smaller one r becomes -1/r (0.25 gives -4).
     */
    public static float[][] convertMatrixToFoldChange(float[][] matrix) {
        float[][] result = new float[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            result[i] = new float[matrix[i].length];
            for (int j = 0; j < matrix[i].length; j++) {
                float value = matrix[i][j];
                // Values isValuable rejects pass through unchanged. Example: 4 stays 4, 1 stays 1
                // and 0.5 becomes -2.
                result[i][j] = value >= 1 || !NumberUtil.isValuable(value) ? value : -1 / value;
            }
        }
        return result;
    }

    public static MatrixFloat convertMatrixToFoldChange(MatrixFloat matrix) {
        return Matrix.factory(convertMatrixToFoldChange(matrix.getPrimitiveMatrix()));
    }

    // ---- copy number: a ratio to a diploid reference times 2, or times 1 on chromosome X or Y
    // when the reference (denominator) sample is male

    public static float[][] convertMatrixToCopyNumber(float[][] matrix, Gender[] genders, List<CodesetRecord> codesetRecords,
                                                      List<Probe> probes) {
        String[] chromosomes = new String[probes.size()];
        for (int i = 0; i < chromosomes.length; i++) {
            // Chromosomes are read from probes by row index, so probes must hold at least one
            // entry per matrix row, in row order.
            chromosomes[i] = probes.get(i).getChromosome();
        }
        return toCopyNumber(matrix, genders, chromosomes);
    }

    public static float[][] convertProbeMatrixToCopyNumber(float[][] matrix, Gender[] genders, List<? extends RowAnnotation> rows) {
        String[] chromosomes = new String[rows.size()];
        for (int i = 0; i < chromosomes.length; i++) {
            chromosomes[i] = rows.get(i).getChromosome();
        }
        return toCopyNumber(matrix, genders, chromosomes);
    }

    public static MatrixFloat convertProbesToCopyNumber(MatrixFloat matrix, Gender[] genders, List<? extends RowAnnotation> rows) {
        return Matrix.factory(convertProbeMatrixToCopyNumber(matrix.getPrimitiveMatrix(), genders, rows));
    }

    public static float[][] convertGeneMatrixToCopyNumber(float[][] matrix, Gender[] genders, List<GeneRow> rows) {
        String[] chromosomes = new String[rows.size()];
        for (int i = 0; i < chromosomes.length; i++) {
            chromosomes[i] = rows.get(i).getChromosome();
        }
        return toCopyNumber(matrix, genders, chromosomes);
    }

    private static float[][] toCopyNumber(float[][] matrix, Gender[] genders, String[] chromosomes) {
        float[][] result = new float[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            // Trimmed, upper-cased and stripped of a leading CHR, so "chrX", " x " and "X" all
            // count as X; a null chromosome becomes empty and gets the factor 2.
            String chromosome = chromosomes[i] == null ? "" : chromosomes[i].trim().toUpperCase().replaceFirst("^CHR", "");
            boolean sexChromosome = chromosome.equals("X") || chromosome.equals("Y");
            result[i] = new float[matrix[i].length];
            for (int j = 0; j < matrix[i].length; j++) {
                // Only a male column on X or Y keeps the ratio; a column past the end of genders
                // counts as not male. Example: 0.5 on chrX gives 0.5 for a male column and 1.0 for
                // a female one, and 0.5 on chromosome 3 gives 1.0 either way.
                boolean haploid = sexChromosome && j < genders.length && genders[j] == Gender.Male;
                result[i][j] = matrix[i][j] * (haploid ? 1 : 2);
            }
        }
        return result;
    }
}
