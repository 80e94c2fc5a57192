/*
 * Maps a condition row, tying a condition name and a baseline flag to its experiment, its combined
 * data, and the levels and lanes it covers. Levels and lanes are owned here through the
 * condition_to_level and condition_to_lane join tables, so changes to these lists are what add or
 * remove link rows. Two extra name fields are transient and exist only in memory, so they are lost
 * when the entity is loaded again.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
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
public class ConditionV1 extends com.lorrivik.model.Entity {

    private @Id @GeneratedValue(strategy = GenerationType.IDENTITY) long id;

    private @Column(name = "condition_name", length = 4000) String conditionName;
    private @Column(name = "baseline_flag") boolean baselineFlag;

    /**
     * An owning one-to-one with no mappedBy; CombinedDataV1.condition is mapped separately, so
     * assigning one side leaves the other unchanged.
     */
    @OneToOne
    private CombinedDataV1 combinedData;

    /**
     * Each row in condition_to_level pairs this condition's id with a level's id, and both columns
     * are declared not null. The list starts empty, so getLevels returns null only if setLevels or
     * the all-arguments constructor puts null in.
     */
    @ManyToMany
    @JoinTable(name = "condition_to_level", joinColumns = @JoinColumn(name = "condition_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "level_id", referencedColumnName = "id", nullable = false))
    private List<LevelV1> levels = new ArrayList<>();

    /**
     * Uses the same join-table pattern as levels, linking conditions to lanes through
     * condition_to_lane; many-to-many lets one lane belong to several conditions.
     */
    @ManyToMany
    @JoinTable(name = "condition_to_lane", joinColumns = @JoinColumn(name = "condition_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false))
    private List<LaneV1> lanes = new ArrayList<>();

    /**
     * The owning side of ExperimentV1.conditions, which is mappedBy experiment, so the foreign key
     * is written from this field; adding the condition to the experiment's list alone stores no
     * link.
     */
    @ManyToOne
    private ExperimentV1 experiment;

    /**
     * Transient, so it is never written to or read from the condition table and is null after a
     * load; the same holds for setAnnotationName below.
     */
    private @Transient String originalConditionName;

    private @Transient String setAnnotationName;

    @Override
    public long getId() {
        return id;
    }

    public String getConditionName() {
        return conditionName;
    }

    public boolean isBaselineFlag() {
        return baselineFlag;
    }

    public CombinedDataV1 getCombinedData() {
        return combinedData;
    }

    public List<LevelV1> getLevels() {
        return levels;
    }

    public List<LaneV1> getLanes() {
        return lanes;
    }

    public ExperimentV1 getExperiment() {
        return experiment;
    }

    public String getOriginalConditionName() {
        return originalConditionName;
    }

    public String getSetAnnotationName() {
        return setAnnotationName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public void setBaselineFlag(boolean baselineFlag) {
        this.baselineFlag = baselineFlag;
    }

    public void setCombinedData(CombinedDataV1 combinedData) {
        this.combinedData = combinedData;
    }

    public void setLevels(List<LevelV1> levels) {
        this.levels = levels;
    }

    public void setLanes(List<LaneV1> lanes) {
        this.lanes = lanes;
    }

    public void setExperiment(ExperimentV1 experiment) {
        this.experiment = experiment;
    }

    public void setOriginalConditionName(String originalConditionName) {
        this.originalConditionName = originalConditionName;
    }

    public void setSetAnnotationName(String setAnnotationName) {
        this.setAnnotationName = setAnnotationName;
    }

    @ConstructorProperties({"id", "conditionName", "baselineFlag", "combinedData", "levels", "lanes", "experiment", "originalConditionName", "setAnnotationName"})
    public ConditionV1(long id, String conditionName, boolean baselineFlag, CombinedDataV1 combinedData, List<LevelV1> levels, List<LaneV1> lanes, ExperimentV1 experiment, String originalConditionName, String setAnnotationName) {
        this.id = id;
        this.conditionName = conditionName;
        this.baselineFlag = baselineFlag;
        this.combinedData = combinedData;
        this.levels = levels;
        this.lanes = lanes;
        this.experiment = experiment;
        this.originalConditionName = originalConditionName;
        this.setAnnotationName = setAnnotationName;
    }

    public ConditionV1() {
    }
}
