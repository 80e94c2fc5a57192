/*
 * Maps a row of the study table: a required unique name, optional descriptive text, a creation
 * date and every ExperimentV1 whose study reference points here. Loading a study also loads those
 * experiments eagerly. It holds no logic, and values arrive through setters or the all-fields
 * constructor.
 */
package com.lorrivik.model.migration.ver1.entity;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Date;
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
@Table(name = "study")
public class StudyV1 extends com.lorrivik.model.Entity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    /**
     * The name is both not null and unique, so a schema built from these annotations rejects a
     * second study with the same name.
     */
    @Column(name = "study_name", unique = true, nullable = false, length = 4000)
    private String studyName;

    /**
     * Stored in study_group, because a column named group would collide with the SQL keyword
     * GROUP.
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
     * This is the inverse side: ExperimentV1 holds the foreign key, so an experiment added here is
     * linked only once its own study field is set. EAGER fetching loads the whole list with each
     * study.
     */
    @OneToMany(mappedBy = "study", fetch = FetchType.EAGER)
    private List<ExperimentV1> experiments = new ArrayList<ExperimentV1>();

    @Override
    public long getId() {
        return id;
    }

    public String getStudyName() {
        return studyName;
    }

    public String getGroup() {
        return group;
    }

    public String getResearchArea() {
        return researchArea;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getDescription() {
        return description;
    }

    public List<ExperimentV1> getExperiments() {
        return experiments;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setResearchArea(String researchArea) {
        this.researchArea = researchArea;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExperiments(List<ExperimentV1> experiments) {
        this.experiments = experiments;
    }

    public StudyV1() {
    }

    /**
     * Stores the list as given, so passing null replaces the empty default list.
     */
    @ConstructorProperties({"id", "studyName", "group", "researchArea", "createDate", "description", "experiments"})
    public StudyV1(long id, String studyName, String group, String researchArea, Date createDate, String description, List<ExperimentV1> experiments) {
        this.id = id;
        this.studyName = studyName;
        this.group = group;
        this.researchArea = researchArea;
        this.createDate = createDate;
        this.description = description;
        this.experiments = experiments;
    }
}
