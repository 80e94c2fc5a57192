/*
 * Holds one probe row as a mutable bean. It has EntityField-annotated ids for the probe, its
 * codeset record and its code class, plus an unannotated gene id, names, count statistics, flags,
 * a position and text fields. Accessors only read or write their field, and no method checks or
 * relates the values. The PROBE id is marked primary and is what getPrimaryId returns.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;

public class ProbeRowOld implements AnnotationEntity {

    @EntityField(table = "PROBE", column = "id", id = true, primary = true)
    private Long probeId;
    @EntityField(table = "CODESET_RECORD", column = "id", id = true)
    private Long codesetRecordId;
    @EntityField(table = "CODE_CLASS", column = "id", id = true)
    private Long codeClassId;
    /**
     * Unlike the three ids above, geneId has no EntityField annotation.
     */
    private Long geneId;
    private String geneName;
    private String codesetName;
    private String className;
    /**
     * The count statistics are primitive floats that default to 0.0f, and no code here checks that
     * minCount is at most averageCount or maxCount.
     */
    private float averageCount;
    private float minCount;
    private float maxCount;
    private float cv;
    /**
     * These primitive booleans default to false until set.
     */
    private boolean usingForContentNormalization;
    private boolean positiveFlag;
    /**
     * Stored as an int that defaults to 0, so a row whose position was never set reads the same as
     * a row at position 0.
     */
    private int positionInDataCube;
    private String genomicCoordinates;
    private String clusterAnnotation;
    /**
     * classDate is held as a String, so no date parsing or format check happens here.
     */
    private String classDate;

    /**
     * Unboxes probeId into a long, so it throws NullPointerException while probeId is null.
     */
    @Override
    public long getPrimaryId() {
        return probeId;
    }

    /**
     * Uses the get prefix rather than is for a boolean property, so code that finds the accessor
     * by name must look for getUsingForContentNormalization.
     */
    public boolean getUsingForContentNormalization() {
        return usingForContentNormalization;
    }

    public Long getProbeId() {
        return probeId;
    }

    public Long getCodesetRecordId() {
        return codesetRecordId;
    }

    public Long getCodeClassId() {
        return codeClassId;
    }

    public Long getGeneId() {
        return geneId;
    }

    public String getGeneName() {
        return geneName;
    }

    public String getCodesetName() {
        return codesetName;
    }

    public String getClassName() {
        return className;
    }

    public float getAverageCount() {
        return averageCount;
    }

    public float getMinCount() {
        return minCount;
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCv() {
        return cv;
    }

    public int getPositionInDataCube() {
        return positionInDataCube;
    }

    public String getGenomicCoordinates() {
        return genomicCoordinates;
    }

    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public String getClassDate() {
        return classDate;
    }

    public void setProbeId(Long probeId) {
        this.probeId = probeId;
    }

    public void setCodesetRecordId(Long codesetRecordId) {
        this.codesetRecordId = codesetRecordId;
    }

    public void setCodeClassId(Long codeClassId) {
        this.codeClassId = codeClassId;
    }

    public void setGeneId(Long geneId) {
        this.geneId = geneId;
    }

    public void setGeneName(String geneName) {
        this.geneName = geneName;
    }

    public void setCodesetName(String codesetName) {
        this.codesetName = codesetName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setAverageCount(float averageCount) {
        this.averageCount = averageCount;
    }

    public void setMinCount(float minCount) {
        this.minCount = minCount;
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public void setCv(float cv) {
        this.cv = cv;
    }

    public void setUsingForContentNormalization(boolean usingForContentNormalization) {
        this.usingForContentNormalization = usingForContentNormalization;
    }

    public void setPositiveFlag(boolean positiveFlag) {
        this.positiveFlag = positiveFlag;
    }

    public void setPositionInDataCube(int positionInDataCube) {
        this.positionInDataCube = positionInDataCube;
    }

    public void setGenomicCoordinates(String genomicCoordinates) {
        this.genomicCoordinates = genomicCoordinates;
    }

    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }
}
