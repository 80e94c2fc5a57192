/*
 * JPA entity for the lane_sample table, tying one LaneV3 to one CodesetSamplePatternV3 and
 * carrying a name and a sample name. It also lists the conditions that map to it and other lane
 * samples merged into it. The treatmentGroup and experiment fields are @Transient, so they exist
 * only in memory and are never read from or written to the table.
 */
package com.lorrivik.model.migration.ver3.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "lane_sample")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class LaneSampleV3 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;

    /**
     * This is the owning side of LaneV3.laneSamples, which is mappedBy "lane", so the lane_sample
     * row holds the foreign key.
     */
    @ManyToOne
    private LaneV3 lane;

    @ManyToOne
    private CodesetSamplePatternV3 codesetSample;

    @Column(name = "name", length = 4000)
    private String name;

    /// Treatment Group
    @ManyToMany(mappedBy = "lanes")
    private List<ConditionV3> conditions;

    @Column(name="sample_name")
    private String sampleName;

    /**
     * Self-referencing many-to-many kept in a join table; LazyCollection FALSE loads the whole
     * list with the row, and the empty list keeps it non-null on instances built with the no-arg
     * constructor.
     */
    @ManyToMany
    @LazyCollection(LazyCollectionOption.FALSE)
    private List<LaneSampleV3> mergedLaneSamples = new ArrayList<>();

    @Transient
    private ConditionV3 treatmentGroup;

    @Transient
    private ExperimentV3 experiment;
}
