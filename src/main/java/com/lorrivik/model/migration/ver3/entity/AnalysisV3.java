/*
 * Maps one row of the analysis table in the version-3 layout. A row holds naming and plugin text,
 * the analysis and data kinds, clustering choices, file paths for data cubes and cluster output,
 * plot display settings, sample and gene filter bounds, and exclusion flags. Each analysis must
 * belong to one experiment and may own one ClusteringParametersV3 row, whose persistence follows
 * the analysis through cascading. The class only holds state: the field defaults apply to objects
 * built with the no-argument constructor, while the all-fields constructor overwrites every field
 * with whatever it is given.
 */
package com.lorrivik.model.migration.ver3.entity;

import com.lanteno.analysis.algorithm.clustering.PreprocessingType;
import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.metric.MetricType;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.ExperimentDataKind;

import java.beans.ConstructorProperties;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "analysis")
public class AnalysisV3 extends com.lorrivik.model.Entity {
    /**
     * No strategy is named, so the provider chooses how keys are generated (AUTO). The version-1
     * entities use IDENTITY columns instead.
     */
    @Id
    @GeneratedValue
    private long id;

    /**
     * The name, plugin name and description are each optional text of at most 4000 characters.
     */
    @Column(name = "analysis_name", length = 4000)
    private String name;

    @Column(name = "plugin_name", length = 4000)
    private String pluginName;

    @Column(name = "analysis_description", length = 4000)
    private String description;

    /**
     * This class never fills the date itself.
     */
    @Column(name = "analysis_create_date")
    private Date createDate;

    /**
     * Stored by constant name, so renaming an AnalysisType constant would leave old rows
     * unreadable, while reordering the constants is harmless. The same holds for the three
     * clustering enums below and for data_type.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "analysis_type", length = 4000)
    private AnalysisType analysisType;

    /**
     * New analyses start with no preprocessing, Pearson correlation and average linkage unless
     * these are set otherwise.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "preprocessing_type")
    private PreprocessingType preprocessingType = PreprocessingType.NONE;

    @Enumerated(EnumType.STRING)
    @Column(name = "metric_type")
    private MetricType metricType = MetricType.PEARSON_CORRELATION;

    @Enumerated(EnumType.STRING)
    @Column(name = "linkage_type")
    private LinkageType linkageType = LinkageType.AVERAGE;

    /**
     * The field and column names differ, so queries on the table must use data_type, which is
     * limited to 100 characters.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "data_type", length = 100)
    private ExperimentDataKind experimentType;

    /**
     * Paths are plain strings of up to 4000 characters, and nothing here checks that the files
     * exist.
     */
    @Column(name = "path_to_initial_data_cube", length = 4000)
    private String pathToInitialDataCube;

    @Column(name = "path_to_data_cube", length = 4000)
    private String pathToDataCube;

    /**
     * The cluster file path and the cluster name are stored separately, and nothing here ties one
     * to the other.
     */
    @Column(name = "path_to_cluster_files", length = 4000)
    private String pathToClusterFiles;

    @Column(name = "cluster_name", length = 4000)
    private String clusterName;

    /**
     * Boxed, so the value may be null. The boolean below is stored on its own and is not derived
     * from whether this id is set.
     */
    @Column(name = "id_sample_x_axes")
    private Long idSampleXAxis;

    /**
     * Primitive, so it defaults to false and cannot hold null in the object.
     */
    @Column(name = "use_sample_x_axes")
    private boolean useSampleXAxis;

    /**
     * A required link: the experiment must be set before the analysis is saved.
     */
    @ManyToOne(optional = false)
    private ExperimentV3 experiment;

    /**
     * Settings are kept as opaque strings of up to 4000 characters, and this class does not parse
     * them.
     */
    @Column(name = "plot_settings", length = 4000)
    private String plotSettings;

    @Column(name = "legend_settings", length = 4000)
    private String legendSettings;

    @Column(name = "point_settings", length = 4000)
    private String pointSettings;

    /**
     * The QC-flag exclusion starts off, while both control exclusions below start on.
     */
    @Column(name = "exclude_samples_by_qc_flag")
    private boolean excludeSamplesByQCFlag = false;

    /**
     * This is the only boxed flag, so it may be null after loading, and unboxing a null from its
     * getter throws NullPointerException.
     */
    @Column(name = "exclude_samples_if_not_merged")
    private Boolean excludeSamplesIfNotMerged = false;

    /**
     * The field and column names differ here: excludeAllControls maps to exclude_pos_neg_controls,
     * and the next field maps to exclude_control_normalize_probes.
     */
    @Column(name = "exclude_pos_neg_controls")
    private boolean excludeAllControls = true;

    @Column(name = "exclude_control_normalize_probes")
    private boolean excludeContentNormalizeProbes = true;

    /**
     * Bounds default to 0.0 and percentages to 0. No check here keeps lower below upper or keeps a
     * percentage within 0 to 100.
     */
    @Column(name = "sample_lower_bound")
    private double sampleLowerBound;

    @Column(name = "sample_upper_bound")
    private double sampleUpperBound;

    /**
     * Percentages are whole numbers, while the bounds allow fractions.
     */
    @Column(name = "sample_percent")
    private int samplePercent;

    @Column(name = "gene_lower_bound")
    private double geneLowerBound;

    @Column(name = "gene_upper_bound")
    private double geneUpperBound;

    @Column(name = "gene_percent")
    private int genePercent;

    /**
     * CascadeType.ALL makes persist, merge, remove, refresh and detach on the analysis apply to
     * its clustering parameters too, so removing an analysis also removes that row.
     */
    @OneToOne(cascade = CascadeType.ALL)
    private ClusteringParametersV3 clusteringParameters;

    /**
     * Overrides the id accessor declared in the shared Entity base class.
     */
    @Override
    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getDescription() {
        return description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public AnalysisType getAnalysisType() {
        return analysisType;
    }

    public PreprocessingType getPreprocessingType() {
        return preprocessingType;
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public LinkageType getLinkageType() {
        return linkageType;
    }

    public ExperimentDataKind getExperimentType() {
        return experimentType;
    }

    public String getPathToInitialDataCube() {
        return pathToInitialDataCube;
    }

    public String getPathToDataCube() {
        return pathToDataCube;
    }

    public String getPathToClusterFiles() {
        return pathToClusterFiles;
    }

    public String getClusterName() {
        return clusterName;
    }

    public Long getIdSampleXAxis() {
        return idSampleXAxis;
    }

    public boolean isUseSampleXAxis() {
        return useSampleXAxis;
    }

    public ExperimentV3 getExperiment() {
        return experiment;
    }

    public String getPlotSettings() {
        return plotSettings;
    }

    public String getLegendSettings() {
        return legendSettings;
    }

    public String getPointSettings() {
        return pointSettings;
    }

    public boolean isExcludeSamplesByQCFlag() {
        return excludeSamplesByQCFlag;
    }

    /**
     * Returns the boxed value unchanged, including null.
     */
    public Boolean getExcludeSamplesIfNotMerged() {
        return excludeSamplesIfNotMerged;
    }

    public boolean isExcludeAllControls() {
        return excludeAllControls;
    }

    public boolean isExcludeContentNormalizeProbes() {
        return excludeContentNormalizeProbes;
    }

    public double getSampleLowerBound() {
        return sampleLowerBound;
    }

    public double getSampleUpperBound() {
        return sampleUpperBound;
    }

    public int getSamplePercent() {
        return samplePercent;
    }

    public double getGeneLowerBound() {
        return geneLowerBound;
    }

    public double getGeneUpperBound() {
        return geneUpperBound;
    }

    public int getGenePercent() {
        return genePercent;
    }

    public ClusteringParametersV3 getClusteringParameters() {
        return clusteringParameters;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setAnalysisType(AnalysisType analysisType) {
        this.analysisType = analysisType;
    }

    public void setPreprocessingType(PreprocessingType preprocessingType) {
        this.preprocessingType = preprocessingType;
    }

    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    public void setLinkageType(LinkageType linkageType) {
        this.linkageType = linkageType;
    }

    public void setExperimentType(ExperimentDataKind experimentType) {
        this.experimentType = experimentType;
    }

    public void setPathToInitialDataCube(String pathToInitialDataCube) {
        this.pathToInitialDataCube = pathToInitialDataCube;
    }

    public void setPathToDataCube(String pathToDataCube) {
        this.pathToDataCube = pathToDataCube;
    }

    public void setPathToClusterFiles(String pathToClusterFiles) {
        this.pathToClusterFiles = pathToClusterFiles;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public void setIdSampleXAxis(Long idSampleXAxis) {
        this.idSampleXAxis = idSampleXAxis;
    }

    public void setUseSampleXAxis(boolean useSampleXAxis) {
        this.useSampleXAxis = useSampleXAxis;
    }

    public void setExperiment(ExperimentV3 experiment) {
        this.experiment = experiment;
    }

    public void setPlotSettings(String plotSettings) {
        this.plotSettings = plotSettings;
    }

    public void setLegendSettings(String legendSettings) {
        this.legendSettings = legendSettings;
    }

    public void setPointSettings(String pointSettings) {
        this.pointSettings = pointSettings;
    }

    public void setExcludeSamplesByQCFlag(boolean excludeSamplesByQCFlag) {
        this.excludeSamplesByQCFlag = excludeSamplesByQCFlag;
    }

    /**
     * Accepts null, unlike the setters for the primitive flags.
     */
    public void setExcludeSamplesIfNotMerged(Boolean excludeSamplesIfNotMerged) {
        this.excludeSamplesIfNotMerged = excludeSamplesIfNotMerged;
    }

    public void setExcludeAllControls(boolean excludeAllControls) {
        this.excludeAllControls = excludeAllControls;
    }

    public void setExcludeContentNormalizeProbes(boolean excludeContentNormalizeProbes) {
        this.excludeContentNormalizeProbes = excludeContentNormalizeProbes;
    }

    public void setSampleLowerBound(double sampleLowerBound) {
        this.sampleLowerBound = sampleLowerBound;
    }

    public void setSampleUpperBound(double sampleUpperBound) {
        this.sampleUpperBound = sampleUpperBound;
    }

    public void setSamplePercent(int samplePercent) {
        this.samplePercent = samplePercent;
    }

    public void setGeneLowerBound(double geneLowerBound) {
        this.geneLowerBound = geneLowerBound;
    }

    public void setGeneUpperBound(double geneUpperBound) {
        this.geneUpperBound = geneUpperBound;
    }

    public void setGenePercent(int genePercent) {
        this.genePercent = genePercent;
    }

    /**
     * Without orphanRemoval, replacing the object does not delete the previous
     * ClusteringParametersV3 row. The new one is persisted with the analysis through the cascade.
     */
    public void setClusteringParameters(ClusteringParametersV3 clusteringParameters) {
        this.clusteringParameters = clusteringParameters;
    }

    /**
     * JPA needs this constructor to instantiate rows, and it keeps every field default.
     */
    public AnalysisV3() {
    }

    @ConstructorProperties({"id", "name", "pluginName", "description", "createDate", "analysisType", "preprocessingType", "metricType", "linkageType", "experimentType", "pathToInitialDataCube", "pathToDataCube", "pathToClusterFiles", "clusterName", "idSampleXAxis", "useSampleXAxis", "experiment", "plotSettings", "legendSettings", "pointSettings", "excludeSamplesByQCFlag", "excludeSamplesIfNotMerged", "excludeAllControls", "excludeContentNormalizeProbes", "sampleLowerBound", "sampleUpperBound", "samplePercent", "geneLowerBound", "geneUpperBound", "genePercent", "clusteringParameters"})
    public AnalysisV3(long id, String name, String pluginName, String description, Date createDate, AnalysisType analysisType, PreprocessingType preprocessingType, MetricType metricType, LinkageType linkageType, ExperimentDataKind experimentType, String pathToInitialDataCube, String pathToDataCube, String pathToClusterFiles, String clusterName, Long idSampleXAxis, boolean useSampleXAxis, ExperimentV3 experiment, String plotSettings, String legendSettings, String pointSettings, boolean excludeSamplesByQCFlag, Boolean excludeSamplesIfNotMerged, boolean excludeAllControls, boolean excludeContentNormalizeProbes, double sampleLowerBound, double sampleUpperBound, int samplePercent, double geneLowerBound, double geneUpperBound, int genePercent, ClusteringParametersV3 clusteringParameters) {
        this.id = id;
        this.name = name;
        this.pluginName = pluginName;
        this.description = description;
        this.createDate = createDate;
        this.analysisType = analysisType;
        this.preprocessingType = preprocessingType;
        this.metricType = metricType;
        this.linkageType = linkageType;
        this.experimentType = experimentType;
        this.pathToInitialDataCube = pathToInitialDataCube;
        this.pathToDataCube = pathToDataCube;
        this.pathToClusterFiles = pathToClusterFiles;
        this.clusterName = clusterName;
        this.idSampleXAxis = idSampleXAxis;
        this.useSampleXAxis = useSampleXAxis;
        this.experiment = experiment;
        this.plotSettings = plotSettings;
        this.legendSettings = legendSettings;
        this.pointSettings = pointSettings;
        this.excludeSamplesByQCFlag = excludeSamplesByQCFlag;
        // Assigns the boxed flag as given, so null stays null.
        this.excludeSamplesIfNotMerged = excludeSamplesIfNotMerged;
        this.excludeAllControls = excludeAllControls;
        this.excludeContentNormalizeProbes = excludeContentNormalizeProbes;
        this.sampleLowerBound = sampleLowerBound;
        this.sampleUpperBound = sampleUpperBound;
        this.samplePercent = samplePercent;
        this.geneLowerBound = geneLowerBound;
        this.geneUpperBound = geneUpperBound;
        this.genePercent = genePercent;
        // Only the reference is stored here; the cascade applies when the analysis itself is
        // persisted or merged.
        this.clusteringParameters = clusteringParameters;
    }
}
