/*
 * Contract for an annotation entity whose analyte type string can be read and replaced; GeneRow
 * implements it.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;

public interface AnalyteTypeAnnotation extends AnnotationEntity {
    String getAnalyteType();

    void setAnalyteType(String analyteType);
}
