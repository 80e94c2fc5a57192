package com.lorrivik.model.annotation.old;

/**
 * Lets an annotation row carry a free-text cluster annotation; the value is held on the object
 * only, with no EntityField mapping in the implementations shown.
 */
public interface ClusterAnnotationOld {

    /**
     * Sets the cluster annotation value of this entry.
     */
    public void setClusterAnnotation(String clusterAnnotation);

    /**
     * Returns the cluster annotation value. See setClusterAnnotation
     */
    public String getClusterAnnotation();

}
