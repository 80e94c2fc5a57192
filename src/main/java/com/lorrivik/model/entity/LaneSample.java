package com.lorrivik.model.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@NamedQueries({
	// Fetch-joins the pattern's codeset records so they can be read after the session closes; the
	// left join still returns a lane sample whose codeset sample has no records.
	@NamedQuery(name = "fetchLaneSampleWithRecords", query = "from LaneSample ls left join fetch ls.codesetSample.codesetRecords where ls.id = :laneSampleId"),
	@NamedQuery(name = "findLaneSamplesByIds", query = "from LaneSample ls where ls.id in (:ids) order by ls.id")
})
@Table(name = "lane_sample")
public class LaneSample extends com.lorrivik.model.Entity {
	
	// The id is assigned by the database identity column on insert, so it stays 0 until the entity
	// is persisted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	@ManyToOne
	private Lane lane;

	@ManyToOne
	private CodesetSamplePattern codesetSample;
	
	@Column(name = "name", length = 4000)
	private String name;

	@Column(name = "full_name", length = 4000)
	private String	fullName;
	
	// The inverse side of the Condition "lanes" mapping: changes here are not written unless
	// Condition's list is updated too. The field starts null, not empty.
	@ManyToMany(mappedBy = "lanes")
	private List<Condition> conditions;
	
	@Column(name="sample_name")
	private String	sampleName;
	
	// Lazy and not owning; reading it outside an open session can fail.
	@OneToMany(mappedBy="laneSample", fetch=FetchType.LAZY)
	private List<ExperimentDependentInfo> experimentDependentInfo	= new ArrayList<ExperimentDependentInfo>();
	
	// Owning self-referencing many-to-many, loaded eagerly with every lane sample, so each merged
	// sample pulls in its own merged samples too.
	@ManyToMany
	@LazyCollection(LazyCollectionOption.FALSE)
	private List<LaneSample>	mergedLaneSamples	= new ArrayList<LaneSample>();
	
	// Never stored; it is lost on reload and must be set again by the caller.
	@Transient
	private Condition treatmentGroup;
	 
	// Never stored, unlike the lane, which is a persisted association.
	@Transient
	private Experiment experiment;
	
	 
	
	/**
	 * Constructor.
	 */
	public LaneSample() {
	}
	
	
	
	
	

	/**
	 * Get ID.
	 * 
	 * @return ID
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the lane
	 */
	public Lane getLane() {
		return lane;
	}

	/**
	 * @return the codesetSample
	 */
	public CodesetSamplePattern getCodesetSample() {
		return codesetSample;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the fullName
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * @return the conditions
	 */
	public List<Condition> getConditions() {
		return conditions;
	}

	/**
	 * @return the sampleName
	 */
	public String getSampleName() {
		return sampleName;
	}

	/**
	 * @return the experimentDependentInfo
	 */
	public List<ExperimentDependentInfo> getExperimentDependentInfo() {
		return experimentDependentInfo;
	}

	/**
	 * @return the mergedLaneSamples
	 */
	public List<LaneSample> getMergedLaneSamples() {
		return mergedLaneSamples;
	}

	

	/**
	 * @return the treatmentGroup
	 */
	public Condition getTreatmentGroup() {
		return treatmentGroup;
	}

	/**
	 * @return the experiment
	 */
	public Experiment getExperiment() {
		return experiment;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param lane the lane to set
	 */
	public void setLane(Lane lane) {
		this.lane = lane;
	}

	/**
	 * @param codesetSample the codesetSample to set
	 */
	public void setCodesetSample(CodesetSamplePattern codesetSample) {
		this.codesetSample = codesetSample;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param fullName the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * @param conditions the conditions to set
	 */
	public void setConditions(List<Condition> conditions) {
		this.conditions = conditions;
	}

	/**
	 * @param sampleName the sampleName to set
	 */
	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	/**
	 * @param experimentDependentInfo the experimentDependentInfo to set
	 */
	public void setExperimentDependentInfo(
			List<ExperimentDependentInfo> experimentDependentInfo) {
		this.experimentDependentInfo = experimentDependentInfo;
	}

	/**
	 * @param mergedLaneSamples the mergedLaneSamples to set
	 */
	public void setMergedLaneSamples(List<LaneSample> mergedLaneSamples) {
		this.mergedLaneSamples = mergedLaneSamples;
	}

	/**
	 * @param treatmentGroup the treatmentGroup to set
	 */
	public void setTreatmentGroup(Condition treatmentGroup) {
		this.treatmentGroup = treatmentGroup;
	}

	/**
	 * @param experiment the experiment to set
	 */
	public void setExperiment(Experiment experiment) {
		this.experiment = experiment;
	}

	
}
