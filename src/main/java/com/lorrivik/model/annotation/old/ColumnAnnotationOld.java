/*
 * Shared contract for the lane-sample, normalized-data and combined-data column entries. It adds
 * name, group, lane-sample, description, gender, QC-flag, treatment-group and condition accessors
 * to AnnotationEntity so the three can be handled alike.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

public interface ColumnAnnotationOld extends AnnotationEntity{

     String getName();
     void setName(String name);
     int getGroupIndex();
     void setGroupIndex(int groupIndex);
     Long getLaneSampleId();
     void setLaneSampleId(Long laneSampleId);
     String getLaneSampleName();
     void setLaneSampleName(String laneSampleName);
     String getDescription();
     void setDescription(String description);
     /**
      * Gender travels as an Integer ordinal; this returns its readable form and has no setter.
      */
     String getGenderAsString();
     Integer getGender();
     void setGender(Integer gender);
     Integer getQcFlag();
     void setQcFlag(Integer qcFlag);
     Integer getNormOrQcFlag();
     void setNormOrQcFlag(Integer normOrQcFlag);
     String getTreatmentGroup();
     void setTreatmentGroup(String treatmentGroup);
     Long getConditionId ();
     void setConditionId(Long conditionId);
}
