/*
 * Float values kept as a float[][], with direct array access for single items and columns in place
 * of the base class's reflection.
 */
package com.lanteno.common.utils.datacube;

/**
 * A matrix of float values.
 */
public class MatrixFloat extends Matrix<Float> {

    public MatrixFloat(int rows, int cols) {
        super(float.class, rows, cols);
    }

    public MatrixFloat(float[][] values) {
        super(values, values.length == 0 ? 0 : values[0].length);
    }

    @Override
    public Class getPrimitiveType() {
        return float.class;
    }

    @Override
    protected Class<Float> getItemType() {
        return Float.class;
    }

    @Override
    protected Matrix<Float> create(Object[] values, int columnCount) {
        MatrixFloat matrix = new MatrixFloat((float[][]) values);
        matrix.columnCount = columnCount;
        return matrix;
    }

    @Override
    public float[][] getPrimitiveMatrix() {
        return (float[][]) values;
    }

    @Override
    public Float getItem(int row, int column) {
        // Reads the array directly instead of through Array.get; the float is boxed only on
        // return.
        return ((float[][]) values)[row][column];
    }

    /**
     * Unboxes the value, so a null Float throws NullPointerException.
     */
    @Override
    public void setItem(int row, int column, Float value) {
        ((float[][]) values)[row][column] = value;
    }

    /**
     * Returns a new float[] of one column, one entry per row, without boxing; a matrix with no
     * rows gives an empty array.
     */
    public float[] getPrimitiveColumnSlice(int column) {
        float[][] data = getPrimitiveMatrix();
        float[] slice = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            slice[i] = data[i][column];
        }
        return slice;
    }
}
