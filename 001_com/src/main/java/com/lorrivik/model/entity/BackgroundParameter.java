/*
 * Holds one background-correction setting of an experiment: numeric user values, an enable flag, a
 * background type and calculation type, and the codeset records and lanes it applies to. Both
 * collections are loaded together with the parameter. createCopy makes an unsaved duplicate that
 * can be changed without touching the source. Visitors over an experiment reach this object
 * through accept.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.ExperimentVisitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@Table(
        name = "background_parameter"
)
@NamedQueries(value = {
        @NamedQuery(name = "findBGParameterByExperiment",
                query = "from BackgroundParameter b where b.experiment = :experiment")
})
public class BackgroundParameter extends com.lorrivik.model.Entity implements Cloneable {

    @Id
    @GeneratedValue
    private long id;

    // The stdv and value fields start at 0 but have no null guard, so they can be null after a
    // load or a setter call; only the multiplier is kept non-null.
    @Column(name = "user_defined_stdv")
    private Float userDefinedStdv = 0F;

    @Column(name = "user_definable_value")
    private Float userDefinableValue = 0F;

    @Column(name = "user_definable_multiplier")
    private Float userDefinableMultiplier = 1F;

    @Column(name = "enabled", nullable = false)
    private boolean enabled = false;

    @ManyToOne
    private Experiment experiment;

    // Neither enum field carries @Enumerated, so JPA's default ordinal mapping stores the
    // constant's position. Inserting or reordering constants in BackgroundType or
    // BackgroundCalculationType changes what existing rows mean.
    @Column(name = "background_type")
    private BackgroundType type = BackgroundType.BlankLine;

    @Column(name = "background_calculation_type")
    private BackgroundCalculationType calculationType = BackgroundCalculationType.None;

    // LazyCollectionOption.FALSE makes Hibernate load the collection together with the parameter
    // rather than on first access, so it can still be read after the session is closed. The Set
    // drops duplicate records, while the lanes List below keeps order and duplicates.
    @ManyToMany()
    @LazyCollection(LazyCollectionOption.FALSE)
    @JoinTable(
            name = "background_parameter_to_records",
            joinColumns = {@JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false)},
            inverseJoinColumns = {@JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false)}
    )
    private Set<CodesetRecord> codesetRecords = new HashSet<CodesetRecord>();

    @ManyToMany()
    @LazyCollection(LazyCollectionOption.FALSE)
    @JoinTable(
            name = "background_parameter_to_lanes",
            joinColumns = {@JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false)},
            inverseJoinColumns = {@JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false)}
    )
    private List<Lane> lanes = new ArrayList<Lane>();


    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Float getUserDefinedStdv() {
        return userDefinedStdv;
    }

    public void setUserDefinedStdv(Float userDefinedStdv) {
        this.userDefinedStdv = userDefinedStdv;
    }

    public Float getUserDefinableValue() {
        return userDefinableValue;
    }

    public void setUserDefinableValue(Float userDefinableValue) {
        this.userDefinableValue = userDefinableValue;
    }

    public BackgroundCalculationType getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(BackgroundCalculationType calculationType) {
        this.calculationType = calculationType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public Set<CodesetRecord> getCodesetRecords() {
        return codesetRecords;
    }

    public void setCodesetRecords(Set<CodesetRecord> codesetRecords) {
        this.codesetRecords = codesetRecords;
    }

    public BackgroundType getType() {
        return type;
    }

    public void setType(BackgroundType type) {
        this.type = type;
    }

    // Only the first lane is consulted; an empty lanes list throws IndexOutOfBoundsException.
    public Codeset getCodeset() {
        return lanes.get(0).getCodeset();
    }

    // The shallow clone is reset to id 0 so it is saved as a new row. It also gets its own
    // codeset-record set and lanes list so that changes do not affect the source. The experiment
    // is still shared with the original.
    public BackgroundParameter createCopy() {
        BackgroundParameter copy;
        try {
            // Object.clone copies every field by reference, including both collections, which the
            // lines below replace. Cloneable is implemented, so the catch only wraps the checked
            // exception the call declares.
            copy = (BackgroundParameter) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        copy.setId(0);
        copy.setCodesetRecords(new HashSet<CodesetRecord>());
        copy.getCodesetRecords().addAll(getCodesetRecords());
        copy.setLanes(new ArrayList<Lane>(getLanes()));
        return copy;
    }

    // Double dispatch: the compiler picks the visitor's visit overload for BackgroundParameter
    // from the static type of this.
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }

    public List<Lane> getLanes() {
        return lanes;
    }

    public void setLanes(List<Lane> lanes) {
        this.lanes = lanes;
    }

    // Returns 1 when the field is null, as for a row whose column is null, so callers always get a
    // usable multiplier.
    public Float getUserDefinableMultiplier() {
        if (userDefinableMultiplier == null)
            return 1f;
        return userDefinableMultiplier;
    }

    // A null argument is stored as 1 rather than null, matching the getter's fallback.
    public void setUserDefinableMultiplier(Float userDefinableMultiplier) {
        if (userDefinableMultiplier == null) {
            this.userDefinableMultiplier = 1f;
            return;
        }

        this.userDefinableMultiplier = userDefinableMultiplier;
    }
}
