/*
 * Exposes and lets callers set the file paths of probe level and gene level results for a legacy
 * experiment, along with its data type and standard deviation file paths.
 */
package com.lorrivik.model.migration;

import com.lorrivik.model.migration.entity.ExperimentOld;

/**
 * Holds path to probe and gene level files.
 */
public interface ProbeGeneLevelsDataHolder {
	// ------------------------ ABSTRACT METHODS ------------------------

	String getProbeLevelFilePath();

	String getGeneLevelFilePath();

	void setProbeLevelFilePath(String filePath);

	void setGeneLevelFilePath(String filePath);

    ExperimentOld getExperiment();

	String getDataType();
	
	String getInitialFileName();
	
	String getStDevFilePath();
	
	String getGeneStdDevFilePath();
}
