/*
 * Holds one gene row entry that pairs GENE and PROBE ids and fields, mapped through EntityField,
 * with unmapped values: genomic coordinates, a probe count, a class name and a cluster annotation.
 * The constructor sets the two ids, the coordinates and the probe count. The accession number and
 * chromosome stay null until they are set. getPrimaryId reports the gene id.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.annotation.ClusterAnnotation;

public class GeneRowOld implements AnnotationEntity, ClusterAnnotation {

    @EntityField(table = "GENE", column = "id", id = true, primary = true)
    private Long geneId;
    @EntityField(table = "GENE", column = "accession_number")
    private String accessionNumber;
    @EntityField(table = "PROBE", column = "id", id = true)
    private Long probeId;
    @EntityField(table = "PROBE", column = "chromosome")
    private String chromosome;

    /**
     * These four fields carry no EntityField mapping and are filled only through the constructor
     * or the setters.
     */
    private String genomicCoordinates;
    /**
     * numberOfProbes is a primitive, so it reads 0 when the no-argument constructor is used.
     */
    private int numberOfProbes;
    private String className;
    private String clusterAnnotation;

    public GeneRowOld() {
    }

    public GeneRowOld(Long geneId, Long probeId, String genomicCoordinates, int numberOfProbes) {
        this.geneId = geneId;
        this.probeId = probeId;
        this.genomicCoordinates = genomicCoordinates;
        this.numberOfProbes = numberOfProbes;
    }

    /**
     * Unboxes geneId, so the id must be set first or this throws NullPointerException.
     */
    @Override
    public long getPrimaryId() {
        return geneId;
    }

    public Long getGeneId() {
        return geneId;
    }

    public void setGeneId(Long id) {
        this.geneId = id;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public Long getProbeId() {
        return probeId;
    }

    public void setProbeId(Long probeId) {
        this.probeId = probeId;
    }

    public String getChromosome() {
        return chromosome;
    }

    public void setChromosome(String chromosome) {
        this.chromosome = chromosome;
    }

    public String getGenomicCoordinates() {
        return genomicCoordinates;
    }

    public void setGenomicCoordinates(String genomicCoordinates) {
        this.genomicCoordinates = genomicCoordinates;
    }

    public int getNumberOfProbes() {
        return numberOfProbes;
    }

    public void setNumberOfProbes(int numberOfProbes) {
        this.numberOfProbes = numberOfProbes;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }
}
