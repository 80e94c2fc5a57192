/*
 * Contract for the two normalization passes, each driven by one NormalizationParams bundle.
 */
package com.lorrivik.services.pipeline.algorithm.normalization;

public interface Normalizable {
    NormalizedDataResult doPositiveNormalization(NormalizationParams normalizationParams);

    NormalizedDataResult doContentNormalization(NormalizationParams normalizationParams);

}
