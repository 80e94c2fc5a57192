/*
 * Holds the state of an analysis wizard for one experiment and turns it into a saved analysis. The
 * constructor loads the experiment, picks histogram defaults, builds the initial data cube and a
 * new analysis named after the existing ones, in that order. The wizard pages then narrow the
 * sample and feature id lists through the filter methods, which always start again from the
 * initial cube. Finally either executeAnalysis runs clustering or opens a statistics dialog, or
 * saveAdvancedAnalysis writes the cubes, annotations and plugin inputs to disk and records the
 * report path. The advanced service exists only when the wizard is an AdvancedAnalysisWizard.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.analysis.algorithm.clustering.PreprocessingType;
import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.metric.MetricType;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.ClusterFilteringParameter;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.HistogramPlotData;
import com.lorrivik.model.InitializationException;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.AdvancedAnalysisService;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.analysis.AnalysisService;
import com.lorrivik.services.analysis.ClusterService;
import com.lorrivik.services.analysis.UploadedFilesParameter;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisDataTransferService;
import com.lorrivik.services.analysis.impl.PathGenerator;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.DataCubeService;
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
import java.util.Set;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class AnalysisWizardModel {
    private final Application application;
    private final AnalysisWizard wizard;
    private AnalysisService analysisService;
    private AdvancedAnalysisService advancedAnalysisService;
    private final ExperimentDataKind dataKind;
    /**
     * Keeps the ids selected when the wizard opened; filteringData copies them back into
     * selectedIDs before narrowing it, so a filter can be widened again later.
     */
    private final ArrayLongList data = new ArrayLongList();
    private final CodesetType codesetType;
    private final String rlfName;
    /**
     * Working copy of the selection that filteringData shrinks to the samples that survive
     * filtering; it is also passed when the histogram data is rebuilt.
     */
    private ArrayLongList selectedIDs = new ArrayLongList();
    private ArrayLongList filteredSampleIDs;
    private ArrayLongList filteredFeatureIDs;
    /**
     * Sample and feature ids left after the exclusion options; the bound and percent filters start
     * from these lists, not from the full cube.
     */
    private ArrayLongList sampleIDsWithoutExcluded;
    private ArrayLongList featureIDsWithoutExcluded;
    private HistogramPlotData initialData;
    private DataCube trimmedDataCube;
    private Experiment experiment;
    private Analysis analysis;
    private ClusterFilteringParameter parameter;
    private boolean probeLevel = false;
    /**
     * Both flags start true, so the first pass through the wizard treats the model as changed and
     * the check box as checked.
     */
    private boolean skippFilteringPage = false;
    private boolean modelWasChanging = true;
    private boolean checkBoxWasChecked = true;

    private boolean selectOtherModule = false;
    private boolean filesImported = false;
    /**
     * Row and column orders passed to the cluster service by executeAnalysis; they stay null until
     * a page sets them.
     */
    private int[] sortedRowsIndexes;
    private int[] sortedColumnsIndexes;
    private PluginInfo pluginInfo;
    private List<AnnotationsImportWarningText> warnings = new ArrayList<>();

    private Map<String, Set<String>> selectedSampleCategoryAnnotations = new HashMap<>();
    private List<AnnotationInfo> selectedSampleAnnotations = new ArrayList<>();
    private Map<String, Set<String>> selectedGeneCategoryAnnotations = new HashMap<>();
    private List<AnnotationInfo> selectedGeneAnnotations = new ArrayList<>();

    /**
     * Insertion order is kept because the map is handed unchanged to
     * AdvancedAnalysisDataTransferService.saveAll.
     */
    private Map<String, Object> pluginParameters = new LinkedHashMap<>();
    private List<DataColumn> geneAnnotations = new LinkedList<>();
    private List<DataColumn> sampleAnnotations = new LinkedList<>();
    private List<UploadedFilesParameter> uploadedFilesParameters = new LinkedList<>();
    private String rowId;
    private String columnId;

    private Browser sourceBrowser;


    public AnalysisWizardModel(Application application, AnalysisWizard wizard, Experiment experiment, ExperimentDataKind dataKind, ArrayLongList selectedIDs) {
        // The histogram bucket count depends on the data: ratio data gets 100 buckets, otherwise
        // miRNA codesets get 30 and all others 15; for example non-ratio CNV data starts with 15.
        int defaultBucketCount;
        if(dataKind == ExperimentDataKind.RATIO){
            defaultBucketCount = 100;
        }else{
            if(experiment.getCodesetType() == CodesetType.miRNA){
                defaultBucketCount = 30;
            }else{
                defaultBucketCount = 15;
            }
        }
        this.application = application;
        final ServiceFactory serviceFactory = ServiceFactory.getInstance();
        analysisService = serviceFactory.createAnalysisService();
        // The wizard must be assigned before isAdvancedAnalysis is called, since that check reads
        // this field; for other wizards advancedAnalysisService stays null.
        this.wizard = wizard;
        if(isAdvancedAnalysis()){
            advancedAnalysisService = serviceFactory.createAdvancedAnalysisService(true);
        }
        this.dataKind = dataKind;
        data.addAll(selectedIDs);
        this.selectedIDs.addAll(selectedIDs);
        codesetType = experiment.getCodesetType();
        // strip the surrounding brackets of the list's string form
        String rlfName = experiment.getCodeset().toString();
        // Needs a string of at least two characters; for example "[ABC]" becomes "ABC".
        this.rlfName = rlfName.substring(1, rlfName.length() - 1);
        // Order matters: initMainData reads the bucket count set by initParameters, and
        // initAnalysis needs the refreshed experiment.
        initExperiment(experiment, serviceFactory);
        initParameters(defaultBucketCount);
        initMainData();
        initAnalysis(serviceFactory);
    }

    private void initExperiment(Experiment experiment, ServiceFactory serviceFactory) {
        this.experiment = experiment;
        // Reloads the experiment and its factors inside one session so that their collections are
        // filled before the session is closed in the finally block, which runs even if a refresh
        // throws.
        final Session session = serviceFactory.openSession();
        try {
            session.refresh(this.experiment);
            if (experiment.isMultiplexed()) {
                // Only the first codeset's sample patterns are walked, and only for multiplexed
                // experiments.
                for (CodesetSamplePattern samplePattern : this.experiment.getCodeset().get(0).getSets()) {
                    for (CodesetRecord codesetRecord : samplePattern.getCodesetRecords()) {
                        codesetRecord.getId();//lazy fix
                    }
                }
            }
            for (Factor factor : this.experiment.getFactors()) {
                session.refresh(factor);
                // Reading each level id forces the level collection to load while the session is
                // still open.
                for (Level level : factor.getLevels()) {
                    level.getId();
                }
            }
        } finally {
            session.close();
        }
    }

    private void initParameters(int defaultBucketCount) {
        // Default filtering excludes controls, content normalization probes and samples that are
        // not merged, and keeps samples regardless of QC flag.
        parameter = new ClusterFilteringParameter();
        parameter.setExcludeAllControls(true);
        parameter.setExcludeContentNormalizeProbes(true);
        parameter.setExcludeSamplesByQCFlag(false);
        parameter.setExcludeSamplesIfNotMerged(true);
        parameter.setBucketCount(defaultBucketCount);
    }

    private void initMainData() {
        // Builds the histogram data from the chosen ids and the bucket count; for the advanced
        // wizard the extended and reserved rows are dropped from its cube first.
        initialData = analysisService.getHistogramPlotData(experiment, dataKind, selectedIDs, parameter.getBucketCount());
        if(isAdvancedAnalysis()) {
            initialData.setDataCube(DataCubeService.excludeExtendedAndReservedRows(initialData.getDataCube()));
        }
        trimmedDataCube = initialData.getDataCube();
        // All four id lists start from the trimmed cube's id columns, so at first nothing is
        // filtered and nothing is excluded.
        filteredSampleIDs = (ArrayLongList) trimmedDataCube.getColumnsInfo().getIdColumn();
        filteredFeatureIDs = (ArrayLongList) trimmedDataCube.getRowsInfo().getIdColumn();
        sampleIDsWithoutExcluded = (ArrayLongList) trimmedDataCube.getColumnsInfo().getIdColumn();
        featureIDsWithoutExcluded = (ArrayLongList) trimmedDataCube.getRowsInfo().getIdColumn();
        // Gene annotations come from the row info of the initial cube, after any row exclusion
        // above.
        geneAnnotations.addAll(AnnotationUtil.getCodesetGeneAnnotations(initialData.getDataCube().getRowsInfo(), experiment));
    }

    private void initAnalysis(ServiceFactory serviceFactory) {
        AnalysisDataService analysisDataService = serviceFactory.createAnalysisDataService();
        // The new name is generated from the experiment's existing analyses with the base text
        // "New Analysis"; the analysis is only created in memory here and is stored by save.
        List<Analysis> analyzes = analysisDataService.findAnalyzesByExperiment(experiment);
        String analysisName = AnalysisUtil.generateNewName(analyzes, "New Analysis");
        analysis = new Analysis(dataKind, analysisName, experiment);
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

    public ArrayLongList getData() {
        return data;
    }

    public Application getApplication() {
        return application;
    }

    public ArrayLongList getSelectedIDs() {
        return selectedIDs;
    }

    public ExperimentDataKind getDataKind() {
        return dataKind;
    }

    public boolean isCnv() {
        return codesetType == CodesetType.CNV;
    }

    public boolean isProtein() {
        // Both GeneProtein and Protein codesets count as protein.
        return codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein;
    }

    public CodesetType getCodesetType() {
        return codesetType;
    }

    public boolean getProbeLevel() {
        return probeLevel;
    }

    public void setProbeLevel(boolean probeLevel) {
        this.probeLevel = probeLevel;
    }

    public void setMetricType(MetricType metricType) {
        this.analysis.setMetricType(metricType);
    }

    public void setLinkageType(LinkageType linkageType) {
        this.analysis.setLinkageType(linkageType);
    }

    public void setPreProcessingType(PreprocessingType preprocessingType) {
        this.analysis.setPreProcessingType(preprocessingType);
    }

    public void executeAnalysis(DialogProgressMonitor monitor) {
        // Cluster analyses run through a cluster service on the trimmed cube with the stored sort
        // orders; any other type opens a statistics plot dialog on the same cube and analysis.
        if (this.analysis.getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS) {
            final ClusterService clusterService = application.getServiceFactory().createClusterService();
            clusterService.executeCluster(monitor, trimmedDataCube, this.analysis, sortedColumnsIndexes, sortedRowsIndexes);
        } else {
            StatisticDialogModel statisticDialogModel = new StatisticDialogModel(getApplication(), trimmedDataCube, analysis);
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

    public void calculateTrimmedDataCubeBySamples(final ClusterFilteringParameter p) {
        // Starts from the initial cube, not the trimmed one, so each call applies the current
        // bounds afresh to the non-excluded samples. Only filteredSampleIDs changes;
        // trimmedDataCube is left as it is.
        DataCube dataCube = DataCubeService.getDataCubeFilteredBySamples(initialData.getDataCube(), sampleIDsWithoutExcluded);
        dataCube = analysisService.getDataCubeFilteredBySamples(dataCube, dataKind, p.getSampleLowerBound(), p.getSampleUpperBound(), p.getSamplePercent());
        // When no column passes, an empty list is stored instead of reading the id column of an
        // empty cube.
        if (dataCube.getColumnCount() != 0) {
            filteredSampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        } else {
            filteredSampleIDs = new ArrayLongList();
        }
    }

    public void calculateTrimmedDataCubeByFeatures(final ClusterFilteringParameter p) {
        // Same as the sample case but on rows: the initial cube is cut to the non-excluded
        // features, then the gene bounds and percent are applied, and only filteredFeatureIDs
        // changes.
        DataCube dataCube = DataCubeService.getDataCubeFilteredByFeatures(initialData.getDataCube(), featureIDsWithoutExcluded);
        dataCube = analysisService.getDataCubeFilteredByGenes(dataCube, dataKind, p.getGeneLowerBound(), p.getGeneUpperBound(), p.getGenePercent());
        if (dataCube.getRowCount() != 0) {
            filteredFeatureIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        } else {
            filteredFeatureIDs = new ArrayLongList();
        }
    }

    public DataCube addFilteringSheetsToDataCube(final ClusterFilteringParameter p, DataCube dataCube) {
        // Adds two flag sheets, one for the sample bounds and one for the gene bounds; each call
        // returns a cube that feeds the next, so the result has both.
        dataCube = analysisService.addFilteringSheet(dataCube, dataKind, MatrixName.FILTERING_BY_SAMPLES_FLAG_SHEET.getName(), p.getSampleLowerBound(), p.getSampleUpperBound());
        dataCube = analysisService.addFilteringSheet(dataCube, dataKind, MatrixName.FILTERING_BY_FEATURES_FLAG_SHEET.getName(), p.getGeneLowerBound(), p.getGeneUpperBound());
        return dataCube;
    }

    public void filteringData() {
        // Resets selectedIDs to the original selection, then keeps only the ids that the service
        // reports as filtered samples of the trimmed cube.
        selectedIDs.clear();
        selectedIDs.addAll(data);
        final List<Long> idSamples = analysisService.getFilteredSamples(trimmedDataCube);
        // A set makes each membership test constant time instead of a scan of the list.
        final HashSet<Long> setIdSamples = new HashSet<Long>();
        for (Long i : idSamples) {
            setIdSamples.add(i);
        }
        for (int i = 0; i < selectedIDs.size(); i++) {
            if (!setIdSamples.contains(selectedIDs.get(i))) {
                // Stepping i back after a removal rechecks the element that shifted into this
                // slot; for example [5, 7, 9] with {9} removes 5, then 7, and keeps 9.
                selectedIDs.removeLongAt(i--);
            }
        }
    }

    public ArrayLongList getFilteredSampleIDs() {
        return filteredSampleIDs;
    }

    public void setFilteredSampleIDs(final ArrayLongList filteredSampleIDs) {
        this.filteredSampleIDs = filteredSampleIDs;
    }

    public ArrayLongList getFilteredFeatureIDs() {
        return filteredFeatureIDs;
    }

    public void setFilteredFeatureIDs(final ArrayLongList filteredFeatureIDs) {
        this.filteredFeatureIDs = filteredFeatureIDs;
    }

    public void setTrimmedDataCube(final DataCube trimmedDataCube) {
        this.trimmedDataCube = trimmedDataCube;
    }

    public DataCube getTrimmedDataCube() {
        return trimmedDataCube;
    }

    public int getFilteredSamples(final ClusterFilteringParameter p) {
        // Counts samples that would pass the bounds without changing any state, so a page can
        // preview the result of a parameter change.
        DataCube dataCube = initialData.getDataCube();
        dataCube = DataCubeService.getDataCubeFilteredBySamples(dataCube, sampleIDsWithoutExcluded);
        return analysisService.getFilteredSamples(dataCube, dataKind, p.getSampleLowerBound(), p.getSampleUpperBound(), p.getSamplePercent()).size();
    }

    public int getFilteredGenes(final ClusterFilteringParameter p) {
        // Counts features that would pass the gene bounds, again from the initial cube cut to the
        // non-excluded features, without storing anything.
        DataCube dataCube = initialData.getDataCube();
        dataCube = DataCubeService.getDataCubeFilteredByFeatures(dataCube, featureIDsWithoutExcluded);
        return analysisService.getFilteredGenes(dataCube, dataKind, p.getGeneLowerBound(), p.getGeneUpperBound(), p.getGenePercent()).size();
    }

    public void calculateInitialDataWithBucketCount(final ClusterFilteringParameter p) {
        // Replaces initialData using the experiment currently selected in the application;
        // trimmedDataCube and the id lists are not touched.
        this.initialData = analysisService.getHistogramPlotData(application.getSelection().getExperiment(),
                dataKind, selectedIDs, p.getBucketCount());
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

    public void calculateInitialDataWithSizeStep(final ClusterFilteringParameter p) {
        // Same rebuild as above, but the step size is passed in the position where the bucket
        // count goes.
        this.initialData = analysisService.getHistogramPlotData(application.getSelection().getExperiment(),
                dataKind, selectedIDs, p.getStepSize());
    }

    public List<Probe> getAllProbes() {
        // Both lists are read from the initial cube, so they cover all rows left after
        // construction and ignore later filtering.
        return analysisService.getFilteredProbes(getInitialData().getDataCube());
    }

    public List<CodesetRecord> getAllCodesetRecords() {
        return analysisService.getFilteredCodesetRecords(getInitialData().getDataCube(), dataKind);
    }

    public ClusterFilteringParameter getParameter() {
        return parameter;
    }

    public void setParameter(final ClusterFilteringParameter parameter) {
        this.parameter = parameter;
    }

    public boolean isModelWasChanging() {
        return modelWasChanging;
    }

    public void setModelWasChanging(final boolean modelWasChanging) {
        this.modelWasChanging = modelWasChanging;
    }

    public boolean isSkippFilteringPage() {
        return skippFilteringPage;
    }

    public void setSkipFilteringPage(final boolean skippFilteringPage) {
        this.skippFilteringPage = skippFilteringPage;
    }

    public boolean isCheckBoxWasChecked() {
        return checkBoxWasChecked;
    }

    public void setCheckBoxWasChecked(final boolean checkBoxWasChecked) {
        this.checkBoxWasChecked = checkBoxWasChecked;
    }

    public void setSortedRowsIndexes(final int[] sortedRowsIndexes) {
        this.sortedRowsIndexes = sortedRowsIndexes;
    }

    public int[] getSortedRowsIndexes() {
        return sortedRowsIndexes;
    }

    public void setSortedColumnsIndexes(final int[] sortedColumnsIndexes) {
        this.sortedColumnsIndexes = sortedColumnsIndexes;
    }

    public int[] getSortedColumnsIndexes() {
        return sortedColumnsIndexes;
    }

    public ArrayLongList getSampleIDsWithoutExcluded() {
        return sampleIDsWithoutExcluded;
    }

    public void setSampleIDsWithoutExcluded(final ArrayLongList sampleIDsWithoutExcluded) {
        this.sampleIDsWithoutExcluded = sampleIDsWithoutExcluded;
    }

    public ArrayLongList getFeatureIDsWithoutExcluded() {
        return featureIDsWithoutExcluded;
    }

    public void setFeatureIDsWithoutExcluded(final ArrayLongList featureIDsWithoutExcluded) {
        this.featureIDsWithoutExcluded = featureIDsWithoutExcluded;
    }

    public List<PluginInfo> getAvailablePlugins() {
        // Works only for the advanced wizard, because advancedAnalysisService is created only in
        // that case.
        return advancedAnalysisService.getAvailablePipelines(getRlfName(), getCodesetType(), getDataKind());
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

    public DataCube trimDataCube(DataCube dataCube) {
        // Applies the current filtered sample and feature ids to the given cube and adds the two
        // flag sheets with the current parameter's bounds.
        dataCube = DataCubeService.getDataCubeFilteredBySamples(dataCube, getFilteredSampleIDs());
        dataCube = DataCubeService.getDataCubeFilteredByFeatures(dataCube, getFilteredFeatureIDs());
        dataCube = addFilteringSheetsToDataCube(getParameter(), dataCube);
        return dataCube;
    }

    public void setPathToGeneratedFiles(String pathToGeneratedFiles) {
        this.analysis.setPathToClusterFiles(pathToGeneratedFiles);
    }

    public List<UploadedFilesParameter> getUploadedFilesParameters() {
        return uploadedFilesParameters;
    }

    public boolean isSelectOtherModule() {
        return selectOtherModule;
    }

    public void setSelectOtherModule(final boolean selectOtherModule) {
        this.selectOtherModule = selectOtherModule;
    }

    public boolean isFilesImported() {
        return filesImported;
    }

    public void setFilesImported(final boolean filesImported) {
        this.filesImported = filesImported;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(final String rowId) {
        this.rowId = rowId;
    }

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(final String columnId) {
        this.columnId = columnId;
    }

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    public void setPluginInfo(final PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    public AdvancedAnalysisService getAdvancedAnalysisService() {
       return advancedAnalysisService;
    }

    public void save(boolean saveDC) {
        // With saveDC, the analysis is saved, the cube paths are derived from it, both cubes are
        // written, and the paths are stored on the analysis; the final save then persists those
        // paths. Without it, only the analysis record is saved.
        if(saveDC) {
            analysisService.save(analysis);
            final String pathToDataCube = PathGenerator.getPathToDataCube(analysis);
            final String pathToInitialDataCube = PathGenerator.getPathToInitialDataCube(analysis);
            DataCubeService.saveDataCube(trimmedDataCube, pathToDataCube);
            DataCubeService.saveDataCube(initialData.getDataCube(), pathToInitialDataCube);
            analysis.setPathToDataCube(pathToDataCube);
            analysis.setPathToInitialDataCube(pathToInitialDataCube);
        }
        analysisService.save(analysis);
    }


    public void saveAdvancedAnalysis() throws CloneNotSupportedException, IOException {
        // A clone of the initial cube becomes the trimmed cube, so save(true) writes the same data
        // to both paths before the row and column info of the clone is replaced below.
        DataCube dataCube = initialData.getDataCube().clone();
        // The extra gene data is taken from the original cube, not the clone, before any renaming.
        List<DataColumn> dataColumns = AdvancedAnalysisDataTransferService.prepareAdditionalGeneData(initialData.getDataCube());
        setTrimmedDataCube(dataCube);
        save(true);
        List<DataColumn> geneAnnotations = getGeneAnnotations();
        DataColumn geneNameClassName = null;
        // Any earlier match is overwritten, so the last column named "GeneName/ClassName" is the
        // one removed. The list belongs to the model, so the removal and the added columns change
        // the model's gene annotations.
        for (DataColumn geneAnnotation : geneAnnotations) {
            if(geneAnnotation.getName().equals("GeneName/ClassName")){
                geneNameClassName = geneAnnotation;
            }
        }
        if(geneNameClassName != null) {
            geneAnnotations.remove(geneNameClassName);
        }
        geneAnnotations.addAll(dataColumns);
        dataCube.setRowsInfo(DataCubeService.renameDataColumns(geneAnnotations));
        List<DataColumn> sampleAnnotations = getSampleAnnotations();
        dataCube.setColumnsInfo(DataCubeService.renameDataColumns(sampleAnnotations));
        Map<String, String> sheetNames = new HashMap<>();
        // Maps internal sheet names to the names written for the plugin: processed, raw and
        // background-subtracted values.
        sheetNames.put(MatrixName.DEFAULT_SHEET.getName(), "ProcessedData");
        sheetNames.put(MatrixName.RAW_DATA_SHEET.getName(), "RawData");
        sheetNames.put(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), "BackgroundSubtractedValues");
        DataCubeService.renameSheets(dataCube, sheetNames);


        PluginInfo pluginInfo = getPluginInfo();
        String outDir = PathGenerator.getPathToRFiles(analysis);
        // The pipeline directory is the folder holding the plugin's R file.
        String pipelineBaseDirectory = new File(pluginInfo.getPathToRFile()).getParent();
        // Writes the renamed cube, both annotation lists, the row and column id names, the plugin
        // parameters and the uploaded files into the analysis R output folder, then the extra gene
        // data to the same folder.
        AdvancedAnalysisDataTransferService.saveAll(outDir, dataCube, geneAnnotations,
                sampleAnnotations, getRowId(), getColumnId(), pipelineBaseDirectory, getPluginParameters(), getUploadedFilesParameters());
        AdvancedAnalysisDataTransferService.saveAdditionalGeneInfo(outDir, dataColumns);


        String reportFileName = pluginInfo.getReportFileName();
        // A plugin without a report file name falls back to "index.html" in the output folder.
        if(reportFileName == null || reportFileName.isEmpty()){
            reportFileName = "index.html";
        }
        setPathToGeneratedFiles(outDir + "/" + reportFileName);
        // Stores the report path on the analysis; the imported files are copied afterwards, so a
        // copy failure leaves the analysis already saved.
        save(false);
        copyImportedFiles(pluginInfo.getImportedFiles(), outDir);
    }

    private void copyImportedFiles(List<File> importedFiles, String destinationDir) throws IOException {
        // Each file is copied into the destination folder; the first IOException stops the loop.
        for (File file : importedFiles) {
            FileUtil.copyFile(file, destinationDir);
        }
    }

    public List<AnnotationsImportWarningText> getWarnings() {
        return warnings;
    }

    public void addWarning(AnnotationsImportWarningText annotationsImportWarningText) {
        warnings.add(annotationsImportWarningText);
    }

    private boolean isAdvancedAnalysis(){
        // True only for AdvancedAnalysisWizard instances; it decides whether the advanced service
        // is created and whether extended and reserved rows are dropped.
        return wizard instanceof AdvancedAnalysisWizard;
    }

    public Browser getSourceBrowser() {
        return sourceBrowser;
    }

    public void setSourceBrowser(Browser sourceBrowser) {
        this.sourceBrowser = sourceBrowser;
    }
}
