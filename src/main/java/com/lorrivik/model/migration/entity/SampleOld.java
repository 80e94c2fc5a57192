/*
 * Maps a row of the older sample table, linked to its lanes through the sample field of LaneOld,
 * and turns it into a current Sample.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Sample;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "sample")
public class SampleOld extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "sample_name", length = 4000)
    private String sampleName;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSampleName() {
        return sampleName;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }

    public List<LaneOld> getLanes() {
        return lanes;
    }

    public void setLanes(List<LaneOld> lanes) {
        this.lanes = lanes;
    }

    /**
     * Lazy and without an initializer, so the list is null on instances created in code until it
     * is set.
     */
    @OneToMany(mappedBy = "sample", fetch = FetchType.LAZY)
    private List<LaneOld> lanes;

    /**
     * Only the name is carried over; the id and lanes stay unset on the new Sample.
     */
    public Sample migrate() {
        Sample sample = new Sample();
        sample.setSampleName(getSampleName());
        return sample;
    }
}
