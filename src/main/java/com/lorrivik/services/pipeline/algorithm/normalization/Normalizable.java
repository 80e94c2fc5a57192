/*
 * Contract for running positive or content normalization from one parameter bundle into a result.
 */
package com.lorrivik.services.pipeline.algorithm.normalization;

public interface Normalizable {
    NormalizationResult doPositiveNormalization(NormalizationParams normalizationParams);

    NormalizationResult doContentNormalization(NormalizationParams normalizationParams);
}
