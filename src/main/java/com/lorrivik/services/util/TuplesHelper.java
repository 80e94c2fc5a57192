package com.lorrivik.services.util;

public class TuplesHelper {

    /**
     * Converts standard matrix to matrix of single value ExpressionData
     */
    public static ExpressionData[][] getSingleValueTuples(Number[][] ints) {
        ExpressionData[][] result = new ExpressionData[ints.length][];
        for (int i = 0; i < ints.length; i++) {
            Number[] anInt = ints[i];
            result[i] = new ExpressionData[anInt.length];
            for (int j = 0; j < anInt.length; j++) {
                result[i][j] = new ExpressionData(anInt[j]);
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
