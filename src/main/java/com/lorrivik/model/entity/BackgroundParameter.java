/*
 * JPA entity for a background-subtraction setting of an experiment: the background type, how it is
 * calculated, user-entered values, and the codeset records and lanes it applies to. The record set
 * and lane list load eagerly through join tables, and the codeset is read from the first lane.
 * createCopy makes an unsaved duplicate that does not share collections with the original, and
 * accept passes the parameter to an experiment visitor.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.ExperimentVisitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@NamedQueries({@NamedQuery(name = "findBGParameterByExperiment", query = "from BackgroundParameter b " +
        "where b.experiment = :experiment"), })
@Getter
@Setter
@Entity
@Table(name = "background_parameter")
public class BackgroundParameter extends com.lorrivik.model.Entity implements Cloneable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    // User values start at 0 and the multiplier at 1; only the multiplier is kept non-null by its
    // accessors.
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
    @Enumerated(EnumType.STRING)
    @Column(name = "background_type")
    private BackgroundType type = BackgroundType.BlankLine;
    @Enumerated(EnumType.STRING)
    @Column(name = "background_calculation_type")
    private BackgroundCalculationType calculationType = BackgroundCalculationType.None;
    // LazyCollectionOption.FALSE loads the records with the parameter, so they can be read after
    // the session closes.
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    @JoinTable(name = "background_parameter_to_records",
            joinColumns = {@JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false)},
            inverseJoinColumns = {@JoinColumn(name = "record_id", referencedColumnName = "id", nullable = false)})
    private Set<CodesetRecord> codesetRecords = new HashSet<CodesetRecord>();
    // The same eager loading holds for lanes; their order matters because getCodeset reads the
    // first one.
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    @JoinTable(name = "background_parameter_to_lanes",
            joinColumns = {@JoinColumn(name = "parameter_id", referencedColumnName = "id", nullable = false)},
            inverseJoinColumns = {@JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false)})
    private List<Lane> lanes = new ArrayList<Lane>();

    @Enumerated(EnumType.STRING)
    @Column(name = "analyte_type")
    private AnalyteType analyteType;
    // analyteTypesAsString is stored as given, with no check against analyteType or the shared
    // flag.
    @Column(name = "shared_between_some_analyte_types", nullable = false)
    private boolean sharedBetweenSomeAnalyteTypes;
    @Column(name = "analyte_types_as_string")
    private String analyteTypesAsString;

    // Needs at least one lane: with an empty list get(0) throws IndexOutOfBoundsException.
    public Codeset getCodeset() {
        return lanes.get(0).getCodeset();
    }

    // The clone is shallow, so the id is reset to 0 for the copy to be saved as a new row, and the
    // record set and the lanes list are replaced so the two objects do not share them.
    public BackgroundParameter createCopy() {
        BackgroundParameter copy;
        try {
            // The class implements Cloneable, so Object.clone succeeds here and the catch only
            // turns the checked exception into an unchecked one.
            copy = (BackgroundParameter) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        copy.setId(0);
        copy.setCodesetRecords(new HashSet<CodesetRecord>());
        copy.getCodesetRecords().addAll(this.getCodesetRecords());
        copy.setLanes(new ArrayList<Lane>(this.getLanes()));
        return copy;
    }

    // Double dispatch: the visitor's overload for BackgroundParameter runs, so visitors act on
    // this type without casts.
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }

    // Maps a null stored value to 1, so a row read with a null multiplier column acts as if the
    // multiplier were 1.
    public Float getUserDefinableMultiplier() {
        if (userDefinableMultiplier == null) {
            return 1F;
        } else {
            return userDefinableMultiplier;
        }
    }

    // Null is replaced by 1 on the way in, so after any call to this setter the field is never
    // null.
    public void setUserDefinableMultiplier(Float userDefinableMultiplier) {
        if (userDefinableMultiplier == null) {
            this.userDefinableMultiplier = 1F;
        } else {
            this.userDefinableMultiplier = userDefinableMultiplier;
        }
    }
}
