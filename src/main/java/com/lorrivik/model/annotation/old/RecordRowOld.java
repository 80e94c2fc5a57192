/*
 * Carries one codeset record as a mutable bean. It holds EntityField-annotated ids for the record,
 * code class and codeset, plus unannotated gene and probe details, genome location, count
 * statistics, flags and text. Each accessor only reads or writes its own field, and none of them
 * derives or validates a value. getPrimaryId returns codesetRecordId, the id marked primary.
 */
package com.lorrivik.model.annotation.old;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.annotation.EntityField;

public class RecordRowOld implements AnnotationEntity {

    @EntityField(table = "CODESET_RECORD", column = "id", id = true, primary = true)
    private Long codesetRecordId;
    @EntityField(table = "CODE_CLASS", column = "id", id = true)
    private Long codeClassId;
    @EntityField(table = "CODESET", column = "id", id = true)
    private Long codesetId;
    /**
     * geneId and probeId are stored as plain values next to their names, with no EntityField
     * annotation, unlike the three ids above.
     */
    private Long geneId;
    private String geneName;
    private Long probeId;
    private String probeName;
    private String genomeStrand;
    private String speciesName;
    /**
     * Sequence, strand, build and chromosome are free Strings, and nothing here checks their form
     * or that they agree with genomicCoordinates.
     */
    private String sequence;
    private String genomeBuild;
    private String chromosome;
    /**
     * The start and end positions are primitive ints that default to 0, and no code here checks
     * that startPosition is not above endPosition.
     */
    private int startPosition;
    private int endPosition;
    /**
     * The count statistics are floats that default to 0.0f and are set independently, so min,
     * average and max are not kept in order here.
     */
    private float averageCount;
    private float minCount;
    private float maxCount;
    private float cv;
    /**
     * Both booleans read false until set.
     */
    private boolean usingForContentNormalization;
    private boolean positiveFlag;
    /**
     * Defaults to 0, so an unset position cannot be told apart from position 0.
     */
    private int positionInDataCube;
    /**
     * genomicCoordinates is stored independently of chromosome, startPosition and endPosition, so
     * setting one does not update the others.
     */
    private String genomicCoordinates;
    private String clusterAnnotation;
    /**
     * Kept as a String, so no date parsing or format check happens here.
     */
    private String classDate;

    /**
     * Implements the AnnotationEntity id accessor by unboxing codesetRecordId, so it throws
     * NullPointerException while that field is null.
     */
    public long getPrimaryId() {
        return codesetRecordId;
    }

    /**
     * Named with get rather than is for a boolean, so anything that finds the accessor by name
     * must look for getUsingForContentNormalization.
     */
    public boolean getUsingForContentNormalization() {
        return usingForContentNormalization;
    }

    public Long getCodesetRecordId() {
        return codesetRecordId;
    }

    public Long getCodeClassId() {
        return codeClassId;
    }

    public Long getCodesetId() {
        return codesetId;
    }

    public Long getGeneId() {
        return geneId;
    }

    public String getGeneName() {
        return geneName;
    }

    public Long getProbeId() {
        return probeId;
    }

    public String getProbeName() {
        return probeName;
    }

    public String getGenomeStrand() {
        return genomeStrand;
    }

    public String getSpeciesName() {
        return speciesName;
    }

    public String getSequence() {
        return sequence;
    }

    public String getGenomeBuild() {
        return genomeBuild;
    }

    public String getChromosome() {
        return chromosome;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public float getAverageCount() {
        return averageCount;
    }

    public float getMinCount() {
        return minCount;
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCv() {
        return cv;
    }

    public int getPositionInDataCube() {
        return positionInDataCube;
    }

    public String getGenomicCoordinates() {
        return genomicCoordinates;
    }

    public String getClusterAnnotation() {
        return clusterAnnotation;
    }

    public String getClassDate() {
        return classDate;
    }

    public void setCodesetRecordId(Long codesetRecordId) {
        this.codesetRecordId = codesetRecordId;
    }

    public void setCodeClassId(Long codeClassId) {
        this.codeClassId = codeClassId;
    }

    public void setCodesetId(Long codesetId) {
        this.codesetId = codesetId;
    }

    public void setGeneId(Long geneId) {
        this.geneId = geneId;
    }

    public void setGeneName(String geneName) {
        this.geneName = geneName;
    }

    public void setProbeId(Long probeId) {
        this.probeId = probeId;
    }

    public void setProbeName(String probeName) {
        this.probeName = probeName;
    }

    public void setGenomeStrand(String genomeStrand) {
        this.genomeStrand = genomeStrand;
    }

    public void setSpeciesName(String speciesName) {
        this.speciesName = speciesName;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setGenomeBuild(String genomeBuild) {
        this.genomeBuild = genomeBuild;
    }

    public void setChromosome(String chromosome) {
        this.chromosome = chromosome;
    }

    /**
     * Stores the value as given, negative numbers included, without comparing it to endPosition.
     */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setAverageCount(float averageCount) {
        this.averageCount = averageCount;
    }

    public void setMinCount(float minCount) {
        this.minCount = minCount;
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public void setCv(float cv) {
        this.cv = cv;
    }

    public void setUsingForContentNormalization(boolean usingForContentNormalization) {
        this.usingForContentNormalization = usingForContentNormalization;
    }

    public void setPositiveFlag(boolean positiveFlag) {
        this.positiveFlag = positiveFlag;
    }

    public void setPositionInDataCube(int positionInDataCube) {
        this.positionInDataCube = positionInDataCube;
    }

    public void setGenomicCoordinates(String genomicCoordinates) {
        this.genomicCoordinates = genomicCoordinates;
    }

    public void setClusterAnnotation(String clusterAnnotation) {
        this.clusterAnnotation = clusterAnnotation;
    }

    public void setClassDate(String classDate) {
        this.classDate = classDate;
    }
}
