/*
 * Holds the fields of one record line from an RLF file. Each with-method stores its argument and
 * returns the same instance, so the importer chains them to fill a record straight from split
 * columns. Getters return the stored values unchanged.
 */
package com.lorrivik.services.importing.impl;

public class RlfRecord {
    /**
     * Zero-based index into the importer's class array; it is boxed, and callers unbox it when
     * they compare or index with it.
     */
    private Integer classification;
    private String sequence;
    private String barcode;
    private String geneName;
    private String probeName;
    private String species;
    private String accession;
    private String comments;

    public Integer getClassification() {
        return classification;
    }

    public RlfRecord withClassification(Integer classification) {
        this.classification = classification;
        return this;
    }

    public String getSequence() {
        return sequence;
    }

    public RlfRecord withSequence(String sequence) {
        this.sequence = sequence;
        return this;
    }

    public String getBarcode() {
        return barcode;
    }

    public RlfRecord withBarcode(String barcode) {
        this.barcode = barcode;
        return this;
    }


    public String getGeneName() {
        return geneName;
    }

    public RlfRecord withGeneName(String geneName) {
        this.geneName = geneName;
        return this;
    }

    public String getProbeName() {
        return probeName;
    }

    public RlfRecord withProbeName(String probeName) {
        this.probeName = probeName;
        return this;
    }

    public String getSpecies() {
        return species;
    }

    public RlfRecord withSpecies(String species) {
        this.species = species;
        return this;
    }

    public String getAccession() {
        return accession;
    }

    public RlfRecord withAccession(String accession) {
        this.accession = accession;
        return this;
    }


    public String getComments() {
        return comments;
    }

    public RlfRecord withComments(String comments) {
        this.comments = comments;
        return this;
    }
}
