/*
 * Keeps the clustering options for one analysis in its own table: z-score preprocessing, metric,
 * linkage, three on/off choices and two annotation strings. Unlike the other entities here it does
 * not extend com.lorrivik.model.Entity. Analysis reaches it through a cascading one-to-one link,
 * and this class has no link back.
 */
package com.lorrivik.model.entity;

import com.lanteno.analysis.algorithm.clustering.PreprocessingType;
import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.metric.MetricType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

@SuppressWarnings({"UnusedDeclaration"})
@Entity
@Table(name = "clustering_parameters")
public class ClusteringParameters {

    // The key column is named clustering_parameters_id rather than id; it is generated on save and
    // stays 0 before that.
    @Id
    @GeneratedValue
    @Column(name = "clustering_parameters_id")
    private long id;

    // The three enums are stored by constant name, so renaming a constant breaks loading of rows
    // that hold the old name. Unlike the matching fields in Analysis they have no defaults and
    // stay null until set.
    @Enumerated(EnumType.STRING)
    @Column(name = "z_score_type", length = 4000)
    private PreprocessingType zScoreType;

    @Enumerated(EnumType.STRING)
    @Column(name = "metric_type", length = 4000)
    private MetricType metricType;

    @Enumerated(EnumType.STRING)
    @Column(name = "linkage_type", length = 4000)
    private LinkageType linkageType;

    // All three flags are Boolean wrappers with no default, so a getter can return null, and
    // unboxing that null into a boolean throws NullPointerException.
    @Column(name = "use_probe_level")
    private Boolean useProbeLevel;

    @Column(name = "use_cluster_sorting_for_normalized_data")
    private Boolean useClusterSortingForNormalizedData;

    @Column(name = "use_cluster_sorting_for_gene_data")
    private Boolean useClusterSortingForGeneData;

    // Free-form text limited to 4000 characters by the column; its format is not checked here.
    @Column(name = "sample_annotations", length = 4000)
    private String sampleAnnotations;

    @Column(name = "feature_annotations", length = 4000)
    private String featureAnnotations;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    public PreprocessingType getZScoreType() {
        return zScoreType;
    }

    public void setZScoreType(PreprocessingType zScoreType) {
        this.zScoreType = zScoreType;
    }

    public LinkageType getLinkageType() {
        return linkageType;
    }

    public void setLinkageType(LinkageType linkageType) {
        this.linkageType = linkageType;
    }

    public Boolean getUseProbeLevel() {
        return useProbeLevel;
    }

    public void setUseProbeLevel(Boolean useProbeLevel) {
        this.useProbeLevel = useProbeLevel;
    }

    public Boolean getUseClusterSortingForNormalizedData() {
        return useClusterSortingForNormalizedData;
    }

    public void setUseClusterSortingForNormalizedData(Boolean useClusterSortingForNormalizedData) {
        this.useClusterSortingForNormalizedData = useClusterSortingForNormalizedData;
    }

    public Boolean getUseClusterSortingForGeneData() {
        return useClusterSortingForGeneData;
    }

    public void setUseClusterSortingForGeneData(Boolean useClusterSortingForGeneData) {
        this.useClusterSortingForGeneData = useClusterSortingForGeneData;
    }

    public String getSampleAnnotations() {
        return sampleAnnotations;
    }

    public void setSampleAnnotations(String sampleAnnotations) {
        this.sampleAnnotations = sampleAnnotations;
    }

    public String getFeatureAnnotations() {
        return featureAnnotations;
    }

    public void setFeatureAnnotations(String featureAnnotations) {
        this.featureAnnotations = featureAnnotations;
    }
}
