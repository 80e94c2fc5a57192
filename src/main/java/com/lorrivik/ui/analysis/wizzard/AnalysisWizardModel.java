/*
 * Holds the state and actions of an analysis wizard for one experiment. The constructor picks a
 * default histogram bucket count and sets up the filtering defaults. It then loads histogram data,
 * whose data cube seeds the trimmed cube, the filtered sample and feature ID lists and the gene
 * annotations. The filtering pages call the calculate and count methods, which narrow the ID lists
 * from that initial cube; trimDataCube applies the lists to a cube. executeAnalysis runs
 * clustering or opens a statistics dialog on the trimmed cube. save persists the analysis and its
 * cubes, and saveAdvancedAnalysis also writes the input files for a pipeline plugin.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.analysis.algorithm.clustering.PreprocessingType;
import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.metric.MetricType;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.ClusterFilteringParameter;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.HistogramPlotData;
import com.lorrivik.model.InitializationException;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.AdvancedAnalysisService;
import com.lorrivik.services.analysis.AnalysisService;
import com.lorrivik.services.analysis.ClusterService;
import com.lorrivik.services.analysis.UploadedFilesParameter;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisDataTransferService;
import com.lorrivik.services.analysis.impl.ClusterRunner;
import com.lorrivik.services.analysis.impl.PathGenerator;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.analysis.AnalysisUtil;
import com.lorrivik.ui.analysis.dialog.FactoryPlotDialog;
import com.lorrivik.ui.analysis.dialog.StatisticDialogModel;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.teamdev.jxbrowser.chromium.Browser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * The advanced-analysis service exists only when the wizard is an AdvancedAnalysisWizard, so
 * getAvailablePlugins, getBrowser and the advanced save need such a wizard.
 */
public class AnalysisWizardModel {

    private final Application application;
    private final AnalysisWizard wizard;

    private final ExperimentDataKind dataKind;

    /**
     * The codesets' string form with its first and last characters dropped; for a standard Java
     * collection, "[X, Y]" becomes "X, Y". getAvailablePlugins sends this string to the advanced
     * service.
     */
    private final String rlfName;

    private AnalysisService analysisService;
    private AdvancedAnalysisService advancedAnalysisService;

    /**
     * Untouched copy of the IDs the wizard opened with; filteringData rebuilds selectedIDs from it
     * each time.
     */
    private List<Long> data = new ArrayLongList();
    /**
     * Working selection passed to the histogram queries; filteringData prunes it in place.
     */
    private List<Long> selectedIDs = new ArrayLongList();

    /**
     * Sample IDs that passed the bound and percent filters; trimDataCube keeps only these columns.
     */
    private List<Long> filteredSampleIDs = new ArrayLongList();
    private List<Long> filteredFeatureIDs = new ArrayLongList();

    /**
     * Sample IDs left after the exclusion steps; the sample filter calculations and counts start
     * from these, not from every column of the initial cube.
     */
    private List<Long> sampleIDsWithoutExcluded = new ArrayLongList();
    private List<Long> featureIDsWithoutExcluded = new ArrayLongList();


    /**
     * Histogram result whose data cube is the unfiltered source for every filtering step; it stays
     * null if the service returns null in the constructor.
     */
    private HistogramPlotData initialData;
    /**
     * Cube that executeAnalysis runs on and that save writes as the analysis data cube.
     */
    private DataCube trimmedDataCube;

    private Experiment experiment;
    private Analysis analysis;
    private ClusterFilteringParameter parameter;

    private boolean probeLevel = false;

    private boolean skippFilteringPage = false;

    private boolean modelChanged = true;

    private boolean checkBoxChecked = true;

    /**
     * Row and column orderings handed to the cluster service; they stay null until the setters are
     * called.
     */
    private int[] sortedRowsIndexes;
    private int[] sortedColumnsIndexes;

    private PluginInfo pluginInfo;

    private List<AnnotationsImportWarningText> warnings = new ArrayList<>();
    private boolean selectOtherModule = false;
    private boolean filesImported = false;
    private Map<String, Set<String>> selectedSampleCategoryAnnotations = new HashMap<>();
    private List<AnnotationInfo> selectedSampleAnnotations = new ArrayList<>();
    private Map<String, Set<String>> selectedGeneCategoryAnnotations = new HashMap<>();
    private List<AnnotationInfo> selectedGeneAnnotations = new ArrayList<>();

    /**
     * Insertion-ordered, so the plugin parameters reach saveAll in the order they were put.
     */
    private Map<String, Object> pluginParameters = new LinkedHashMap<>();

    /**
     * Seeded from the codeset gene annotations in initMainData and changed in place by
     * saveAdvancedAnalysis.
     */
    private List<DataColumn> geneAnnotations = new LinkedList<>(); //from annotations import
    private List<DataColumn> sampleAnnotations = new LinkedList<>(); //from annotations import
    private List<UploadedFilesParameter> uploadedFilesParameters = new LinkedList<>();

    private JSData jsData;

    /**
     * Row and column identifiers passed to the pipeline file writer in saveAdvancedAnalysis.
     */
    private String rowId;
    private String columnId;

    private Browser sourceBrowser;

    /**
     * The ratio check comes first, so ratio data gets 100 buckets even for miRNA experiments.
     * Non-ratio data gets 30 buckets if any analyte type is miRNA and 15 otherwise.
     */
    public AnalysisWizardModel(Application application, AnalysisWizard wizard, Experiment experiment, ExperimentDataKind dataKind, ArrayLongList selectedIDs) {
        int defaultBucketCount;
        if (dataKind == ExperimentDataKind.RATIO) {
            defaultBucketCount = 100;
        } else if (AnalyteTypeUtil.containsAnyAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), new AnalyteType[]{AnalyteType.miRNA})) {
            defaultBucketCount = 30;
        } else {
            defaultBucketCount = 15;
        }
        this.application = application;
        this.wizard = wizard;
        this.experiment = experiment;
        this.dataKind = dataKind;
        // The selection is copied into two lists so data keeps the original after selectedIDs is
        // pruned.
        data.addAll(selectedIDs);
        this.selectedIDs.addAll(selectedIDs);
        analysisService = ServiceFactory.getInstance().createAnalysisService();
        // Created only for the advanced wizard; advancedAnalysisService stays null otherwise.
        if (isAdvancedAnalysis()) {
            advancedAnalysisService = ServiceFactory.getInstance().createAdvancedAnalysisService(true);
        }
        String rlfName = experiment.getCodesets().toString();
        this.rlfName = rlfName.substring(1, rlfName.length() - 1);
        // The name is built from "New Analysis" and the experiment's existing analyses.
        String analysisName = AnalysisUtil.generateNewName(ExperimentUtil.getAnalyzes(experiment), "New Analysis");
        analysis = new Analysis(dataKind, analysisName, experiment);
        // initParameters must run before initMainData, which reads the bucket count from
        // parameter.
        initParameters(defaultBucketCount);
        initMainData();
    }

    /**
     * Default filters: drop all controls and content-normalize probes, drop samples that are not
     * merged, and keep samples whatever their QC flag.
     */
    private void initParameters(int defaultBucketCount) {
        parameter = new ClusterFilteringParameter();
        parameter.setExcludeAllControls(true);
        parameter.setExcludeContentNormalizeProbes(true);
        parameter.setExcludeSamplesByQCFlag(false);
        parameter.setExcludeSamplesIfNotMerged(true);
        parameter.setBucketCount(defaultBucketCount);
    }

    /**
     * Loads the histogram for the current selection. The early return on null leaves
     * trimmedDataCube null and the ID lists empty.
     */
    private void initMainData() {
        initialData = analysisService.getHistogramPlotData(experiment, dataKind, selectedIDs, false, parameter.getBucketCount());
        if (initialData == null) {
            return;
        }
        if (isAdvancedAnalysis()) {
            // For advanced analyses, extended and reserved rows are removed before anything is
            // derived from the cube, so no ID list or annotation includes them.
            initialData.setDataCube(DataCubeService.excludeExtendedAndReservedRows(initialData.getDataCube()));
        }
        trimmedDataCube = initialData.getDataCube();
        // Each ID list starts as the full column or row ID column of the cube, so before any
        // filtering every sample and feature counts as both kept and not excluded. The casts
        // require the ID columns to be ArrayLongList.
        filteredSampleIDs = (ArrayLongList) trimmedDataCube.getColumnsInfo().getIdColumn();
        filteredFeatureIDs = (ArrayLongList) trimmedDataCube.getRowsInfo().getIdColumn();
        sampleIDsWithoutExcluded = (ArrayLongList) trimmedDataCube.getColumnsInfo().getIdColumn();
        featureIDsWithoutExcluded = (ArrayLongList) trimmedDataCube.getRowsInfo().getIdColumn();
        // Gene annotations come from the rows info of the same cube, so they match its features.
        geneAnnotations.addAll(AnnotationUtil.getCodesetGeneAnnotations(initialData.getDataCube().getRowsInfo(), experiment));
    }


    public AnalysisWizard getWizard() {
        return wizard;
    }

    public Map<String, Set<String>> getSelectedSampleCategoryAnnotations() {
        return selectedSampleCategoryAnnotations;
    }

    public void setSelectedSampleCategoryAnnotations(Map<String, Set<String>> selectedSampleCategoryAnnotations) {
        this.selectedSampleCategoryAnnotations = selectedSampleCategoryAnnotations;
    }

    public List<AnnotationInfo> getSelectedSampleAnnotations() {
        return selectedSampleAnnotations;
    }

    public void setSelectedSampleAnnotations(List<AnnotationInfo> selectedSampleAnnotations) {
        this.selectedSampleAnnotations = selectedSampleAnnotations;
    }

    public Map<String, Set<String>> getSelectedGeneCategoryAnnotations() {
        return selectedGeneCategoryAnnotations;
    }

    public void setSelectedGeneCategoryAnnotations(Map<String, Set<String>> selectedGeneCategoryAnnotations) {
        this.selectedGeneCategoryAnnotations = selectedGeneCategoryAnnotations;
    }

    public List<AnnotationInfo> getSelectedGeneAnnotations() {
        return selectedGeneAnnotations;
    }

    public void setSelectedGeneAnnotations(List<AnnotationInfo> selectedGeneAnnotations) {
        this.selectedGeneAnnotations = selectedGeneAnnotations;
    }

    public boolean isRatioData() {
        return dataKind == ExperimentDataKind.RATIO;
    }

    public List<Long> getData() {
        return data;
    }

    public Application getApplication() {
        return application;
    }

    public List<Long> getSelectedIDs() {
        return selectedIDs;
    }

    public ExperimentDataKind getDataKind() {
        return dataKind;
    }

    public boolean getProbeLevel() {
        return probeLevel;
    }

    public void setProbeLevel(boolean probeLevel) {
        this.probeLevel = probeLevel;
    }

    public void setMetricType(MetricType metricType) {
        analysis.setMetricType(metricType);
    }

    public void setLinkageType(LinkageType linkageType) {
        analysis.setLinkageType(linkageType);
    }

    public void setPreProcessingType(PreprocessingType preprocessingType) {
        analysis.setPreprocessingType(preprocessingType);
    }

    /**
     * A cluster analysis runs on the trimmed cube with the stored orderings and shows the
     * resulting CDT file as a tree map in the application frame. Every other analysis type opens a
     * statistics plot dialog built on the same cube and analysis.
     */
    public void executeAnalysis(DialogProgressMonitor monitor) {
        if (analysis.getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS) {
            ClusterService clusterService = application.getServiceFactory().createClusterService();
            File cdtFile= clusterService.executeCluster(monitor, trimmedDataCube, analysis, sortedColumnsIndexes, sortedRowsIndexes);
            ClusterRunner.runTreeMap(cdtFile, application.getFrame());
        } else {
            StatisticDialogModel statisticDialogModel = new StatisticDialogModel(application, trimmedDataCube, analysis);
            FactoryPlotDialog.create(statisticDialogModel, null).setVisible(true);
        }
    }

    public HistogramPlotData getInitialData() {
        return initialData;
    }

    public Analysis getAnalysis() {
        return analysis;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    /**
     * Restricts the initial cube to the non-excluded samples, then has the service apply the
     * sample bounds, percent and inverse flag. Only filteredSampleIDs changes; trimmedDataCube is
     * left as it was.
     */
    public void calculateTrimmedDataCubeBySamples(ClusterFilteringParameter p) {
        DataCube dataCube = analysisService.getDataCubeFilteredBySamples(
                DataCubeService.getDataCubeFilteredBySamples(initialData.getDataCube(), sampleIDsWithoutExcluded),
                dataKind, p.getSampleLowerBound(), p.getSampleUpperBound(), p.getSamplePercent(), p.isInverseSelection()
        );
        // An empty result resets the list to a new empty one instead of reading the ID column of a
        // cube with no columns.
        if (dataCube.getColumnCount() != 0)
            filteredSampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        else
            filteredSampleIDs = new ArrayLongList();

    }

    /**
     * Feature counterpart of the sample calculation: it starts from the non-excluded features,
     * uses the gene bounds and percent, and updates only filteredFeatureIDs.
     */
    public void calculateTrimmedDataCubeByFeatures(ClusterFilteringParameter p) {
        DataCube dataCube = analysisService.getDataCubeFilteredByGenes(
                DataCubeService.getDataCubeFilteredByFeatures(initialData.getDataCube(), featureIDsWithoutExcluded),
                dataKind, p.getGeneLowerBound(), p.getGeneUpperBound(), p.getGenePercent(), p.isInverseSelection()
        );
        // An empty result resets the list to a new empty one instead of reading the ID column of a
        // cube with no rows.
        if (dataCube.getRowCount() != 0)
            filteredFeatureIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        else
            filteredFeatureIDs = new ArrayLongList();
    }

    /**
     * Adds the sample flag sheet and then the feature flag sheet. Each call works on the cube the
     * previous call returned, so the result carries both sheets.
     */
    public DataCube addFilteringSheetsToDataCube(ClusterFilteringParameter p, DataCube dataCube) {
        dataCube = analysisService.addFilteringSheet(
                dataCube,
                dataKind,
                MatrixName.FILTERING_BY_SAMPLES_FLAG_SHEET.getName(),
                p.getSampleLowerBound(),
                p.getSampleUpperBound(),
                p.isInverseSelection()
        );
        dataCube = analysisService.addFilteringSheet(
                dataCube,
                dataKind,
                MatrixName.FILTERING_BY_FEATURES_FLAG_SHEET.getName(),
                p.getGeneLowerBound(),
                p.getGeneUpperBound(),
                p.isInverseSelection()
        );
        return dataCube;
    }

    /**
     * Resets selectedIDs to the original selection, then keeps only the IDs that the service
     * reports as filtered samples of the trimmed cube. For example, data [5, 7, 9] with reported
     * samples [7] leaves selectedIDs [7].
     */
    public void filteringData () {
        selectedIDs.clear();
        selectedIDs.addAll(data);
        List<Long> idSamples = analysisService.getFilteredSamples(trimmedDataCube);
        // A hash set makes each membership check constant-time while the list is scanned.
        HashSet<Long> setIdSamples = new HashSet<Long>();
        for (Long i: idSamples)
            setIdSamples.add(i);
        // The index is decremented after a removal because the next element shifts into the slot
        // just checked.
        for (int i = 0; i < selectedIDs.size(); i++) {
            if (!setIdSamples.contains(selectedIDs.get(i)))
                selectedIDs.remove(i--);
        }
    }

    public List<Long> getFilteredSampleIDs() {
        return filteredSampleIDs;
    }

    public void setFilteredSampleIDs(List<Long> filteredSampleIDs) {
        this.filteredSampleIDs = filteredSampleIDs;
    }

    public List<Long> getFilteredFeatureIDs() {
        return filteredFeatureIDs;
    }

    public void setFilteredFeatureIDs(List<Long> filteredFeatureIDs) {
        this.filteredFeatureIDs = filteredFeatureIDs;
    }

    public DataCube getTrimmedDataCube() {
        return trimmedDataCube;
    }

    public void setTrimmedDataCube(DataCube trimmedDataCube) {
        this.trimmedDataCube = trimmedDataCube;
    }

    /**
     * Gives the number of samples the given parameters would keep, starting from the non-excluded
     * samples, without changing any stored list.
     */
    public int getFilteredSamples(ClusterFilteringParameter p) {
        DataCube dataCube = DataCubeService.getDataCubeFilteredBySamples(initialData.getDataCube(), sampleIDsWithoutExcluded);
        return analysisService.getFilteredSamples(dataCube, dataKind, p.getSampleLowerBound(), p.getSampleUpperBound(), p.getSamplePercent(), p.isInverseSelection()).size();
    }

    /**
     * Gives the number of features the given parameters would keep, without changing any stored
     * list.
     */
    public int getFilteredGenes(ClusterFilteringParameter p) {
        DataCube dataCube = DataCubeService.getDataCubeFilteredByFeatures(initialData.getDataCube(), featureIDsWithoutExcluded);
        return analysisService.getFilteredGenes(dataCube, dataKind, p.getGeneLowerBound(), p.getGeneUpperBound(), p.getGenePercent(), p.isInverseSelection()).size();
    }

    /**
     * Reloads the histogram for the experiment selected in the application, not the experiment
     * field, using the current selectedIDs. With no selection, initialData is left unchanged. The
     * trimmed cube and ID lists are not refreshed here.
     */
    public void calculateInitialDataWithBucketCount(ClusterFilteringParameter p) {
        Optional<Experiment> selectedExperiment = application.getSelection().getExperiment();
        if (selectedExperiment.isPresent()) {
            initialData = analysisService.getHistogramPlotData(
                    selectedExperiment.get(),
                    dataKind,
                    selectedIDs,
                    p.isPValuesMatrix(),
                    p.getBucketCount()
            );
        }

    }
    
    public DataCube excludeAllControls(DataCube dataCube) {
    	return analysisService.excludeAllControls(dataCube);
    }
    
    public DataCube excludeContentNormalizeProbes(DataCube dataCube) {
    	return analysisService.excludeContentNormalizeProbes(dataCube);
    }
    
    public DataCube excludeSamplesByQCFlag(DataCube dataCube) {
    	return analysisService.excludeSamplesByQCFlag(dataCube);
    }
    
    public DataCube excludeSamplesIfNotMerged(DataCube dataCube) {
    	return analysisService.excludeSamplesIfNotMerged(dataCube);
    }

    /**
     * Same reload as calculateInitialDataWithBucketCount, except that the step size goes in the
     * argument where the bucket count goes there.
     */
    public void calculateInitialDataWithSizeStep(ClusterFilteringParameter p) {
        Optional<Experiment> selectedExperiment = application.getSelection().getExperiment();
        if (selectedExperiment.isPresent()) {
            initialData = analysisService.getHistogramPlotData(
                    selectedExperiment.get(),
                    dataKind,
                    selectedIDs,
                    p.isPValuesMatrix(),
                    p.getStepSize()
            );}
    }

    /**
     * Both lookups use the initial cube, so they ignore the sample and feature filters.
     */
    public List<Probe> getAllProbes() {
        return analysisService.getFilteredProbes(getInitialData().getDataCube());
    }

    public List<CodesetRecord> getAllCodesetRecords() {
        return analysisService.getFilteredCodesetRecords(getInitialData().getDataCube(), dataKind);
    }

    public ClusterFilteringParameter getParameter() {
        return parameter;
    }

    public void setParameter(ClusterFilteringParameter parameter) {
        this.parameter = parameter;
    }

    public boolean isModelChanged() {
        return modelChanged;
    }

    public void setModelChanged(boolean modelChanged) {
        this.modelChanged = modelChanged;
    }

    public boolean isSkippFilteringPage() {
        return skippFilteringPage;
    }

    public void setSkipFilteringPage(boolean skippFilteringPage) {
        this.skippFilteringPage = skippFilteringPage;
    }

    public boolean isCheckBoxChecked() {
        return checkBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        this.checkBoxChecked = checkBoxChecked;
    }

    public int[] getSortedRowsIndexes() {
        return sortedRowsIndexes;
    }

    public void setSortedRowsIndexes(int[] sortedRowsIndexes) {
        this.sortedRowsIndexes = sortedRowsIndexes;
    }

    public int[] getSortedColumnsIndexes() {
        return sortedColumnsIndexes;
    }

    public void setSortedColumnsIndexes(int[] sortedColumnsIndexes) {
        this.sortedColumnsIndexes = sortedColumnsIndexes;
    }

    public List<Long> getSampleIDsWithoutExcluded() {
        return sampleIDsWithoutExcluded;
    }

    public void setSampleIDsWithoutExcluded(List<Long> sampleIDsWithoutExcluded) {
        this.sampleIDsWithoutExcluded = sampleIDsWithoutExcluded;
    }

    public List<Long> getFeatureIDsWithoutExcluded() {
        return featureIDsWithoutExcluded;
    }

    public void setFeatureIDsWithoutExcluded(List<Long> featureIDsWithoutExcluded) {
        this.featureIDsWithoutExcluded = featureIDsWithoutExcluded;
    }

    /**
     * Asks the advanced service for pipelines matching the codeset string and data kind, passing
     * null as the second argument.
     */
    public List<PluginInfo> getAvailablePlugins() {
        return advancedAnalysisService.getAvailablePipelines(rlfName, null, dataKind);
    }

    public String getRlfName() {
        return rlfName;
    }

    public Browser getBrowser() throws InitializationException {
        return advancedAnalysisService.getBrowser(true);
    }

    public Map<String, Object> getPluginParameters() {
        return pluginParameters;
    }

    public List<DataColumn> getGeneAnnotations() {
        return geneAnnotations;
    }

    public List<DataColumn> getSampleAnnotations() {
        return sampleAnnotations;
    }

    /**
     * Keeps the filtered sample columns first, then the filtered feature rows, then adds the flag
     * sheets from the current parameter. The result depends on the ID lists the calculate methods
     * last stored.
     */
    public DataCube trimDataCube(DataCube dataCube) {
        dataCube = DataCubeService.getDataCubeFilteredBySamples(dataCube, getFilteredSampleIDs());
        dataCube = DataCubeService.getDataCubeFilteredByFeatures(dataCube, getFilteredFeatureIDs());
        dataCube = addFilteringSheetsToDataCube(getParameter(), dataCube);
        return dataCube;
    }

    public void setPathToGeneratedFiles(String pathToGeneratedFiles) {
        analysis.setPathToClusterFiles(pathToGeneratedFiles);
    }

    public List<UploadedFilesParameter> getUploadedFilesParameters() {
        return uploadedFilesParameters;
    }

    public boolean isSelectOtherModule(){
        return selectOtherModule;
    }

    public void setSelectOtherModule(boolean selectOtherModule) {
        this.selectOtherModule = selectOtherModule;
    }

    public boolean isFilesImported() {
        return filesImported;
    }

    public void setFilesImported(boolean filesImported) {
        this.filesImported = filesImported;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    public void setPluginInfo(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    public AdvancedAnalysisService getAdvancedAnalysisService() {
        return advancedAnalysisService;
    }

    /**
     * With saveDC, the analysis is saved first and the cube paths are then generated from it. Both
     * cubes are written and their paths recorded. The second save at the end stores those paths;
     * without saveDC only that save runs.
     */
    public void save(boolean saveDC) {
        if (saveDC) {
            analysisService.save(analysis);
            String pathToDataCube = PathGenerator.getPathToDataCube(analysis);
            String pathToInitialDataCube = PathGenerator.getPathToInitialDataCube(analysis);
            DataCubeService.saveDataCube(trimmedDataCube, pathToDataCube);
            DataCubeService.saveDataCube(initialData.getDataCube(), pathToInitialDataCube);
            analysis.setPathToDataCube(pathToDataCube);
            analysis.setPathToInitialDataCube(pathToInitialDataCube);
         }
        analysisService.save(analysis);
    }

    /**
     * Step order matters. The cube for the pipeline is built from this model first. Only then is
     * the trimmed cube replaced by a clone of the initial cube, so save(true) writes the
     * unfiltered data as both cubes.
     */
    public void saveAdvancedAnalysis() throws CloneNotSupportedException, IOException {
        DataCube dataCube = AnalysisUtil.getDataCube(this, true);
        // Extra gene columns are taken from the initial cube before any annotation lists are
        // changed.
        List<DataColumn> dataColumns = AdvancedAnalysisDataTransferService.prepareAdditionalGeneData(initialData.getDataCube());
        setTrimmedDataCube(initialData.getDataCube().clone());
        save(true);
        List<DataColumn> geneAnnotations = getGeneAnnotations();
        DataColumn geneNameClassName = null;
        // The whole list is scanned, so if several columns are named "GeneName/ClassName" only the
        // last match is removed.
        for (DataColumn geneAnnotation: geneAnnotations) {
            if (geneAnnotation.getName().equals("GeneName/ClassName")) {
                geneNameClassName = geneAnnotation;
            }
        }
        if (geneNameClassName != null) {
            geneAnnotations.remove(geneNameClassName);
        }
        // This is the geneAnnotations field itself, so the removal and the added columns persist
        // in the model.
        geneAnnotations.addAll(dataColumns);
        dataCube.setRowsInfo(DataCubeService.renameDataColumns(geneAnnotations));
        List<DataColumn> sampleAnnotations = getSampleAnnotations();
        // The sample annotations are extended from the cube's column info before being renamed and
        // set back as the column info.
        AnnotationUtil.extendAnnotations(dataCube.getColumnsInfo(), sampleAnnotations);
        dataCube.setColumnsInfo(DataCubeService.renameDataColumns(sampleAnnotations));

        // Maps internal sheet names to the names written for the pipeline: processed, raw and
        // background-subtracted data.
        Map<String, String> sheetNames = new HashMap<>();
        sheetNames.put(MatrixName.DEFAULT_SHEET.getName(), "ProcessedData");
        sheetNames.put(MatrixName.RAW_DATA_SHEET.getName(), "RawData");
        sheetNames.put(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), "BackgroundSubtractedValues");
        DataCubeService.renameSheets(dataCube, sheetNames);

        PluginInfo pluginInfo = getPluginInfo();
        String outDir = PathGenerator.getPathToRFiles(analysis);

        // The pipeline base directory is the folder that holds the plugin's R file.
        String pipelineBaseDirectory = new File(pluginInfo.getPathToRFile()).getParent();
        AdvancedAnalysisDataTransferService.saveAll(outDir, dataCube, geneAnnotations,
                this.sampleAnnotations, getRowId(), getColumnId(), pipelineBaseDirectory, getPluginParameters(),
                getUploadedFilesParameters());
        AdvancedAnalysisDataTransferService.saveAdditionalGeneInfo(outDir, dataColumns);

        // A missing or empty report name falls back to "index.html", so the stored path is the
        // output directory plus "/index.html".
        String reportFileName = pluginInfo.getReportFileName();
        if (reportFileName == null || reportFileName.isEmpty()) {
            reportFileName = "index.html";
        }
        setPathToGeneratedFiles(outDir + "/" + reportFileName);
        // save(false) persists the report path without writing the cubes a second time.
        save(false);
        copyImportedFiles(pluginInfo.getImportedFiles(), outDir);
    }

    /**
     * Copies each file into the destination directory in list order; an IOException stops the loop
     * at the failing file.
     */
    private void copyImportedFiles(List<File> importedFiles, String destinationDir) throws IOException {
        for (File file: importedFiles) {
            FileUtil.copyFile(file, destinationDir);
        }
    }

    public List<AnnotationsImportWarningText> getWarnings() {
        return warnings;
    }

    public void addWarning(AnnotationsImportWarningText warning) {
        warnings.add(warning);
    }

    /**
     * Decides whether the advanced service and the row exclusion in initMainData are used.
     */
    private boolean isAdvancedAnalysis() {
        return wizard instanceof AdvancedAnalysisWizard;
    }

    public Browser getSourceBrowser() {
        return sourceBrowser;
    }

    public void setSourceBrowser(Browser sourceBrowser) {
        this.sourceBrowser = sourceBrowser;
    }

    public JSData getJsData() {
        return jsData;
    }

    public void setJsData(JSData jsData) {
        this.jsData = jsData;
    }

    /**
     * True only when SNV is the experiment's single analyte type, unlike the CNV and protein
     * checks, which accept it among others.
     */
    public boolean isExactlyOneSNV(){
        return AnalyteTypeUtil.containsExactlyOneAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), AnalyteType.SNV);
    }

    public boolean isCnv(){
        return AnalyteTypeUtil.containsAnyAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), new AnalyteType[]{AnalyteType.CNV});
    }

    public boolean isProtein(){
        return AnalyteTypeUtil.containsAnyAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), new AnalyteType[]{AnalyteType.PROTEIN});
    }
}
