/*
 * Holds one calibration setup tied to an experiment: its type, baseline and batch settings,
 * detection thresholds, processing switches and the lane samples it covers. Rows are read per
 * experiment through a named query. createCopy duplicates a setup as a new unsaved entity that has
 * its own sample list. accept passes the object to an ExperimentVisitor so that code walking an
 * experiment can handle it.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.ExperimentVisitor;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "subset_parameter")
@NamedQueries({
        // Loads every parameter row whose experiment matches the bound :experiment entity. The
        // query uses the entity name, not the subset_parameter table name.
        @NamedQuery(name = "findSubsetParametersByExperiment",
                query = "from CalibrationParameter n" +
                        " where n.experiment = :experiment")
})
public class CalibrationParameter extends com.lorrivik.model.Entity
        implements Cloneable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    // New setups start enabled.
    @Column(name = "enabled", nullable = false)
    private boolean enabled = true;

    // The column is non-null and has no default here, so a value must be set before the row is
    // written. It is stored as the constant's name.
    @Enumerated(EnumType.STRING)
    @Column(name = "calibration_type", nullable = false)
    private CalibrationType calibrationType;

    @Column(name = "baseline_flag", nullable = false)
    private boolean baselineFlag;

    @Column(name = "batch_baseline_flag", nullable = false)
    private boolean batchBaselineFlag;

    @Column(name = "baseline_number", nullable = false)
    private long baselineNumber;

    // The Java name subcodeNumber maps to the set_number column.
    @Column(name = "set_number", nullable = false)
    private long subcodeNumber;

    @Column(name = "batch_id")
    private String batchId;

    // This side owns the many-to-many link. Each row of subset_parameter_to_lane pairs this row's
    // id (subset_id) with a LaneSample id (lane_id), even though the field is called lanes.
    @ManyToMany
    @JoinTable(
            name = "subset_parameter_to_lane",
            joinColumns = @JoinColumn(name = "subset_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false)
    )
    private List<LaneSample> lanes = new ArrayList<>();

    // There is no initializer, so a new instance starts at 0.
    @Column(name = "temp_correction_multiplier", nullable = false)
    private float tempCorrectionMultiplier;

    // The defaults are log 2 and p-value 0.01 for detected, and log 1 and p-value 0.01 for
    // undetected.
    @Column(name = "detected_log_threshold", nullable = false)
    private float detectedLogThreshold = 2f;

    @Column(name = "detected_pvalue_threshold", nullable = false)
    private float detectedPValueThreshold = .01f;

    @Column(name = "undetected_log_threshold", nullable = false)
    private float undetectedLogThreshold = 1f;

    @Column(name = "undetected_pvalue_threshold", nullable = false)
    private float undetectedPValueThreshold = .01f;

    @Column(name = "perform_error_modelling", nullable = false)
    private boolean performErrorModelling = true;

    @Column(name = "perform_debiasing", nullable = false)
    private boolean performDebiasing = true;

    // No @JoinColumn is given, so the foreign key column follows the default JPA naming for the
    // experiment property.
    @ManyToOne
    private Experiment experiment;

    @Enumerated(EnumType.STRING)
    @Column(name = "analyte_type")
    private AnalyteType analyteType;

    @Column(name = "shared_between_some_analyte_types", nullable = false)
    private boolean sharedBetweenSomeAnalyteTypes;

    @Column(name = "analyte_types_as_string")
    private String analyteTypesAsString;

    // Object.clone copies every field shallowly, so the copy shares the experiment reference and
    // all other references with the original. The id is reset to 0 so that persisting the copy
    // inserts a new row instead of updating this one. The copy also gets a fresh list holding the
    // same LaneSample objects, so adding or removing samples on the copy leaves this instance's
    // list untouched.
    public CalibrationParameter createCopy() {
        CalibrationParameter clone;

        try {
            clone = (CalibrationParameter) clone();
        } catch (CloneNotSupportedException e) {
            // Any CloneNotSupportedException is rethrown unchecked, so callers do not need to
            // declare it.
            throw new RuntimeException(e);
        }

        clone.setId(0);
        clone.setLanes(new ArrayList<>());
        clone.getLanes().addAll(getLanes());
        clone.setBaselineFlag(isBaselineFlag());
        clone.setBatchBaselineFlag(isBatchBaselineFlag());
        clone.setSubcodeNumber(getSubcodeNumber());

        return clone;
    }

    // Calls back the visitor's visit overload for CalibrationParameter, so the visitor chooses the
    // handling by this type.
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public long getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CalibrationType getCalibrationType() {
        return calibrationType;
    }

    public boolean isBaselineFlag() {
        return baselineFlag;
    }

    public boolean isBatchBaselineFlag() {
        return batchBaselineFlag;
    }

    public long getBaselineNumber() {
        return baselineNumber;
    }

    public long getSubcodeNumber() {
        return subcodeNumber;
    }

    public String getBatchId() {
        return batchId;
    }

    public List<LaneSample> getLanes() {
        return lanes;
    }

    public float getTempCorrectionMultiplier() {
        return tempCorrectionMultiplier;
    }

    public float getDetectedLogThreshold() {
        return detectedLogThreshold;
    }

    public float getDetectedPValueThreshold() {
        return detectedPValueThreshold;
    }

    public float getUndetectedLogThreshold() {
        return undetectedLogThreshold;
    }

    public float getUndetectedPValueThreshold() {
        return undetectedPValueThreshold;
    }

    public boolean isPerformErrorModelling() {
        return performErrorModelling;
    }

    public boolean isPerformDebiasing() {
        return performDebiasing;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public AnalyteType getAnalyteType() {
        return analyteType;
    }

    public boolean isSharedBetweenSomeAnalyteTypes() {
        return sharedBetweenSomeAnalyteTypes;
    }

    public String getAnalyteTypesAsString() {
        return analyteTypesAsString;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCalibrationType(CalibrationType calibrationType) {
        this.calibrationType = calibrationType;
    }

    public void setBaselineFlag(boolean baselineFlag) {
        this.baselineFlag = baselineFlag;
    }

    public void setBatchBaselineFlag(boolean batchBaselineFlag) {
        this.batchBaselineFlag = batchBaselineFlag;
    }

    public void setBaselineNumber(long baselineNumber) {
        this.baselineNumber = baselineNumber;
    }

    public void setSubcodeNumber(long subcodeNumber) {
        this.subcodeNumber = subcodeNumber;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setLanes(List<LaneSample> lanes) {
        this.lanes = lanes;
    }

    public void setTempCorrectionMultiplier(float tempCorrectionMultiplier) {
        this.tempCorrectionMultiplier = tempCorrectionMultiplier;
    }

    public void setDetectedLogThreshold(float detectedLogThreshold) {
        this.detectedLogThreshold = detectedLogThreshold;
    }

    public void setDetectedPValueThreshold(float detectedPValueThreshold) {
        this.detectedPValueThreshold = detectedPValueThreshold;
    }

    public void setUndetectedLogThreshold(float undetectedLogThreshold) {
        this.undetectedLogThreshold = undetectedLogThreshold;
    }

    public void setUndetectedPValueThreshold(float undetectedPValueThreshold) {
        this.undetectedPValueThreshold = undetectedPValueThreshold;
    }

    public void setPerformErrorModelling(boolean performErrorModelling) {
        this.performErrorModelling = performErrorModelling;
    }

    public void setPerformDebiasing(boolean performDebiasing) {
        this.performDebiasing = performDebiasing;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public void setAnalyteType(AnalyteType analyteType) {
        this.analyteType = analyteType;
    }

    public void setSharedBetweenSomeAnalyteTypes(boolean sharedBetweenSomeAnalyteTypes) {
        this.sharedBetweenSomeAnalyteTypes = sharedBetweenSomeAnalyteTypes;
    }

    public void setAnalyteTypesAsString(String analyteTypesAsString) {
        this.analyteTypesAsString = analyteTypesAsString;
    }
}
