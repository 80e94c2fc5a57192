/*
 * Holds one probe row of annotation as a flat bean spanning three tables. Probe, codeset record
 * and code class columns each sit in a field tagged with its table and column, next to computed or
 * per-cube fields that carry no column tag. A row is built either empty or from the three ids.
 * setAllFields then copies the descriptive values out of a CodesetRecord and its probe, code
 * class, gene and codeset, leaving the ids, counts, flags and cluster label untouched. The rest is
 * plain getters and setters for the row and cluster annotation interfaces, with getPrimaryId keyed
 * on the probe id.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.annotation.ClusterAnnotation;
import com.lorrivik.model.entity.CodesetRecord;

public class ProbeRowOld implements RowAnnotationOld, ClusterAnnotation {

    /**
     * The only field marked primary; together with the other id = true fields it identifies the
     * joined row, and getPrimaryId unboxes it.
     */
    @EntityField(table = "PROBE", column = "id", id = true, primary = true)
    private Long probeId;
    /**
     * Shares the probe_name column with probeName below, and setAllFields fills both from the same
     * probe name, so the two start equal but can drift apart through their separate setters.
     */
    @EntityField(table = "PROBE", column = "probe_name")
    private String name;
    @EntityField(table = "PROBE", column = "probe_name")
    private String probeName;
    @EntityField(table = "PROBE", column = "species_name")
    private String speciesName;
    @EntityField(table = "PROBE", column = "sequence")
    private String sequence;
    @EntityField(table = "PROBE", column = "genome_strand")
    private String genomeStrand;
    @EntityField(table = "PROBE", column = "genome_build")
    private String genomeBuild;
    @EntityField(table = "PROBE", column = "chromosome")
    private String chromosome;
    /**
     * Start and end are primitive ints, so an unset position reads as 0 rather than null.
     */
    @EntityField(table = "PROBE", column = "start_pos")
    private int startPosition;
    @EntityField(table = "PROBE", column = "end_pos")
    private int endPosition;
    /**
     * Like probeId and codeClassId, this id is set only by the three-argument constructor or its
     * setter, never by setAllFields.
     */
    @EntityField(table = "CODESET_RECORD", column = "id", id = true)
    private Long codesetRecordId;
    @EntityField(table = "CODESET_RECORD", column = "accession")
    private String accessionNumber;
    @EntityField(table = "CODESET_RECORD", column = "comments")
    private String comments;
    @EntityField(table = "CODESET_RECORD", column = "order_number")
    private int orderNumber;
    @EntityField(table = "CODESET_RECORD", column = "sample_order_number")
    private int sampleOrderNumber;
    @EntityField(table = "CODESET_RECORD", column = "annotation")
    private String annotation;
    @EntityField(table = "CODE_CLASS", column = "id", id = true)
    private Long codeClassId;
    @EntityField(table = "CODE_CLASS", column = "source")
    private String classSource;
    /**
     * Kept as the int copied straight from the code class, not converted to a boolean.
     */
    @EntityField(table = "CODE_CLASS", column = "active")
    private int classActive;
    @EntityField(table = "CODE_CLASS", column = "preparer")
    private String classPreparer;
    /**
     * Fields from here down carry no column tag; geneId and the names are filled by setAllFields,
     * while the counts, cv, flags, genomic coordinates and cluster label keep their defaults (0,
     * false or null) until their own setters run.
     */
    private Long geneId;



    private String geneName;
    private String codesetName;
    private String className;

    private float averageCount, minCount, maxCount;
    private float cv;

    private boolean usingForContentNormalization;
    private int positionInDataCube;
    private String genomicCoordinates;

    private String clusterAnnotation;

    private String classDate;
    private boolean positiveFlag;

    public ProbeRowOld() {
    }

    /**
     * Sets only the three id fields; every other field keeps its default until setAllFields or a
     * setter fills it.
     */
    public ProbeRowOld(Long probeId, Long codesetRecordId, Long codeClassId) {
        this.probeId = probeId;
        this.codesetRecordId = codesetRecordId;
        this.codeClassId = codeClassId;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    @Override
    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    @Override
    public String getGeneName() {
        return geneName;
    }

    @Override
    public void setGeneName(String name) {
        this.geneName = name;
    }

    @Override
    public String getProbeName() {
        return probeName;
    }

    @Override
    public void setProbeName(String probeName) {
        this.probeName = probeName;
    }

    @Override
    public String getCodesetName() {
        return codesetName;
    }

    @Override
    public void setCodesetName(String name) {
        this.codesetName = name;
    }

    @Override
    public
    Long getProbeId() {
        return probeId;
    }

    @Override
    public
    void setProbeId(Long probeId) {
        this.probeId = probeId;
    }

    @Override
    public
    String getName() {
        return name;
    }

    @Override
    public
    void setName(String name) {
        this.name = name;
    }

    @Override
    public
    String getSpeciesName() {
        return speciesName;
    }

    @Override
    public
    void setSpeciesName(String speciesName) {
        this.speciesName = speciesName;
    }

    @Override
    public
    String getSequence() {
        return sequence;
    }

    @Override
    public
    void setSequence(String sequence) {
        this.sequence = sequence;
    }

    @Override
    public
    String getGenomeStrand() {
        return genomeStrand;
    }

    @Override
    public
    void setGenomeStrand(String genomeStrand) {
        this.genomeStrand = genomeStrand;
    }

    @Override
    public String getGenomeBuild() {
        return genomeBuild;
    }

    @Override
    public void setGenomeBuild(String genomeBuild) {
        this.genomeBuild = genomeBuild;
    }

    @Override
    public
    String getChromosome() {
        return chromosome;
    }

    @Override
    public
    void setChromosome(String chromosome) {
        this.chromosome = chromosome;
    }

    @Override
    public
    int getStartPosition() {
        return startPosition;
    }

    @Override
    public
    void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public
    int getEndPosition() {
        return endPosition;
    }

    @Override
    public
    void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    @Override
    public
    Long getCodesetRecordId() {
        return codesetRecordId;
    }

    @Override
    public
    void setCodesetRecordId(Long codesetRecordId) {
        this.codesetRecordId = codesetRecordId;
    }

    @Override
    public
    String getAccessionNumber() {
        return accessionNumber;
    }

    @Override
    public
    void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    @Override
    public
    String getComments() {
        return comments;
    }

    @Override
    public
    void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public
    boolean getPositiveFlag() {
        return positiveFlag;
    }

    @Override
    public
    void setPositiveFlag(boolean positiveFlag) {
        this.positiveFlag = positiveFlag;
    }

    @Override
    public
    int getOrderNumber() {
        return orderNumber;
    }

    @Override
    public
    void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public
    int getSampleOrderNumber() {
        return sampleOrderNumber;
    }

    @Override
    public
    void setSampleOrderNumber(int sampleOrderNumber) {
        this.sampleOrderNumber = sampleOrderNumber;
    }

    @Override
    public
    Long getCodeClassId() {
        return codeClassId;
    }

    @Override
    public
    void setCodeClassId(Long codeClassId) {
        this.codeClassId = codeClassId;
    }

    @Override
    public
    String getClassName() {
        return className;
    }

    @Override
    public
    void setClassName(String className) {
        this.className = className;
    }

    @Override
    public
    String getClassSource() {
        return classSource;
    }

    @Override
    public
    void setClassSource(String classSource) {
        this.classSource = classSource;
    }

    @Override
    public
    int getClassActive() {
        return classActive;
    }

    @Override
    public
    void setClassActive(int classActive) {
        this.classActive = classActive;
    }

    @Override
    public
    String getClassPreparer() {
        return classPreparer;
    }

    @Override
    public
    void setClassPreparer(String classPreparer) {
        this.classPreparer = classPreparer;
    }

    @Override
    public
    String getClassDate() {
        return classDate;
    }

    @Override
    public
    void setClassDate(String classDate) {
        this.classDate = classDate;
    }

    @Override
    public
    Long getGeneId() {
        return geneId;
    }

    @Override
    public
    void setGeneId(Long geneId) {
        this.geneId = geneId;
    }

    @Override
    public
    float getAverageCount() {
        return averageCount;
    }

    @Override
    public
    void setAverageCount(float averageCount) {
        this.averageCount = averageCount;
    }

    @Override
    public
    float getMinCount() {
        return minCount;
    }

    @Override
    public
    void setMinCount(float minCount) {
        this.minCount = minCount;
    }

    @Override
    public
    float getMaxCount() {
        return maxCount;
    }

    @Override
    public
    void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public
    float getCv() {
        return cv;
    }

    @Override
    public
    void setCv(float cv) {
        this.cv = cv;
    }

    @Override
    public
    boolean getUsingForContentNormalization() {
        return usingForContentNormalization;
    }

    @Override
    public
    void setUsingForContentNormalization(boolean usingForContentNormalization) {
        this.usingForContentNormalization = usingForContentNormalization;
    }

    @Override
    public
    int getPositionInDataCube() {
        return positionInDataCube;
    }

    @Override
    public
    void setPositionInDataCube(int positionInDataCube) {
        this.positionInDataCube = positionInDataCube;
    }

    @Override
    public
    String getGenomicCoordinates() {
        return genomicCoordinates;
    }

    @Override
    public
    void setGenomicCoordinates(String genomicCoordinates) {
        this.genomicCoordinates = genomicCoordinates;
    }

    @Override
    public
    String getAnnotation() {
        return annotation;
    }

    @Override
    public
    void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /**
     * Unboxes probeId, so calling this on a row built with the no-argument constructor, before
     * setProbeId, throws NullPointerException.
     */
    @Override
    public long getPrimaryId() {
        return probeId;
    }

    /**
     * Copies the descriptive values of one codeset record into this row. The record's probe, code
     * class, codeset and the probe's gene are each dereferenced, so a null among them ends the
     * call with NullPointerException after the earlier setters have already run.
     */
    public void setAllFields(CodesetRecord codesetRecord, int positionInDataCube) {
        // name and probeName both take the probe name, matching their shared probe_name column.
        setName(codesetRecord.getProbe().getProbeName());
        setProbeName(codesetRecord.getProbe().getProbeName());
        setSpeciesName(codesetRecord.getProbe().getSpeciesName());
        setSequence(codesetRecord.getProbe().getSequence());
        setGenomeStrand(codesetRecord.getProbe().getGenomeStrand());
        setGenomeBuild(codesetRecord.getProbe().getGenomeBuild());
        setChromosome(codesetRecord.getProbe().getChromosome());
        setStartPosition(codesetRecord.getProbe().getStartPos());
        setEndPosition(codesetRecord.getProbe().getEndPos());
        setAccessionNumber(codesetRecord.getAccession());
        setClassName(codesetRecord.getCodeClass().getName());
        setComments(codesetRecord.getComments());
        setClassSource(codesetRecord.getCodeClass().getSource());
        setClassActive(codesetRecord.getCodeClass().getActive());
        setClassPreparer(codesetRecord.getCodeClass().getPreparer());
        // A null class date is stored as an empty string rather than null; otherwise the date's
        // toString form is kept.
        setClassDate(codesetRecord.getCodeClass().getDate() != null ? codesetRecord.getCodeClass().getDate().toString() : "");
        setGeneId(codesetRecord.getProbe().getGene().getId());
        setAnnotation(codesetRecord.getAnnotation());
        setOrderNumber(codesetRecord.getOrderNumber());
        setSampleOrderNumber(codesetRecord.getSampleOrderNumber());
        // The cube position is the caller's argument, not read from the record.
        setPositionInDataCube(positionInDataCube);
        // The gene name comes from the record itself, not from the probe's gene used for geneId
        // above.
        setGeneName(codesetRecord.getGeneName());
        setCodesetName(codesetRecord.getCodeset().getCodesetName());
    }
}
