/*
 * Persists the combined results for one Condition in the combined_data table. It stores file paths
 * for probe-level and gene-level combined data and their standard deviation files, a QC flag, and
 * links to the condition and its experiment. As a ProbeGeneLevelsDataHolder it maps the generic
 * probe and gene level path accessors onto probeCombFilePath and geneCombFilePath. It reports its
 * data type as "combined" and uses its name as the initial file name. Instances sort by name.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.QCFlagAware;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "combined_data")
@NamedQueries({
		// The path c.condition.experiment is an implicit inner join, so combined data without a
		// condition is not returned. The experiment's codesets are fetched in the same query.
		@NamedQuery(		name = "findCombinedDataByExperiment",
				            query = "from CombinedData c left join fetch c.condition.experiment.codesets where c.condition.experiment = :experiment"),
		@NamedQuery(		name = "findCombinedDataByIds",
                                    query = "from CombinedData c where c.id in (:ids) order by c.id")
		})
public class CombinedData extends com.lorrivik.model.Entity implements Comparable<CombinedData>, ProbeGeneLevelsDataHolder, QCFlagAware {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	@Column(name = "combined_data_name", length = 4000)
	private String combinedDataName;

	@Column(name = "probe_comb_file_path", length = 4000)
	private String probeCombFilePath;

	@Column(name = "gene_comb_file_path", length = 4000)
	private String geneCombFilePath;

	@Column(name = "stdev_file_path", length = 4000)
	private String stDevFilePath;

	@Column(name = "gene_stdev_file_path", length = 4000)
	private String geneStdDevFilePath;

	// Neither this mapping nor Condition.combinedData uses mappedBy, so each side keeps its own
	// foreign key. Both must be set for the link to read the same from either end.
	@OneToOne
	private Condition condition;

	@ManyToOne
	private Experiment experiment;

	// Stored by constant name; new instances start at NO until setQcFlag changes it.
	@Enumerated(EnumType.STRING)
	@Column(name = "qc_flag")
	private QCFlag qcFlag = QCFlag.NO;

	// Delegates to the combined-path getter so the interface and the specific accessors share one
	// field; the three methods below do the same.
	@Override
	public String getProbeLevelFilePath() {
		return getProbeCombFilePath();
	}

	@Override
	public String getGeneLevelFilePath() {
		return getGeneCombFilePath();
	}

	@Override
	public void setProbeLevelFilePath(String path) {
		setProbeCombFilePath(path);
	}

	@Override
	public void setGeneLevelFilePath(String path) {
		setGeneCombFilePath(path);
	}

	@Override
	public String getDataType() {
		return "combined";
	}

	@Override
	public String getInitialFileName() {
		return getCombinedDataName();
	}

	// Copies the experiment from the condition once, here, so a later change to the condition's
	// experiment is not reflected. A null condition throws NullPointerException.
	public CombinedData(String combinedDataName, Condition condition) {
		this.combinedDataName = combinedDataName;
		this.condition = condition;
		experiment = condition.getExperiment();
	}

	@Override
	public int compareTo(CombinedData o) {
		// Case-sensitive String ordering: "Zeta" sorts before "alpha" because uppercase letters
		// have lower char codes. A null name throws.
		return getCombinedDataName().compareTo(o.getCombinedDataName());
	}

	@Override
	public String toString() {
		return getCombinedDataName();
	}

	@Override
	public long getId() {
		return id;
	}

	public String getCombinedDataName() {
		return combinedDataName;
	}

	public String getProbeCombFilePath() {
		return probeCombFilePath;
	}

	public String getGeneCombFilePath() {
		return geneCombFilePath;
	}

	public String getStDevFilePath() {
		return stDevFilePath;
	}

	public String getGeneStdDevFilePath() {
		return geneStdDevFilePath;
	}

	public Condition getCondition() {
		return condition;
	}

	public Experiment getExperiment() {
		return experiment;
	}

	public QCFlag getQcFlag() {
		return qcFlag;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCombinedDataName(String combinedDataName) {
		this.combinedDataName = combinedDataName;
	}

	public void setProbeCombFilePath(String probeCombFilePath) {
		this.probeCombFilePath = probeCombFilePath;
	}

	public void setGeneCombFilePath(String geneCombFilePath) {
		this.geneCombFilePath = geneCombFilePath;
	}

	public void setStDevFilePath(String stDevFilePath) {
		this.stDevFilePath = stDevFilePath;
	}

	public void setGeneStdDevFilePath(String geneStdDevFilePath) {
		this.geneStdDevFilePath = geneStdDevFilePath;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public void setExperiment(Experiment experiment) {
		this.experiment = experiment;
	}

	public void setQcFlag(QCFlag qcFlag) {
		this.qcFlag = qcFlag;
	}

	// No-argument constructor required by JPA to build loaded rows; fields stay null or 0 except
	// qcFlag, which is NO.
	public CombinedData() {
	}
}
