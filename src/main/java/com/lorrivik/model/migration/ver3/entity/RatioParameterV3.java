/*
 * Maps a ratio_parameter row: a ratio type, enabled and FDR flags, a required experiment and an
 * optional level. It also holds the RatioDataV3 rows that point to it and the lanes linked through
 * the ratio_to_lane join table.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lorrivik.model.RatioType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "ratio_parameter")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class RatioParameterV3 extends com.lorrivik.model.Entity implements Cloneable {

    @Id
    @GeneratedValue
    private long id;

    @Column(name = "ratio_type", nullable = false)
    private RatioType ratioType = RatioType.REFERENCE_LANES;

    @Column(name = "enabled", nullable = false)
    private boolean enabled = true;

    /**
     * The column keeps the isFDREnabled spelling, unlike the snake_case column names used
     * elsewhere.
     */
    @Column(name = "isFDREnabled", nullable = false)
    private boolean isFDREnabled = false;

    @ManyToOne(optional = false)
    private ExperimentV3 experiment;

    @ManyToOne
    private LevelV3 level;

    /**
     * This is the inverse side of RatioDataV3.ratioParameter, so adding to this list alone writes
     * nothing. The list loads lazily, so reading it needs an open persistence context.
     */
    @OneToMany(mappedBy = "ratioParameter", fetch = FetchType.LAZY)
    private List<RatioDataV3> ratioDataList = new ArrayList<>();

    /**
     * Lanes load eagerly with each parameter, and the Set holds each lane at most once. Both
     * ratio_to_lane columns are non-null, keyed by this row's id and the lane's id.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name="ratio_to_lane",
            joinColumns={@JoinColumn(
                    name="ratio_id",
                    referencedColumnName="id",
                    nullable = false)},
            inverseJoinColumns={@JoinColumn(
                    name="lane_id",
                    referencedColumnName="id",
                    nullable = false)})
    private Set<LaneSampleV3> lanes = new HashSet<>();

}
