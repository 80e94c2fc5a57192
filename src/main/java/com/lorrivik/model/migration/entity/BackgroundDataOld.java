/*
 * JPA entity for rows of the background_data table: it stores the paths of the probe-level and
 * gene-level background-subtracted files and links each row to one lane and one experiment. It
 * only holds and returns these values.
 */
package com.lorrivik.model.migration.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "background_data")
public class BackgroundDataOld extends com.lorrivik.model.Entity {

	/**
	 * The persistence provider assigns the key on insert, so the value stays 0 on an instance that
	 * was never persisted.
	 */
	@Id
	@GeneratedValue
	private long id;

	/**
	 * Each path column allows up to 4000 characters.
	 */
	@Column(name = "probe_bg_subtracted_file_path", length = 4000)
	private String probeBgSubtractedFilePath;
	@Column(name = "gene_bg_subtracted_file_path", length = 4000)
	private String geneBgSubtractedFilePath;
	
	@ManyToOne
	private LaneOld lane;
	
	@ManyToOne
	private ExperimentOld experiment;
	
	@Override
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public String getProbeBgSubtractedFilePath() {
		return probeBgSubtractedFilePath;
	}

	public void setProbeBgSubtractedFilePath(String probeBgSubtractedFilePath) {
		this.probeBgSubtractedFilePath = probeBgSubtractedFilePath;
	}

	public String getGeneBgSubtractedFilePath() {
		return geneBgSubtractedFilePath;
	}

	public void setGeneBgSubtractedFilePath(String geneBgSubtractedFilePath) {
		this.geneBgSubtractedFilePath = geneBgSubtractedFilePath;
	}

	public LaneOld getLane() {
		return lane;
	}

	public void setLane(LaneOld lane) {
		this.lane = lane;
	}

	public ExperimentOld getExperiment() {
		return experiment;
	}

	public void setExperiment(ExperimentOld experiment) {
		this.experiment = experiment;
	}
}
