/*
 * Double values kept as a double[][]; Matrix handles all access and reshaping by reflection,
 * boxing each value as Double.
 */
package com.lanteno.common.utils.datacube;

/**
 * A matrix of double values.
 */
public class MatrixDouble extends Matrix<Double> {

    public MatrixDouble(int rows, int cols) {
        super(double.class, rows, cols);
    }

    public MatrixDouble(double[][] values) {
        // A new array with no rows gives zero columns; otherwise the first row's length is taken
        // as the count for every row.
        super(values, values.length == 0 ? 0 : values[0].length);
    }

    @Override
    public Class getPrimitiveType() {
        return double.class;
    }

    @Override
    protected Class<Double> getItemType() {
        return Double.class;
    }

    @Override
    protected Matrix<Double> create(Object[] values, int columnCount) {
        MatrixDouble matrix = new MatrixDouble((double[][]) values);
        matrix.columnCount = columnCount;
        return matrix;
    }

    @Override
    public double[][] getPrimitiveMatrix() {
        return (double[][]) values;
    }
}
