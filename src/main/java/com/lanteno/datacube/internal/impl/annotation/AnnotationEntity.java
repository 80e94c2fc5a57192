package com.lanteno.datacube.internal.impl.annotation;

/**
 * An entity describing one row or one column of a data cube. Its primary id is the line's id in
 * the cube; its fields marked with {@link EntityField} are the line's annotation columns.
 */
public interface AnnotationEntity {

    /**
     * In CombineColumn this returns the field marked with primary = true.
     */
    long getPrimaryId();
}
