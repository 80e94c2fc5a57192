/*
 * Contract for an object tracking probe-level and gene-level file paths, standard deviation file
 * paths, its experiment, data type, initial file name and id.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.Experiment;

public interface ProbeGeneLevelsDataHolder {
    String getProbeLevelFilePath();

    String getGeneLevelFilePath();

    void setProbeLevelFilePath(String probeLevelFilePath);

    void setGeneLevelFilePath(String geneLevelFilePath);

    Experiment getExperiment();

    String getDataType();

    String getInitialFileName();

    String getStDevFilePath();

    String getGeneStdDevFilePath();

    long getId();
}
