/*
 * An annotation entity that also reports the id of its lane.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

public interface LaneAnnotation extends AnnotationEntity{
    public long getLaneId();
}
