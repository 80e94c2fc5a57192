/*
 * Annotates one gene row, binding fields to the GENE, CODE_CLASS and PROBE tables through
 * @EntityField, with the gene id as the primary id. Genomic coordinates, probe count and cluster
 * annotation have no column mapping and are set directly. The five-argument constructor sets the
 * ids, coordinates and count. It leaves accession number, class name and chromosome null until
 * setters or setAllFields fill them.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.annotation.old.GeneRowOld;

public class GeneRow implements AnnotationEntity, ClusterAnnotation {

    /**
     * Only this field is marked primary, and getPrimaryId returns it; the probe and code-class ids
     * are ids but not primary.
     */
    @EntityField(table = "GENE", column = "id", id = true, primary = true)
    private long geneId;

    @EntityField(table = "GENE", column = "accession_number")
    private String accessionNumber;

    @EntityField(table = "CODE_CLASS", column = "id", id = true)
    private long codeClassId;

    @EntityField(table = "CODE_CLASS", column = "name")
    private String className;

    @EntityField(table = "PROBE", column = "id", id = true)
    private long probeId;

    @EntityField(table = "PROBE", column = "chromosome")
    private String chromosome;

    private String clusterAnnotation;
    private String genomicCoordinates;
    private int numberOfProbes;

    public GeneRow(){
    }

    /**
     * Arguments come in the order gene id, probe id, code-class id, which differs from the field
     * order, so positional calls must follow this signature.
     */
    public GeneRow(long geneId, long probeId, long codeClassId, String genomicCoordinates, int numberOfProbes) {
        this.geneId = geneId;
        this.probeId = probeId;
        this.codeClassId = codeClassId;
        this.genomicCoordinates = genomicCoordinates;
        this.numberOfProbes = numberOfProbes;
    }

    @Override
    public long getPrimaryId() {
        return geneId;
    }

    public long getGeneId() {
        return geneId;
    }

    public void setGeneId(long geneId) {
        this.geneId = geneId;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public long getProbeId() {
        return probeId;
    }

    public void setProbeId(long probeId) {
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

    public long getCodeClassId() {
        return codeClassId;
    }

    public void setCodeClassId(long codeClassId) {
        this.codeClassId = codeClassId;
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

    /**
     * Copies eight fields from the older row but not codeClassId. That field keeps its current
     * value, which is 0 on an instance built with the no-argument constructor.
     */
    public void setAllFields(GeneRowOld entity) {
        setGeneId(entity.getGeneId());
        setAccessionNumber(entity.getAccessionNumber());
        setProbeId(entity.getProbeId());
        setChromosome(entity.getChromosome());
        setGenomicCoordinates(entity.getGenomicCoordinates());
        setNumberOfProbes(entity.getNumberOfProbes());
        setClassName(entity.getClassName());
        setClusterAnnotation(entity.getClusterAnnotation());
    }
}
