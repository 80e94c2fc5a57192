package com.lorrivik.model.entity;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentVisitor;
import com.lorrivik.model.InterfaceType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
import javax.persistence.Transient;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * Normalization parameter object.
 */


@Entity
@Table(name = "normalization_parameter")
@NamedQueries({
    // Matches on the experiment entity, so the argument must be a persisted Experiment.
    @NamedQuery(name = "findNormParametersByExperiment", query = "from NormalizationParameter n where n.experiment = :experiment")
})
public class NormalizationParameter extends com.lorrivik.model.Entity implements Cloneable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;
	
	/**
	 * Housekeeping genes option.
	 */
	public enum HousekeepingGenesOption {
		/**
		 * Stored by name in housekeeping_genes_option, so renaming or removing a constant breaks
		 * rows that already hold it.
		 */
		Top100, Housekeeping, All, NA, Top3, Ligation, Protein, SNV_REF, SNV_PCR_CTL, SNV_INPUT_CTL, System, Invariant
	}
	
    @Enumerated(EnumType.STRING)
	@Column(name = "mean_type")
	private MeanType meanType = MeanType.Mean;
	
	// Both range bounds are nullable wrappers; nothing here checks that min is no greater than
	// max.
	@Column(name = "norm_range_min")
	private Double normRangeMin;

	@Column(name = "norm_range_max")
	private Double normRangeMax;

	// The field is removeNotInRangeFlag but the column is check_range_flag.
	@Column(name = "check_range_flag", nullable = false)
	private boolean removeNotInRangeFlag;
	
	@Column(name = "use_scaling", nullable = false)
	private boolean useScaling;
	
	// Defaults to 1e+6, used only when useScaling is set; a setter may make it null.
	@Column(name = "scaling_avg_brightness")
	private Double scalingAvgBrightness = 1e+6;
	
    @Enumerated(EnumType.STRING)
	@Column(name = "normalization_type")
	private NormalizationType normalizationType;
	
	@Column(name = "set_number")
	private Long setNumber;
	
	@Enumerated(EnumType.STRING)
	@Column(name = "housekeeping_genes_option")
	private HousekeepingGenesOption housekeepingGenesOption = HousekeepingGenesOption.NA;

	@Column(name = "enabled", nullable = false)
	private boolean enabled = true;
	
	// Required: a parameter cannot be persisted without an experiment.
	@ManyToOne(optional = false)
	private Experiment	experiment;
	
	// Loaded eagerly together with the parameter; the join rows are rewritten from this list when
	// it is saved.
	@ManyToMany(fetch=FetchType.EAGER)
	@JoinTable(name = "normalization_parameter_to_records",
		joinColumns = { @JoinColumn(name="parameter_id", referencedColumnName="id", nullable = false) }, 
		inverseJoinColumns = {@JoinColumn(name="record_id", referencedColumnName="id", nullable = false) })
	private List<CodesetRecord>	codesetRecords	= new ArrayList<CodesetRecord>();

	// Loaded with the parameter, and every operation cascades to the factors, so deleting the
	// parameter deletes its factors.
	@LazyCollection(LazyCollectionOption.FALSE)
	@OneToMany(mappedBy = "normalizationParameter", cascade = CascadeType.ALL)
	private List<NormalizationFactor>	userDefinedFactors	= new ArrayList<NormalizationFactor>();
	
	@Enumerated(EnumType.STRING)
	@Column(name = "analyte_type")
	private AnalyteType analyteType;
	
	@Column(name = "shared_between_some_analyte_types", nullable = false)
	private boolean sharedBetweenSomeAnalyteTypes;
	
	@Column(name = "analyte_types_as_string")
	private String analyteTypesAsString;
	
	// Never stored; it comes back null after a reload.
	@Transient
	private InterfaceType interfaceType;

	// Shallow clone, except that the copy gets a zero id, its own list of the same records and
	// its own factors, with the same values, that point to the copy.
	public NormalizationParameter createCopy() {
		NormalizationParameter copy;
		try {
			copy = (NormalizationParameter) this.clone();
		} catch (final CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		// A zero id lets the copy be inserted as a new row with a fresh identity instead of
		// overwriting the original.
		copy.setId(0);
		
		// touch each record before the copy gets its own list of them
		final List<CodesetRecord> records = this.getCodesetRecords();
		// Reads each record while the original is still in hand, before the copy takes its own
		// list of them.
		for (CodesetRecord r : records) {
			r.getId();
		}

		// Gives the copy its own list, so adding or removing records on either parameter leaves
		// the other alone; the records themselves are shared.
		copy.setCodesetRecords(new ArrayList<CodesetRecord>());
		copy.getCodesetRecords().addAll(records);

		// New factors owned by the copy, so saving the copy leaves the original's factors in place.
		copy.setUserDefinedFactors(new ArrayList<NormalizationFactor>());
		for (NormalizationFactor factor : this.getUserDefinedFactors()) {
			final NormalizationFactor factorCopy = new NormalizationFactor(factor.getFactorValue());
			factorCopy.setNormalizationParameter(copy);
			copy.getUserDefinedFactors().add(factorCopy);
		}
		return copy;
	}
	
    public void accept(ExperimentVisitor visitor) {
        visitor.visit(this);
    }
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the meanType
	 */
	public MeanType getMeanType() {
		return meanType;
	}

	/**
	 * @return the normRangeMin
	 */
	public Double getNormRangeMin() {
		return normRangeMin;
	}

	/**
	 * @return the normRangeMax
	 */
	public Double getNormRangeMax() {
		return normRangeMax;
	}

	/**
	 * @return the removeNotInRangeFlag
	 */
	public boolean isRemoveNotInRangeFlag() {
		return removeNotInRangeFlag;
	}

	/**
	 * @return the useScaling
	 */
	public boolean isUseScaling() {
		return useScaling;
	}

	/**
	 * @return the scalingAvgBrightness
	 */
	public Double getScalingAvgBrightness() {
		return scalingAvgBrightness;
	}

	/**
	 * @return the normalizationType
	 */
	public NormalizationType getNormalizationType() {
		return normalizationType;
	}

	/**
	 * @return the setNumber
	 */
	public Long getSetNumber() {
		return setNumber;
	}

	/**
	 * @return the housekeepingGenesOption
	 */
	public HousekeepingGenesOption getHousekeepingGenesOption() {
		return housekeepingGenesOption;
	}

	
	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return the experiment
	 */
	public Experiment getExperiment() {
		return experiment;
	}

	/**
	 * @return the codesetRecords
	 */
	public List<CodesetRecord> getCodesetRecords() {
		return codesetRecords;
	}

	/**
	 * @return the userDefinedFactors
	 */
	public List<NormalizationFactor> getUserDefinedFactors() {
		return userDefinedFactors;
	}

	/**
	 * @return the analyteType
	 */
	public AnalyteType getAnalyteType() {
		return analyteType;
	}
	
	/**
	 * @return the sharedBetweenSomeAnalyteTypes
	 */
	public boolean isSharedBetweenSomeAnalyteTypes() {
		return sharedBetweenSomeAnalyteTypes;
	}
	
	/**
	 * @return the analyteTypesAsString
	 */
	public String getAnalyteTypesAsString() {
		return analyteTypesAsString;
	}

	/**
	 * @return the interfaceType
	 */
	public InterfaceType getInterfaceType() {
		return interfaceType;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param meanType the meanType to set
	 */
	public void setMeanType(MeanType meanType) {
		this.meanType = meanType;
	}

	/**
	 * @param normRangeMin the normRangeMin to set
	 */
	public void setNormRangeMin(Double normRangeMin) {
		this.normRangeMin = normRangeMin;
	}

	/**
	 * @param normRangeMax the normRangeMax to set
	 */
	public void setNormRangeMax(Double normRangeMax) {
		this.normRangeMax = normRangeMax;
	}

	/**
	 * @param removeNotInRangeFlag the removeNotInRangeFlag to set
	 */
	public void setRemoveNotInRangeFlag(boolean removeNotInRangeFlag) {
		this.removeNotInRangeFlag = removeNotInRangeFlag;
	}

	/**
	 * @param useScaling the useScaling to set
	 */
	public void setUseScaling(boolean useScaling) {
		this.useScaling = useScaling;
	}

	/**
	 * @param scalingAvgBrightness the scalingAvgBrightness to set
	 */
	public void setScalingAvgBrightness(Double scalingAvgBrightness) {
		this.scalingAvgBrightness = scalingAvgBrightness;
	}

	/**
	 * @param normalizationType the normalizationType to set
	 */
	public void setNormalizationType(NormalizationType normalizationType) {
		this.normalizationType = normalizationType;
	}

	/**
	 * @param setNumber the setNumber to set
	 */
	public void setSetNumber(Long setNumber) {
		this.setNumber = setNumber;
	}

	/**
	 * @param housekeepingGenesOption the housekeepingGenesOption to set
	 */
	public void setHousekeepingGenesOption(
			HousekeepingGenesOption housekeepingGenesOption) {
		this.housekeepingGenesOption = housekeepingGenesOption;
	}

	


	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @param experiment the experiment to set
	 */
	public void setExperiment(Experiment experiment) {
		this.experiment = experiment;
	}

	/**
	 * @param codesetRecords the codesetRecords to set
	 */
	public void setCodesetRecords(List<CodesetRecord> codesetRecords) {
		this.codesetRecords = codesetRecords;
	}

	/**
	 * @param userDefinedFactors the userDefinedFactors to set
	 */
	public void setUserDefinedFactors(List<NormalizationFactor> userDefinedFactors) {
		this.userDefinedFactors = userDefinedFactors;
	}

	/**
	 * @param analyteType the analyteType to set
	 */
	public void setAnalyteType(AnalyteType analyteType) {
		this.analyteType = analyteType;
	}


    
    public void setSharedBetweenSomeAnalyteTypes(boolean sharedBetweenSomeAnalyteTypes) {
        this.sharedBetweenSomeAnalyteTypes = sharedBetweenSomeAnalyteTypes;
    }

	/**
	 * @param analyteTypesAsString the analyteTypesAsString to set
	 */
	public void setAnalyteTypesAsString(String analyteTypesAsString) {
		this.analyteTypesAsString = analyteTypesAsString;
	}

	/**
	 * @param interfaceType the interfaceType to set
	 */
	public void setInterfaceType(InterfaceType interfaceType) {
		this.interfaceType = interfaceType;
	}

	public boolean getUseScaling() {
		return useScaling;
	}
}
