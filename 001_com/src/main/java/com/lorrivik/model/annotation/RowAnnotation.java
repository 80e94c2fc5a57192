/*
 * Declares the accessor contract for an annotation row keyed by codeset record, covering record
 * naming, order numbers, code class details, probe location and sequence, count statistics and a
 * normalization flag, on top of the datacube AnnotationEntity type. RecordRow is the
 * implementation shown, and it keeps the probe values on a ProbeInfo holder. setAllFields lets an
 * implementation be filled from a RowAnnotationOld row together with a Probe.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.annotation.old.RowAnnotationOld;
import com.lorrivik.model.entity.Probe;

/**
 * Every getter here has a matching setter of the same value type, which lets an implementation
 * copy another row member by member, as RecordRow does from RecordRowOld.
 */
public interface RowAnnotation extends AnnotationEntity {

     long getCodesetRecordId();

     void setCodesetRecordId(long codesetRecordId);

     String getName();

     void setName(String name);

     long getGeneId();

     void setGeneId(long geneId);

     String getGeneName();

     void setGeneName(String geneName);

     String getProteinName();

     void setProteinName(String proteinName);

     String getProbeName();

     void setProbeName(String name);

     String getAccessionNumber();

     void setAccessionNumber(String accessionNumber);

     String getComments();

     void setComments(String comments);

     /**
      * Boxed Integer, so an implementation may report an absent flag as null rather than 0.
      */
     Integer getPositiveFlag();

     void setPositiveFlag(Integer positiveFlag);

     int getOrderNumber();

     void setOrderNumber(int id);

     int getSampleOrderNumber();

     void setSampleOrderNumber(int id);

     long getCodeClassId();

     void setCodeClassId(long codeClassId);

     String getClassName();

     void setClassName(String className);

     String getClassSource();

     void setClassSource(String classSource);

     /**
      * An int rather than a boolean, so implementations pass the stored number through unchanged.
      */
     int getClassActive();

     void setClassActive(int classActive);

     String getClassPreparer();

     void setClassPreparer(String preparer);

     String getClassDate();

     void setClassDate(String date);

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

     int getStartPosition();

     void setStartPosition(int startPosition);

     int getEndPosition();

     void setEndPosition(int endPosition);

     String getGenomeStrand();

     void setGenomeStrand(String genomeStrand);

     String getGenomeBuild();

     void setGenomeBuild(String genomeBuild);

     long getProbeId();

     void setProbeId(long id);

     /**
      * A boolean getter with a get prefix, so implementations must declare
      * getUsingForContentNormalization rather than an is-prefixed name.
      */
     boolean getUsingForContentNormalization();

     void setUsingForContentNormalization(boolean usingCounts);

     String getAnnotation();

     void setAnnotation(String annotation);

     String getGenomicCoordinates();

     void setGenomicCoordinates(String genomicCoordinates);

     /**
      * Implementations may require a particular RowAnnotationOld subclass; RecordRow casts the
      * entity to RecordRowOld and fails on any other class.
      */
     void setAllFields(RowAnnotationOld entity, Probe probe);
}
