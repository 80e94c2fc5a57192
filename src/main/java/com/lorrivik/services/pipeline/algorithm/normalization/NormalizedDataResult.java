/*
 * Carries the output of one normalization pass: the normalized matrix, per-sample scaling factors
 * and boolean flags, plus optional separate gene-expression and protein factors and flags. The
 * short constructor leaves those four split arrays null, so callers reading them must handle null.
 * No setters exist and getters return the stored arrays themselves, so changes to a returned array
 * show in the result.
 */
package com.lorrivik.services.pipeline.algorithm.normalization;

public class NormalizedDataResult {

    private float[][] data;
    private float[] factors;
    private float[] gxFactors;
    private float[] proteinFactors;

    private boolean[] flags;
    private boolean[] gxFlags;
    private boolean[] proteinFlags;
    private boolean[] excludedFlags;

    public NormalizedDataResult(float[][] data, float[] factors, boolean[] flags, boolean[] excludedFlags) {
        this.data = data;
        this.factors = factors;
        this.flags = flags;
        this.excludedFlags = excludedFlags;
    }

    public NormalizedDataResult(float[][] data, float[] factors, float[] gxFactors, float[] proteinFactors, boolean[] flags, boolean[] gxFlags, boolean[] proteinFlags, boolean[] excludedFlags) {
        this.data = data;
        this.factors = factors;
        this.gxFactors = gxFactors;
        this.proteinFactors = proteinFactors;
        this.flags = flags;
        this.gxFlags = gxFlags;
        this.proteinFlags = proteinFlags;
        this.excludedFlags = excludedFlags;
    }

    public float[][] getData() {
        return data;
    }

    public boolean[] getFlags() {
        return flags;
    }

    public boolean[] getExcludedFlags() {
        return excludedFlags;
    }

    public float[] getFactors() {
        return factors;
    }

    public float[] getGxFactors() {
        return gxFactors;
    }

    public float[] getProteinFactors() {
        return proteinFactors;
    }

    public boolean[] getGxFlags() {
        return gxFlags;
    }

    public boolean[] getProteinFlags() {
        return proteinFlags;
    }
}
