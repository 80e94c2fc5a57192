/*
 * Holds cluster filtering settings for samples and genes: lower and upper bounds, exclusion
 * switches, a step size, a bucket count and two whole-number percentages. It is a mutable bean
 * with one setter per field. The no-argument constructor leaves every value at its default. The
 * full constructor serves tools that build the object by property name.
 */
package com.lorrivik.model;

import java.beans.ConstructorProperties;

public class ClusterFilteringParameter {

    private float sampleLowerBound;
    private float sampleUpperBound;
    private float geneLowerBound;
    private float geneUpperBound;
    private boolean excludeAllControls;
    private boolean excludeContentNormalizeProbes;
    private boolean excludeSamplesByQCFlag;
    private boolean excludeSamplesIfNotMerged;
    private float stepSize;
    private int bucketCount;
    private boolean pValuesMatrix;
    private boolean inverseSelection;
    /**
     * Both percentages are stored as whole numbers, e.g. 25 for a quarter. The getters return them
     * as fractions, while the setters take the whole number.
     */
    private int samplePercent;
    private int genePercent;

    /**
     * The cast to float happens before the division, so a stored 5 gives 0.05 rather than the 0
     * that integer division would give.
     */
    public float getSamplePercent() {
        return (float)samplePercent / 100;
    }

    /**
     * Same conversion as getSamplePercent: a stored 40 becomes 0.4.
     */
    public float getGenePercent() {
        return (float)genePercent / 100;
    }

    public float getSampleLowerBound() {
        return sampleLowerBound;
    }

    public float getSampleUpperBound() {
        return sampleUpperBound;
    }

    public float getGeneLowerBound() {
        return geneLowerBound;
    }

    public float getGeneUpperBound() {
        return geneUpperBound;
    }

    public boolean isExcludeAllControls() {
        return excludeAllControls;
    }

    public boolean isExcludeContentNormalizeProbes() {
        return excludeContentNormalizeProbes;
    }

    public boolean isExcludeSamplesByQCFlag() {
        return excludeSamplesByQCFlag;
    }

    public boolean isExcludeSamplesIfNotMerged() {
        return excludeSamplesIfNotMerged;
    }

    public float getStepSize() {
        return stepSize;
    }

    public int getBucketCount() {
        return bucketCount;
    }

    public boolean isPValuesMatrix() {
        return pValuesMatrix;
    }

    public boolean isInverseSelection() {
        return inverseSelection;
    }

    public void setSampleLowerBound(float sampleLowerBound) {
        this.sampleLowerBound = sampleLowerBound;
    }

    public void setSampleUpperBound(float sampleUpperBound) {
        this.sampleUpperBound = sampleUpperBound;
    }

    public void setGeneLowerBound(float geneLowerBound) {
        this.geneLowerBound = geneLowerBound;
    }

    public void setGeneUpperBound(float geneUpperBound) {
        this.geneUpperBound = geneUpperBound;
    }

    public void setExcludeAllControls(boolean excludeAllControls) {
        this.excludeAllControls = excludeAllControls;
    }

    public void setExcludeContentNormalizeProbes(boolean excludeContentNormalizeProbes) {
        this.excludeContentNormalizeProbes = excludeContentNormalizeProbes;
    }

    public void setExcludeSamplesByQCFlag(boolean excludeSamplesByQCFlag) {
        this.excludeSamplesByQCFlag = excludeSamplesByQCFlag;
    }

    public void setExcludeSamplesIfNotMerged(boolean excludeSamplesIfNotMerged) {
        this.excludeSamplesIfNotMerged = excludeSamplesIfNotMerged;
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
    }

    public void setBucketCount(int bucketCount) {
        this.bucketCount = bucketCount;
    }

    public void setPValuesMatrix(boolean pValuesMatrix) {
        this.pValuesMatrix = pValuesMatrix;
    }

    public void setInverseSelection(boolean inverseSelection) {
        this.inverseSelection = inverseSelection;
    }

    /**
     * Takes the whole percentage, not the fraction that getSamplePercent returns; setting 25 reads
     * back as 0.25.
     */
    public void setSamplePercent(int samplePercent) {
        this.samplePercent = samplePercent;
    }

    public void setGenePercent(int genePercent) {
        this.genePercent = genePercent;
    }

    /**
     * Leaves every bound, step size, count and percentage at zero and every flag false, so callers
     * must set each value they rely on.
     */
    public ClusterFilteringParameter() {

    }

    /**
     * The names must stay in the same order as the constructor parameters, because bean tooling
     * that reads ConstructorProperties pairs the Nth name with the Nth argument. Reordering either
     * side alone would load values into the wrong fields.
     */
    @ConstructorProperties({"sampleLowerBound", "sampleUpperBound", "geneLowerBound", "geneUpperBound", "excludeAllControls", "excludeContentNormalizeProbes", "excludeSamplesByQCFlag", "excludeSamplesIfNotMerged", "stepSize", "bucketCount", "pValuesMatrix", "inverseSelection", "samplePercent", "genePercent"})
    public ClusterFilteringParameter(float sampleLowerBound, float sampleUpperBound, float geneLowerBound, float geneUpperBound, boolean excludeAllControls, boolean excludeContentNormalizeProbes, boolean excludeSamplesByQCFlag, boolean excludeSamplesIfNotMerged, float stepSize, int bucketCount, boolean pValuesMatrix, boolean inverseSelection, int samplePercent, int genePercent) {
        this.sampleLowerBound = sampleLowerBound;
        this.sampleUpperBound = sampleUpperBound;
        this.geneLowerBound = geneLowerBound;
        this.geneUpperBound = geneUpperBound;
        this.excludeAllControls = excludeAllControls;
        this.excludeContentNormalizeProbes = excludeContentNormalizeProbes;
        this.excludeSamplesByQCFlag = excludeSamplesByQCFlag;
        this.excludeSamplesIfNotMerged = excludeSamplesIfNotMerged;
        this.stepSize = stepSize;
        this.bucketCount = bucketCount;
        this.pValuesMatrix = pValuesMatrix;
        this.inverseSelection = inverseSelection;
        this.samplePercent = samplePercent;
        this.genePercent = genePercent;
    }

}
