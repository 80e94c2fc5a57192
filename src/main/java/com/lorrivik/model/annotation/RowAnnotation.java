/*
 * Declares the getter and setter pairs that a codeset-record row annotation exposes on top of
 * AnnotationEntity: record identity and names, code class details, probe and genome location data,
 * row statistics and display flags. Every property comes as a get/set pair. RecordRow implements
 * it by keeping most values in its own fields and forwarding probe-related ones to a ProbeInfo
 * object.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

public interface RowAnnotation extends AnnotationEntity {

    /**
     * Identity of the row; RecordRow also returns it from getPrimaryId.
     */
    long getCodesetRecordId();

    void setCodesetRecordId(long codesetRecordId);

    String getName();

    void setName(String name);

    /**
     * In RecordRow this id lives in ProbeInfo, not alongside the other record fields.
     */
    long getGeneId();

    void setGeneId(long geneId);

    String getGeneName();

    void setGeneName(String geneName);

    String getProteinName();

    void setProteinName(String proteinName);

    String getProbeIdentifier();

    void setProbeIdentifier(String probeIdentifier);

    String getProbeName();

    void setProbeName(String probeName);

    String getAccessionNumber();

    void setAccessionNumber(String accessionNumber);

    String getComments();

    void setComments(String comments);

    boolean getPositiveFlag();

    void setPositiveFlag(boolean positiveFlag);

    int getOrderNumber();

    void setOrderNumber(int orderNumber);

    int getSampleOrderNumber();

    void setSampleOrderNumber(int sampleOrderNumber);

    long getCodeClassId();

    void setCodeClassId(long codeClassId);

    String getClassName();

    void setClassName(String className);

    String getClassSource();

    void setClassSource(String classSource);

    /**
     * An int, not a boolean, so callers get the raw stored value.
     */
    int getClassActive();

    void setClassActive(int classActive);

    String getClassPreparer();

    void setClassPreparer(String classPreparer);

    /**
     * A String; RecordRow derives it from the text of the code class date.
     */
    String getClassDate();

    void setClassDate(String classDate);

    /**
     * The statistics from here through getCv, plus getPercentSamplesAboveThreshold, are plain
     * values set from outside; RecordRow computes none of them.
     */
    float getAverageCount();

    void setAverageCount(float averageCount);

    float getMinCount();

    void setMinCount(float minCount);

    float getMaxCount();

    void setMaxCount(float maxCount);

    float getMedian();

    void setMedian(float median);

    float getStDev();

    void setStDev(float stDev);

    float getCv();

    void setCv(float cv);

    String getChromosome();

    void setChromosome(String chromosome);

    String getSpeciesName();

    void setSpeciesName(String speciesName);

    String getSequence();

    void setSequence(String sequence);

    String getCodesetName();

    void setCodesetName(String codesetName);

    /**
     * Start and end positions are ints, so positions above Integer.MAX_VALUE cannot be held.
     */
    int getStartPosition();

    void setStartPosition(int startPosition);

    int getEndPosition();

    void setEndPosition(int endPosition);

    String getGenomeStrand();

    void setGenomeStrand(String genomeStrand);

    String getGenomeBuild();

    void setGenomeBuild(String genomeBuild);

    long getProbeId();

    void setProbeId(long probeId);

    boolean getUsingForContentNormalization();

    void setUsingForContentNormalization(boolean usingForContentNormalization);

    String getAnnotation();

    void setAnnotation(String annotation);

    String getGenomicCoordinates();

    void setGenomicCoordinates(String genomicCoordinates);

    float getPercentSamplesAboveThreshold();

    void setPercentSamplesAboveThreshold(float percentSamplesAboveThreshold);
}
