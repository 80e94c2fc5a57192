/*
 * Persistent JPA entity for the normalization_parameter table, holding one normalization setting
 * of an ExperimentOld: mean type, range bounds, scaling, housekeeping option, set number and the
 * codeset records it applies to. createCopy makes an unsaved duplicate that points at the same
 * records, and accept hands the object to an ExperimentVisitor. migrate builds the current-model
 * NormalizationParameter, mapping each enum by constant name and each record through a map keyed
 * by order number.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.migration.ExperimentVisitor;
import com.lorrivik.model.migration.MeanType;
import com.lorrivik.model.migration.NormalizationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "normalization_parameter")
public class NormalizationParameterOld extends com.lorrivik.model.Entity implements Cloneable {

    /**
     * NA is the value a new parameter starts with; migrate maps each constant to the same-named
     * constant of the current model's enum.
     */
    public static enum HousekeepingGenesOption {
        Top100, Housekeeping, All, NA
    }

    @Id
    @GeneratedValue
    private long id;

    /**
     * Defaults to Mean; migrate reads its name(), so it must not be null when migrating.
     */
    @Column(name = "mean_type")
    private MeanType meanType = MeanType.Mean;

    @Column(name = "norm_range_min")
    private Double normRangeMin;

    @Column(name = "norm_range_max")
    private Double normRangeMax;

    @Column(name = "check_range_flag")
    private boolean removeNotInRangeFlag;

    @Column(name = "use_scaling")
    private boolean useScaling;

    /**
     * Defaults to 1e6 on new instances; being a boxed Double, it can still be set to null.
     */
    @Column(name = "scaling_avg_brightness")
    private Double scalingAvgBrightness = 1e6;

    @Column(name = "normalization_type")
    private NormalizationType normalizationType;

    /**
     * Boxed Integer; migrate unboxes it and throws NullPointerException when it is null.
     */
    @Column(name = "set_number")
    private Integer setNumber;

    @Column(name = "housekeeping_genes_option")
    private HousekeepingGenesOption housekeepingGenesOption = HousekeepingGenesOption.NA;

    @Column(name = "enabled")
    private boolean enabled = true;

    /**
     * optional = false means a parameter cannot be stored without an owning experiment.
     */
    @ManyToOne(optional = false)
    private ExperimentOld experiment;

    /**
     * Eagerly loaded through the normalization_parameter_to_records join table; getCodesetRecords
     * hands out this same mutable list.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "normalization_parameter_to_records", joinColumns = @JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false), inverseJoinColumns = @JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false))
    private List<CodesetRecordOld> codesetRecords = new ArrayList<CodesetRecordOld>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MeanType getMeanType() {
        return meanType;
    }

    public void setMeanType(MeanType meanType) {
        this.meanType = meanType;
    }

    public Double getNormRangeMin() {
        return normRangeMin;
    }

    public void setNormRangeMin(Double normRangeMin) {
        this.normRangeMin = normRangeMin;
    }

    public Double getNormRangeMax() {
        return normRangeMax;
    }

    public void setNormRangeMax(Double normRangeMax) {
        this.normRangeMax = normRangeMax;
    }

    public boolean isRemoveNotInRangeFlag() {
        return removeNotInRangeFlag;
    }

    public void setRemoveNotInRangeFlag(boolean removeNotInRangeFlag) {
        this.removeNotInRangeFlag = removeNotInRangeFlag;
    }

    public Double getScalingAvgBrightness() {
        return scalingAvgBrightness;
    }

    public void setScalingAvgBrightness(Double scalingAvgBrightness) {
        this.scalingAvgBrightness = scalingAvgBrightness;
    }

    public ExperimentOld getExperiment() {
        return experiment;
    }

    public void setExperiment(ExperimentOld experiment) {
        this.experiment = experiment;
    }

    public NormalizationType getNormalizationType() {
        return normalizationType;
    }

    public void setNormalizationType(NormalizationType normalizationType) {
        this.normalizationType = normalizationType;
    }

    public List<CodesetRecordOld> getCodesetRecords() {
        return codesetRecords;
    }

    public void setCodesetRecords(List<CodesetRecordOld> codesetRecords) {
        this.codesetRecords = codesetRecords;
    }

    public Integer getSetNumber() {
        return setNumber;
    }

    public void setSetNumber(Integer setNumber) {
        this.setNumber = setNumber;
    }

    public boolean getUseScaling() {
        return useScaling;
    }

    public void setUseScaling(boolean useScaling) {
        this.useScaling = useScaling;
    }

    public HousekeepingGenesOption getHousekeepingGenesOption() {
        return housekeepingGenesOption;
    }

    public void setHousekeepingGenesOption(HousekeepingGenesOption housekeepingGenesOption) {
        this.housekeepingGenesOption = housekeepingGenesOption;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns a shallow clone() with id reset to 0, the value a fresh instance starts with. Scalar
     * fields and the experiment reference are shared as they are. The record list is replaced by a
     * new ArrayList holding the same record objects, so adding or removing records on the copy
     * leaves this instance's list unchanged. CloneNotSupportedException cannot occur here because
     * the class implements Cloneable, but it is still wrapped in a RuntimeException.
     */
    public NormalizationParameterOld createCopy() {
        NormalizationParameterOld parameter = null;
        try {
            parameter = (NormalizationParameterOld) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        parameter.setId(0);
        List<CodesetRecordOld> records = getCodesetRecords();

        for (CodesetRecordOld record : records) {
            record.getId();
        }

        parameter.setCodesetRecords(new ArrayList<CodesetRecordOld>());
        parameter.getCodesetRecords().addAll(records);

        return parameter;
    }

    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Builds a new current-model parameter owned by the given experiment. Enums are converted with
     * name() and valueOf, so a constant missing from the target enum throws
     * IllegalArgumentException, and a null mean type, normalization type or housekeeping option
     * throws NullPointerException. Records are resolved by order number: an old record with order
     * number 3 appends recordMap.get(3), and a number absent from the map appends null.
     */
    public NormalizationParameter migrate(Experiment experiment, Map<Integer, CodesetRecord> recordMap ) {
        NormalizationParameter parameter = new NormalizationParameter();
        parameter.setMeanType(com.lorrivik.model.MeanType.valueOf(getMeanType().name()));
        parameter.setNormRangeMin(getNormRangeMin());
        parameter.setNormRangeMax(getNormRangeMax());
        parameter.setRemoveNotInRangeFlag(isRemoveNotInRangeFlag());
        parameter.setUseScaling(getUseScaling());
        parameter.setScalingAvgBrightness(getScalingAvgBrightness());
        parameter.setNormalizationType(com.lorrivik.model.NormalizationType.valueOf(getNormalizationType().name()));
        // Unboxes and then widens, so a set number of 2 becomes 2L.
        parameter.setSetNumber((long) getSetNumber().intValue());
        parameter.setHousekeepingGenesOption(com.lorrivik.model.entity.NormalizationParameter.HousekeepingGenesOption.valueOf(getHousekeepingGenesOption().name()));
        parameter.setEnabled(isEnabled());
        parameter.setExperiment(experiment);
        List<CodesetRecordOld> codesetRecords = getCodesetRecords();
        for (CodesetRecordOld codesetRecordOld : codesetRecords) {
            parameter.getCodesetRecords().add(recordMap.get(codesetRecordOld.getOrderNumber()));
        }


        return parameter;

    }
}
