/*
 * Maps a persisted condition row: its name, baseline flag, linked levels and lanes, owning
 * experiment and one combined data record. It also carries two extra names that are never stored.
 * createCopy yields an unsaved duplicate that a copying visitor fills with copied levels. accept
 * hands only the condition to an ExperimentVisitor, and migrate turns it into the newer Condition
 * entity.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.migration.ExperimentVisitor;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "condition")
public class ConditionOld extends com.lorrivik.model.Entity implements Cloneable {

    /**
     * Generated by the persistence provider; createCopy resets it to zero so a copy does not carry
     * the original's id.
     */
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "condition_name", length = 4000)
    private String conditionName;

    @Column(name = "baseline_flag")
    private boolean baselineFlag;

    @OneToOne
    private CombinedDataOld combinedData;

    @ManyToMany
    @JoinTable(name = "condition_to_level", joinColumns = @JoinColumn(name = "condition_id", referencedColumnName = "id", nullable = false), inverseJoinColumns = @JoinColumn(name = "level_id", referencedColumnName = "id", nullable = false))
    private List<LevelOld> levels = new ArrayList<LevelOld>();

    @ManyToMany
    @JoinTable(name = "condition_to_lane", joinColumns = @JoinColumn(name = "condition_id", referencedColumnName = "id", nullable = false), inverseJoinColumns = @JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false))
    private List<LaneOld> lanes = new ArrayList<LaneOld>();

    @ManyToOne
    private ExperimentOld experiment;

    /**
     * Transient, so it is never written to the table; when it is unset, getOriginalConditionName
     * falls back to the current conditionName.
     */
    @Transient
    private String originalConditionName;

    @Transient
    private String setAnnotationName;

    public ConditionOld() {
    }

    public ConditionOld(String conditionName) {
        this.conditionName = conditionName;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public boolean getBaselineFlag() {
        return baselineFlag;
    }

    public void setBaselineFlag(boolean baselineFlag) {
        this.baselineFlag = baselineFlag;
    }

    public List<LevelOld> getLevels() {
        return levels;
    }

    public void setLevels(List<LevelOld> levels) {
        this.levels = levels;
    }

    public List<LaneOld> getLanes() {
        return lanes;
    }

    public void setLanes(List<LaneOld> lanes) {
        this.lanes = lanes;
    }

    public ExperimentOld getExperiment() {
        return experiment;
    }

    public void setExperiment(ExperimentOld experiment) {
        this.experiment = experiment;
    }

    public CombinedDataOld getCombinedData() {
        return combinedData;
    }

    public void setCombinedData(CombinedDataOld combinedData) {
        this.combinedData = combinedData;
    }

    @Override
    public String toString() {
        return getConditionName();
    }

    public ConditionOld createCopy() {
        ConditionOld condition;
        try {
            // Object.clone makes a shallow copy, so the name, flag, combined data and experiment
            // references are shared with this condition until the caller replaces them;
            // implementing Cloneable keeps the checked exception from being thrown.
            condition = (ConditionOld) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        condition.setId(0);
        // Fresh lists stop the copy and the original from sharing one list instance; levels start
        // empty because the copier adds the copied levels, while lanes keep pointing to the same
        // lane objects.
        condition.setLevels(new ArrayList<LevelOld>());
        condition.setLanes(new ArrayList<LaneOld>());
        condition.getLanes().addAll(getLanes());
        return condition;
    }

    /**
     * Only the condition itself is visited; its levels are reached by the visitor, not by this
     * method.
     */
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }

    public String getOriginalConditionName() {
        // For example, with conditionName "Heat" and no original name set, this returns "Heat".
        return originalConditionName != null ? originalConditionName : conditionName;
    }

    public void setOriginalConditionName(String originalConditionName) {
        this.originalConditionName = originalConditionName;
    }

    public String getSetAnnotationName() {
        return setAnnotationName;
    }

    public void setSetAnnotationName(String setAnnotationName) {
        this.setAnnotationName = setAnnotationName;
    }


    /**
     * Only the baseline flag and name are carried over; levels, lanes, experiment and combined
     * data are not set on the new Condition.
     */
    public Condition migrate() {
        Condition condition = new Condition();
        condition.setBaselineFlag(getBaselineFlag());
        condition.setConditionName(getConditionName());
        return condition;
    }
}
