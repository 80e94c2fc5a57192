/*
 * Maps the condition table: a named condition with a baseline flag, belonging to one ExperimentV3,
 * tied one-to-one to a CombinedDataV3, and linked many-to-many to LevelV3 and LaneSampleV3 rows
 * through join tables.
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
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "condition")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ConditionV3 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue
    private long id;
    @Column(name = "condition_name", length = 4000)
    private String conditionName;
    @Column(name = "baseline_flag")
    private boolean baselineFlag;
    @OneToOne
    private CombinedDataV3 combinedData;
    /**
     * The join table condition_to_level holds one row per condition and level pair; both foreign
     * keys are non-null, so every link row names both ends.
     */
    @ManyToMany
    @JoinTable(name = "condition_to_level",
            joinColumns = @JoinColumn(name = "condition_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "level_id", referencedColumnName = "id", nullable = false)
    )
    private List<LevelV3> levels = new ArrayList<>();
    @ManyToMany
    @JoinTable(name = "condition_to_lane",
            joinColumns = @JoinColumn(name = "condition_id", referencedColumnName = "id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "lane_id", referencedColumnName = "id", nullable = false)
    )
    private List<LaneSampleV3> lanes = new ArrayList<>();
    @ManyToOne
    private ExperimentV3 experiment;
    /**
     * Transient fields are never written to the table, so their values are lost when the entity is
     * reloaded from the database.
     */
    @Transient
    private String originalConditionName;
    @Transient
    private String setAnnotationName;
}
