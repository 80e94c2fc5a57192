/*
 * Carries one gene row's ids and descriptive text as a mutable bean, and each accessor only reads
 * or writes its field. The gene id is annotated as primary and is the value getPrimaryId reports,
 * while the probe id is annotated as a further id but is not primary.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;

public class GeneRowOld implements AnnotationEntity {

    @EntityField(table = "GENE", column = "id", id = true, primary = true)
    private Long geneId;
    @EntityField(table = "PROBE", column = "id", id = true)
    private Long probeId;
    private String className;
    private String clusterAnnotation;
    private String genomicCoordinates;
    /**
     * A primitive int, so it reads 0 until set rather than null, unlike the boxed id fields.
     */
    private int numberOfProbes;

    /**
     * Unboxes geneId, so it throws NullPointerException while geneId is null.
     */
    @Override
    public long getPrimaryId() {
        return geneId;
    }

    public Long getGeneId() {
        return geneId;
    }

    public Long getProbeId() {
        return probeId;
    }

    public String getClassName() {
        return className;
    }

    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public String getGenomicCoordinates() {
        return genomicCoordinates;
    }

    public int getNumberOfProbes() {
        return numberOfProbes;
    }

    public void setGeneId(Long geneId) {
        this.geneId = geneId;
    }

    public void setProbeId(Long probeId) {
        this.probeId = probeId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    public void setGenomicCoordinates(String genomicCoordinates) {
        this.genomicCoordinates = genomicCoordinates;
    }

    public void setNumberOfProbes(int numberOfProbes) {
        this.numberOfProbes = numberOfProbes;
    }
}
