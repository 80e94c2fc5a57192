/*
 * Stores one saved set of hierarchical clustering options in its own table. These are the
 * preprocessing (z-score) type, the distance metric and linkage, the probe-level and
 * cluster-sorting switches, and the sample and feature annotation strings. The three enums come
 * from an analysis library and are saved by constant name. Access is through plain getters and
 * setters.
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
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "clustering_parameters")
public class ClusteringParameters extends com.lorrivik.model.Entity {

    /**
     * The key column is named clustering_parameters_id rather than the default id, and the
     * database fills it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "clustering_parameters_id")
    private long id;

    /**
     * All three enums are stored by constant name, so renaming a constant in the analysis library
     * leaves stored rows unreadable. A null value is stored as null.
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
     * These switches are non-null columns, and a new instance holds false for each until it is
     * set.
     */
    @Column(name = "use_probe_level", nullable = false)
    private boolean useProbeLevel;

    @Column(name = "use_cluster_sorting_for_normalized_data", nullable = false)
    private boolean useClusterSortingForNormalizedData;

    @Column(name = "use_cluster_sorting_for_gene_data", nullable = false)
    private boolean useClusterSortingForGeneData;

    /**
     * Free text of up to 4000 characters, stored and returned as given.
     */
    @Column(name = "sample_annotations", length = 4000)
    private String sampleAnnotations;

    @Column(name = "feature_annotations", length = 4000)
    private String featureAnnotations;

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

    public boolean isUseProbeLevel() {
        return useProbeLevel;
    }

    public boolean isUseClusterSortingForNormalizedData() {
        return useClusterSortingForNormalizedData;
    }

    public boolean isUseClusterSortingForGeneData() {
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

    public void setUseProbeLevel(boolean useProbeLevel) {
        this.useProbeLevel = useProbeLevel;
    }

    public void setUseClusterSortingForNormalizedData(boolean useClusterSortingForNormalizedData) {
        this.useClusterSortingForNormalizedData = useClusterSortingForNormalizedData;
    }

    public void setUseClusterSortingForGeneData(boolean useClusterSortingForGeneData) {
        this.useClusterSortingForGeneData = useClusterSortingForGeneData;
    }

    public void setSampleAnnotations(String sampleAnnotations) {
        this.sampleAnnotations = sampleAnnotations;
    }

    public void setFeatureAnnotations(String featureAnnotations) {
        this.featureAnnotations = featureAnnotations;
    }
}
