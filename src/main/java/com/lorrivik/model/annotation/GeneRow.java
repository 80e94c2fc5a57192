/*
 * Describes one gene row by tying a GENE row to its CODE_CLASS and PROBE rows through field tags,
 * whose id entries the constructors fill. The untagged values (cluster annotation, genomic
 * coordinates, analyte type and probe count) are set directly or copied from an older row by
 * setAllFields. The gene id serves as the primary id. The class satisfies the cluster, class-name
 * and analyte-type contracts, so callers can read those values without knowing the concrete row
 * type.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.annotation.old.GeneRowOld;

public class GeneRow implements AnnotationEntity, ClusterAnnotation, ClassNameAnnotation, AnalyteTypeAnnotation {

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
    private String analyteType;
    private int numberOfProbes;

    /**
     * The full constructor also sets coordinates and probe count; the shorter one below leaves
     * coordinates null and the count at 0.
     */
    public GeneRow(long geneId, long probeId, long codeClassId, String genomicCoordinates, int numberOfProbes) {
        this.geneId = geneId;
        this.probeId = probeId;
        this.codeClassId = codeClassId;
        this.genomicCoordinates = genomicCoordinates;
        this.numberOfProbes = numberOfProbes;
    }

    public GeneRow(long geneId, long probeId, long codeClassId) {
        this.geneId = geneId;
        this.probeId = probeId;
        this.codeClassId = codeClassId;
    }

    public long getPrimaryId() {
        return geneId;
    }

    /**
     * Copies gene id, probe id, coordinates, probe count and cluster annotation from the older
     * row. Code class id, accession number, class name, chromosome and analyte type keep their
     * current values, so an instance built with the no-arg constructor still has code class id 0
     * afterward.
     */
    public void setAllFields(GeneRowOld geneRow) {
        setGeneId(geneRow.getGeneId());
        setProbeId(geneRow.getProbeId());
        setGenomicCoordinates(geneRow.getGenomicCoordinates());
        setNumberOfProbes(geneRow.getNumberOfProbes());
        setClusterAnnotation(geneRow.getClusterAnnotation());
    }

    public long getGeneId() {
        return geneId;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public long getCodeClassId() {
        return codeClassId;
    }

    /**
     * Comes from the tagged CODE_CLASS name field, which is filled independently of codeClassId.
     */
    @Override
    public String getClassName() {
        return className;
    }

    public long getProbeId() {
        return probeId;
    }

    public String getChromosome() {
        return chromosome;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public String getGenomicCoordinates() {
        return genomicCoordinates;
    }

    @Override
    public String getAnalyteType() {
        return analyteType;
    }

    public int getNumberOfProbes() {
        return numberOfProbes;
    }

    public void setGeneId(long geneId) {
        this.geneId = geneId;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public void setCodeClassId(long codeClassId) {
        this.codeClassId = codeClassId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setProbeId(long probeId) {
        this.probeId = probeId;
    }

    public void setChromosome(String chromosome) {
        this.chromosome = chromosome;
    }

    @Override
    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    public void setGenomicCoordinates(String genomicCoordinates) {
        this.genomicCoordinates = genomicCoordinates;
    }

    @Override
    public void setAnalyteType(String analyteType) {
        this.analyteType = analyteType;
    }

    public void setNumberOfProbes(int numberOfProbes) {
        this.numberOfProbes = numberOfProbes;
    }

    public GeneRow() {
    }
}
