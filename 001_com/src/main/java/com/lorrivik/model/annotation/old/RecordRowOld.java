/*
 * Holds one codeset record row as a mutable bean. The first group of fields is tagged with
 * @EntityField table and column names across CODESET_RECORD, CODE_CLASS and CODESET; the fields
 * after them are plain. A row is usually made with its three ids through the three-argument
 * constructor, then setAllFields copies the record's text, class, codeset and probe values into
 * it. Counts, cv, flags, cluster annotation and genomic coordinates are filled only through their
 * own setters.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.annotation.ClusterAnnotation;
import com.lorrivik.model.entity.CodesetRecord;

public class RecordRowOld implements RowAnnotationOld, ClusterAnnotation {

    /**
     * Tagged both id and primary, while the CODE_CLASS and CODESET ids below are tagged id only;
     * getPrimaryId reads this field, so it serves as the row's main key.
     */
    @EntityField(table = "CODESET_RECORD", column = "id", id = true, primary = true)
    private Long codesetRecordId;
    @EntityField(table = "CODESET_RECORD", column = "gene_name")
    private String name;
    @EntityField(table = "CODESET_RECORD", column = "accession")
    private String accessionNumber;
    @EntityField(table = "CODESET_RECORD", column = "comments")
    private String comments;
    /**
     * Primitive int, so a row that never went through setAllFields reports 0 here rather than
     * null.
     */
    @EntityField(table = "CODESET_RECORD", column = "order_number")
    private int orderNumber;
    @EntityField(table = "CODESET_RECORD", column = "sample_order_number")
    private int sampleOrderNumber;
    @EntityField(table = "CODESET_RECORD", column = "annotation")
    private String annotation;
    @EntityField(table = "CODE_CLASS", column = "id", id = true)
    private Long codeClassId;
    @EntityField(table = "CODE_CLASS", column = "name")
    private String className;
    @EntityField(table = "CODE_CLASS", column = "source")
    private String classSource;
    /**
     * Kept as the raw int from the code class's getActive, with no conversion to boolean.
     */
    @EntityField(table = "CODE_CLASS", column = "active")
    private int classActive;
    @EntityField(table = "CODE_CLASS", column = "preparer")
    private String classPreparer;
    @EntityField(table = "CODESET", column = "id", id = true)
    private Long codesetId;
    @EntityField(table = "CODESET", column = "codeset_name")
    private String codesetName;


    private Long geneId;
    private String geneName;
    private Long probeId;
    private String probeName;
    private String genomeStrand;
    private String speciesName;
    private String sequence;
    private String genomeBuild;
    private String chromosome;
    private int startPosition;
    private int endPosition;
    private float averageCount;
    private float minCount;
    private float maxCount;
    private float cv;
    private boolean usingForContentNormalization;
    /**
     * Holds the index passed as the second argument of setAllFields; nothing in this class checks
     * its range.
     */
    private int positionInDataCube;
    private String genomicCoordinates;
    private String clusterAnnotation;
    private String classDate;
    private boolean positiveFlag;


    /**
     * Leaves every field at its default, including the three ids, and setAllFields does not set
     * them, so setCodesetRecordId must be called before getPrimaryId.
     */
    public RecordRowOld() {
    }

    /**
     * Sets only the three key fields; setAllFields is needed afterwards to fill the rest.
     */
    public RecordRowOld(Long codesetRecordId, Long codeClassId, Long codesetId) {
        this.codesetRecordId = codesetRecordId;
        this.codeClassId = codeClassId;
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

    public String getProbeName() {
        return probeName;
    }

    public void setProbeName(String probeName) {
        this.probeName = probeName;
    }

    public Long getCodesetRecordId() {
        return codesetRecordId;
    }

    public void setCodesetRecordId(Long codesetRecordId) {
        this.codesetRecordId = codesetRecordId;
    }

    /**
     * name is a separate field from geneName, although setAllFields fills both from the record's
     * gene name.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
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

    @Override
    public boolean getPositiveFlag() {
        return positiveFlag;
    }

    @Override
    public void setPositiveFlag(boolean positiveFlag) {
        this.positiveFlag = positiveFlag;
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

    public Long getCodeClassId() {
        return codeClassId;
    }

    public void setCodeClassId(Long codeClassId) {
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

    public Long getCodesetId() {
        return codesetId;
    }

    public void setCodesetId(Long codesetId) {
        this.codesetId = codesetId;
    }

    public String getCodesetName() {
        return codesetName;
    }

    public void setCodesetName(String codesetName) {
        this.codesetName = codesetName;
    }

    public Long getGeneId() {
        return geneId;
    }

    public void setGeneId(Long geneId) {
        this.geneId = geneId;
    }

    public Long getProbeId() {
        return probeId;
    }

    public void setProbeId(Long id) {
        this.probeId = id;
    }

    public String getChromosome() {
        return chromosome;
    }

    public void setChromosome(String chromosome) {
        this.chromosome = chromosome;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public String getSpeciesName() {
        return speciesName;
    }

    public void setSpeciesName(String speciesName) {
        this.speciesName = speciesName;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getGeneName() {
        return geneName;
    }

    public void setGeneName(String geneName) {
        this.geneName = geneName;
    }

    public String getGenomeStrand() {
        return genomeStrand;
    }

    public void setGenomeStrand(String genomeStrand) {
        this.genomeStrand = genomeStrand;
    }

    public String getGenomeBuild() {
        return genomeBuild;
    }

    public void setGenomeBuild(String genomeBuild) {
        this.genomeBuild = genomeBuild;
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

    public float getCv() {
        return cv;
    }

    public void setCv(float cv) {
        this.cv = cv;
    }

    public boolean getUsingForContentNormalization() {
        return usingForContentNormalization;
    }

    public void setUsingForContentNormalization(boolean usingForContentNormalization) {
        this.usingForContentNormalization = usingForContentNormalization;
    }

    public int getPositionInDataCube() {
        return positionInDataCube;
    }

    public void setPositionInDataCube(int positionInDataCube) {
        this.positionInDataCube = positionInDataCube;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /**
     * Unboxes codesetRecordId to a primitive long, so it throws NullPointerException when that id
     * was never set, as after the no-argument constructor.
     */
    public long getPrimaryId() {
        return codesetRecordId;
    }

    public void setGenomicCoordinates(String genomicCoordinates) {
        this.genomicCoordinates = genomicCoordinates;
    }

    public String getGenomicCoordinates() {
        return genomicCoordinates;
    }

    /**
     * Copies values from a CodesetRecord into this row. The record's code class and codeset must
     * be non-null, and when a probe is present its gene must be non-null too, because each is
     * dereferenced without a check. The three id fields and the unannotated statistics and flags
     * are not touched.
     */
    public void setAllFields(CodesetRecord codesetRecord, int positionInDataCube) {
        // Both setters take the same gene name, so after this call getName and getGeneName return
        // equal strings.
        setName(codesetRecord.getGeneName());
        setGeneName(codesetRecord.getGeneName());
        setAnnotation(codesetRecord.getAnnotation());
        setAccessionNumber(codesetRecord.getAccession());
        setClassName(codesetRecord.getCodeClass().getName());
        setComments(codesetRecord.getComments());
        setClassSource(codesetRecord.getCodeClass().getSource());
        setClassActive(codesetRecord.getCodeClass().getActive());
        setCodesetName(codesetRecord.getCodeset().getCodesetName());
        setClassPreparer(codesetRecord.getCodeClass().getPreparer());
        // A missing class date is stored as an empty string instead of null, so getClassDate never
        // returns null after this call; otherwise the date's toString text is stored.
        setClassDate(codesetRecord.getCodeClass().getDate() != null ? codesetRecord.getCodeClass().getDate().toString() : "");
        // With a probe, the gene id, probe id and all genome location values come from the probe
        // and its gene.
        if (codesetRecord.getProbe() != null) {
            setGeneId(codesetRecord.getProbe().getGene().getId());
            setProbeId(codesetRecord.getProbe().getId());
            setProbeName(codesetRecord.getProbe().getProbeName());
            setSpeciesName(codesetRecord.getProbe().getSpeciesName());
            setSequence(codesetRecord.getProbe().getSequence());
            setGenomeStrand(codesetRecord.getProbe().getGenomeStrand());
            setGenomeBuild(codesetRecord.getProbe().getGenomeBuild());
            setChromosome(codesetRecord.getProbe().getChromosome());
            setStartPosition(codesetRecord.getProbe().getStartPos());
            setEndPosition(codesetRecord.getProbe().getEndPos());
        } else {
            // Without a probe, both ids become 0 and probe name, chromosome, species and sequence
            // become empty strings. Genome strand, genome build and the start and end positions
            // are not assigned in this branch, so they keep whatever values the row already held.
            setGeneId(0L);
            setProbeId(0L);
            setProbeName("");
            setChromosome("");
            setSpeciesName("");
            setSequence("");
        }
        // These run in both branches, after the probe values are settled.
        setOrderNumber(codesetRecord.getOrderNumber());
        setSampleOrderNumber(codesetRecord.getSampleOrderNumber());
        setPositionInDataCube(positionInDataCube);

    }
}
