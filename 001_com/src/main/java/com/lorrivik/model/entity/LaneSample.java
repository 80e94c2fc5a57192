package com.lorrivik.model.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * Reflects sample specific results of particular Lane.
 * Each lane might contain a set of samples, results for each of those samples are reflected by given table.
 */
@Entity
@Table(name = "lane_sample")
@NamedQueries({
		// The first query joins through the codeset sample so its records load in the same select;
		// it returns a single lane sample by id.
		@NamedQuery(name = "fetchLaneSampleWithRecords", query = "from LaneSample ls left join fetch ls.codesetSample cs left join fetch cs.codesetRecords" +
				" where ls.id = :laneSampleId"),
		@NamedQuery(name = "findLaneSamplesByIds", query = "from LaneSample ls where ls.id in (:ids) order by ls.id")
})
public class LaneSample extends com.lorrivik.model.Entity {

	// A primitive long id reads as zero until the persistence provider assigns a generated key.
	@Id
	@GeneratedValue
	private long id;

	/* Lane related to the current sample */
	@ManyToOne
	private Lane lane;

	/* Data associated with this particular Sample */
	@ManyToOne
	private CodesetSamplePattern codesetSample;

	/* User defined name of this sample result */
	@Column(name = "name", length = 4000)
	private String name;

	/* Conditions to which the given sample belongs */
	@ManyToMany(mappedBy = "lanes")
	private List<Condition> conditions;
	
	// Stored apart from the user defined name above, so the two can differ.
	@Column(name = "sample_name")
	private String sampleName;
	
	// Merged samples load eagerly together with this entity, so they stay readable after the
	// session closes; each merged sample brings its own merged list along.
	@ManyToMany
	@LazyCollection(LazyCollectionOption.FALSE)
	private List<LaneSample> mergedLaneSamples = new ArrayList<LaneSample>();

	/* A temporary treatment group used by the client */
	@Transient
	private Condition treatmentGroup;
	
	// Not persisted; like the treatment group, it only lives on the in-memory instance.
	@Transient
	private Experiment experiment;

	// No-argument constructor required by the persistence provider.
	public LaneSample() {
	}

	/**
	 * Creates a sample result with all the proper relations copied
	 * @param laneSample lane sample from which we want make a clone
	 */
	public LaneSample(LaneSample laneSample) {
		// The copy takes over the references of the source, but the lists of conditions and merged
		// samples are copied into new list objects, so each instance changes only its own list.
		// The id is not copied and stays zero, so the copy is persisted
		// as a new row.
		setLane(laneSample.getLane());
		setCodesetSample(laneSample.getCodesetSample());
		setName(laneSample.getName());
		setConditions(laneSample.getConditions() == null ? null : new ArrayList<Condition>(laneSample.getConditions()));
		setSampleName(laneSample.getSampleName());
		setMergedLaneSamples(laneSample.getMergedLaneSamples() == null ? null : new ArrayList<LaneSample>(laneSample.getMergedLaneSamples()));
		setTreatmentGroup(laneSample.getTreatmentGroup());
		setExperiment(laneSample.getExperiment());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Gets the lane containing the current sample
	 * @return the lane
	 */
	public Lane getLane() {
		return lane;
	}

	/**
	 * Set the lane on which the current sample is located
	 * @param lane the new lane
	 */
	public void setLane(Lane lane) {
		this.lane = lane;
	}

	/**
	 * Gets the sample data
	 * @return sample data
	 */
	public CodesetSamplePattern getCodesetSample() {
		return codesetSample;
	}

	/**
	 * Set the sample data
	 * @param codesetSample the new data
	 */
	public void setCodesetSample(CodesetSamplePattern codesetSample) {
		this.codesetSample = codesetSample;
	}


	/**
	 * Gets user-friendly name of the sample
	 * @return name for the sample
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets user-friendly name of the sample
	 * @param name name to be set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the temporary treatment group of the sample
	 * @return the treatment group
	 */
	public Condition getTreatmentGroup() {
		return treatmentGroup;
	}

	/**
	 * Sets the temporary treatment group of the sample
	 * @param treatmentGroup the new value
	 */
	public void setTreatmentGroup(Condition treatmentGroup) {
		this.treatmentGroup = treatmentGroup;
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	public void setConditions(List<Condition> conditions) {
		this.conditions = conditions;
	}

	public List<LaneSample> getMergedLaneSamples() {
		return mergedLaneSamples;
	}

	public void setMergedLaneSamples(List<LaneSample> mergedLaneSamples) {
		this.mergedLaneSamples = mergedLaneSamples;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}


	/**
	 * Gets the experiment associated to this lane sample
	 * @return the experiment associated to this lane sample
	 */
	public Experiment getExperiment() {
		return experiment;
	}

	/**
	 * Set the experiment associated to this lane sample
	 * @param experiment the new experiment value for lane sample
	 */
	public void setExperiment(Experiment experiment) {
		this.experiment = experiment;
	}
	

	
}
