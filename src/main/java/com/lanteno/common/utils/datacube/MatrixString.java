/*
 * String values kept as a String[][]; String.class serves as the value type both for building
 * arrays and for reading items, so no conversion takes place.
 */
package com.lanteno.common.utils.datacube;

/**
 * A matrix of String values.
 */
public class MatrixString extends Matrix<String> {

    public MatrixString(int rows, int cols) {
        // Every cell starts as null, unlike the numeric and boolean matrices, whose cells start at
        // zero or false.
        super(String.class, rows, cols);
    }

    public MatrixString(String[][] values) {
        super(values, values.length == 0 ? 0 : values[0].length);
    }

    @Override
    public Class getPrimitiveType() {
        return String.class;
    }

    @Override
    protected Class<String> getItemType() {
        return String.class;
    }

    @Override
    protected Matrix<String> create(Object[] values, int columnCount) {
        MatrixString matrix = new MatrixString((String[][]) values);
        matrix.columnCount = columnCount;
        return matrix;
    }

    @Override
    public String[][] getPrimitiveMatrix() {
        return (String[][]) values;
    }
}
