/*
 * Contract for a readable and writable cluster annotation string. It does not extend
 * AnnotationEntity, and CombineColumn, GeneRow and LaneSampleColumn implement it.
 */
package com.lorrivik.model.annotation;

public interface ClusterAnnotation {
    void setClusterAnnotation(String clusterAnnotation);

    String getClusterAnnotation();
}
