package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentVisitor;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * Reflects data and settings, which are used to perform a normalization operation
 */
@Entity
@Table(name = "normalization_parameter")
@NamedQueries(
        @NamedQuery(name = "findNormParametersByExperiment", query = "from NormalizationParameter n where n.experiment = :experiment"))
public class NormalizationParameter extends com.lorrivik.model.Entity implements Cloneable {
    /**
     * A primitive long, zero until generated; createCopy resets it to zero so the copy is saved as
     * a new row.
     */
    @Id
    @GeneratedValue
    private long id;

    /* Type of gene's mean values during the Normalization process */
    @Column(name = "mean_type")
    private MeanType meanType = MeanType.Mean;

    /* Lower bound of the normalization range */
    @Column(name = "norm_range_min")
    private Double normRangeMin;

    /* Upper bound of the normalization range */
    @Column(name = "norm_range_max")
    private Double normRangeMax;

    /* Removes data, which is not in given range */
    @Column(name = "check_range_flag")
    private boolean removeNotInRangeFlag;

    /* Whether to scale data */
    @Column(name = "use_scaling")
    private boolean useScaling;

    /* Average brightness used during scale data operation */
    @Column(name = "scaling_avg_brightness")
    private Double scalingAvgBrightness = 1000000d;

    /* Defines the normalization type in terms of the way how housekeeping genes, positive controls etc.
     are taken into account */
    @Column(name = "normalization_type")
    private NormalizationType normalizationType;

    /* Set number of housekeeping genes, positive controls etc. (used for regular
     * types of normalization only). This belongs to corresponding codeset element info. */
    @Column(name = "set_number")
    private Long setNumber;


    /* Options for selection of house-keeping genes */
    @Column(name = "housekeeping_genes_option")
    private HousekeepingGenesOption housekeepingGenesOption = HousekeepingGenesOption.NA;

    /**
     * Enumeration of possible housekeeping genes selection options
     */
    public enum HousekeepingGenesOption {
        Top100,
        Housekeeping,
        All,
        NA,/* Default value. Used for NONE and For advanced normalization types. */
        Top3, /* Top 3 take only three genes */
        Ligation,
        Protein
    }


    /* Flag indicating whether this normalization parameter used for result calculation */
    @Column(name = "enabled")
    private boolean enabled = true;

    /**
     * Every parameter must have an experiment before it is persisted, and the named query by
     * experiment relies on this link.
     */
    @ManyToOne(optional = false)
    private Experiment experiment;

    /* Codeset records selected for current normalization  */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "normalization_parameter_to_records", joinColumns = @JoinColumn(name = "parameter_id",
            referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false))
    private List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();

    /* Normalization factors, which could be assigned by user */
    @LazyCollection(LazyCollectionOption.FALSE)
    @OneToMany(mappedBy = "normalizationParameter", cascade = CascadeType.ALL)
    private List<NormalizationFactor> userDefinedFactors = new ArrayList<NormalizationFactor>();

    /**
     * {@inheritDoc}
     */
    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Gets type of gene's mean values during the Normalization process
     * @return type of gene's mean
     */
    public MeanType getMeanType() {
        return meanType;
    }

    /**
     * Sets type of gene's mean values during the Normalization process
     * @param meanType the new value
     */
    public void setMeanType(MeanType meanType) {
        this.meanType = meanType;
    }

    /**
     * Gets minimal value that will be used in the normalization range check
     * @return the min value
     */
    public Double getNormRangeMin() {
        return normRangeMin;
    }

    /**
     * Sets minimal value that will be used in the normalization range check
     * @param normRangeMin the new min value
     */
    public void setNormRangeMin(Double normRangeMin) {
        this.normRangeMin = normRangeMin;
    }

    /**
     * Gets maximal value that will be used in the normalization range check
     * @return the max value
     */
    public Double getNormRangeMax() {
        return normRangeMax;
    }

    /**
     * Sets maximal value that will be used in the normalization range check
     * @param normRangeMax the new max value
     */
    public void setNormRangeMax(Double normRangeMax) {
        this.normRangeMax = normRangeMax;
    }

    /**
     * Checks whether we should exclude from analysis points which are not in given normalization range
     * @return whether we should exclude from analysis points which are not in given normalization range
     */
    public boolean isRemoveNotInRangeFlag() {
        return removeNotInRangeFlag;
    }

    /**
     * Sets flag indicating whether we exclude from analysis points which are not in given normalization range
     * @param removeNotInRangeFlag
     *            the new flag value
     */
    public void setRemoveNotInRangeFlag(boolean removeNotInRangeFlag) {
        this.removeNotInRangeFlag = removeNotInRangeFlag;
    }

    /**
     * Gets the expected brightness value for each lane
     * @return the expected brightness value for each lane
     */
    public Double getScalingAvgBrightness() {
        return scalingAvgBrightness;
    }

    /**
     * Sets the expected brightness value for each lane
     * @param scalingAvgBrightness the scalingAvgBrightness to set
     */
    public void setScalingAvgBrightness(Double scalingAvgBrightness) {
        this.scalingAvgBrightness = scalingAvgBrightness;
    }

    /**
     * Gets the experiment associated to this normalization parameter
     * @return the experiment associated to this normalization parameter
     */
    public Experiment getExperiment() {
        return experiment;
    }

    /**
     * Set the experiment associated to this normalization parameter
     * @param experiment the new experiment value
     */
    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    /**
     * Gets normalization type
     * @return normalization type
     */
    public NormalizationType getNormalizationType() {
        return normalizationType;
    }

    /**
     * Sets normalization type
     * @param normalizationType normalization type to be set
     */
    public void setNormalizationType(NormalizationType normalizationType) {
        this.normalizationType = normalizationType;
    }

    /**
     * Gets all codeset records that were selected for current normalization
     * @return selected codeset record entities
     */
    public List<CodesetRecord> getCodesetRecords() {
        return codesetRecords;
    }

    /**
     * Sets all codeset records that were selected for current normalization
     * @param codesetRecords records to be set
     */
    public void setCodesetRecords(List<CodesetRecord> codesetRecords) {
        this.codesetRecords = codesetRecords;
    }

    /**
     * Gets set number of Housekeeping genes, positive controls etc.
     * corresponding codeset element info.
     *
     * @return set number of Housekeeping genes, positive controls etc.
     */
    public Long getSetNumber() {
        return setNumber;
    }

    /**
     * Sets set number of Housekeeping genes, positive controls etc.
     *
     * @param setNumber new set number
     */
    public void setSetNumber(Long setNumber) {
        this.setNumber = setNumber;
    }

    /**
     * Gets flag indicating whether we should scale data
     * @return flag indicating whether we should scale data
     */
    public boolean getUseScaling() {
        return useScaling;
    }

    /**
     * Sets flag indicating whether we should use scaling
     * @param useScaling the new value
     */
    public void setUseScaling(boolean useScaling) {
        this.useScaling = useScaling;
    }

    /**
     * Gets the option used to select housekeeping genes.
     *
     * @return the option used to select housekeeping genes.
     */
    public HousekeepingGenesOption getHousekeepingGenesOption() {
        return housekeepingGenesOption;
    }

    /**
     * Sets the option used to select housekeeping genes.
     *
     * @param housekeepingGenesOption the new option.
     */
    public void setHousekeepingGenesOption(HousekeepingGenesOption housekeepingGenesOption) {
        this.housekeepingGenesOption = housekeepingGenesOption;
    }

    /**
     * Gets the flag indicating whether this normalization parameter used for result calculation
     *
     * @return the flag indicating whether this normalization parameter used for result calculation
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the flag indicating whether this normalization parameter used for result calculation
     *
     * @param enabled the new value
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gets normalization factors, which could be assigned by user
     * @return list of user defined normalization factors
     */
    public List<NormalizationFactor> getUserDefinedFactors() {
        return userDefinedFactors;
    }

    /**
     * Sets normalization factors, which could be assigned by user
     * @param userDefinedFactors
     *            list of user defined normalization factors to be set
     */
    public void setUserDefinedFactors(List<NormalizationFactor> userDefinedFactors) {
        this.userDefinedFactors = userDefinedFactors;
    }

    /**
     * Creates instance copy of current entity
     * @return cloned instance
     */
    public NormalizationParameter createCopy() {
        // The copy is shallow except for the records list, which is a new list holding the same
        // record entities, and the factors, which are new factors with the same values.
        NormalizationParameter clone = null;
        try {
            // Object.clone copies the fields one by one, so the copy keeps the same experiment
            // and the same range values as the original.
            clone = (NormalizationParameter) super.clone();
            // With the id reset to zero, the provider treats the copy as new and does not update
            // the original row.
            clone.setId(0);
            List<CodesetRecord> records = getCodesetRecords();
            // Calling getId on each record forces the records to load while this instance is still
            // attached, so that addAll below works on loaded entities.
            for (CodesetRecord record : records) {
                record.getId();
            }
            // The copy needs its own list; otherwise the records collection would be shared by two
            // entities.
            clone.setCodesetRecords(new ArrayList<CodesetRecord>());
            clone.getCodesetRecords().addAll(records);
            // The factors are cascaded with their parameter, so the copy gets its own factors that
            // point to it instead of sharing the original's list.
            clone.setUserDefinedFactors(new ArrayList<NormalizationFactor>());
            for (NormalizationFactor factor : getUserDefinedFactors()) {
                NormalizationFactor factorCopy = new NormalizationFactor(factor.getFactorValue());
                factorCopy.setNormalizationParameter(clone);
                clone.getUserDefinedFactors().add(factorCopy);
            }
        } catch (CloneNotSupportedException e) {
            // Cannot actually happen while the class implements Cloneable; it is wrapped only to
            // satisfy the checked exception.
            throw new RuntimeException(e);
        }
        return clone;
    }

    /**
     * Double dispatch, so the visitor runs its overload for NormalizationParameter.
     */
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }
}
