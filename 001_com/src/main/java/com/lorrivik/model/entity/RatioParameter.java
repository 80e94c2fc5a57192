/*
 * Persists the settings for one group of ratios in an experiment: the ratio type, an enabled flag,
 * an FDR flag, a level and the set of lane samples it draws on. It also holds the RatioData rows
 * it produces. The lane set is stored in the ratio_to_lane join table and loaded eagerly, while
 * the ratio list is the lazily loaded inverse of RatioData.ratioParameter. accept walks the
 * visitor over this parameter first and then over each of its ratios.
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
@NamedQueries({
        @NamedQuery(name = "findRatioParameterByExperiment", query = "from RatioParameter r where r.experiment = :experiment")
})
public class RatioParameter extends com.lorrivik.model.Entity implements Cloneable {

    @Id
    @GeneratedValue
    private long id;

    // New parameters default to REFERENCE_LANES, enabled, with FDR off.
    @Column(name = "ratio_type", nullable = false)
    private RatioType ratioType = RatioType.REFERENCE_LANES;

    @Column(name = "enabled", nullable = false)
    private boolean enabled = true;

    @Column(name = "isFDREnabled", nullable = false)
    private boolean isFDREnabled = false;

    // Required link, and the field that findRatioParameterByExperiment matches on.
    @ManyToOne(optional = false)
    private Experiment experiment;

    @ManyToOne
    private Level level;

    // Inverse side: which rows belong here is decided by each RatioData's ratioParameter, so
    // adding to this list alone is not saved.
    @OneToMany(mappedBy = "ratioParameter", fetch = FetchType.LAZY)
    private List<RatioData> ratioDataList = new ArrayList<>();

    // This side owns the join table. Both join columns are non-null, and the Set keeps one entry
    // per lane sample as judged by LaneSample's equals.
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "ratio_to_lane",
            joinColumns = {
                    @JoinColumn(name = "ratio_id", referencedColumnName = "id", nullable = false)
            },
            inverseJoinColumns = {
                    @JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false)
            }
    )
    private Set<LaneSample> lanes = new HashSet<>();

    @Override
    public long getId() {
        return id;
    }

    public Set<LaneSample> getLanes() {
        return lanes;
    }

    public void setLanes(Set<LaneSample> lanes) {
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

    public boolean isFDREnabled() {
        return isFDREnabled;
    }

    public void setFDREnabled(boolean FDREnabled) {
        isFDREnabled = FDREnabled;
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

    // Shallow clone with id reset to 0 so it saves as a new row. The lanes set is copied into a new
    // set, and the copy gets an empty ratioDataList of its own.
    public RatioParameter createCopy() {
        RatioParameter copy;
        try {
            copy = (RatioParameter) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        copy.setId(0);
        copy.setLanes(new HashSet<>(getLanes()));
        copy.setRatioDataList(new ArrayList<>());
        return copy;
    }

    // Visits the parameter before its ratios, then the ratios in list order; reading the lazy list
    // may load it from the database.
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
        for (RatioData ratioData : getRatioDataList()) {
            ratioData.accept(visitor);
        }
    }
}
