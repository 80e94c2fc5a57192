/*
 * Mutable holder pairing a float matrix with a one-dimensional array of normalization factor
 * values, with generated constructors and accessors.
 */
package com.lorrivik.services.pipeline.algorithm.normalization;

import com.lorrivik.model.entity.NormalizationFactorValue;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class IntermediateNormalizationResult {

    private float[][] data;
    private NormalizationFactorValue[] normalizationFactorValues;

}
