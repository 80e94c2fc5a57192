/*
 * Describes one probe row of an annotation table. It joins values tagged for four tables, PROBE,
 * CODESET_RECORD, CODE_CLASS and CODESET, with count statistics and labels that carry no column
 * tag. The constructor takes the five ids, setAllFields copies a handful of values from a
 * CodesetRecord and its code class and probe, and every other field is set through its own setter.
 * The @Override getters and setters serve the row, cluster, class-name and analyte-type annotation
 * interfaces.
 */
package com.lorrivik.model.annotation;

import com.lanteno.datacube.internal.impl.annotation.EntityField;
import com.lorrivik.model.entity.CodesetRecord;

public class ProbeRow implements RowAnnotation, ClusterAnnotation, ClassNameAnnotation, AnalyteTypeAnnotation {

    /**
     * This is the only field tagged primary = true. getPrimaryId and getProbeId both return it.
     */
    @EntityField(column = "id", table = "PROBE", primary = true, id = true)
    private long probeId;
    /**
     * Both name and probeName are tagged with the same probe_name column, yet they are separate
     * fields. setName and setProbeName each write only their own, and nothing here copies one into
     * the other.
     */
    @EntityField(column = "probe_name", table = "PROBE")
    private String name;
    @EntityField(column = "probe_identifier", table = "PROBE")
    private String probeIdentifier;
    @EntityField(column = "probe_name", table = "PROBE") //TODO: duplicate with name, remove ?
    private String probeName;
    /**
     * Set by the full constructor even though it is not an id-tagged field. setAllFields copies
     * the gene name but never the gene id.
     */
    @EntityField(column = "gene_id", table = "PROBE")
    private long geneId;
    @EntityField(column = "gene_name", table = "PROBE")
    private String geneName;
    @EntityField(column = "species_name", table = "PROBE")
    private String speciesName;
    @EntityField(column = "sequence", table = "PROBE")
    private String sequence;
    @EntityField(column = "genome_strand", table = "PROBE")
    private String genomeStrand;
    @EntityField(column = "genome_build", table = "PROBE")
    private String genomeBuild;
    @EntityField(column = "chromosome", table = "PROBE")
    private String chromosome;
    /**
     * Plain ints defaulting to 0, with no check here that start does not exceed end.
     */
    @EntityField(column = "start_pos", table = "PROBE")
    private int startPosition;
    @EntityField(column = "end_pos", table = "PROBE")
    private int endPosition;
    /**
     * These id-tagged fields of CODESET_RECORD, CODE_CLASS and CODESET are the other values the
     * full constructor takes besides probeId and geneId.
     */
    @EntityField(column = "id", id = true, table = "CODESET_RECORD")
    private long codesetRecordId;
    @EntityField(column = "accession", table = "CODESET_RECORD")
    private String accessionNumber;
    /**
     * Stored as text: setAllFields fills it with the label of the record's analyte type, not the
     * type object itself.
     */
    @EntityField(column = "analyte_type", table = "CODESET_RECORD")
    private String analyteType;
    @EntityField(column = "comments", table = "CODESET_RECORD")
    private String comments;
    @EntityField(column = "order_number", table = "CODESET_RECORD")
    private int orderNumber;
    @EntityField(column = "sample_order_number", table = "CODESET_RECORD")
    private int sampleOrderNumber;
    @EntityField(column = "annotation", table = "CODESET_RECORD")
    private String annotation;
    /**
     * A primitive boolean, so an unset row reads false.
     */
    @EntityField(column = "positive_flag", table = "CODESET_RECORD")
    private boolean positiveFlag;
    @EntityField(column = "protein_name", table = "CODESET_RECORD")
    private String proteinName;
    @EntityField(column = "cd_name", table = "CODESET_RECORD")
    private String cdName;
    @EntityField(column = "hugo_name", table = "CODESET_RECORD")
    private String hugoName;
    @EntityField(column = "clone_name", table = "CODESET_RECORD")
    private String cloneName;
    @EntityField(column = "correction_number", table = "CODESET_RECORD")
    private String correctionNumber;
    @EntityField(column = "id", id = true, table = "CODE_CLASS")
    private long codeClassId;
    @EntityField(column = "name", table = "CODE_CLASS")
    private String className;
    @EntityField(column = "source", table = "CODE_CLASS")
    private String classSource;
    /**
     * Held as an int, not a boolean. This class gives it no range or meaning beyond the value
     * stored.
     */
    @EntityField(column = "active", table = "CODE_CLASS")
    private int classActive;
    @EntityField(column = "preparer", table = "CODE_CLASS")
    private String classPreparer;
    @EntityField(column = "id", id = true, table = "CODESET")
    private long codesetId;
    @EntityField(column = "codeset_name", table = "CODESET")
    private String codesetName;
    /**
     * The count statistics are untagged floats that start at 0.0f. Only their setters change them,
     * and setAllFields leaves all of them alone.
     */
    private float averageCount;
    private float minCount;
    private float maxCount;
    private float median;
    private float stDev;
    private float cv;
    private float percentSamplesAboveThreshold;
    private boolean usingForContentNormalization;
    /**
     * A free-standing string: nothing here builds it from chromosome, startPosition or
     * endPosition.
     */
    private String genomicCoordinates;
    private String clusterAnnotation;
    /**
     * A String, not a date. It stays null until set, and after setAllFields it is never null for a
     * record whose code class has no date.
     */
    private String classDate;

    /**
     * Fills the five ids, including geneId. Every other String stays null, numbers stay 0, and
     * flags stay false.
     */
    public ProbeRow(long probeId, long codesetRecordId, long codeClassId, long codesetId, long geneId) {
        this.probeId = probeId;
        this.codesetRecordId = codesetRecordId;
        this.codeClassId = codeClassId;
        this.codesetId = codesetId;
        this.geneId = geneId;
    }

    /**
     * Returns the same value as getProbeId.
     */
    public long getPrimaryId() {
        return probeId;
    }

    @Override
    public boolean getPositiveFlag() {
        return positiveFlag;
    }

    @Override
    public boolean getUsingForContentNormalization() {
        return usingForContentNormalization;
    }

    /**
     * Copies eight values from the record, its code class and its probe, and leaves every other
     * field untouched. The chained calls mean a null record, code class, analyte type or probe
     * throws NullPointerException at the line that reaches it, and any fields set before that line
     * keep their new values.
     */
    public void setAllFields(CodesetRecord codesetRecord) {
        setGeneName(codesetRecord.getGeneName());
        setClassName(codesetRecord.getCodeClass().getName());
        // A null class date becomes "" rather than null. A date such as one built from a date-only
        // value is stored through its toString form, so any later reader receives text, not a
        // date.
        setClassDate(codesetRecord.getCodeClass().getDate() != null ? codesetRecord.getCodeClass().getDate().toString() : "");
        setOrderNumber(codesetRecord.getOrderNumber());
        setSampleOrderNumber(codesetRecord.getSampleOrderNumber());
        // Only the label is kept. If getAnalyteType returns null, this line throws, after gene
        // name, class name, class date and both order numbers have already been replaced.
        setAnalyteType(codesetRecord.getAnalyteType().getLabel());
        setAccessionNumber(codesetRecord.getAccession());
        // Overwrites any chromosome set earlier with the one from the record's probe, even when
        // that value is null. The positions and other probe fields are not copied.
        setChromosome(codesetRecord.getProbe().getChromosome());
    }


    @Override
    public long getProbeId() {
        return probeId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getProbeIdentifier() {
        return probeIdentifier;
    }

    @Override
    public String getProbeName() {
        return probeName;
    }

    @Override
    public long getGeneId() {
        return geneId;
    }

    @Override
    public String getGeneName() {
        return geneName;
    }

    @Override
    public String getSpeciesName() {
        return speciesName;
    }

    @Override
    public String getSequence() {
        return sequence;
    }

    @Override
    public String getGenomeStrand() {
        return genomeStrand;
    }

    @Override
    public String getGenomeBuild() {
        return genomeBuild;
    }

    @Override
    public String getChromosome() {
        return chromosome;
    }

    @Override
    public int getStartPosition() {
        return startPosition;
    }

    @Override
    public int getEndPosition() {
        return endPosition;
    }

    @Override
    public long getCodesetRecordId() {
        return codesetRecordId;
    }

    @Override
    public String getAccessionNumber() {
        return accessionNumber;
    }

    @Override
    public String getAnalyteType() {
        return analyteType;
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
    public void setProbeId(long probeId) {
        this.probeId = probeId;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setProbeIdentifier(String probeIdentifier) {
        this.probeIdentifier = probeIdentifier;
    }

    @Override
    public void setProbeName(String probeName) {
        this.probeName = probeName;
    }

    @Override
    public void setGeneId(long geneId) {
        this.geneId = geneId;
    }

    @Override
    public void setGeneName(String geneName) {
        this.geneName = geneName;
    }

    @Override
    public void setSpeciesName(String speciesName) {
        this.speciesName = speciesName;
    }

    @Override
    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    @Override
    public void setGenomeStrand(String genomeStrand) {
        this.genomeStrand = genomeStrand;
    }

    @Override
    public void setGenomeBuild(String genomeBuild) {
        this.genomeBuild = genomeBuild;
    }

    @Override
    public void setChromosome(String chromosome) {
        this.chromosome = chromosome;
    }

    @Override
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    @Override
    public void setCodesetRecordId(long codesetRecordId) {
        this.codesetRecordId = codesetRecordId;
    }

    @Override
    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    @Override
    public void setAnalyteType(String analyteType) {
        this.analyteType = analyteType;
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

    @Override
    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }

    /**
     * Leaves all five ids at 0, including the primary id, so getPrimaryId returns 0 until
     * setProbeId is called.
     */
    public ProbeRow(){}
}
