/*
 * Carries one codeset record as a row annotation. Columns of CODESET_RECORD, CODE_CLASS and
 * CODESET are bound to fields by annotations, and probe attributes live in an embedded ProbeInfo
 * object. Row statistics, cluster and display values are plain fields that only setters fill.
 * Every probe accessor forwards to probeInfo instead of a field of this class, so swapping that
 * object through setProbeInfo changes all probe values at once. setAllFields(CodesetRecord) copies
 * a subset of an entity's values; the row's three ids come from the constructor or their setters
 * instead.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EmbeddableEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.entity.CodesetRecord;

public class RecordRow implements
        RowAnnotation, ClusterAnnotation, ClassNameAnnotation, AnalyteTypeAnnotation {

    /**
     * Primary id of the row; getPrimaryId and getCodesetRecordId both return it.
     */
    @EntityField(table = "CODESET_RECORD", id = true, column = "id", primary = true)
    private long codesetRecordId;

    /**
     * name and geneName are both bound to gene_name, but their setters are independent and
     * setAllFields(CodesetRecord) updates only geneName, so the two can differ afterwards.
     */
    @EntityField(table = "CODESET_RECORD", column = "gene_name")
    private String name;

    @EntityField(table = "CODESET_RECORD", column = "gene_name")
    private String geneName;

    /**
     * Stored as text; setAllFields fills it from the label of the entity's analyte type, not from
     * the type itself.
     */
    @EntityField(table = "CODESET_RECORD", column = "analyte_type")
    private String analyteType;

    @EntityField(table = "CODESET_RECORD", column = "accession")
    private String accessionNumber;

    @EntityField(table = "CODESET_RECORD", column = "comments")
    private String comments;

    /**
     * Both order numbers are plain ints that setAllFields copies from the entity's matching
     * values.
     */
    @EntityField(table = "CODESET_RECORD", column = "order_number")
    private int orderNumber;

    @EntityField(table = "CODESET_RECORD", column = "sample_order_number")
    private int sampleOrderNumber;

    @EntityField(table = "CODESET_RECORD", column = "annotation")
    private String annotation;

    @EntityField(table = "CODESET_RECORD", column = "positive_flag")
    private boolean positiveFlag;

    @EntityField(table = "CODESET_RECORD", column = "protein_name")
    private String proteinName;

    @EntityField(table = "CODESET_RECORD", column = "cd_name")
    private String cdName;

    @EntityField(table = "CODESET_RECORD", column = "hugo_name")
    private String hugoName;

    @EntityField(table = "CODESET_RECORD", column = "clone_name")
    private String cloneName;

    /**
     * Like cdName, hugoName and cloneName, reached only through this class's own accessors, which
     * override no interface method.
     */
    @EntityField(table = "CODESET_RECORD", column = "correction_number")
    private String correctionNumber;


    /**
     * CODE_CLASS and CODESET ids are flagged as ids but not as primary, unlike codesetRecordId.
     */
    @EntityField(table = "CODE_CLASS", id = true, column = "id")
    private long codeClassId;

    @EntityField(table = "CODE_CLASS", column = "name")
    private String className;

    @EntityField(table = "CODE_CLASS", column = "source")
    private String classSource;

    /**
     * Kept as an int rather than a boolean, matching getClassActive in the interface.
     */
    @EntityField(table = "CODE_CLASS", column = "active")
    private int classActive;

    @EntityField(table = "CODE_CLASS", column = "preparer")
    private String classPreparer;

    /**
     * getCodesetId and setCodesetId are class-only accessors, while codesetName is exposed through
     * RowAnnotation.
     */
    @EntityField(table = "CODESET", id = true, column = "id")
    private long codesetId;

    @EntityField(table = "CODESET", column = "codeset_name")
    private String codesetName;

    /**
     * Created eagerly so the forwarding probe accessors work on a new row; passing null to
     * setProbeInfo would make each of them throw NullPointerException. Embedded from PROBE with
     * probe_id named as its primary id column.
     */
    @EmbeddableEntity(table = "PROBE", idColumn = "id", primaryIdColumn = "probe_id")
    private ProbeInfo probeInfo = new ProbeInfo();

    //FIELDS NOT MAPPED TO TABLE COLUMNS

    private float averageCount;

    /**
     * averageCount and the statistics from here through percentSamplesAboveThreshold have no
     * column mapping and stay 0 until their setters are called.
     */
    private float minCount;

    private float maxCount;

    private float median;

    private float stDev;

    private float cv;

    private float percentSamplesAboveThreshold;

    /**
     * Unmapped; false until setUsingForContentNormalization is called.
     */
    private boolean usingForContentNormalization;

    private String genomicCoordinates;

    /**
     * Unmapped; shared through ClusterAnnotation and null until set.
     */
    private String clusterAnnotation;

    /**
     * Unmapped; setAllFields(CodesetRecord) fills it with the text form of the code class date, or
     * an empty string rather than null when the class has no date.
     */
    private String classDate;

    /**
     * Sets the three table ids only; every other field keeps its default, except probeInfo, which
     * is already a fresh ProbeInfo.
     */
    public RecordRow(long codesetRecordId, long codeClassId, long codesetId) {
        this.codesetRecordId = codesetRecordId;
        this.codeClassId = codeClassId;
        this.codesetId = codesetId;
    }

    public RecordRow() {
    }

    /**
     * Same value as getCodesetRecordId.
     */
    public long getPrimaryId() {
        return codesetRecordId;
    }

    @Override
    public boolean getPositiveFlag() {
        return positiveFlag;
    }

    @Override
    public boolean getUsingForContentNormalization() {
        return usingForContentNormalization;
    }

    @Override
    public long getProbeId() {
        return probeInfo.getProbeId();
    }

    @Override
    public void setProbeId(long id) {
        probeInfo.setProbeId(id);
    }

    @Override
    public long getGeneId() {
        return probeInfo.getGeneId();
    }

    @Override
    public void setGeneId(long geneId) {
        probeInfo.setGeneId(geneId);
    }

    /**
     * Goes through getProbeInfo while its siblings read the field directly; both reach the same
     * object as long as getProbeInfo is not overridden.
     */
    @Override
    public String getProbeIdentifier() {
        return getProbeInfo().getProbeIdentifier();
    }

    @Override
    public void setProbeIdentifier(String probeIdentifier) {
        probeInfo.setProbeIdentifier(probeIdentifier);
    }

    @Override
    public String getProbeName() {
        return probeInfo.getProbeName();
    }

    @Override
    public void setProbeName(String probeName) {
        probeInfo.setProbeName(probeName);
    }

    @Override
    public String getChromosome() {
        return probeInfo.getChromosome();
    }

    @Override
    public void setChromosome(String chromosome) {
        probeInfo.setChromosome(chromosome);
    }

    @Override
    public int getStartPosition() {
        return probeInfo.getStartPosition();
    }

    @Override
    public void setStartPosition(int startPosition) {
        probeInfo.setStartPosition(startPosition);
    }

    @Override
    public int getEndPosition() {
        return probeInfo.getEndPosition();
    }

    @Override
    public void setEndPosition(int endPosition) {
        probeInfo.setEndPosition(endPosition);
    }

    @Override
    public String getSpeciesName() {
        return probeInfo.getSpeciesName();
    }

    @Override
    public void setSpeciesName(String speciesName) {
        probeInfo.setSpeciesName(speciesName);
    }

    @Override
    public String getSequence() {
        return probeInfo.getSequence();
    }

    @Override
    public void setSequence(String sequence) {
        probeInfo.setSequence(sequence);
    }

    @Override
    public String getGenomeStrand() {
        return probeInfo.getGenomeStrand();
    }

    @Override
    public void setGenomeStrand(String genomeStrand) {
        probeInfo.setGenomeStrand(genomeStrand);
    }

    @Override
    public String getGenomeBuild() {
        return probeInfo.getGenomeBuild();
    }

    @Override
    public void setGenomeBuild(String genomeBuild) {
        probeInfo.setGenomeBuild(genomeBuild);
    }

    /**
     * Copies gene name, class name and date, order numbers, analyte type label and accession.
     * getCodeClass and getAnalyteType are dereferenced without a check, so both must be non-null
     * or the call throws NullPointerException. name, the ids, the statistics and the remaining
     * class and probe fields are left unchanged.
     */
    public void setAllFields(CodesetRecord codesetRecord) {
        setGeneName(codesetRecord.getGeneName());
        setClassName(codesetRecord.getCodeClass().getName());
        // Example: a class whose date is null yields an empty classDate, never the text null.
        setClassDate(codesetRecord.getCodeClass().getDate() != null
                ? codesetRecord.getCodeClass().getDate().toString()
                : "");
        setOrderNumber(codesetRecord.getOrderNumber());
        setSampleOrderNumber(codesetRecord.getSampleOrderNumber());
        setAnalyteType(codesetRecord.getAnalyteType().getLabel());
        setAccessionNumber(codesetRecord.getAccession());
        // Without a probe, both the probe id and the chromosome keep whatever probeInfo already
        // held, so reusing a row can leave values from an earlier record.
        if (codesetRecord.getProbe() != null) {
            setProbeId(codesetRecord.getProbe().getId());
            setChromosome(codesetRecord.getProbe().getChromosome());
        }
    }

    @Override
    public long getCodesetRecordId() {
        return codesetRecordId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getGeneName() {
        return geneName;
    }

    @Override
    public String getAnalyteType() {
        return analyteType;
    }

    @Override
    public String getAccessionNumber() {
        return accessionNumber;
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public int getOrderNumber() {
        return orderNumber;
    }

    @Override
    public int getSampleOrderNumber() {
        return sampleOrderNumber;
    }

    @Override
    public String getAnnotation() {
        return annotation;
    }

    @Override
    public String getProteinName() {
        return proteinName;
    }

    public String getCdName() {
        return cdName;
    }

    public String getHugoName() {
        return hugoName;
    }

    public String getCloneName() {
        return cloneName;
    }

    public String getCorrectionNumber() {
        return correctionNumber;
    }

    @Override
    public long getCodeClassId() {
        return codeClassId;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getClassSource() {
        return classSource;
    }

    @Override
    public int getClassActive() {
        return classActive;
    }

    @Override
    public String getClassPreparer() {
        return classPreparer;
    }

    public long getCodesetId() {
        return codesetId;
    }

    @Override
    public String getCodesetName() {
        return codesetName;
    }

    /**
     * Returns the live object, not a copy, so changes made through it show up in every probe
     * getter of this row.
     */
    public ProbeInfo getProbeInfo() {
        return probeInfo;
    }

    @Override
    public float getAverageCount() {
        return averageCount;
    }

    @Override
    public float getMinCount() {
        return minCount;
    }

    @Override
    public float getMaxCount() {
        return maxCount;
    }

    @Override
    public float getMedian() {
        return median;
    }

    @Override
    public float getStDev() {
        return stDev;
    }

    @Override
    public float getCv() {
        return cv;
    }

    @Override
    public float getPercentSamplesAboveThreshold() {
        return percentSamplesAboveThreshold;
    }

    @Override
    public String getGenomicCoordinates() {
        return genomicCoordinates;
    }

    @Override
    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    @Override
    public String getClassDate() {
        return classDate;
    }

    @Override
    public void setCodesetRecordId(long codesetRecordId) {
        this.codesetRecordId = codesetRecordId;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setGeneName(String geneName) {
        // Changes only geneName; name keeps its own value.
        this.geneName = geneName;
    }

    @Override
    public void setAnalyteType(String analyteType) {
        this.analyteType = analyteType;
    }

    @Override
    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    @Override
    public void setComments(String comments) {
        this.comments = comments;
    }

    @Override
    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    @Override
    public void setSampleOrderNumber(int sampleOrderNumber) {
        this.sampleOrderNumber = sampleOrderNumber;
    }

    @Override
    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    @Override
    public void setPositiveFlag(boolean positiveFlag) {
        this.positiveFlag = positiveFlag;
    }

    @Override
    public void setProteinName(String proteinName) {
        this.proteinName = proteinName;
    }

    public void setCdName(String cdName) {
        this.cdName = cdName;
    }

    public void setHugoName(String hugoName) {
        this.hugoName = hugoName;
    }

    public void setCloneName(String cloneName) {
        this.cloneName = cloneName;
    }

    public void setCorrectionNumber(String correctionNumber) {
        this.correctionNumber = correctionNumber;
    }

    @Override
    public void setCodeClassId(long codeClassId) {
        this.codeClassId = codeClassId;
    }

    @Override
    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public void setClassSource(String classSource) {
        this.classSource = classSource;
    }

    @Override
    public void setClassActive(int classActive) {
        this.classActive = classActive;
    }

    @Override
    public void setClassPreparer(String classPreparer) {
        this.classPreparer = classPreparer;
    }

    public void setCodesetId(long codesetId) {
        this.codesetId = codesetId;
    }

    @Override
    public void setCodesetName(String codesetName) {
        this.codesetName = codesetName;
    }

    /**
     * Replaces the object that all probe accessors forward to; values set earlier through the
     * probe setters are no longer visible through this row.
     */
    public void setProbeInfo(ProbeInfo probeInfo) {
        this.probeInfo = probeInfo;
    }

    @Override
    public void setAverageCount(float averageCount) {
        this.averageCount = averageCount;
    }

    @Override
    public void setMinCount(float minCount) {
        this.minCount = minCount;
    }

    @Override
    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void setMedian(float median) {
        this.median = median;
    }

    @Override
    public void setStDev(float stDev) {
        this.stDev = stDev;
    }

    @Override
    public void setCv(float cv) {
        this.cv = cv;
    }

    @Override
    public void setPercentSamplesAboveThreshold(float percentSamplesAboveThreshold) {
        this.percentSamplesAboveThreshold = percentSamplesAboveThreshold;
    }

    @Override
    public void setUsingForContentNormalization(boolean usingForContentNormalization) {
        this.usingForContentNormalization = usingForContentNormalization;
    }

    @Override
    public void setGenomicCoordinates(String genomicCoordinates) {
        this.genomicCoordinates = genomicCoordinates;
    }

    @Override
    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    /**
     * Overwrites whatever setAllFields derived from the code class date.
     */
    @Override
    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }
}
