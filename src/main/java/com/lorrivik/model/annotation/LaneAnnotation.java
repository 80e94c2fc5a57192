/*
 * Read-only view of an annotation entity's lane id and QC flag, shared by LaneColumn and
 * LaneSampleColumn.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

public interface LaneAnnotation extends AnnotationEntity {
    long getLaneId();

    boolean getQcFlag();

}
