/*
 * Maps a row of the older ratio_parameter table, which groups ratio data rows under one
 * experiment, an optional level and a set of lanes, and converts it to the current RatioParameter.
 * accept walks the parameter first and then its ratio data, so a visitor sees each parameter
 * before its rows. migrate copies the settings and resolves the level and lanes through lookup
 * maps built from entities that are already migrated. The ratio data rows are not carried over
 * here; they are migrated separately with the returned parameter.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.migration.ExperimentVisitor;
import com.lorrivik.model.migration.RatioType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "ratio_parameter")
public class RatioParameterOld extends com.lorrivik.model.Entity implements Cloneable {
    @Id
    @GeneratedValue
    private long id;

    /**
     * New instances default to REFERENCE_LANES and to enabled; rows loaded from the table take
     * their stored values.
     */
    @Column(name = "ratio_type", nullable = false)
    private RatioType ratioType = RatioType.REFERENCE_LANES;

    @Column(name = "enabled", nullable = false)
    private boolean enabled = true;

    @Override
    public long getId() {
        return id;
    }

    public Set<LaneOld> getLanes() {
        return lanes;
    }

    public void setLanes(Set<LaneOld> lanes) {
        this.lanes = lanes;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RatioType getRatioType() {
        return ratioType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRatioType(RatioType ratioType) {
        this.ratioType = ratioType;
    }

    public ExperimentOld getExperiment() {
        return experiment;
    }

    public void setExperiment(ExperimentOld experiment) {
        this.experiment = experiment;
    }

    public LevelOld getLevel() {
        return level;
    }

    public void setLevel(LevelOld level) {
        this.level = level;
    }

    public List<RatioDataOld> getRatioDataList() {
        return ratioDataList;
    }

    public void setRatioDataList(List<RatioDataOld> ratioDataList) {
        this.ratioDataList = ratioDataList;
    }

    @ManyToOne(optional = false)
    private ExperimentOld experiment;

    @ManyToOne
    private LevelOld level;

    @OneToMany(mappedBy = "ratioParameter", fetch = FetchType.LAZY)
    private List<RatioDataOld> ratioDataList = new ArrayList<RatioDataOld>();

    /**
     * Loaded eagerly through the ratio_to_lane join table, so the set is filled whenever the
     * parameter is loaded, unlike the lazy ratioDataList.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "ratio_to_lane",
            joinColumns = {@JoinColumn(name = "ratio_id", referencedColumnName ="id",nullable = false)},
            inverseJoinColumns = {@JoinColumn(name = "lane_id", referencedColumnName ="id",nullable = false)})
    private Set<LaneOld> lanes = new HashSet<LaneOld>();

    /**
     * The clone is shallow, so the copy shares the same lanes set and ratio data list with this
     * instance; only the id is reset to 0.
     */
    public RatioParameterOld createCopy() {
        RatioParameterOld copy;
        try {
            copy = (RatioParameterOld) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        copy.setId(0L);
        copy.setLanes(getLanes());
        return copy;
    }

    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
        // Iterating the lazy ratioDataList loads it, so this walk needs an open persistence
        // context.
        for (RatioDataOld ratioData : getRatioDataList()) {
            ratioData.accept(visitor);
        }
    }

    public RatioParameter migrate(Experiment experiment, Map<String,Lane> lanesMap, Map<String,Level> levelsMap) {
        RatioParameter parameter = new RatioParameter();
        parameter.setEnabled(isEnabled());
        // Converted by its toString() text, which must match a constant name of the model
        // RatioType, or valueOf throws IllegalArgumentException.
        parameter.setRatioType(com.lorrivik.model.RatioType.valueOf(getRatioType().toString()));
        parameter.setExperiment(experiment);
        LevelOld level = getLevel();
        if(level!=null){
            // The level key is the factor name joined directly to the level name, so factor "Dose"
            // and level "High" give "DoseHigh"; a key that is not in the map sets the level to
            // null.
            parameter.setLevel(levelsMap.get(level.getFactor().getFactorName()+level.getLevelName()));
        }

        Set<LaneOld> lanes = getLanes();
        if(lanes!=null && !lanes.isEmpty()){
            for(LaneOld laneOld:lanes){
                // Each old lane expands to every lane sample of the migrated lane found by
                // getRccFileName(); a file name absent from lanesMap makes getLaneSamples throw
                // NullPointerException.
                parameter.getLanes().addAll(lanesMap.get(laneOld.getRccFileName()).getLaneSamples());
            }
        }
        return parameter;
    }
}
