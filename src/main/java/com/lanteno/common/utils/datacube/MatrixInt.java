/*
 * Int values kept as an int[][]; Matrix does all access, transposing and trimming by reflection,
 * boxing values as Integer.
 */
package com.lanteno.common.utils.datacube;

/**
 * A matrix of int values.
 */
public class MatrixInt extends Matrix<Integer> {

    public MatrixInt(int rows, int cols) {
        super(int.class, rows, cols);
    }

    public MatrixInt(int[][] values) {
        super(values, values.length == 0 ? 0 : values[0].length);
    }

    @Override
    public Class getPrimitiveType() {
        return int.class;
    }

    @Override
    protected Class<Integer> getItemType() {
        return Integer.class;
    }

    @Override
    protected Matrix<Integer> create(Object[] values, int columnCount) {
        MatrixInt matrix = new MatrixInt((int[][]) values);
        // Keeps the caller's column count, which the constructor would read as 0 when the array
        // has no rows.
        matrix.columnCount = columnCount;
        return matrix;
    }

    @Override
    public int[][] getPrimitiveMatrix() {
        return (int[][]) values;
    }
}
