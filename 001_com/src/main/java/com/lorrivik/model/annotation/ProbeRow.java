/*
 * Represents one probe annotation row that combines columns of the PROBE, CODESET_RECORD,
 * CODE_CLASS and CODESET tables, each mapped by an @EntityField annotation naming its table and
 * column. The PROBE id is the primary key that getPrimaryId reports. Fields without annotations,
 * such as the count statistics, cluster annotation, genomic coordinates and class date, are not
 * bound to a column and are filled only through setters or one of the two setAllFields methods.
 * One setAllFields overlays a few display values from a CodesetRecord. The other copies nearly
 * every field from a ProbeRowOld and takes the codeset id from the probe's first record.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.model.annotation.old.RowAnnotationOld;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Probe;

public class ProbeRow implements RowAnnotation, ClusterAnnotation {

    /**
     * Only this id carries primary = true; the ids of the other three tables are marked id = true
     * alone, and getPrimaryId returns this value.
     */
    @EntityField(table = "PROBE", column = "id", id = true, primary = true)
    private long probeId;

    /**
     * Both name and probeName map to PROBE.probe_name, so a loaded row starts with the same text
     * in each, but their setters are separate and the two can diverge afterwards.
     */
    @EntityField(table = "PROBE", column = "probe_name")
    private String name;

    @EntityField(table = "PROBE", column = "probe_name")
    private String probeName;



    @EntityField(table = "PROBE", column = "gene_id")
    private long geneId;

    /**
     * gene_name is read from PROBE here, but setAllFields(CodesetRecord) overwrites it with the
     * record's own gene name.
     */
    @EntityField(table = "PROBE", column = "gene_name")
    private String geneName;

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

    @EntityField(table = "PROBE", column = "start_pos")
    private int startPosition;

    @EntityField(table = "PROBE", column = "end_pos")
    private int endPosition;

    /**
     * The join identifiers of CODESET_RECORD, CODE_CLASS and CODESET are kept as plain long
     * values, which are 0 when the row is built with the no-argument constructor.
     */
    @EntityField(table = "CODESET_RECORD", column = "id", id = true)
    private long codesetRecordId;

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

    /**
     * Held as Integer, unlike the other int fields, so it can be null; the ProbeRowOld copy stores
     * 1 for true and 0 for false.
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

    /**
     * correctionNumber is text, not a number type, and is returned exactly as stored.
     */
    @EntityField(table = "CODESET_RECORD", column = "correction_number")
    private String correctionNumber;

    @EntityField(table = "CODE_CLASS", column = "id", id = true)
    private long codeClassId;

    @EntityField(table = "CODE_CLASS", column = "name")
    private String className;

    @EntityField(table = "CODE_CLASS", column = "source")
    private String classSource;

    @EntityField(table = "CODE_CLASS", column = "active")
    private int classActive;

    @EntityField(table = "CODE_CLASS", column = "preparer")
    private String classPreparer;

    /**
     * codesetId is mapped from CODESET.id here, and setAllFields(RowAnnotationOld, Probe) sets it
     * from the probe's first record instead.
     */
    @EntityField(table = "CODESET", column = "id", id = true)
    private long codesetId;

    @EntityField(table = "CODESET", column = "codeset_name")
    private String codesetName;


    private float averageCount;

    private float minCount;

    private float maxCount;

    private float median;

    private float stDev;

    private float cv;

    private boolean usingForContentNormalization;

    private String genomicCoordinates;

    private String clusterAnnotation;

    /**
     * classDate is text: setAllFields(CodesetRecord) stores the code class date's toString(), or
     * an empty string when that date is null.
     */
    private String classDate;

    public ProbeRow() {
    }

    /**
     * Sets only the five identifiers; every name, position, statistic and flag keeps its Java
     * default until it is set.
     */
    public ProbeRow(long probeId, long codesetRecordId, long codeClassId, long codesetId, long geneId) {
        this.probeId = probeId;
        this.codesetRecordId = codesetRecordId;
        this.codeClassId = codeClassId;
        this.codesetId = codesetId;
        this.geneId = geneId;
    }

    public long getCodesetId() {
        return codesetId;
    }

    public void setCodesetId(long codesetId) {
        this.codesetId = codesetId;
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
    public long getProbeId() {
        return probeId;
    }

    @Override
    public void setProbeId(long probeId) {
        this.probeId = probeId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getSpeciesName() {
        return speciesName;
    }

    @Override
    public void setSpeciesName(String speciesName) {
        this.speciesName = speciesName;
    }

    @Override
    public String getSequence() {
        return sequence;
    }

    @Override
    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    @Override
    public String getGenomeStrand() {
        return genomeStrand;
    }

    @Override
    public void setGenomeStrand(String genomeStrand) {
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
    public String getChromosome() {
        return chromosome;
    }

    @Override
    public void setChromosome(String chromosome) {
        this.chromosome = chromosome;
    }

    @Override
    public int getStartPosition() {
        return startPosition;
    }

    @Override
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public int getEndPosition() {
        return endPosition;
    }

    @Override
    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    @Override
    public long getCodesetRecordId() {
        return codesetRecordId;
    }

    @Override
    public void setCodesetRecordId(long codesetRecordId) {
        this.codesetRecordId = codesetRecordId;
    }

    @Override
    public String getAccessionNumber() {
        return accessionNumber;
    }

    @Override
    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public Integer getPositiveFlag() {
        return positiveFlag;
    }

    @Override
    public void setPositiveFlag(Integer positiveFlag) {
        this.positiveFlag = positiveFlag;
    }

    @Override
    public String getProteinName() {
        return proteinName;
    }

    @Override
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

    @Override
    public int getOrderNumber() {
        return orderNumber;
    }

    @Override
    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public int getSampleOrderNumber() {
        return sampleOrderNumber;
    }

    @Override
    public void setSampleOrderNumber(int sampleOrderNumber) {
        this.sampleOrderNumber = sampleOrderNumber;
    }

    @Override
    public long getCodeClassId() {
        return codeClassId;
    }

    @Override
    public void setCodeClassId(long codeClassId) {
        this.codeClassId = codeClassId;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public String getClassSource() {
        return classSource;
    }

    @Override
    public void setClassSource(String classSource) {
        this.classSource = classSource;
    }

    @Override
    public int getClassActive() {
        return classActive;
    }

    @Override
    public void setClassActive(int classActive) {
        this.classActive = classActive;
    }

    @Override
    public String getClassPreparer() {
        return classPreparer;
    }

    @Override
    public void setClassPreparer(String classPreparer) {
        this.classPreparer = classPreparer;
    }

    @Override
    public String getClassDate() {
        return classDate;
    }

    @Override
    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }

    @Override
    public long getGeneId() {
        return geneId;
    }

    @Override
    public void setGeneId(long geneId) {
        this.geneId = geneId;
    }

    @Override
    public float getAverageCount() {
        return averageCount;
    }

    @Override
    public void setAverageCount(float averageCount) {
        this.averageCount = averageCount;
    }

    @Override
    public float getMinCount() {
        return minCount;
    }

    @Override
    public void setMinCount(float minCount) {
        this.minCount = minCount;
    }

    @Override
    public float getMaxCount() {
        return maxCount;
    }

    @Override
    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public float getMedian() {
        return median;
    }

    @Override
    public void setMedian(float median) {
        this.median = median;
    }

    @Override
    public float getStDev() {
        return stDev;
    }

    @Override
    public void setStDev(float stDev) {
        this.stDev = stDev;
    }

    @Override
    public float getCv() {
        return cv;
    }

    @Override
    public void setCv(float cv) {
        this.cv = cv;
    }

    @Override
    public boolean getUsingForContentNormalization() {
        return usingForContentNormalization;
    }

    @Override
    public void setUsingForContentNormalization(boolean usingForContentNormalization) {
        this.usingForContentNormalization = usingForContentNormalization;
    }

    @Override
    public String getGenomicCoordinates() {
        return genomicCoordinates;
    }

    @Override
    public void setGenomicCoordinates(String genomicCoordinates) {
        this.genomicCoordinates = genomicCoordinates;
    }

    @Override
    public String getAnnotation() {
        return annotation;
    }

    @Override
    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /**
     * Returns the PROBE id, the field marked primary = true, rather than any of the joined table
     * ids.
     */
    @Override
    public long getPrimaryId() {
        return probeId;
    }

    /**
     * Overwrites six fields from a CodesetRecord and leaves the rest untouched: gene name, class
     * name and date, both order numbers and chromosome, on a row whose ids are already set. The
     * record's code class and probe must both be present, since their getters are called without
     * checks.
     */
    public void setAllFields(CodesetRecord codesetRecord) {
        setGeneName(codesetRecord.getGeneName());
        setClassName(codesetRecord.getCodeClass().getName());
        // getDate() is called twice, once to test for null and once for toString(); a null date
        // yields "", so classDate is never null after this call.
        setClassDate(codesetRecord.getCodeClass().getDate() != null ? codesetRecord.getCodeClass().getDate().toString() : "");
        setOrderNumber(codesetRecord.getOrderNumber());
        setSampleOrderNumber(codesetRecord.getSampleOrderNumber());
        // The chromosome comes from the record's probe, not from the record itself.
        setChromosome(codesetRecord.getProbe().getChromosome());
    }

    /**
     * Copies every mapped field and most statistics from a ProbeRowOld, so entity must be that
     * type or the cast throws ClassCastException.
     */
    @Override
    public void setAllFields(RowAnnotationOld entity, Probe probe) {
        ProbeRowOld castedEntity = (ProbeRowOld) entity;
        // The codeset id is read not from entity but from the first element of probe.getRecords(),
        // cast to CodesetRecord. The list must be non-empty and that element must be a
        // CodesetRecord; when a probe has several records, only the first decides.
        setCodesetId(((CodesetRecord) probe.getRecords().get(0)).getCodeset().getId());
        setClusterAnnotation(castedEntity.getClusterAnnotation());
        setGeneName(castedEntity.getGeneName());
        setProbeName(castedEntity.getProbeName());
        setCodesetName(castedEntity.getCodesetName());
        // probeId is overwritten as well, so after the call the row's primary id is the one held
        // by entity.
        setProbeId(castedEntity.getProbeId());
        setName(castedEntity.getName());
        setSpeciesName(castedEntity.getSpeciesName());
        setSequence(castedEntity.getSequence());
        setGenomeStrand(castedEntity.getGenomeStrand());
        setGenomeBuild(castedEntity.getGenomeBuild());
        setChromosome(castedEntity.getChromosome());
        setStartPosition(castedEntity.getStartPosition());
        setEndPosition(castedEntity.getEndPosition());
        // The CODESET_RECORD and CODE_CLASS ids come from entity, while the CODESET id above came
        // from the probe, so the ids are drawn from two different objects.
        setCodesetRecordId(castedEntity.getCodesetRecordId());
        setAccessionNumber(castedEntity.getAccessionNumber());
        setComments(castedEntity.getComments());
        // Converts the flag to the Integer column form: true becomes 1 and false becomes 0.
        setPositiveFlag(castedEntity.getPositiveFlag() ? 1 : 0);
        setOrderNumber(castedEntity.getOrderNumber());
        setSampleOrderNumber(castedEntity.getSampleOrderNumber());
        setCodeClassId(castedEntity.getCodeClassId());
        setClassName(castedEntity.getClassName());
        setClassSource(castedEntity.getClassSource());
        setClassActive(castedEntity.getClassActive());
        setClassPreparer(castedEntity.getClassPreparer());
        // classDate is copied as the string entity holds, so it is null here whenever entity's
        // value is null.
        setClassDate(castedEntity.getClassDate());
        setGeneId(castedEntity.getGeneId());
        // Statistics and flags are copied straight across, so they arrive as entity holds them
        // rather than being read from a table.
        setAverageCount(castedEntity.getAverageCount());
        setMinCount(castedEntity.getMinCount());
        setMaxCount(castedEntity.getMaxCount());
        setCv(castedEntity.getCv());
        setUsingForContentNormalization(castedEntity.getUsingForContentNormalization());
        setGenomicCoordinates(castedEntity.getGenomicCoordinates());
        setAnnotation(castedEntity.getAnnotation());
    }
}
