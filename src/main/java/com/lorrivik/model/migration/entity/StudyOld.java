/*
 * Maps a row of the older study table and converts it into a current Study. As an
 * ExperimentsProvider it hands out its experiments, which are loaded eagerly together with the
 * study. Creation dates pass through cutDate both in the name constructor and in setCreateDate.
 */
package com.lorrivik.model.migration.entity;

import com.lorrivik.model.entity.Study;
import com.lorrivik.model.migration.ExperimentsProvider;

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

@Entity
@Table(name = "study")
public class StudyOld extends com.lorrivik.model.Entity  implements ExperimentsProvider {
    @Id
    @GeneratedValue
    private long id;

    /**
     * Study names are required and unique at the schema level.
     */
    @Column(name = "study_name", unique = true, nullable = false, length = 4000)
    private String studyName;

    @Column(name = "study_group", length = 4000)
    private String group;

    @Column(name = "research_area", length = 4000)
    private String researchArea;

    @Column(name = "create_date")
    private Date createDate;

    @Column(name = "description", length = 4000)
    private String description;

    /**
     * JPA needs a no-argument constructor; unlike the other constructor, this one leaves
     * createDate null.
     */
    public StudyOld() {
    }

    public StudyOld(String studyName) {
        this.studyName = studyName;
        // Stamps the current time, passed through cutDate.
        this.createDate = cutDate(new Date());
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStudyName() {
        return studyName;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getResearchArea() {
        return researchArea;
    }

    public void setResearchArea(String researchArea) {
        this.researchArea = researchArea;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        // The value is stored after cutDate; because the mapping annotations sit on fields, JPA
        // writes the field directly when loading, so this step does not run for loaded rows.
        this.createDate = cutDate(createDate);
    }

    @Override
    public List<ExperimentOld> getExperiments() {
        return experiments;
    }

    public void setExperiments(List<ExperimentOld> experiments) {
        this.experiments = experiments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @OneToMany(mappedBy = "study", fetch = FetchType.EAGER)
    private List<ExperimentOld> experiments = new ArrayList<ExperimentOld>();

    @Override
    public String toString() {
        return getStudyName();
    }

    /**
     * Copies the scalar columns only; the id and the experiments list are not transferred here,
     * and the already cut create date is passed on as stored.
     */
    public Study migrate() {
        Study study = new Study();
        study.setCreateDate(getCreateDate());
        study.setDescription(getDescription());
        study.setGroup(getGroup());
        study.setResearchArea(getResearchArea());
        study.setStudyName(getStudyName());
        return study;
    }
}
