package com.lanteno.datacube.internal.impl.transform;

import com.lanteno.common.utils.datacube.Matrix;

import java.util.Map;

/**
 * Computes the value of a calculated table column for one row of a data cube from its sheets.
 */
public abstract class TransformCalculationFunction<T> {

    /**
     * rowIndex indexes the cube rows; the map holds the cube's sheets by name.
     */
    public abstract T calculate(int rowIndex, Map<String, Matrix> sheets);
}
