/*
 * Contract for one column's annotation in a data table. It gives read and write access to the
 * name, group index, lane sample, description, gender, treatment group, condition, sample name and
 * three boolean flags.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lorrivik.model.Gender;
import com.lorrivik.model.annotation.old.ColumnAnnotationOld;

public interface ColumnAnnotation extends AnnotationEntity{

    String getName();

    void setName(String name);

    int getGroupIndex();

    void setGroupIndex(int groupIndex);

    long getLaneSampleId();

    void setLaneSampleId(long laneSampleId);

    String getLaneSampleName();

    void setLaneSampleName(String laneSampleName);

    String getDescription();

    void setDescription(String description);

    Gender getGender();

    void setGender(Gender gender);

    boolean getQcFlag();

    void setQcFlag(final boolean qcFlag);

    boolean getNormOrQcFlag();

    void setNormOrQcFlag(final boolean normOrQcFlag);

    boolean getMergedFlag();

    void setMergedFlag(final boolean mergedFlag);

    String getTreatmentGroup();

    void setTreatmentGroup(String treatmentGroup);

    long getConditionId();

    void setConditionId(long conditionId);

    String getSampleName();

    void setSampleName(String sampleName);

    /**
     * Copies state from the older annotation form; implementations may cast the argument to their
     * own older subtype, as CombineColumn does.
     */
    void setAllFields(ColumnAnnotationOld entity);
}
