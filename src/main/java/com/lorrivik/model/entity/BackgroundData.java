/*
 * JPA entity for one row of background-subtracted file paths, tied to a lane and to an experiment.
 * Its two named queries fetch rows for an experiment, either for one lane or for all lanes. Lombok
 * generates the getters and setters.
 */
package com.lorrivik.model.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * Paths to the background-subtracted probe and gene data of a lane in an experiment.
 */
@NamedQueries({@NamedQuery(name = "findBackgroundDataByExperimentAndLane", query = "from BackgroundData b where " +
        "b.experiment = :experiment and b.lane = :lane"),
        @NamedQuery(name = "findBackgroundDataByExperiment", query = "from BackgroundData b where " +
                "b.experiment = :experiment")})
@Getter
@Setter
@Entity
@Table(name = "background_data")
public class BackgroundData extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    @Column(name = "probe_bg_subtracted_file_path", length = 4000)
    private String probeBgSubtractedFilePath;
    @Column(name = "gene_bg_subtracted_file_path", length = 4000)
    private String geneBgSubtractedFilePath;
    // Both links are plain many-to-one, so nothing here stops several rows for the same experiment
    // and lane, and the lane query can return more than one result.
    @ManyToOne
    private Lane lane;
    @ManyToOne
    private Experiment experiment;
}
