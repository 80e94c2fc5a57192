/*
 * Maps one analysis of an experiment to the analysis table, holding its name, type, data-cube and
 * cluster-file paths, sample-axis choice, plot display strings, sample filtering flags, sample and
 * gene bound and percent values, and clustering choices. Two named queries look analyses up within
 * an experiment, and compareTo gives a by-name ordering. The linked ClusteringParameters row is
 * saved and removed together with the analysis through cascading. One call order is enforced: the
 * analysis must be saved and hold a generated id before setPathToClusterFiles may be called.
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
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * The second query upper-cases both the stored name and the parameter, so a lookup for "run1" also
 * finds "Run1". It also filters by experiment, so equal names in different experiments do not
 * clash.
 */
@Entity
@Table(name = "analysis")
@NamedQueries(value = {
        @NamedQuery(name = "findAnalyzesByExperiment",
                query = "from Analysis a where a.experiment = :experiment"),
        @NamedQuery(name = "findAnalysisByNameInExperiment",
                query = "from Analysis a where a.experiment = :experiment and upper(a.name) = upper(:name)")
})
public class Analysis extends com.lorrivik.model.Entity implements Comparable<Analysis> {

    // Stays 0 until the persistence provider assigns a generated value on save;
    // setPathToClusterFiles uses 0 to detect an unsaved analysis.
    @Id
    @GeneratedValue
    private long id;

    @Column(name = "analysis_name", length = 4000)
    private String name;

    @Column(name = "plugin_name", length = 4000)
    private String pluginName;

    @Column(name = "analysis_description", length = 4000)
    private String description;

    @Column(name = "analysis_create_date")
    private Date createDate;

    // Stored as the enum constant's name rather than its position, as are the other @Enumerated
    // fields here. Renaming a constant therefore breaks loading of rows that hold the old name,
    // while reordering constants is harmless.
    @Enumerated(EnumType.STRING)
    @Column(name = "analysis_type", length = 4000)
    private AnalysisType analysisType;

    // These three defaults apply to any Analysis built by either constructor; a loaded row
    // overwrites them with its stored values.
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

    // A Long rather than a long, so the column can hold null when no sample id is set.
    @Column(name = "id_sample_x_axes")
    private Long idSampleXAxis;

    @Column(name = "use_sample_x_axes")
    private boolean useSampleXAxis;

    // optional = false means the experiment must be set before the analysis is persisted; both
    // named queries filter on this link.
    @ManyToOne(optional = false)
    private Experiment experiment;

    @Column(name = "plot_settings", length = 4000)
    private String plotSettings;

    @Column(name = "legend_settings", length = 4000)
    private String legendSettings;

    @Column(name = "point_settings", length = 4000)
    private String pointSettings;

    @Column(name = "exclude_samples_by_qc_flag")
    private boolean excludeSamplesByQCFlag = false;

    // Unlike the neighbouring flags this is a Boolean wrapper, so a row with a null column loads
    // as null and isExcludeSamplesIfNotMerged can return null.
    @Column(name = "exclude_samples_if_not_merged")
    private Boolean excludeSamplesIfNotMerged = false;

    @Column(name = "exclude_pos_neg_controls")
    private boolean excludeAllControls = true;

    @Column(name = "exclude_control_normalize_probes")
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

    // Cascade ALL: persisting, merging or removing the analysis does the same to this
    // ClusteringParameters, which has no link back to the analysis.
    @OneToOne(cascade = CascadeType.ALL)
    private ClusteringParameters clusteringParameters;

    // Stamps createDate from the current time passed through the inherited cutDate, and starts
    // clusterName at "cluster". createDate has no setter, so this constructor and loading from the
    // database are the only ways it is filled.
    public Analysis(ExperimentDataKind experimentType, String name, Experiment experiment) {
        this.experimentType = experimentType;
        this.name = name;
        this.experiment = experiment;
        this.createDate = cutDate(new Date());
        this.clusterName = "cluster";
    }

    // JPA needs a no-argument constructor to build loaded rows; used directly it leaves name,
    // experiment, createDate and clusterName null.
    public Analysis() {
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String analysisName) {
        this.name = analysisName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String analysisDescription) {
        this.description = analysisDescription;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public AnalysisType getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(AnalysisType analysisType) {
        this.analysisType = analysisType;
    }

    public String getPathToInitialDataCube() {
        return pathToInitialDataCube;
    }

    public void setPathToInitialDataCube(String pathToInitialDataCube) {
        this.pathToInitialDataCube = pathToInitialDataCube;
    }

    public String getPathToDataCube() {
        return pathToDataCube;
    }

    public void setPathToDataCube(String pathToDataCube) {
        this.pathToDataCube = pathToDataCube;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public ExperimentDataKind getExperimentType() {
        return experimentType;
    }

    public void setExperimentType(ExperimentDataKind dataType) {
        this.experimentType = dataType;
    }

    public void setPreProcessingType(PreprocessingType preprocessingType) {
        this.preprocessingType = preprocessingType;
    }

    public PreprocessingType getPreprocessingType() {
        return preprocessingType;
    }

    public MetricType getMetricType() {
        return metricType;
    }

    public void setMetricType(MetricType metricType) {
        this.metricType = metricType;
    }

    public LinkageType getLinkageType() {
        return linkageType;
    }

    public void setLinkageType(LinkageType linkageType) {
        this.linkageType = linkageType;
    }

    // Orders case-sensitively by String.compareTo, unlike the case-insensitive name query, so
    // "Zeta" sorts before "alpha" because upper-case letters have lower code points. A null name
    // on either side throws NullPointerException.
    @Override
    @SuppressWarnings({"NullableProblems"})
    public int compareTo(Analysis other) {
        return name.compareTo(other.getName());
    }

    public Long getIdSampleXAxis() {
        return idSampleXAxis;
    }

    public void setIdSampleXAxis(Long idSampleXAxis) {
        this.idSampleXAxis = idSampleXAxis;
    }

    public boolean isUseSampleXAxis() {
        return useSampleXAxis;
    }

    public void setUseSampleXAxis(boolean useSampleXAxis) {
        this.useSampleXAxis = useSampleXAxis;
    }

    public String getPlotSettings() {
        return plotSettings;
    }

    public void setPlotSettings(String plotSettings) {
        this.plotSettings = plotSettings;
    }

    public String getLegendSettings() {
        return legendSettings;
    }

    public void setLegendSettings(String legendSettings) {
        this.legendSettings = legendSettings;
    }

    public String getPointSettings() {
        return pointSettings;
    }

    public void setPointSettings(String pointSettings) {
        this.pointSettings = pointSettings;
    }

    // The boxed return types on this and the bound and percent getters wrap primitive fields, so
    // they are never null. The exception is isExcludeSamplesIfNotMerged, whose field is itself a
    // Boolean.
    public Boolean isExcludeSamplesByQCFlag() {
        return excludeSamplesByQCFlag;
    }

    public void setExcludeSamplesByQCFlag(boolean excludeSamplesByQCFlag) {
        this.excludeSamplesByQCFlag = excludeSamplesByQCFlag;
    }

    public Boolean isExcludeSamplesIfNotMerged() {
        return excludeSamplesIfNotMerged;
    }

    public void setExcludeSamplesIfNotMerged(Boolean excludeSamplesIfNotMerged) {
        this.excludeSamplesIfNotMerged = excludeSamplesIfNotMerged;
    }

    public Boolean isExcludeAllControls() {
        return excludeAllControls;
    }

    public void setExcludeAllControls(boolean excludeAllControls) {
        this.excludeAllControls = excludeAllControls;
    }

    public boolean isExcludeContentNormalizeProbes() {
        return excludeContentNormalizeProbes;
    }

    public void setExcludeContentNormalizeProbes(boolean excludeContentNormalizeProbes) {
        this.excludeContentNormalizeProbes = excludeContentNormalizeProbes;
    }

    public Double getSampleLowerBound() {
        return sampleLowerBound;
    }

    public void setSampleLowerBound(double sampleLowerBound) {
        this.sampleLowerBound = sampleLowerBound;
    }

    public Double getSampleUpperBound() {
        return sampleUpperBound;
    }

    public void setSampleUpperBound(double sampleUpperBound) {
        this.sampleUpperBound = sampleUpperBound;
    }

    public Integer getSamplePercent() {
        return samplePercent;
    }

    public void setSamplePercent(int samplePercent) {
        this.samplePercent = samplePercent;
    }

    public Double getGeneLowerBound() {
        return geneLowerBound;
    }

    public void setGeneLowerBound(double geneLowerBound) {
        this.geneLowerBound = geneLowerBound;
    }

    public double getGeneUpperBound() {
        return geneUpperBound;
    }

    public void setGeneUpperBound(double geneUpperBound) {
        this.geneUpperBound = geneUpperBound;
    }

    public Integer getGenePercent() {
        return genePercent;
    }

    public void setGenePercent(int genePercent) {
        this.genePercent = genePercent;
    }

    public ClusteringParameters getClusteringParameters() {
        return clusteringParameters;
    }

    public void setClusteringParameters(ClusteringParameters clusteringParameters) {
        this.clusteringParameters = clusteringParameters;
    }

    public String getPathToClusterFiles() {
        return pathToClusterFiles;
    }

    public String getClusterName() {
        return clusterName;
    }

    // Throws IllegalStateException while the id is still 0, so the caller has to save the analysis
    // first. Once it is saved, any value including null is accepted.
    public void setPathToClusterFiles(String pathToClusterFiles) {
        if (id != 0) {
            this.pathToClusterFiles = pathToClusterFiles;
        } else {
            throw new IllegalStateException("Analysis isn't saved");
        }
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }
}
