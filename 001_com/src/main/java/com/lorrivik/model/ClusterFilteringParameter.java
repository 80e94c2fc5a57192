/*
 * A mutable holder of filtering settings: bounds and a percentage for samples and for genes,
 * exclusion flags, a step size and a bucket count. It has no logic beyond percent conversion.
 * Percentages go in as whole numbers and come out as fractions, so setSamplePercent(25) followed
 * by getSamplePercent() returns 0.25.
 */
package com.lorrivik.model;

@SuppressWarnings("UnusedDeclaration")
public class ClusterFilteringParameter {
    /**
     * Setters store any value as given; nothing keeps a lower bound at or below its upper bound.
     */
    private float sampleLowerBound;
    private float sampleUpperBound;
    /**
     * Held as a whole-number percent such as 25; only the getter scales it.
     */
    private int samplePercent;
    private float geneLowerBound;
    private float geneUpperBound;
    private int genePercent;
    private boolean excludeAllControls;
    private boolean excludeContentNormalizeProbes;
    private boolean excludeSamplesByQCFlag;
    private boolean excludeSamplesIfNotMerged;

    private float stepSize;
    private int bucketCount;

    @SuppressWarnings("UnusedDeclaration")
    public float getSampleLowerBound() {
        return sampleLowerBound;
    }

    public void setSampleLowerBound(float sampleLowerBound) {
        this.sampleLowerBound = sampleLowerBound;
    }

    public float getSampleUpperBound() {
        return sampleUpperBound;
    }

    public void setSampleUpperBound(float sampleUpperBound) {
        this.sampleUpperBound = sampleUpperBound;
    }

    /**
     * Returns a fraction, not the stored int, so callers must not divide by 100 again; setter and
     * getter differ in both type and scale.
     */
    public float getSamplePercent() {
        return getNumberPercent(samplePercent);
    }

    public void setSamplePercent(int samplePercent) {
        this.samplePercent = samplePercent;
    }

    public float getGeneLowerBound() {
        return geneLowerBound;
    }

    public void setGeneLowerBound(float geneLowerBound) {
        this.geneLowerBound = geneLowerBound;
    }

    public float getGeneUpperBound() {
        return geneUpperBound;
    }

    public void setGeneUpperBound(float geneUpperBound) {
        this.geneUpperBound = geneUpperBound;
    }

    /**
     * Same conversion as getSamplePercent: a stored 80 reads back as 0.8.
     */
    public float getGenePercent() {
        return getNumberPercent(genePercent);
    }

    public void setGenePercent(int genePercent) {
        this.genePercent = genePercent;
    }

    public float getStepSize() {
        return stepSize;
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
    }

    public int getBucketCount() {
        return bucketCount;
    }

    public void setBucketCount(int bucketCount) {
        this.bucketCount = bucketCount;
    }

    /**
     * Dividing by 100f keeps the result fractional, where int division would turn 25 into 0. There
     * is no range check, so 150 gives 1.5 and -10 gives -0.1.
     */
    private float getNumberPercent(int percent){
        return percent / 100f;
    }

    public boolean isExcludeAllControls() {
        return excludeAllControls;
    }

    public void setExcludeAllControls(boolean excludeAllControls) {
        this.excludeAllControls = excludeAllControls;
    }

    public boolean isExcludeContentNormalizeProbes() {
        return excludeContentNormalizeProbes;
    }

    public void setExcludeContentNormalizeProbes(boolean excludeContentNormalizeProbes) {
        this.excludeContentNormalizeProbes = excludeContentNormalizeProbes;
    }

    public boolean isExcludeSamplesByQCFlag() {
        return excludeSamplesByQCFlag;
    }

    public void setExcludeSamplesByQCFlag(boolean excludeSamplesByQCFlag) {
        this.excludeSamplesByQCFlag = excludeSamplesByQCFlag;
    }

    public boolean isExcludeSamplesIfNotMerged() {
        return excludeSamplesIfNotMerged;
    }

    public void setExcludeSamplesIfNotMerged(boolean excludeSamplesIfNotMerged) {
        this.excludeSamplesIfNotMerged = excludeSamplesIfNotMerged;
    }
}
