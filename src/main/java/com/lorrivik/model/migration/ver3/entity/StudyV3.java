/*
 * Maps a study row with a unique, required name, descriptive text columns, a creation date and the
 * ExperimentV3 rows that point back to it.
 */
package com.lorrivik.model.migration.ver3.entity;

import java.util.ArrayList;
import java.util.Date;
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
@Table(name = "study")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class StudyV3 extends com.lorrivik.model.Entity {

    @Id
    @GeneratedValue
    private long id;

    @Column(name = "study_name", unique = true, nullable = false, length = 4000)
    private String studyName;

    /**
     * The value is stored as study_group rather than group, which is a reserved word in SQL.
     */
    @Column(name = "study_group", length = 4000)
    private String group;

    @Column(name = "research_area", length = 4000)
    private String researchArea;

    @Column(name = "create_date")
    private Date createDate;

    @Column(name = "description", length = 4000)
    private String description;

    /**
     * Experiments load eagerly with each study through the inverse side of ExperimentV3.study. The
     * list starts empty rather than null for a new instance.
     */
    @OneToMany(mappedBy = "study", fetch = FetchType.EAGER)
    private List<ExperimentV3> experiments = new ArrayList<>();

}
