/*
 * Maps a sample row holding an optional name of up to 4000 characters and the LaneV3 rows that
 * reference it.
 */
package com.lorrivik.model.migration.ver3.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "sample")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SampleV3 extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    @Column(name = "sample_name", length = 4000)
    private String sampleName;

    /**
     * This is the lazy inverse side of LaneV3.sample, so a lane is attached by setting its sample,
     * not by adding it to this list.
     */
    @OneToMany(mappedBy = "sample", fetch = FetchType.LAZY)
    private List<LaneV3> lanes = new ArrayList<>();
}
