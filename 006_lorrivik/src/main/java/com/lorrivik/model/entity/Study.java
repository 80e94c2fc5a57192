/*
 * A JPA entity for a study, which is the top-level container that owns a list of experiments. It
 * stores a unique required name, a group, a research area, a creation date and a description. It
 * exposes its experiments through ExperimentsProvider. The named queries look up a study by exact
 * name, or list studies with the highest id first.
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
@NamedQueries(
        value = {
        @NamedQuery(
                name = "findStudyByName",
                query = "from Study s where s.studyName = :name"),
        @NamedQuery(
                name = "findLastCreatedStudy",
                query = "from Study s order by s.id desc",
                hints = @QueryHint(name = "org.hibernate.fetchSize", value = "1"))
        })
public class Study extends com.lorrivik.model.Entity implements ExperimentsProvider {

    @Id
    @GeneratedValue
    private long id;

    // The name must be non-null and unique across studies, which is what lets findStudyByName
    // match a single row.
    @Column(unique = true, nullable = false, name = "study_name", length = 4000)
    private String studyName;

    @Column(name = "study_group", length = 4000)
    private String group;

    @Column(name = "research_area", length = 4000)
    private String researchArea;

    @Column(name = "create_date")
    private Date createDate;

    @Column(name = "description", length = 4000)
    private String description;

    // Experiment owns the foreign key through its study field, so an experiment added only to this
    // list is not linked in the database. The list loads eagerly with the study.
    @OneToMany(mappedBy = "study", fetch = FetchType.EAGER)
    private List<Experiment> experiments = new ArrayList<Experiment>();

    public Study() {
    }

    // This constructor passes the current time through cutDate. The no-arg constructor leaves
    // createDate null.
    public Study(String studyName) {
        this.studyName = studyName;
        createDate = cutDate(new Date());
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
        // The setter runs cutDate on its argument as well, so dates from both the constructor and
        // the setter are stored in the same form.
        this.createDate = cutDate(createDate);
    }

    @Override
    public List<Experiment> getExperiments() {
        // This returns the live list, not a copy.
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
