/*
 * JPA entity for one named analysis of an experiment, with the clustering choices (preprocessing,
 * metric, linkage), sample and gene filter bounds, file paths and plot settings saved for it.
 * Lombok supplies the accessors and the no-argument constructor used by the persistence layer,
 * while the three-argument constructor builds a new, unsaved analysis. Cluster file paths can only
 * be set once the row exists, so callers must save the analysis before calling that setter.
 */
package com.lorrivik.model.entity;

import com.lanteno.analysis.algorithm.clustering.PreprocessingType;
import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.metric.MetricType;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.ExperimentDataKind;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The second query compares names with upper() on both sides, so a name differing only in letter
 * case counts as a match within the same experiment.
 */
@NamedQueries({@NamedQuery(name = "findAnalyzesByExperiment", query = "from Analysis a where a.experiment = :experiment"),
        @NamedQuery(name = "findAnalysisByNameInExperiment", query = "from Analysis a where a.experiment = :experiment " +
                "and upper(a.name) = upper(:name)")})
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "analysis")
public class Analysis extends com.lorrivik.model.Entity implements Comparable<Analysis> {
    // The database assigns this on insert, so it stays 0 until the entity is saved; the cluster
    // path setter relies on that.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    @Column(name = "analysis_name", length = 4000)
    private String name;
    @Column(name = "plugin_name", length = 4000)
    private String pluginName;
    @Column(name = "analysis_description", length = 4000)
    private String description;
    @Column(name = "analysis_create_date")
    private Date createDate;
    @Enumerated(EnumType.STRING)
    @Column(name = "analysis_type", length = 4000)
    private AnalysisType analysisType;
    // These three defaults (no preprocessing, Pearson correlation, average linkage) hold for any
    // analysis built in Java until they are changed.
    @Enumerated(EnumType.STRING)
    @Column(name = "preprocessing_type")
    private PreprocessingType preprocessingType = PreprocessingType.NONE;
    @Enumerated(EnumType.STRING)
    @Column(name = "metric_type")
    private MetricType metricType = MetricType.PEARSON_CORRELATION;
    @Enumerated(EnumType.STRING)
    @Column(name = "linkage_type")
    private LinkageType linkageType = LinkageType.AVERAGE;
    @Enumerated(EnumType.STRING)
    @Column(name = "data_type", length = 100)
    private ExperimentDataKind experimentType;
    @Column(name = "path_to_initial_data_cube", length = 4000)
    private String pathToInitialDataCube;
    @Column(name = "path_to_data_cube", length = 4000)
    private String pathToDataCube;
    @Column(name = "path_to_cluster_files", length = 4000)
    private String pathToClusterFiles;
    @Column(name = "cluster_name", length = 4000)
    private String clusterName;
    @Column(name = "id_sample_x_axes")
    private Long idSampleXAxis;
    @Column(name = "use_sample_x_axes")
    private boolean useSampleXAxis;
    @ManyToOne(optional = false)
    private Experiment experiment;
    @Column(name = "plot_settings", length = 4000)
    private String plotSettings;
    @Column(name = "legend_settings", length = 4000)
    private String legendSettings;
    @Column(name = "point_settings", length = 4000)
    private String pointSettings;
    // The four exclusion flags are non-null columns: by default positive and negative controls and
    // content-normalize probes are excluded, and samples are kept whatever their QC flag or merge
    // state.
    @Column(name = "exclude_samples_by_qc_flag", nullable = false)
    private boolean excludeSamplesByQCFlag = false;
    @Column(name = "exclude_samples_if_not_merged", nullable = false)
    private boolean excludeSamplesIfNotMerged = false;
    @Column(name = "exclude_pos_neg_controls", nullable = false)
    private boolean excludeAllControls = true;
    @Column(name = "exclude_control_normalize_probes", nullable = false)
    private boolean excludeContentNormalizeProbes = true;
    @Column(name = "sample_lower_bound")
    private double sampleLowerBound;
    @Column(name = "sample_upper_bound")
    private double sampleUpperBound;
    @Column(name = "sample_percent")
    private int samplePercent;
    @Column(name = "gene_lower_bound")
    private double geneLowerBound;
    @Column(name = "gene_upper_bound")
    private double geneUpperBound;
    @Column(name = "gene_percent")
    private int genePercent;

    // Cascade ALL means saving or deleting the analysis does the same to its clustering parameters
    // row.
    @OneToOne(cascade = CascadeType.ALL)
    private ClusteringParameters clusteringParameters;

    // Creation time goes through the inherited cutDate before it is stored, and the cluster name
    // starts as "cluster"; id stays 0 until persisted.
    public Analysis(ExperimentDataKind experimentType, String name, Experiment experiment) {
        this.experimentType = experimentType;
        this.name = name;
        this.experiment = experiment;
        this.createDate = cutDate(new Date());
        this.clusterName = "cluster";
    }

    // Throws IllegalStateException while id is 0, so the path can only be set after the analysis
    // has been saved.
    public void setPathToClusterFiles(String pathToClusterFiles) {
        if (id != 0) {
            this.pathToClusterFiles = pathToClusterFiles;
        } else {
            throw new IllegalStateException("Analysis isn't saved");
        }
    }

    // Orders analyses by name with String.compareTo, which is case-sensitive, so both names must
    // be non-null.
    @Override
    public int compareTo(Analysis other) {
        return (this.name.compareTo(other.getName()));
    }
}
