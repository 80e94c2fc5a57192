/*
 * Maps one row of the study table, with a unique study name, group, research area, description,
 * creation date and its experiments, which it exposes as an ExperimentsProvider. The name
 * constructor and setCreateDate both pass the date through cutDate before storing it. The named
 * queries find a study by name regardless of case, or list studies with the newest id first.
 */
package com.lorrivik.model.entity;

import com.lorrivik.model.ExperimentsProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.QueryHint;
import javax.persistence.Table;

@javax.persistence.Entity
@Table(name = "study")
@NamedQueries({
        // findStudyByName upper-cases both sides, so "Alpha" matches a stored "ALPHA". The fetch
        // size hint on findLastCreatedStudy sets only the JDBC fetch size and does not limit the
        // rows, so callers take the first result themselves.
        @NamedQuery(
                name = "findStudyByName",
                query = "from Study s where upper(s.studyName) = upper(:name)"),
        @NamedQuery(
                name = "findLastCreatedStudy",
                query = "from Study s order by s.id desc",
                hints = {@QueryHint(name = "org.hibernate.fetchSize", value = "1")})})
public class Study extends com.lorrivik.model.Entity implements ExperimentsProvider {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    @Column(name = "study_name", unique = true, nullable = false,
            length = 4000)
    private String studyName;

    @Column(name = "study_group", length = 4000)
    private String group;

    @Column(name = "research_area", length = 4000)
    private String researchArea;

    // The @Id on a field selects field access, so dates loaded by JPA are written here directly
    // and skip cutDate.
    @Column(name = "create_date")
    private Date createDate;

    @Column(name = "description", length = 4000)
    private String description;

    // Eager, so loading a study also loads all its experiments. The list is the inverse side of
    // Experiment's study field.
    @OneToMany(mappedBy = "study", fetch = FetchType.EAGER)
    private List<Experiment> experiments = new ArrayList<Experiment>();

    // The no-argument constructor is needed by JPA, and it leaves createDate null.
    public Study() {
    }

    public Study(String studyName) {
        this.studyName = studyName;
        this.createDate = cutDate(new Date());
    }

    public void setCreateDate(Date createDate) {
        this.createDate = cutDate(createDate);
    }

    @Override
    public String toString() {
        return getStudyName();
    }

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

    @Override
    public List<Experiment> getExperiments() {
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExperiments(List<Experiment> experiments) {
        this.experiments = experiments;
    }
}
