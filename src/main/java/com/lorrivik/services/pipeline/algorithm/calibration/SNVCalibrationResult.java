/*
 * Holds the outputs of SNV calibration: the normalized matrix, probe ratios and variant detection
 * flags, plus matrices for log2 fold change, confidence bounds, p-values and detection calls.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SNVCalibrationResult {
    private float[][] normalizedMatrix;
    private float[][] probeRatios;
    private boolean[][] variantDetectionFlags;
    private float[][] log2FCMatrix;
    private float[][] ciHighMatrix;
    private float[][] ciLowMatrix;
    private float[][] pValueMatrix;
    private int[][] detectionCallMatrix;

    /**
     * Sets only the first three matrices and leaves the statistics matrices null.
     */
    public SNVCalibrationResult(float[][] normalizedMatrix, float[][] probeRatios, boolean[][] variantDetectionFlags) {
        this.normalizedMatrix = normalizedMatrix;
        this.probeRatios = probeRatios;
        this.variantDetectionFlags = variantDetectionFlags;
    }
}
