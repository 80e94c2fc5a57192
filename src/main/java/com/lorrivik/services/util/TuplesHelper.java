package com.lorrivik.services.util;

public class TuplesHelper {

    /**
     * Converts standard matrix to matrix of single value ExpressionData
     */
    public static ExpressionData[][] getSingleValueTuples(Number[][] values) {
        ExpressionData[][] result = new ExpressionData[values.length][];
        for (int i = 0; i < values.length; i++) {
            Number[] row = values[i];
            result[i] = new ExpressionData[row.length];
            for (int j = 0; j < row.length; j++) {
                result[i][j] = new ExpressionData(row[j]);
            }
        }
        return result;
    }

    /**
     * Converts standard matrix to matrix of single value ExpressionData
     */
    public static ExpressionData[][] getSingleValueTuples(int[][] values) {
        return getSingleValueTuples(NumberUtil.getNumbers(values));
    }

}
