/*
 * Maps one row of the ratio_parameter table in the version-1 layout. Each parameter must belong to
 * one experiment and may belong to one level. It owns its links to lanes through the ratio_to_lane
 * join table, and it sees its RatioDataV1 rows only through their own reference back to it. State
 * is reached through plain getters and setters or through the all-fields constructor.
 */
package com.lorrivik.model.migration.ver1.entity;

import com.lorrivik.model.RatioType;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * The superclass is written fully qualified because the simple name Entity here refers to the
 * imported JPA annotation.
 */
@Entity
@Table(name = "ratio_parameter")
public class RatioParameterV1 extends com.lorrivik.model.Entity {
    /**
     * The database assigns the key on insert, so a new object keeps the value 0 until it is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "ratio_type", nullable = false)
    private RatioType ratioType = RatioType.REFERENCE_LANES;

    @Column(name = "enabled", nullable = false)
    private boolean enabled = true;

    /**
     * optional = false means the experiment link may not be null when the row is saved.
     */
    @ManyToOne(optional = false)
    private ExperimentV1 experiment;

    @ManyToOne
    private LevelV1 level;

    /**
     * This is the inverse side: the foreign key lives on RatioDataV1, so adding to this list alone
     * stores no link.
     */
    @OneToMany(mappedBy = "ratioParameter", fetch = FetchType.LAZY)
    private List<RatioDataV1> ratioDataList = new ArrayList<RatioDataV1>();

    /**
     * This side owns ratio_to_lane, and the lanes load together with the parameter. The Set drops
     * a lane that is already present according to LaneV1's equals.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "ratio_to_lane", joinColumns = {
            @JoinColumn(name = "ratio_id", referencedColumnName = "id",
                    nullable = false)}, inverseJoinColumns = {@JoinColumn(name = "lane_id", referencedColumnName = "id",
            nullable = false)})
    private Set<LaneV1> lanes = new HashSet<LaneV1>();

    @Override
    public long getId() {
        return id;
    }

    public RatioType getRatioType() {
        return ratioType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ExperimentV1 getExperiment() {
        return experiment;
    }

    public LevelV1 getLevel() {
        return level;
    }

    public List<RatioDataV1> getRatioDataList() {
        return ratioDataList;
    }

    public Set<LaneV1> getLanes() {
        return lanes;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRatioType(RatioType ratioType) {
        this.ratioType = ratioType;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExperiment(ExperimentV1 experiment) {
        this.experiment = experiment;
    }

    public void setLevel(LevelV1 level) {
        this.level = level;
    }

    public void setRatioDataList(List<RatioDataV1> ratioDataList) {
        this.ratioDataList = ratioDataList;
    }

    public void setLanes(Set<LaneV1> lanes) {
        this.lanes = lanes;
    }

    public RatioParameterV1() {
    }

    /**
     * Keeps the given collections as they are, so passing a null list or set replaces the empty
     * defaults.
     */
    @ConstructorProperties({"id", "ratioType", "enabled", "experiment", "level", "ratioDataList", "lanes"})
    public RatioParameterV1(long id, RatioType ratioType, boolean enabled, ExperimentV1 experiment, LevelV1 level, List<RatioDataV1> ratioDataList, Set<LaneV1> lanes) {
        this.id = id;
        this.ratioType = ratioType;
        this.enabled = enabled;
        this.experiment = experiment;
        this.level = level;
        this.ratioDataList = ratioDataList;
        this.lanes = lanes;
    }
}
