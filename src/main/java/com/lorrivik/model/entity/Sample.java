/*
 * Maps one row of the sample table, holding a sample name and the lanes that refer to it. The
 * lazily loaded lanes list is the inverse side of Lane's sample field, so a link is saved by
 * setting the sample on each Lane, not by adding the Lane to this list.
 */
package com.lorrivik.model.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@javax.persistence.Entity
@Table(name = "sample")
public class Sample extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "sample_name", length = 4000)
    private String sampleName;

    @OneToMany(mappedBy = "sample", fetch = FetchType.LAZY)
    private List<Lane> lanes = new ArrayList<Lane>();

    @Override
    public long getId() {
        return id;
    }

    public String getSampleName() {
        return sampleName;
    }

    public List<Lane> getLanes() {
        return lanes;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }

    public void setLanes(List<Lane> lanes) {
        this.lanes = lanes;
    }
}
