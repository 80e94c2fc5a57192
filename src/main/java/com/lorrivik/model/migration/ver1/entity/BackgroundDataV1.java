/*
 * Maps the version 1 background_data table, where each row ties a lane and an experiment to two
 * stored file paths, one probe-level and one gene-level.
 */
package com.lorrivik.model.migration.ver1.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "background_data")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class BackgroundDataV1 extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /**
     * length 4000 sizes the column for long absolute paths.
     */
    @Column(name = "probe_bg_subtracted_file_path", length = 4000)
    private String probeBgSubtractedFilePath;

    @Column(name = "gene_bg_subtracted_file_path", length = 4000)
    private String geneBgSubtractedFilePath;

    @ManyToOne
    private LaneV1 lane;

    @ManyToOne
    private ExperimentV1 experiment;
}
