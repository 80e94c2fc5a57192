/*
 * Records where the background-subtracted probe-level and gene-level files for one lane of an
 * experiment are stored, as paths of up to 4000 characters. The named queries fetch these rows
 * either for a whole experiment or for one lane within it.
 */
package com.lorrivik.model.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(
        name = "background_data"
)
@NamedQueries(value = {
        @NamedQuery(name = "findBackgroundDataByExperimentAndLane",
                query = "from BackgroundData b where b.experiment = :experiment and b.lane = :lane"),
        @NamedQuery(name = "findBackgroundDataByExperiment",
                query = "from BackgroundData b where b.experiment = :experiment")
})
public class BackgroundData extends com.lorrivik.model.Entity {
    // Generated on save; 0 until then.
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "probe_bg_subtracted_file_path", length = 4000)
    private String probeBgSubtractedFilePath;

    @Column(name = "gene_bg_subtracted_file_path", length = 4000)
    private String geneBgSubtractedFilePath;

    // Both links use the default optional many-to-one mapping, so either can be null. A row with a
    // null link never matches a query that compares that column with = :lane or = :experiment.
    @ManyToOne
    private Lane lane;

    @ManyToOne
    private Experiment experiment;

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

    public Lane getLane() {
        return lane;
    }

    public void setLane(Lane lane) {
        this.lane = lane;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }
}
