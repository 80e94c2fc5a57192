/*
 * Maps one row of the clustering_parameters table, holding the settings for a clustering run.
 * These are a preprocessing type, a distance metric, a linkage type, three Boolean switches and
 * two annotation strings. The enums come from the analysis library and are stored by name. Every
 * method only gets or sets a field, so any defaults or checks are up to callers.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lanteno.analysis.algorithm.clustering.PreprocessingType;
import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.metric.MetricType;

import java.beans.ConstructorProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Like the other entities here, it extends the project base Entity by full name so the
 * javax.persistence.Entity annotation can be used.
 */
@Entity
@Table(name = "clustering_parameters")
public class ClusteringParametersV3 extends com.lorrivik.model.Entity {

    /**
     * Unlike the other entities shown, the key column is named explicitly,
     * clustering_parameters_id rather than id.
     */
    @Id
    @GeneratedValue
    @Column(name = "clustering_parameters_id")
    private long id;

    /**
     * EnumType.STRING stores the constant's name. Renaming a PreprocessingType constant stops
     * existing rows from loading, but reordering the constants is harmless. The same holds for
     * metricType and linkageType.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "z_score_type", length = 4000)
    private PreprocessingType zScoreType;

    @Enumerated(EnumType.STRING)
    @Column(name = "metric_type", length = 4000)
    private MetricType metricType;

    @Enumerated(EnumType.STRING)
    @Column(name = "linkage_type", length = 4000)
    private LinkageType linkageType;

    /**
     * Boxed Booleans with no initializer, so a new or partly filled row reads back null rather
     * than false; callers must check before unboxing.
     */
    @Column(name = "use_probe_level")
    private Boolean useProbeLevel;

    @Column(name = "use_cluster_sorting_for_normalized_data")
    private Boolean useClusterSortingForNormalizedData;

    @Column(name = "use_cluster_sorting_for_gene_data")
    private Boolean useClusterSortingForGeneData;

    /**
     * Annotations are kept as one string of up to 4000 characters; any inner structure is left to
     * the code that reads it.
     */
    @Column(name = "sample_annotations", length = 4000)
    private String sampleAnnotations;

    @Column(name = "feature_annotations", length = 4000)
    private String featureAnnotations;

    /**
     * Returns the generated key, which is 0 before the entity is saved.
     */
    @Override
    public long getId() {
        return id;
    }

    public PreprocessingType getZScoreType() {
        return zScoreType;
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public LinkageType getLinkageType() {
        return linkageType;
    }

    public Boolean getUseProbeLevel() {
        return useProbeLevel;
    }

    public Boolean getUseClusterSortingForNormalizedData() {
        return useClusterSortingForNormalizedData;
    }

    public Boolean getUseClusterSortingForGeneData() {
        return useClusterSortingForGeneData;
    }

    public String getSampleAnnotations() {
        return sampleAnnotations;
    }

    public String getFeatureAnnotations() {
        return featureAnnotations;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setZScoreType(PreprocessingType zScoreType) {
        this.zScoreType = zScoreType;
    }

    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    public void setLinkageType(LinkageType linkageType) {
        this.linkageType = linkageType;
    }

    public void setUseProbeLevel(Boolean useProbeLevel) {
        this.useProbeLevel = useProbeLevel;
    }

    public void setUseClusterSortingForNormalizedData(Boolean useClusterSortingForNormalizedData) {
        this.useClusterSortingForNormalizedData = useClusterSortingForNormalizedData;
    }

    public void setUseClusterSortingForGeneData(Boolean useClusterSortingForGeneData) {
        this.useClusterSortingForGeneData = useClusterSortingForGeneData;
    }

    public void setSampleAnnotations(String sampleAnnotations) {
        this.sampleAnnotations = sampleAnnotations;
    }

    public void setFeatureAnnotations(String featureAnnotations) {
        this.featureAnnotations = featureAnnotations;
    }

    /**
     * A no-argument constructor for JPA; every field starts null except id, which starts at 0.
     */
    public ClusteringParametersV3() {
    }

    /**
     * Assigns each argument directly, with no null checks or defaults.
     */
    @ConstructorProperties({"id", "zScoreType", "metricType", "linkageType", "useProbeLevel", "useClusterSortingForNormalizedData", "useClusterSortingForGeneData", "sampleAnnotations", "featureAnnotations"})
    public ClusteringParametersV3(long id, PreprocessingType zScoreType, MetricType metricType, LinkageType linkageType, Boolean useProbeLevel, Boolean useClusterSortingForNormalizedData, Boolean useClusterSortingForGeneData, String sampleAnnotations, String featureAnnotations) {
        this.id = id;
        this.zScoreType = zScoreType;
        this.metricType = metricType;
        this.linkageType = linkageType;
        this.useProbeLevel = useProbeLevel;
        this.useClusterSortingForNormalizedData = useClusterSortingForNormalizedData;
        this.useClusterSortingForGeneData = useClusterSortingForGeneData;
        this.sampleAnnotations = sampleAnnotations;
        this.featureAnnotations = featureAnnotations;
    }
}
