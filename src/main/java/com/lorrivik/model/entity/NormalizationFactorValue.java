/*
 * JPA entity mapped to the normalization_factor_value table that stores one float factor, tagged
 * with its normalization type, analyte type, QC flag and exclusion flag. It links many-to-one to a
 * NormalizedData row. Callers fill it through the full constructor and then attach it with
 * setNormalizedData, or JPA builds it through the no-argument constructor and the fields.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.QCFlag;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Normalization factor value object.
 */
@Entity
@Table(name = "normalization_factor_value")
public class NormalizationFactorValue extends com.lorrivik.model.Entity {   

    /**
     * The database identity column assigns the id, so a new instance holds 0 until it is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /**
     * Enum fields here are stored by constant name, so reordering constants is harmless but
     * renaming one breaks reading rows that hold the old name.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "normalization_type")
    private NormalizationType type;

    @Enumerated(EnumType.STRING)
    @Column(name = "analyte_type")
    private AnalyteType analyteType;

    /**
     * The column is not nullable and the field is a primitive, so it is never null and starts
     * false.
     */
    @Column(name = "shared_between_some_analyte_types", nullable = false)
    private boolean sharedBetweenSomeAnalyteTypes;
    
    @Column(name = "analyte_types_as_string")
    private String analyteTypesAsString;
    
    /**
     * This default of NO applies only on the no-argument path; the full constructor overwrites it
     * with its argument, even a null one.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "qc_flag")
    private QCFlag qcFlag = QCFlag.NO;
    
    @Column(name = "excluded_from_experiment", nullable = false)
    private boolean excluded = false;
    
    /**
     * Stored as a float, so a double from the caller is narrowed first: 1.23456789 becomes about
     * 1.2345679.
     */
    @Column(name = "factor_value")
    private float value;
    
    /**
     * Persist and merge cascade to the linked NormalizedData, so saving this value also saves a
     * new or detached NormalizedData. Removing this value leaves the NormalizedData in place.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
    private NormalizedData normalizedData;
    
    /**
     * Sets every column except id and normalizedData. The link to NormalizedData must be set
     * separately before saving if the row needs it.
     */
    public NormalizationFactorValue(final NormalizationType type, final AnalyteType analyteType,
            final boolean sharedBetweenSomeAnalyteTypes, final String relatedAnalyteTypesAsString,
            final QCFlag qcFlag, final boolean excluded, final float factorValue) {
        this.type = type;
        this.analyteType = analyteType;
        this.sharedBetweenSomeAnalyteTypes = sharedBetweenSomeAnalyteTypes;
        this.analyteTypesAsString = relatedAnalyteTypesAsString;
        this.qcFlag = qcFlag;
        this.excluded = excluded;
        this.value = factorValue;
    }

    /**
     * Used by JPA when loading rows. It leaves qcFlag at NO, excluded false, value 0 and every
     * reference null.
     */
    public NormalizationFactorValue() {

    }
    
    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @return the type
     */
    public NormalizationType getType() {
        return type;
    }

    /**
     * @return the analyteType
     */
    public AnalyteType getAnalyteType() {
        return analyteType;
    }

    /**
     * @return the sharedBetweenSomeAnalyteTypes
     */
    public boolean isSharedBetweenSomeAnalyteTypes() {
        return sharedBetweenSomeAnalyteTypes;
    }

    /**
     * @return the analyteTypesAsString
     */
    public String getAnalyteTypesAsString() {
        return analyteTypesAsString;
    }

    /**
     * @return the qcFlag
     */
    public QCFlag getQcFlag() {
        return qcFlag;
    }

    /**
     * @return the excluded
     */
    public boolean isExcluded() {
        return excluded;
    }

    /**
     * @return the value
     */
    public float getValue() {
        return value;
    }

    /**
     * @return the normalizedData
     */
    public NormalizedData getNormalizedData() {
        return normalizedData;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @param type the type to set
     */
    public void setType(NormalizationType type) {
        this.type = type;
    }

    /**
     * @param analyteType the analyteType to set
     */
    public void setAnalyteType(AnalyteType analyteType) {
        this.analyteType = analyteType;
    }

    /**
     * @param sharedBetweenSomeAnalyteTypes the sharedBetweenSomeAnalyteTypes to set
     */
    public void setSharedBetweenSomeAnalyteTypes(boolean sharedBetweenSomeAnalyteTypes) {
        this.sharedBetweenSomeAnalyteTypes = sharedBetweenSomeAnalyteTypes;
    }

    /**
     * @param analyteTypesAsString the analyteTypesAsString to set
     */
    public void setAnalyteTypesAsString(String analyteTypesAsString) {
        this.analyteTypesAsString = analyteTypesAsString;
    }

    /**
     * @param qcFlag the qcFlag to set
     */
    public void setQcFlag(QCFlag qcFlag) {
        this.qcFlag = qcFlag;
    }

    /**
     * @param excluded the excluded to set
     */
    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    /**
     * @param value the value to set
     */
    public void setValue(float value) {
        this.value = value;
    }

    /**
     * @param normalizedData the normalizedData to set
     */
    public void setNormalizedData(NormalizedData normalizedData) {
        this.normalizedData = normalizedData;
    }        
}
