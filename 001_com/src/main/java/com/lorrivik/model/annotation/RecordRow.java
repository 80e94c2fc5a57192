/*
 * Holds one codeset record as a flat row that joins columns of the CODESET_RECORD, CODE_CLASS and
 * CODESET tables with an embedded PROBE entry, using @EntityField and @EmbeddableEntity to declare
 * which table and column each mapped field reads. Probe data lives in a separate ProbeInfo object,
 * and the probe accessors here forward to it rather than keeping their own copy. The summary
 * statistics, normalization flag, genomic coordinates, cluster annotation and class date carry no
 * mapping annotation and are filled through setters. Two setAllFields overloads fill a row, one
 * from a CodesetRecord entity and one from an older RecordRowOld row.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EmbeddableEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.model.annotation.old.RowAnnotationOld;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Probe;

/**
 * Implements both RowAnnotation and ClusterAnnotation, so one instance can be handed to code
 * expecting either type; its key is codesetRecordId, which getPrimaryId also returns.
 */
public class RecordRow implements RowAnnotation, ClusterAnnotation {

    /**
     * This is the only field marked primary = true; the CODE_CLASS and CODESET id fields are
     * marked id only, so this column identifies the row as a whole.
     */
    @EntityField(table = "CODESET_RECORD", column = "id", id = true, primary = true)
    private long codesetRecordId;
    /**
     * Both name and geneName are bound to gene_name, so a load through these mappings gives them
     * the same value, while the setters and setAllFields can later set them apart.
     */
    @EntityField(table = "CODESET_RECORD", column = "gene_name")
    private String name;
    @EntityField(table = "CODESET_RECORD", column = "gene_name")
    private String geneName;
    @EntityField(table = "CODESET_RECORD", column = "accession")
    private String accessionNumber;
    @EntityField(table = "CODESET_RECORD", column = "comments")
    private String comments;
    @EntityField(table = "CODESET_RECORD", column = "order_number")
    private int orderNumber;
    @EntityField(table = "CODESET_RECORD", column = "sample_order_number")
    private int sampleOrderNumber; // sample order
    @EntityField(table = "CODESET_RECORD", column = "annotation")
    private String annotation;
    /**
     * Boxed Integer, so it can hold null; the RecordRowOld copy stores 1 for true and 0 for false.
     */
    @EntityField(table = "CODESET_RECORD", column = "positive_flag")
    private Integer positiveFlag;
    @EntityField(table = "CODESET_RECORD", column = "protein_name")
    private String proteinName;
    @EntityField(table = "CODESET_RECORD", column = "cd_name")
    private String cdName;
    @EntityField(table = "CODESET_RECORD", column = "hugo_name")
    private String hugoName;
    @EntityField(table = "CODESET_RECORD", column = "clone_name")
    private String cloneName;
    @EntityField(table = "CODESET_RECORD", column = "correction_number")
    private String correctionNumber;

    /**
     * Id column of the joined CODE_CLASS table; the three-argument constructor sets it together
     * with codesetRecordId and codesetId.
     */
    @EntityField(table = "CODE_CLASS", column = "id", id = true)
    private long codeClassId;
    @EntityField(table = "CODE_CLASS", column = "name")
    private String className;
    @EntityField(table = "CODE_CLASS", column = "source")
    private String classSource;
    /**
     * Held as an int rather than a boolean and copied unchanged from RecordRowOld.
     */
    @EntityField(table = "CODE_CLASS", column = "active")
    private int classActive;
    @EntityField(table = "CODE_CLASS", column = "preparer")
    private String classPreparer;

    @EntityField(table = "CODESET", column = "id", id = true)
    private long codesetId;
    @EntityField(table = "CODESET", column = "codeset_name")
    private String codesetName;

    /**
     * Created up front so that the probe accessors, which all forward to this object, work on a
     * fresh row; the annotation names id and probe_id as the columns for the PROBE entry.
     */
    @EmbeddableEntity(table = "PROBE", idColumn = "id",primaryIdColumn = "probe_id")
    private ProbeInfo probeInfo = new ProbeInfo();

    private float averageCount;
    private float minCount;
    private float maxCount;
    private float median;
    private float stDev;
    private float cv;
    private boolean usingForContentNormalization;
    private String genomicCoordinates;
    private String clusterAnnotation;
    private String classDate;

    /**
     * Leaves every id at 0, every reference field null and probeInfo as a fresh ProbeInfo.
     */
    public RecordRow() {
    }

    /**
     * Sets only the three table ids; all other fields keep their defaults, so RecordRow(5, 2, 1)
     * has orderNumber 0, name null and an empty probeInfo.
     */
    public RecordRow(long codesetRecordId, long codeClassId, long codesetId) {
        this.codesetRecordId = codesetRecordId;
        this.codeClassId = codeClassId;
        this.codesetId = codesetId;
    }

    public ProbeInfo getProbeInfo() {
        return probeInfo;
    }

    /**
     * Replaces the holder every probe accessor forwards to; passing null makes getProbeName,
     * getChromosome and the other forwarding accessors throw NullPointerException.
     */
    public void setProbeInfo(ProbeInfo probeInfo) {
        this.probeInfo = probeInfo;
    }

    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    /**
     * Read from probeInfo, not from a field of this class.
     */
    public String getProbeName() {
        return probeInfo.getProbeName();
    }

    public void setProbeName(String probeName) {
        probeInfo.setProbeName(probeName);
    }

    public long getCodesetRecordId() {
        return codesetRecordId;
    }

    public void setCodesetRecordId(long codesetRecordId) {
        this.codesetRecordId = codesetRecordId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Integer getPositiveFlag() {
        return positiveFlag;
    }

    public void setPositiveFlag(Integer positiveFlag) {
        this.positiveFlag = positiveFlag;
    }

    public String getProteinName() {
        return proteinName;
    }

    public void setProteinName(String proteinName) {
        this.proteinName = proteinName;
    }

    public String getCdName() {
        return cdName;
    }

    public void setCdName(String cdName) {
        this.cdName = cdName;
    }

    public String getHugoName() {
        return hugoName;
    }

    public void setHugoName(String hugoName) {
        this.hugoName = hugoName;
    }

    public String getCloneName() {
        return cloneName;
    }

    public void setCloneName(String cloneName) {
        this.cloneName = cloneName;
    }

    public String getCorrectionNumber() {
        return correctionNumber;
    }

    public void setCorrectionNumber(String correctionNumber) {
        this.correctionNumber = correctionNumber;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getSampleOrderNumber() {
        return sampleOrderNumber;
    }

    public void setSampleOrderNumber(int sampleOrderNumber) {
        this.sampleOrderNumber = sampleOrderNumber;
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

    public String getClassSource() {
        return classSource;
    }

    public void setClassSource(String classSource) {
        this.classSource = classSource;
    }

    public int getClassActive() {
        return classActive;
    }

    public void setClassActive(int classActive) {
        this.classActive = classActive;
    }

    public String getClassPreparer() {
        return classPreparer;
    }

    public void setClassPreparer(String classPreparer) {
        this.classPreparer = classPreparer;
    }

    public String getClassDate() {
        return classDate;
    }

    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }

    public long getCodesetId() {
        return codesetId;
    }

    public void setCodesetId(long codesetId) {
        this.codesetId = codesetId;
    }

    public String getCodesetName() {
        return codesetName;
    }

    public void setCodesetName(String codesetName) {
        this.codesetName = codesetName;
    }

    /**
     * Gene id is kept on ProbeInfo, unlike geneName, which is a field of this row.
     */
    public long getGeneId() {
        return probeInfo.getGeneId();
    }

    public void setGeneId(long geneId) {
        probeInfo.setGeneId(geneId);
    }

    public long getProbeId() {
        return probeInfo.getProbeId();
    }

    public void setProbeId(long id) {
        probeInfo.setProbeId(id);
    }

    public String getChromosome() {
        return probeInfo.getChromosome();
    }

    public void setChromosome(String chromosome) {
        probeInfo.setChromosome(chromosome);
    }

    public int getStartPosition() {
        return probeInfo.getStartPosition();
    }

    public void setStartPosition(int startPosition) {
        probeInfo.setStartPosition(startPosition);
    }

    public int getEndPosition() {
        return probeInfo.getEndPosition();
    }

    public void setEndPosition(int endPosition) {
        probeInfo.setEndPosition(endPosition);
    }

    public String getSpeciesName() {
        return probeInfo.getSpeciesName();
    }

    public void setSpeciesName(String speciesName) {
        probeInfo.setSpeciesName(speciesName);
    }

    public String getSequence() {
        return probeInfo.getSequence();
    }

    public void setSequence(String sequence) {
        probeInfo.setSequence(sequence);
    }

    public String getGeneName() {
        return geneName;
    }

    public void setGeneName(String geneName) {
        this.geneName = geneName;
    }

    public String getGenomeStrand() {
        return probeInfo.getGenomeStrand();
    }

    public void setGenomeStrand(String genomeStrand) {
        probeInfo.setGenomeStrand(genomeStrand);
    }

    public String getGenomeBuild() {
        return probeInfo.getGenomeBuild();
    }

    public void setGenomeBuild(String genomeBuild) {
        probeInfo.setGenomeBuild(genomeBuild);
    }

    public float getAverageCount() {
        return averageCount;
    }

    public void setAverageCount(float averageCount) {
        this.averageCount = averageCount;
    }

    public float getMinCount() {
        return minCount;
    }

    public void setMinCount(float minCount) {
        this.minCount = minCount;
    }

    public float getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public float getMedian() {
        return median;
    }

    public void setMedian(float median) {
        this.median = median;
    }

    public float getStDev() {
        return stDev;
    }

    public void setStDev(float stDev) {
        this.stDev = stDev;
    }

    public float getCv() {
        return cv;
    }

    public void setCv(float cv) {
        this.cv = cv;
    }

    /**
     * Uses a get prefix rather than is, matching the RowAnnotation declaration.
     */
    public boolean getUsingForContentNormalization() {
        return usingForContentNormalization;
    }

    public void setUsingForContentNormalization(boolean usingForContentNormalization) {
        this.usingForContentNormalization = usingForContentNormalization;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /**
     * Returns the same value as getCodesetRecordId, the column marked primary.
     */
    public long getPrimaryId() {
        return codesetRecordId;
    }

    /**
     * Free-text coordinates kept apart from the chromosome, start and end held in probeInfo;
     * nothing here derives one from the other.
     */
    public void setGenomicCoordinates(String genomicCoordinates) {
        this.genomicCoordinates = genomicCoordinates;
    }

    public String getGenomicCoordinates() {
        return genomicCoordinates;
    }

    /**
     * Fills a subset from a CodesetRecord: gene name, class name and date, both order numbers and,
     * when a probe is attached, the chromosome; every other field keeps its current value.
     */
    public void setAllFields(CodesetRecord codesetRecord) {
        setGeneName(codesetRecord.getGeneName());
        // The record must have a code class; getCodeClass returning null throws
        // NullPointerException here, before the order numbers are set.
        setClassName(codesetRecord.getCodeClass().getName());
        // A null class date becomes the empty string, otherwise its toString text is stored, so
        // classDate is never null after this call.
        setClassDate(codesetRecord.getCodeClass().getDate() != null ? codesetRecord.getCodeClass().getDate().toString() : "");
        setOrderNumber(codesetRecord.getOrderNumber());
        setSampleOrderNumber(codesetRecord.getSampleOrderNumber());
        // Without a probe the chromosome in probeInfo is left as it was rather than cleared.
        if (codesetRecord.getProbe() != null) {
            setChromosome(codesetRecord.getProbe().getChromosome());
        }

    }

    /**
     * Copies an older-format row value by value; the entity must be a RecordRowOld.
     */
    @Override
    public void setAllFields(RowAnnotationOld entity, Probe probe) {
        // A RowAnnotationOld of any other class throws ClassCastException here, before any field
        // of this row changes.
        RecordRowOld castedEntity = (RecordRowOld) entity;

        setClusterAnnotation(castedEntity.getClusterAnnotation());
        // This and the other probe setters write into the current probeInfo, so the row must hold
        // a non-null ProbeInfo before this call.
        setProbeName(castedEntity.getProbeName());
        setCodesetRecordId(castedEntity.getCodesetRecordId());
        setName(castedEntity.getName());
        setAccessionNumber(castedEntity.getAccessionNumber());
        setComments(castedEntity.getComments());
        // The old row stores the flag as a boolean: true becomes 1 and false becomes 0.
        setPositiveFlag(castedEntity.getPositiveFlag()?1:0);
        setOrderNumber(castedEntity.getOrderNumber());
        setSampleOrderNumber(castedEntity.getSampleOrderNumber());
        setCodeClassId(castedEntity.getCodeClassId());
        setClassName(castedEntity.getClassName());
        setClassSource(castedEntity.getClassSource());
        setClassActive(castedEntity.getClassActive());
        setClassPreparer(castedEntity.getClassPreparer());
        setClassDate(castedEntity.getClassDate());
        setCodesetId(castedEntity.getCodesetId());
        setCodesetName(castedEntity.getCodesetName());
        setGeneId(castedEntity.getGeneId());
        setProbeId(castedEntity.getProbeId());
        setChromosome(castedEntity.getChromosome());
        setStartPosition(castedEntity.getStartPosition());
        setEndPosition(castedEntity.getEndPosition());
        setSpeciesName(castedEntity.getSpeciesName());
        setSequence(castedEntity.getSequence());
        setGeneName(castedEntity.getGeneName());
        setGenomeStrand(castedEntity.getGenomeStrand());
        setGenomeBuild(castedEntity.getGenomeBuild());
        // median, stDev, proteinName, cdName, hugoName, cloneName and correctionNumber are not
        // among the copied values, so they keep whatever this row held before.
        setAverageCount(castedEntity.getAverageCount());
        setMinCount(castedEntity.getMinCount());
        setMaxCount(castedEntity.getMaxCount());
        setCv(castedEntity.getCv());
        setUsingForContentNormalization(castedEntity.getUsingForContentNormalization());
        setAnnotation(castedEntity.getAnnotation());
        setGenomicCoordinates(castedEntity.getGenomicCoordinates());
    }
}
