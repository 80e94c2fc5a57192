/*
 * Maps a subset_parameter row: a baseline flag, a number, an enabled flag, an optional experiment
 * and an ordered list of LaneSampleV3 rows joined through subset_parameter_to_lane.
 */
package com.lorrivik.model.migration.ver3.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "subset_parameter")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class SubcodeNormalizationParameterV3 extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    @Column(name = "baseline_flag")
    private boolean baselineFlag;

    /**
     * This field is stored in a column named set_number, the same name RatioDataV3 uses for its
     * int setNumber, but here it is a long.
     */
    @Column(name = "set_number")
    private long subcodeNumber;

    @Column(name = "enabled")
    private boolean enabled = true;

    /**
     * Unlike RatioParameterV3.lanes, this join loads lazily, which is the JPA default for
     * ManyToMany. Because it is a List rather than a Set, it does not reject the same lane twice.
     */
    @ManyToMany
    @JoinTable(name="subset_parameter_to_lane",
            joinColumns={@JoinColumn(
                    name="subset_id",
                    referencedColumnName="id",
                    nullable = false)},
            inverseJoinColumns={@JoinColumn(
                    name="lane_id",
                    referencedColumnName="id",
                    nullable = false)})
    private List<LaneSampleV3> lanes = new ArrayList<>();

    @ManyToOne
    private ExperimentV3 experiment;
}
