/*
 * JPA entity for combined_data rows: a named result tied one-to-one to a ConditionOld, with paths
 * to probe-level and gene-level combined files, their standard deviation files, and a QC flag. It
 * maps the generic path accessors of ProbeGeneLevelsDataHolder onto the combined-file fields. It
 * reaches the experiment through the condition. Instances sort by name.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.migration.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.migration.QCFlag;
import com.lorrivik.model.migration.QCFlagAware;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "combined_data")
public class CombinedDataOld extends com.lorrivik.model.Entity implements Comparable<CombinedDataOld>, ProbeGeneLevelsDataHolder, QCFlagAware {

	@Id
	@GeneratedValue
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

	@OneToOne
	private ConditionOld condition;
	@Column(name = "qc_flag")
	private QCFlag qcFlag = QCFlag.NO;

	/**
	 * JPA needs this no-argument constructor to build instances when loading rows.
	 */
	public CombinedDataOld() {
	}

	public CombinedDataOld(String name, ConditionOld cond) {
		this.combinedDataName = name;
		this.condition = cond;
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCombinedDataName() {
		return combinedDataName;
	}

	public void setCombinedDataName(String combinedDataName) {
		this.combinedDataName = combinedDataName;
	}

	public String getProbeCombFilePath() {
		return probeCombFilePath;
	}

	public void setProbeCombFilePath(String probeCombFilePath) {
		this.probeCombFilePath = probeCombFilePath;
	}

	public String getGeneCombFilePath() {
		return geneCombFilePath;
	}

	public void setGeneCombFilePath(String geneCombFilePath) {
		this.geneCombFilePath = geneCombFilePath;
	}

	public ConditionOld getCondition() {
		return condition;
	}

	public void setCondition(ConditionOld condition) {
		this.condition = condition;
	}
	
	public QCFlag getQcFlag() {
		return qcFlag;
	}
	
	public void setQcFlag(QCFlag qcFlag) {
		this.qcFlag = qcFlag;
	}

	@Override
	public String toString() {
		return getCombinedDataName();
	}

	@Override
	public int compareTo(CombinedDataOld o) {
		// Case-sensitive lexicographic order, so "B" sorts before "a". A null name on either side
		// throws NullPointerException.
		return getCombinedDataName().compareTo(o.getCombinedDataName());
	}

	@Override
	public String getProbeLevelFilePath() {
		return getProbeCombFilePath();
	}

	@Override
	public String getGeneLevelFilePath() {
		return getGeneCombFilePath();
	}

	@Override
	public ExperimentOld getExperiment() {
		// Goes through the condition, so a null condition throws here. getInitialFileName relies
		// on this lookup.
		return getCondition().getExperiment();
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
		// A fixed label that marks this holder as combined data.
		return "combined";
	}

	@Override
	public String getInitialFileName() {
		// For experiment "Exp1" and name "CondA", this gives "Exp1_CondA".
		return getExperiment().getExperimentName() + "_" + getCombinedDataName();
	}

	@Override
	public QCFlag getQCFlag() {
		// Returns the same field as getQcFlag, under the interface's spelling.
		return qcFlag;
	}

	@Override
	public String getStDevFilePath() {
		return stDevFilePath;
	}

	public void setStDevFilePath(String stDevFilePath) {
		this.stDevFilePath = stDevFilePath;
	}

	@Override
	public String getGeneStdDevFilePath() {
		return geneStdDevFilePath;
	}

	/**
	 * Despite the parameter's spelling, this sets geneStdDevFilePath.
	 */
	public void setGeneStdDevFilePath(String geneStDevFilePath) {
		this.geneStdDevFilePath = geneStDevFilePath;
	}
}
