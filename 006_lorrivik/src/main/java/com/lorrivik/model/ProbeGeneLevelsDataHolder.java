/*
 * Common view of an object that holds probe-level and gene-level file paths, its experiment, a
 * data type label and a base file name.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.Experiment;

public interface ProbeGeneLevelsDataHolder {

    String getProbeLevelFilePath();

    String getGeneLevelFilePath();

    void setProbeLevelFilePath(String path);

    void setGeneLevelFilePath(String path);

    Experiment getExperiment();

    String getDataType();

    String getInitialFileName();

}
