/*
 * Read-only contract for an annotation entity that exposes a class name; GeneRow supplies it from
 * its CODE_CLASS name field.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

public interface ClassNameAnnotation extends AnnotationEntity {
    String getClassName();
}
