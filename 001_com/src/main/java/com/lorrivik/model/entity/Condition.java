/*
 * JPA entity for an experimental condition: a named group within an Experiment with a baseline
 * flag. It is linked to Levels and to LaneSamples through two join tables and to one CombinedData.
 * Two transient fields carry an original name and a set annotation name that are never stored.
 * createCopy builds an unsaved duplicate for reuse, and accept passes the condition to an
 * ExperimentVisitor.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentVisitor;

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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Condition model.
 *
 */
@Entity
@Table(name = "condition")
@NamedQueries({
  // The lane fetch has no "distinct", so a condition with three lanes can come back three times.
  // Callers that need unique conditions must deduplicate the result. findConditionsByLane matches
  // conditions whose lane list contains the given lane.
  @NamedQuery(name = "findConditionsByExperiment",
      query = "from Condition c left join fetch c.lanes where c.experiment = :experiment"),
  @NamedQuery(name = "findConditionsByLane", query = "from Condition c" 
  + " where :lane in elements(c.lanes)"),
  @NamedQuery(name = "findConditionById", query = "from Condition c where c.id = :id"),
  @NamedQuery(name = "findConditionsByIds", query = "from Condition c" 
            + " where c.id in (:ids)")
})
public class Condition
    extends com.lorrivik.model.Entity implements Cloneable {

  @Id
  @GeneratedValue
  private long id;

  @Column(name = "condition_name", length = 4000)
  private String conditionName;

  @Column(name = "baseline_flag")
  private boolean baselineFlag;

  @OneToOne
  private CombinedData combinedData;

  // Levels and lanes each use a join table whose two columns are non-null. Both lists start empty.
  @ManyToMany
  @JoinTable(name = "condition_to_level", 
  joinColumns = @JoinColumn(name = "condition_id", referencedColumnName = "id", 
          nullable = false), 
  inverseJoinColumns = @JoinColumn(name = "level_id", referencedColumnName = "id", 
          nullable = false))
  private List<Level> levels = new ArrayList<Level>();

  @ManyToMany
  @JoinTable(name = "condition_to_lane", 
      joinColumns = @JoinColumn(name = "condition_id", referencedColumnName = "id", 
      nullable = false), 
      inverseJoinColumns = @JoinColumn(name = "lane_id", referencedColumnName = "id", 
      nullable = false))
  private List<LaneSample> lanes = new ArrayList<LaneSample>();

  @ManyToOne
  private Experiment experiment;

  // Not persisted. When it is null, getOriginalConditionName falls back to conditionName.
  @Transient
  private String originalConditionName;

//CHECKSTYLE:OFF
  @Transient
  private String setAnnotationName;

  public Condition() {

  }

  public Condition(String conditionName) {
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

  public List<Level> getLevels() {
    return levels;
  }

  public void setLevels(List<Level> levels) {
    this.levels = levels;
  }

  public List<LaneSample> getLanes() {
    return lanes;
  }

  public void setLanes(List<LaneSample> lanes) {
    this.lanes = lanes;
  }

  public Experiment getExperiment() {
    return experiment;
  }

  public void setExperiment(Experiment experiment) {
    this.experiment = experiment;
  }

  public CombinedData getCombinedData() {
    return combinedData;
  }

  public void setCombinedData(CombinedData combinedData) {
    this.combinedData = combinedData;
  }

  @Override
  public String toString() {
    return getConditionName();
  }

  public Condition createCopy() {
    Condition clone;
    try {
      // Object.clone makes a shallow copy, which works because the class implements Cloneable. The
      // next steps detach the copy from the original. Resetting the id to 0 makes JPA treat the
      // copy as a new entity. The copy gets fresh lists so that adding to them does not touch the
      // original's lists. Its levels start empty, while its lanes list holds the same LaneSample
      // objects. combinedData, experiment and the transient names are still shared references. For
      // example, copying a condition with id 5, two levels and three lanes gives id 0, no levels
      // and the same three lanes.
      clone = (Condition) clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
    clone.setId(0);
    clone.setLevels(new ArrayList<Level>());
    clone.setLanes(new ArrayList<LaneSample>());
    clone.getLanes().addAll(getLanes());
    return clone;
  }

  public void accept(ExperimentVisitor visitor) {
    // Double dispatch: the visitor's overload for Condition is chosen at compile time from the
    // type of this.
    visitor.visit(this);
  }

  public String getOriginalConditionName() {
    // Example: with originalConditionName null and conditionName "Treated", this returns
    // "Treated". Once it is set to "Raw", it returns "Raw".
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
//CHECKSTYLE:ON
}
