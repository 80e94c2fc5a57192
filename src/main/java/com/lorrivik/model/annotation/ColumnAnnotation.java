/*
 * Common contract for a data column, implemented by both a per-lane-sample column and a
 * combined-data column. Callers can read names, grouping, lane ids, sample metadata and three
 * boolean flags without knowing which kind they hold. Implementations may ignore the lane-level
 * setters; CombineColumn returns fixed values for them. setAllFields copies state from another
 * AnnotationEntity.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.Gender;

public interface ColumnAnnotation extends AnnotationEntity {
    String getName();

    void setName(String name);

    int getGroupIndex();

    void setGroupIndex(int groupIndex);

    long getLaneSampleId();

    void setLaneSampleId(long laneSampleId);

    long getLaneId();

    void setLaneId(long laneId);

    String getLaneSampleName();

    void setLaneSampleName(String laneSampleName);

    String getDescription();

    void setDescription(String description);

    String getBatchId();

    void setBatchId(String batchId);

    Gender getGender();

    void setGender(Gender gender);

    boolean getQcFlag();

    void setQcFlag(boolean qcFlag);

    boolean getNormOrQcFlag();

    void setNormOrQcFlag(boolean normOrQcFlag);

    boolean getMergedFlag();

    void setMergedFlag(boolean mergedFlag);

    String getTreatmentGroup();

    void setTreatmentGroup(String treatmentGroup);

    long getConditionId();

    void setConditionId(long conditionId);

    String getSampleName();

    void setSampleName(String sampleName);

    /**
     * Each shown implementation casts the argument to its own older column type, so passing any
     * other AnnotationEntity throws ClassCastException.
     */
    void setAllFields(AnnotationEntity annotationEntity);

}
