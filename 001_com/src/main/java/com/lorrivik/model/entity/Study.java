/*
 * Persists a study with a unique name, group, research area, description and creation date, and
 * with the experiments that belong to it, loaded eagerly with the study. The name constructor and
 * setCreateDate both pass the date through cutDate before storing it.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentsProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.QueryHint;
import javax.persistence.Table;

@Entity
@Table(name = "study")
@NamedQueries({
        // Upper-cases both sides, so the name match ignores case.
        @NamedQuery(name = "findStudyByName", query = "from Study s where upper(s.studyName) = upper(:name)"),
        @NamedQuery(name = "findLastCreatedStudy", query = "from Study s order by s.id desc",
                hints = @QueryHint(name = "org.hibernate.fetchSize", value = "1")
        )
})
public class Study extends com.lorrivik.model.Entity implements ExperimentsProvider {

    @Id
    @GeneratedValue
    private long id;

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

    // Inverse of Experiment.study; eager loading brings every experiment along whenever a study is
    // loaded.
    @OneToMany(mappedBy = "study", fetch = FetchType.EAGER)
    private List<Experiment> experiments = new ArrayList<>();

    // No-argument constructor for JPA; it leaves createDate null.
    public Study() {
    }

    // Stamps the current moment, passed through cutDate, as the creation date.
    public Study(String studyName) {
        this.studyName = studyName;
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

    // Same cutDate step as the constructor, so stored dates are handled alike whichever path set
    // them.
    public void setCreateDate(Date createDate) {
        this.createDate = cutDate(createDate);
    }

    @Override
    public List<Experiment> getExperiments() {
        return experiments;
    }

    public void setExperiments(List<Experiment> experiments) {
        this.experiments = experiments;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return getStudyName();
    }
}
