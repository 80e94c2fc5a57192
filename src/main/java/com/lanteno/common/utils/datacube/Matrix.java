package com.lanteno.common.utils.datacube;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * A two-dimensional sheet of values of one primitive type (or strings), read and written as
 * boxed items of type T. The values are held as the primitive 2D array itself
 * ({@code float[][]} etc.), rows first.
 */
public abstract class Matrix<T> implements Cloneable, Serializable {

    /** The primitive 2D array (e.g. a float[][]), seen as its array of rows. */
    protected Object[] values;
    /**
     * The column count is kept apart from the rows, so a matrix with no rows still has one.
     */
    protected int columnCount;

    protected Matrix(Object[] values, int columnCount) {
        // The array is kept as given, not copied: writes through getPrimitiveMatrix change this
        // matrix.
        this.values = values;
        this.columnCount = columnCount;
    }

    protected Matrix(Class<?> primitiveType, int rows, int cols) {
        // Makes, for example, float[rows][cols], filled with 0, false or null.
        this((Object[]) Array.newInstance(primitiveType, rows, cols), cols);
    }

    public static MatrixFloat factory(float[][] values) {
        return new MatrixFloat(values);
    }

    public static MatrixDouble factory(double[][] values) {
        return new MatrixDouble(values);
    }

    public static MatrixInt factory(int[][] values) {
        return new MatrixInt(values);
    }

    public static MatrixBoolean factory(boolean[][] values) {
        return new MatrixBoolean(values);
    }

    public static MatrixString factory(String[][] values) {
        return new MatrixString(values);
    }

    /** The type of one value: float.class, double.class, int.class, boolean.class or String.class. */
    public abstract Class getPrimitiveType();

    /** The boxed type of one value (the T of this matrix). */
    protected abstract Class<T> getItemType();

    /** A new matrix of this kind around the given primitive 2D array. */
    protected abstract Matrix<T> create(Object[] values, int columnCount);

    public Object getPrimitiveMatrix() {
        return values;
    }

    public int getRowCount() {
        return values.length;
    }

    public int getColumnCount() {
        return columnCount;
    }

    @SuppressWarnings("unchecked")
    public T getItem(int row, int column) {
        // Array.get boxes the primitive value.
        return (T) Array.get(values[row], column);
    }

    public void setItem(int row, int column, T value) {
        // Array.set unboxes the value; null throws IllegalArgumentException for a primitive
        // matrix.
        Array.set(values[row], column, value);
    }

    @SuppressWarnings("unchecked")
    public T[] getRowSlice(int row) {
        // The slice length is columnCount, not the row's own length.
        T[] slice = (T[]) Array.newInstance(getItemType(), columnCount);
        for (int j = 0; j < columnCount; j++) {
            slice[j] = getItem(row, j);
        }
        return slice;
    }

    @SuppressWarnings("unchecked")
    public T[] getColumnSlice(int column) {
        T[] slice = (T[]) Array.newInstance(getItemType(), values.length);
        for (int i = 0; i < values.length; i++) {
            slice[i] = getItem(i, column);
        }
        return slice;
    }

    /** Swaps rows and columns of this matrix in place. */
    public void transpose() {
        int rows = values.length;
        // New row arrays are built, so arrays obtained earlier from getPrimitiveMatrix no longer
        // belong to this matrix.
        Object[] result = (Object[]) Array.newInstance(getPrimitiveType(), columnCount, rows);
        for (int i = 0; i < rows; i++) {
            Object row = values[i];
            for (int j = 0; j < columnCount; j++) {
                Array.set(result[j], i, Array.get(row, j));
            }
        }
        values = result;
        columnCount = rows;
    }

    /**
     * Reorders the rows in place: row i becomes the former row premutations[i].
     */
    public void premuteRows(int[] premutations) {
        if (premutations.length != values.length) {
            throw new IllegalArgumentException("Premutation vector length " + premutations.length + " != row count " + values.length);
        }
        // Rows are moved, not copied: a repeated index makes two rows share one array, so writing
        // one changes both.
        values = rowsAt(premutations, false);
    }

    /** A new matrix of the rows at the given indexes, in that order. */
    public Matrix<T> trimByRowIndeces(int[] rowIndexes) {
        // Each chosen row is copied. The column count is passed on, so an empty index list still
        // keeps it.
        return create(rowsAt(rowIndexes, true), columnCount);
    }

    /** A new matrix of the columns at the given indexes, in that order. */
    public Matrix<T> trimByColIndeces(int[] columnIndexes) {
        Object[] result = (Object[]) Array.newInstance(getPrimitiveType(), values.length, columnIndexes.length);
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < columnIndexes.length; j++) {
                Array.set(result[i], j, Array.get(values[i], columnIndexes[j]));
            }
        }
        return create(result, columnIndexes.length);
    }

    /** A deep copy. */
    @Override
    public Matrix<T> clone() {
        // Copies every row; String values are shared by reference, as strings can't change.
        int[] all = new int[values.length];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        return trimByRowIndeces(all);
    }

    private Object[] rowsAt(int[] indexes, boolean copy) {
        // Uses the component type of the current array (e.g. float[]), so the result is a
        // float[][], which the subclasses' casts need.
        Object[] result = (Object[]) Array.newInstance(values.getClass().getComponentType(), indexes.length);
        for (int i = 0; i < indexes.length; i++) {
            Object row = values[indexes[i]];
            if (copy) {
                Object rowCopy = Array.newInstance(getPrimitiveType(), columnCount);
                // Copies columnCount values; a row shorter than that throws
                // ArrayIndexOutOfBoundsException.
                System.arraycopy(row, 0, rowCopy, 0, columnCount);
                row = rowCopy;
            }
            result[i] = row;
        }
        return result;
    }
}
