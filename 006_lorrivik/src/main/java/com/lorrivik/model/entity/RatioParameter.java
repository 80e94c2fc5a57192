/*
 * A JPA entity for the settings that one group of ratios in an experiment shares. It holds a ratio
 * type that defaults to REFERENCE_LANES, an enabled flag, an optional level, and a set of lanes
 * stored in the ratio_to_lane join table. The RatioData rows built from these settings appear as a
 * lazily loaded inverse list. accept sends a visitor first to this parameter and then to each of
 * its ratios, and createCopy makes an unsaved duplicate with independent collections.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentVisitor;
import com.lorrivik.model.RatioType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "ratio_parameter")
@NamedQueries(
        value = {
        @NamedQuery(
                name = "findRatioParameterByExperiment",
                query = "from RatioParameter r where r.experiment = :experiment"),
        })
public class RatioParameter extends com.lorrivik.model.Entity implements Cloneable {

    @Id
    @GeneratedValue
    private long id;

    @Column(name = "ratio_type", nullable = false)
    private RatioType ratioType = RatioType.REFERENCE_LANES;

    @Column(name = "enabled", nullable = false)
    private boolean enabled = true;

    @ManyToOne(optional = false)
    private Experiment experiment;

    @ManyToOne
    private Level level;

    // This list is the inverse side and loads lazily, so it must be loadable whenever accept or a
    // caller iterates it. Adding to it alone does not set a RatioData's ratioParameter in the
    // database.
    @OneToMany(mappedBy = "ratioParameter", fetch = FetchType.LAZY)
    private List<RatioData> ratioDataList = new ArrayList<RatioData>();

    // This side owns the join table, so changes to this set are what get written to ratio_to_lane.
    // Both join columns are non-null, and the set loads eagerly.
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(
            name = "ratio_to_lane",
            joinColumns = @JoinColumn(name = "ratio_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false))
    private Set<Lane> lanes = new HashSet<Lane>();

    @Override
    public long getId() {
        return id;
    }

    public Set<Lane> getLanes() {
        return lanes;
    }

    public void setLanes(Set<Lane> lanes) {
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

    public Experiment getExperiment() {
        return experiment;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public List<RatioData> getRatioDataList() {
        return ratioDataList;
    }

    public void setRatioDataList(List<RatioData> ratioDataList) {
        this.ratioDataList = ratioDataList;
    }

    // Shallow clone with the id reset to 0 so it saves as a new row. The copy gets its own lanes
    // Set holding the same lanes, and an empty ratioDataList of its own.
    public RatioParameter createCopy() {
        RatioParameter copy;
        try {
            copy = (RatioParameter) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        copy.setId(0);
        // Building a new Set means adding or removing lanes on the copy leaves the original's set
        // unchanged, while the Lane entities themselves are still shared.
        copy.setLanes(new HashSet<Lane>(getLanes()));
        // The original's ratios point back to the original parameter, so the copy starts with
        // none.
        copy.setRatioDataList(new ArrayList<RatioData>());
        return copy;
    }

    public void accept(ExperimentVisitor visitor) {
        // The parameter is visited before its ratios, so a visitor sees each parameter ahead of
        // the RatioData entries that belong to it.
        visitor.visit(this);
        for (RatioData ratioData : getRatioDataList()) {
            ratioData.accept(visitor);
        }
    }


}
