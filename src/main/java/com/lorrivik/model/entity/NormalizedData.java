package com.lorrivik.model.entity;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.QCFlagAware;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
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

/**
 * Represents an entity containing
 * values and normalization results of particular lane sample
 */
@Entity
@Table(name = "normalized_data")
@NamedQueries({@NamedQuery(name = "findNormalizedDataByExperimentAndLaneSample",
        query = "from NormalizedData n left join fetch n.experiment.codesets where n.experiment = :experiment and n.lane = :laneSample"),
        @NamedQuery(name = "findNormalizedDataByExperiment",
                query = "from NormalizedData n left join fetch n.experiment.codesets where n.experiment = :experiment"),
        @NamedQuery(name = "findNormalizedDataByIds",
                query = "from NormalizedData n where n.id in (:ids) order by n.id")})
public class NormalizedData extends com.lorrivik.model.Entity implements Comparable<NormalizedData>, ProbeGeneLevelsDataHolder, QCFlagAware {

    /* Primary key of measured data interpreted as a normalized */
    @Id
    @GeneratedValue
    private long id;

    /* Name of normalized data that will be displayed to user */
    @Column(name = "normalized_data_name", length = 4000)
    private String normalizedDataName;

    /* File containing probe normalized values */
    @Column(name = "probe_normal_file_path", length = 4000)
    private String probeNormalFilePath;

    /* File containing gene normalized values */
    @Column(name = "gene_normal_file_path", length = 4000)
    private String geneNormalFilePath;

    /* Normalization flag: Normalized General quality control */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "norm_qc_flag")
    private QCFlag normQCFlag = QCFlag.NO;

    /* Normalization flag: Gene expression quality control */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "gx_norm_qc_flag")
    private QCFlag gxNormQCFlag = QCFlag.NO;

    /* Normalization flag: Protein expression quality control */
    @Enumerated(EnumType.ORDINAL)
    @Column(name = "protein_norm_qc_flag")
    private QCFlag proteinNormQCFlag = QCFlag.NO;

    /* Flag indicating whether data is excluded from the experiment */
    @Column(name = "excluded_from_experiment")
    private boolean excluded = false;

    /* Normalization factor values of this data */
    @OneToMany(mappedBy = "normalizedData", fetch = FetchType.EAGER)
    private Set<NormalizationFactorValue> factorValues = new HashSet<NormalizationFactorValue>();

    /* Normalization factor values kept as temporary copies, not persisted */
    @Transient
    private List<NormalizationFactorValue> tempFactorValues = new ArrayList<NormalizationFactorValue>();

    /* Related lane sample */
    @ManyToOne
    private LaneSample lane;

    // Both named queries filter by this link and fetch the experiment's codeset in the same
    // select.
    @ManyToOne
    private Experiment experiment;
    
    // Loaded eagerly like the merged lane samples, and each merged element loads its own merged
    // list in turn.
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<NormalizedData> mergedNormalizedData = new ArrayList<NormalizedData>();
    
    @Column(name = "sample_name")
    private String sampleName;

    @Column(name = "percent_probes_above_threshold", nullable = false)
    private float percentProbesAboveThreshold;

    // No-argument constructor required by the persistence provider. The QC flags start as NO and
    // the entity starts not excluded.
    public NormalizedData() {
    }

    /**
     * Creates a copy of existing normalized data
     * @param normalizedData the existing normalized data
     */
    public NormalizedData(NormalizedData normalizedData) {
        // Every field except the id is copied by reference. The copy shares the factor set, the
        // temporary list and the merged list with the source, so changes to one collection show up
        // in both.
        setNormalizedDataName(normalizedData.getNormalizedDataName());
        setProbeNormalFilePath(normalizedData.getProbeNormalFilePath());
        setGeneNormalFilePath(normalizedData.getGeneNormalFilePath());
        setNormQCFlag(normalizedData.getNormQCFlag());
        setGxNormQCFlag(normalizedData.getGxNormQCFlag());
        setProteinNormQCFlag(normalizedData.getProteinNormQCFlag());
        setExcluded(normalizedData.isExcluded());
        // The factor set is mapped by NormalizationFactorValue.normalizedData, so sharing the set
        // here does not link those values to the copy in the database.
        setFactorValues(normalizedData.getFactorValues());
        setTempFactorValues(normalizedData.getTempFactorValues());
        setLane(normalizedData.getLane());
        setExperiment(normalizedData.getExperiment());
        setMergedNormalizedData(normalizedData.getMergedNormalizedData());
        setSampleName(normalizedData.getSampleName());
        setPercentProbesAboveThreshold(normalizedData.getPercentProbesAboveThreshold());
    }
    
    /**
     * Constructor of normalized data having the given name
     * @param normalizedDataName name to be set
     * @param normQCFlag normalized QC flag
     */
    public NormalizedData(String normalizedDataName, boolean normQCFlag) {
        // The gene and protein flags keep their default of NO; only the general normalization flag
        // is taken from the argument.
        this.normalizedDataName = normalizedDataName;
        this.normQCFlag = normQCFlag ? QCFlag.YES : QCFlag.NO;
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
     * Gets normalized data user-friendly name
     *
     * @return the normalized data name
     */
    public String getNormalizedDataName() {
        return normalizedDataName;
    }

    /**
     * Sets user-friendly name of the normalized data
     *
     * @param normalizedDataName name to be set
     */
    public void setNormalizedDataName(String normalizedDataName) {
        this.normalizedDataName = normalizedDataName;
    }

    /**
     * Gets the path of the probe normalized file
     * @return the probe level normalization data file path
     */
    public String getProbeNormalFilePath() {
        return probeNormalFilePath;
    }

    /**
     * Sets the path of the probe normalized data file
     * @param probeNormalFilePath the absolute name of the file
     */
    public void setProbeNormalFilePath(String probeNormalFilePath) {
        this.probeNormalFilePath = probeNormalFilePath;
    }

    /**
     * Gets the gene normalized data file path
     * @return the gene normalized data file path
     */
    public String getGeneNormalFilePath() {
        return geneNormalFilePath;
    }

    /**
     * Sets the gene normalized data file path
     * @param geneNormalFilePath the new file path
     */
    public void setGeneNormalFilePath(String geneNormalFilePath) {
        this.geneNormalFilePath = geneNormalFilePath;
    }

    /**
     * Gets the normalized quality control flag up.
     * @return the normalized quality control flag up.
     */
	public QCFlag getNormQCFlag() {
		return normQCFlag;
	}

    /**
     * Sets the normalized quality control flag up or not
     * @param normQCFlag the new normQCFlag
     */
	public void setNormQCFlag(QCFlag normQCFlag) {
		this.normQCFlag = normQCFlag;
	}

	/**
	 * Gets normalized gene expression flag
	 *
	 * @return normalized gene expression flag
	 */
	public QCFlag getGxNormQCFlag() {
		return gxNormQCFlag;
	}

	/**
	 * Sets normalized gene expression flags
	 *
	 * @param gxNormQCFlag gene expression flags to be set
	 */
	public void setGxNormQCFlag(QCFlag gxNormQCFlag) {
		this.gxNormQCFlag = gxNormQCFlag;
	}

	/**
	 * Gets normalized protein expression flag
	 *
	 * @return normalized protein expression flag
	 */
	public QCFlag getProteinNormQCFlag() {
		return proteinNormQCFlag;
	}

	/**
	 * Sets normalized protein expression flags
	 *
	 * @param proteinNormQCFlag protein expression flags to be set
	 */
	public void setProteinNormQCFlag(QCFlag proteinNormQCFlag) {
		this.proteinNormQCFlag = proteinNormQCFlag;
	}

	/**
     * Gets lane sample containing the current normalized data
     * @return the lane sample containing the current normalized data
     */
    public LaneSample getLane() {
        return lane;
    }

    /**
     * Sets the lane sample which contains the given normalized data
     * @param lane the new lane sample
     */
    public void setLane(LaneSample lane) {
        this.lane = lane;
    }

    /**
     * Gets the experiment associated to this normalized data
     *
     * @return the experiment associated to this normalized data
     */
    @Override
    public Experiment getExperiment() {
        return experiment;
    }

    /**
     * Set the experiment associated to this normalized data
     *
     * @param experiment the new experiment value
     */
    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Returns null when no name is set.
        return getNormalizedDataName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(NormalizedData o) {
        // Orders by display name. A null name on either side throws a NullPointerException, and
        // two entities with the same name compare as equal.
        return getNormalizedDataName().compareTo(o.getNormalizedDataName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProbeLevelFilePath() {
        return getProbeNormalFilePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGeneLevelFilePath() {
        return getGeneNormalFilePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setProbeLevelFilePath(String path) {
        setProbeNormalFilePath(path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setGeneLevelFilePath(String path) {
        setGeneNormalFilePath(path);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDataType() {
        // A fixed tag that marks this holder as normalized rather than raw data.
        return "normalized";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getInitialFileName() {
        return getNormalizedDataName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStDevFilePath() {
        //normalized data does not have standard deviation files
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGeneStdDevFilePath() {
        //normalized data does not have std. deviation gene level files
        return null;
    }

    /**
     * Tells whether QC or normalization flags are up
     * @return whether QC or normalization flags are up
     */
    @Transient
    public boolean isQcOrNormFlagUp() {
    	// Needs a lane sample with a lane attached; if either is null this throws a
    	// NullPointerException unless the normalization flag is already up, because || skips the
    	// second check.
    	return QCFlag.isFlagUp(normQCFlag) || lane.getLane().isQcFlagUp();
    }

	/**
	 * Gets the QC Flag
     * @return the QCFlag
     */
    @Override
    public QCFlag getQcFlag() {
        // Reports only the general normalization flag; the gene and protein flags are not taken
        // into account here.
        return normQCFlag;
    }

	/**
	 * Gets flag indicating whether data is excluded from the experiment
	 * @return flag indicating whether data is excluded from the experiment
	 */
	public boolean isExcluded() {
		return excluded;
	}

	/**
	 * Sets flag indicating whether data is excluded from the experiment
	 * @param excluded the new flag value
	 */
	public void setExcluded(boolean excluded) {
		this.excluded = excluded;
	}

	/**
	 * Returns the normalization factor values
	 * @return normalization factor values
	 */
	public Set<NormalizationFactorValue> getFactorValues() {
		return factorValues;
	}

	/**
	 * Sets the new normalization factor values
	 *
	 * @param factorValues new normalization factor values
	 */
	public void setFactorValues(Set<NormalizationFactorValue> factorValues) {
		this.factorValues = factorValues;
	}

	/**
	 * Returns the factor value of the given normalization type and analyte type
	 * @return the factor value, or null when this data has none of them
	 */
	public NormalizationFactorValue getNormalizationFactorValue(NormalizationType type, AnalyteType analyteType) {
		for (NormalizationFactorValue factorValue : factorValues) {
			if (factorValue.getType() == type && factorValue.getAnalyteType() == analyteType) {
				return factorValue;
			}
		}
		return null;
	}

	/**
	 * Returns the temporary normalization factor values
	 * @return temporary normalization factor values
	 */
	public List<NormalizationFactorValue> getTempFactorValues() {
		return tempFactorValues;
	}

	/**
	 * Sets the temporary normalization factor values
	 *
	 * @param tempFactorValues new temporary normalization factor values
	 */
	public void setTempFactorValues(
			List<NormalizationFactorValue> tempFactorValues) {
		this.tempFactorValues = tempFactorValues;
	}

	public List<NormalizedData> getMergedNormalizedData() {
		return mergedNormalizedData;
	}

	public void setMergedNormalizedData(List<NormalizedData> mergedNormalizedData) {
		this.mergedNormalizedData = mergedNormalizedData;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public float getPercentProbesAboveThreshold() {
		return percentProbesAboveThreshold;
	}

	public void setPercentProbesAboveThreshold(float percentProbesAboveThreshold) {
		this.percentProbesAboveThreshold = percentProbesAboveThreshold;
	}
}
