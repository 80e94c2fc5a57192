/*
 * Persistent row of a codeset, tied to a codeset, a code class and a probe, with an order number,
 * barcode, control count and positive flag. Average count, median and standard deviation are held
 * in memory only and set through setters, while two named queries fetch a codeset's records,
 * optionally filtered by code class name.
 */
package com.lorrivik.model.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "codeset_record")
@NamedQueries({
        // The name is kept in a constant so callers can refer to it without retyping the string.
        // The query lower-cases the stored class name, so :className must be passed in lower case:
        // 'Positive' in the table matches only 'positive'.
        @NamedQuery(name = CodesetRecord.QUERY_FIND_RECORD_BY_CODESET_AND_CLASS_NAME,
                query =
                        "from CodesetRecord s where " +
                        "s.codeset = :codeset and lower(codeClass.name) = :className"),
        @NamedQuery(name = "findRecordByCodeset",
                query = "from CodesetRecord s where s.codeset = :codeset")
})
public class CodesetRecord extends com.lorrivik.model.Entity {

    public static final String QUERY_FIND_RECORD_BY_CODESET_AND_CLASS_NAME = "findRecordByCodesetAndClassName";
    @Id
    @GeneratedValue
    private long id;
    @Column(name = "order_number")
    private int orderNumber;
    @Column(name = "barcode")
    private String barcode;
    @Column(name = "comments")
    private String comments;
    @Column(name = "control_count")
    private double controlCount;
    // Boxed, so it can be null as well as true or false.
    @Column(name = "positive_flag")
    private Boolean positiveFlag;
    // Owning side of Codeset.records; setting it here is what links the record to its codeset in
    // the database.
    @ManyToOne
    private Codeset codeset;
    @ManyToOne
    private CodeClass codeClass;
    @ManyToOne
    private Probe probe;
    // These three fields are transient: they start at zero on every load and are not written on
    // save.
    @Transient
    private double averageCount;
    @Transient
    private double median;
    @Transient
    private double standardDeviation;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }


    public Codeset getCodeset() {
        return codeset;
    }

    public void setCodeset(Codeset codeset) {
        this.codeset = codeset;
    }

    public CodeClass getCodeClass() {
        return codeClass;
    }

    public void setCodeClass(CodeClass codeClass) {
        this.codeClass = codeClass;
    }

    public Probe getProbe() {
        return probe;
    }

    public void setProbe(Probe probe) {
        this.probe = probe;
    }

    public double getControlCount() {
        return controlCount;
    }

    public void setControlCount(double controlCount) {
        this.controlCount = controlCount;
    }

    public Boolean getPositiveFlag() {
        return positiveFlag;
    }

    public void setPositiveFlag(Boolean positiveFlag) {
        this.positiveFlag = positiveFlag;
    }

    public double getAverageCount() {
        return averageCount;
    }

    public void setAverageCount(double averageCount) {
        this.averageCount = averageCount;
    }

    public double getMedian() {
        return median;
    }

    public void setMedian(double median) {
        this.median = median;
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    public void setStandardDeviation(double standardDeviation) {
        this.standardDeviation = standardDeviation;
    }

}
