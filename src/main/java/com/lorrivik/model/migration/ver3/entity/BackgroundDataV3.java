/*
 * Maps a row of the background_data table. Each row holds two file paths, one named for
 * probe-level and one for gene-level background-subtracted files, with optional links to a lane
 * and an experiment. It carries no logic: JPA fills it through the no-argument constructor, and
 * other code uses the setters or the all-fields constructor.
 */
package com.lorrivik.model.migration.ver3.entity;

import java.beans.ConstructorProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "background_data")
public class BackgroundDataV3 extends com.lorrivik.model.Entity {
    /**
     * Key generation is left to the provider's AUTO choice.
     */
    @Id
    @GeneratedValue
    private long id;

    /**
     * Either path may be null, and each holds up to 4000 characters.
     */
    @Column(name = "probe_bg_subtracted_file_path", length = 4000)
    private String probeBgSubtractedFilePath;

    @Column(name = "gene_bg_subtracted_file_path", length = 4000)
    private String geneBgSubtractedFilePath;

    /**
     * Both links are optional, so a row may point at a lane, an experiment, both or neither.
     * Nothing here keeps the lane inside that experiment.
     */
    @ManyToOne
    private LaneV3 lane;

    @ManyToOne
    private ExperimentV3 experiment;

    @Override
    public long getId() {
        return id;
    }

    public String getProbeBgSubtractedFilePath() {
        return probeBgSubtractedFilePath;
    }

    public String getGeneBgSubtractedFilePath() {
        return geneBgSubtractedFilePath;
    }

    public LaneV3 getLane() {
        return lane;
    }

    public ExperimentV3 getExperiment() {
        return experiment;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProbeBgSubtractedFilePath(String probeBgSubtractedFilePath) {
        this.probeBgSubtractedFilePath = probeBgSubtractedFilePath;
    }

    public void setGeneBgSubtractedFilePath(String geneBgSubtractedFilePath) {
        this.geneBgSubtractedFilePath = geneBgSubtractedFilePath;
    }

    public void setLane(LaneV3 lane) {
        this.lane = lane;
    }

    public void setExperiment(ExperimentV3 experiment) {
        this.experiment = experiment;
    }

    public BackgroundDataV3() {
    }

    /**
     * Stores the arguments as given, with no checks.
     */
    @ConstructorProperties({"id", "probeBgSubtractedFilePath", "geneBgSubtractedFilePath", "lane", "experiment"})
    public BackgroundDataV3(long id, String probeBgSubtractedFilePath, String geneBgSubtractedFilePath, LaneV3 lane, ExperimentV3 experiment) {
        this.id = id;
        this.probeBgSubtractedFilePath = probeBgSubtractedFilePath;
        this.geneBgSubtractedFilePath = geneBgSubtractedFilePath;
        this.lane = lane;
        this.experiment = experiment;
    }
}
