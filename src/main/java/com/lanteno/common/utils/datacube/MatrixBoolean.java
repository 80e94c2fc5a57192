/*
 * Boolean values kept as a boolean[][]; Matrix reads, writes, transposes and trims them by
 * reflection.
 */
package com.lanteno.common.utils.datacube;

/**
 * A matrix of boolean values.
 */
public class MatrixBoolean extends Matrix<Boolean> {

    public MatrixBoolean(int rows, int cols) {
        super(boolean.class, rows, cols);
    }

    public MatrixBoolean(boolean[][] values) {
        super(values, values.length == 0 ? 0 : values[0].length);
    }

    @Override
    public Class getPrimitiveType() {
        return boolean.class;
    }

    @Override
    protected Class<Boolean> getItemType() {
        return Boolean.class;
    }

    @Override
    protected Matrix<Boolean> create(Object[] values, int columnCount) {
        MatrixBoolean matrix = new MatrixBoolean((boolean[][]) values);
        // Overrides the count the constructor takes from the first row, so a matrix trimmed to
        // zero rows keeps its column count.
        matrix.columnCount = columnCount;
        return matrix;
    }

    @Override
    public boolean[][] getPrimitiveMatrix() {
        return (boolean[][]) values;
    }
}
