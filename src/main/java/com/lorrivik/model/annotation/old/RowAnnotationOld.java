/*
 * Declares getter and setter pairs for one row of codeset record annotation data: record, gene and
 * probe ids and names, code class details, codeset name, order numbers, count statistics, genome
 * location and flags. RecordRowOld implements it and backs each pair with a field of its own.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

public interface RowAnnotationOld extends AnnotationEntity {

    /**
     * Ids use boxed Long and may be null, while order numbers, positions and counts use primitives
     * that cannot.
     */
    Long getCodesetRecordId();

    void setCodesetRecordId(Long codesetRecordId);

    String getName();

    void setName(String name);

    Long getGeneId();

    void setGeneId(Long geneId);

    Long getCodeClassId();

    void setCodeClassId(Long codeClassId);

    String getGeneName();

    void setGeneName(String geneName);

    String getProbeName();

    void setProbeName(String probeName);

    String getAccessionNumber();

    void setAccessionNumber(String accessionNumber);

    String getComments();

    void setComments(String comments);

    /**
     * Boolean values are read through get-prefixed methods rather than is-prefixed ones, so
     * implementations must keep that naming to satisfy the interface.
     */
    boolean getPositiveFlag();

    void setPositiveFlag(boolean positiveFlag);

    int getOrderNumber();

    void setOrderNumber(int orderNumber);

    int getSampleOrderNumber();

    void setSampleOrderNumber(int sampleOrderNumber);

    String getClassName();

    void setClassName(String className);

    String getClassSource();

    void setClassSource(String classSource);

    int getClassActive();

    void setClassActive(int classActive);

    String getClassPreparer();

    void setClassPreparer(String classPreparer);

    String getClassDate();

    void setClassDate(String classDate);

    float getAverageCount();

    void setAverageCount(float averageCount);

    float getMinCount();

    void setMinCount(float minCount);

    float getMaxCount();

    void setMaxCount(float maxCount);

    float getCv();

    void setCv(float cv);

    /**
     * In RecordRowOld this value comes from the second argument of setAllFields, not from the
     * record itself.
     */
    int getPositionInDataCube();

    void setPositionInDataCube(int positionInDataCube);

    String getChromosome();

    void setChromosome(String chromosome);

    String getSpeciesName();

    void setSpeciesName(String speciesName);

    String getSequence();

    void setSequence(String sequence);

    /**
     * Only the codeset name is declared here; the codeset id accessors exist on RecordRowOld but
     * are not reachable through this interface.
     */
    String getCodesetName();

    void setCodesetName(String codesetName);

    int getStartPosition();

    void setStartPosition(int startPosition);

    int getEndPosition();

    void setEndPosition(int endPosition);

    String getGenomeStrand();

    void setGenomeStrand(String genomeStrand);

    String getGenomeBuild();

    void setGenomeBuild(String genomeBuild);

    Long getProbeId();

    void setProbeId(Long id);

    boolean getUsingForContentNormalization();

    void setUsingForContentNormalization(boolean usingForContentNormalization);

    String getAnnotation();

    void setAnnotation(String annotation);

    /**
     * RecordRowOld never derives this from chromosome and positions; it returns only what
     * setGenomicCoordinates stored.
     */
    String getGenomicCoordinates();

    void setGenomicCoordinates(String genomicCoordinates);

}
