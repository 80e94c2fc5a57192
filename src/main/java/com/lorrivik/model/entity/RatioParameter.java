/*
 * Maps one row of ratio_parameter: the settings shared by an experiment's ratio results, namely a
 * ratio type, an enabled switch, an FDR switch, an optional level, and lane samples joined through
 * ratio_to_lane. Each RatioData points back here through its ratioParameter field, which owns the
 * link. That makes ratioDataList the inverse side, so adding to it alone does not persist
 * anything. accept walks this parameter and then its ratio data, and createCopy builds an unsaved
 * duplicate that keeps the lanes but has no ratio data.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentVisitor;
import com.lorrivik.model.RatioType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@javax.persistence.Entity
@Table(name = "ratio_parameter")
@NamedQueries(
        @NamedQuery(
                name = "findRatioParameterByExperiment",
                query = "from RatioParameter r where r.experiment = :experiment"))
public class RatioParameter extends com.lorrivik.model.Entity implements Cloneable {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "ratio_type", nullable = false)
    private RatioType ratioType = RatioType.REFERENCE_LANES;

    @Column(name = "enabled", nullable = false)
    private boolean enabled = true;

    @Column(name = "isFDREnabled", nullable = false)
    private boolean isFDREnabled = false;

    @ManyToOne(optional = false)
    private Experiment experiment;

    @ManyToOne
    private Level level;

    /**
     * Lazy, so it is loaded on first access, and accept's loop is one such access.
     */
    @OneToMany(mappedBy = "ratioParameter", fetch = FetchType.LAZY)
    private List<RatioData> ratioDataList = new ArrayList<RatioData>();

    /**
     * Eager, so every fetch of a parameter also loads its lanes through the join table.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(
            name = "ratio_to_lane",
            joinColumns =
                    @JoinColumn(
                            name = "ratio_id", referencedColumnName = "id",
                            nullable = false),
            inverseJoinColumns =
                    @JoinColumn(
                            name = "lane_id", referencedColumnName = "id",
                            nullable = false))
    private Set<LaneSample> lanes = new HashSet<LaneSample>();

    /**
     * Shallow clone with id reset to 0 so it persists as a new row; the copy gets its own set of
     * the same lanes and an empty ratio data list of its own.
     */
    public RatioParameter createCopy() {
        RatioParameter copy;
        try {
            copy = (RatioParameter) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        copy.setId(0L);
        // Assigns a new set with the same lanes, not the same set instance.
        copy.setLanes(new HashSet<LaneSample>(getLanes()));
        // Without a new list the copy would still refer to the original's list, because clone
        // copies only the reference.
        copy.setRatioDataList(new ArrayList<RatioData>());

        return copy;
    }

    public void accept(ExperimentVisitor visitor) {
        // The parameter is visited before its ratio data, and the ratio data follows list order,
        // so a visitor always sees the parent first.
        visitor.visit(this);
        for (RatioData ratioData : getRatioDataList()) {
            ratioData.accept(visitor);
        }
    }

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

    public boolean isFDREnabled() {
        return isFDREnabled;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public Level getLevel() {
        return level;
    }

    public List<RatioData> getRatioDataList() {
        return ratioDataList;
    }

    public Set<LaneSample> getLanes() {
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

    public void setFDREnabled(boolean isFDREnabled) {
        this.isFDREnabled = isFDREnabled;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setRatioDataList(List<RatioData> ratioDataList) {
        this.ratioDataList = ratioDataList;
    }

    public void setLanes(Set<LaneSample> lanes) {
        this.lanes = lanes;
    }
}
