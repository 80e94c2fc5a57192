/*
 * Maps a row of the sample table with an optional name and the lanes that point back to it. It has
 * only getters, setters and two constructors.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.beans.ConstructorProperties;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "sample")
public class SampleV1 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /**
     * Nullable, at most 4000 characters.
     */
    @Column(name = "sample_name", length = 4000)
    private String sampleName;

    /**
     * This field is not initialised, so it is null on a new object until it is set. When the
     * sample is loaded, LaneV1 owns the link and the lanes are fetched on first access.
     */
    @OneToMany(mappedBy = "sample", fetch = FetchType.LAZY)
    private List<LaneV1> lanes;

    @Override
    public long getId() {
        return id;
    }

    public String getSampleName() {
        return sampleName;
    }

    public List<LaneV1> getLanes() {
        return lanes;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }

    public void setLanes(List<LaneV1> lanes) {
        this.lanes = lanes;
    }

    public SampleV1() {
    }

    @ConstructorProperties({"id", "sampleName", "lanes"})
    public SampleV1(long id, String sampleName, List<LaneV1> lanes) {
        this.id = id;
        this.sampleName = sampleName;
        this.lanes = lanes;
    }
}
