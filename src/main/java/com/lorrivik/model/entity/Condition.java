/*
 * Persists an experimental condition in the condition table. It holds a name, a baseline flag, an
 * Experiment, a one-to-one CombinedData, and many-to-many lists of Level and LaneSample joined
 * through condition_to_level and condition_to_lane. Named queries find conditions by experiment
 * with lanes fetched, by a lane they contain, by id, or by a list of ids. createCopy produces an
 * unsaved duplicate that keeps the lanes but drops the levels, and accept hands the condition to
 * an ExperimentVisitor.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentVisitor;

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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "condition")
@NamedQueries({
		// In findConditionsByLane, :lane in elements(c.lanes) matches each condition whose lane
		// list holds that LaneSample.
		@NamedQuery(		name = "findConditionsByExperiment",
				            query = "from Condition c left join fetch c.lanes where c.experiment = :experiment"),
		@NamedQuery(		name = "findConditionsByLane",
                                    query =  "from Condition c where :lane in elements(c.lanes)"),
		@NamedQuery(		name = "findConditionById",
                                    query =  "from Condition c where c.id = :id"),
		 @NamedQuery(		name = "findConditionsByIds",
                                     query = "from Condition c where c.id in (:ids)")
		})
public class Condition extends com.lorrivik.model.Entity implements Cloneable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	@Column(name = "condition_name", length = 4000)
	private String conditionName;

	@Column(name = "baseline_flag", nullable = false)
	private boolean baselineFlag;

	@OneToOne
	private CombinedData combinedData;

	@ManyToMany
	@JoinTable(name = "condition_to_level", joinColumns =
	@JoinColumn(name = "condition_id", referencedColumnName = "id", nullable = false),
			inverseJoinColumns = @JoinColumn(name = "level_id", referencedColumnName = "id", nullable = false))
	private List<Level> levels = new ArrayList<Level>();

	@ManyToMany
	@JoinTable(name = "condition_to_lane", joinColumns =
	@JoinColumn(name = "condition_id", referencedColumnName = "id", nullable = false),
			inverseJoinColumns = @JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false))
	private List<LaneSample> lanes = new ArrayList<LaneSample>();

	@ManyToOne
	private Experiment experiment;

	// Not mapped to a column, so the value lives only on this instance and is never stored.
	@Transient
	private String setAnnotationName;

	public Condition(String conditionName) {
		this.conditionName = conditionName;
	}

	// Object.clone copies every field shallowly. The class implements Cloneable, so the
	// CloneNotSupportedException branch is not reached here.
	public Condition createCopy() {
		Condition clone;
		try {
			clone = (Condition) clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		// Reset to 0, the value an unsaved instance has, so the copy does not carry the original's
		// database id.
		clone.setId(0);
		// Levels start empty on the copy, while lanes get a new list holding the same LaneSample
		// objects, so adding or removing lanes on the copy leaves the original's list untouched.
		// combinedData and experiment still point at the original's objects.
		clone.setLevels(new ArrayList<Level>());
		clone.setLanes(new ArrayList<LaneSample>());
		clone.getLanes().addAll(getLanes());
		return clone;
	}

	public void accept(ExperimentVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String toString() {
		return getConditionName();
	}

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

	// Same field as isBaselineFlag, exposed under both boolean getter naming styles.
	public boolean getBaselineFlag() {
		return baselineFlag;
	}

	public CombinedData getCombinedData() {
		return combinedData;
	}

	public List<Level> getLevels() {
		return levels;
	}

	public List<LaneSample> getLanes() {
		return lanes;
	}

	public Experiment getExperiment() {
		return experiment;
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

	public void setCombinedData(CombinedData combinedData) {
		this.combinedData = combinedData;
	}

	public void setLevels(List<Level> levels) {
		this.levels = levels;
	}

	public void setLanes(List<LaneSample> lanes) {
		this.lanes = lanes;
	}

	public void setExperiment(Experiment experiment) {
		this.experiment = experiment;
	}

	public void setSetAnnotationName(String setAnnotationName) {
		this.setAnnotationName = setAnnotationName;
	}

	// No-argument constructor required by JPA; it leaves the name null and both lists empty.
	public Condition() {
	}
}
