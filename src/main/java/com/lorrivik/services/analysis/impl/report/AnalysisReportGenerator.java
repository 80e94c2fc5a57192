/*
 * Builds an HTML analysis report as a DOM document and writes it to a file. generateReport
 * delegates to doGenerate, which appends a head (title and inlined stylesheet) and a body to the
 * html element before the document is written. The body reads the analysis's data cube and its
 * initial data cube, then chooses blocks by analysis type. Advanced analyses get annotation tables
 * read from CSV files. Other types get sample and feature tables, excluded items found by
 * comparing the two cubes, and scatter-plot data. Table generators come from TableFactory, except
 * the annotation generator, which is created directly.
 */
package com.lorrivik.services.analysis.impl.report;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.ClusteringParameters;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.report.HtmlTable;
import com.lorrivik.services.report.HtmlTable.TableBuilder;
import com.lorrivik.services.report.ReportService;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AnalysisReportGenerator extends AbstractService {

    public AnalysisReportGenerator(SessionProvider sessionProvider){
        super(sessionProvider);
    }
    
    /**
     * Any exception from building or writing the report is printed and then rethrown unchecked,
     * with the original as the cause, so callers need no throws clause.
     */
    public void generateReport(Analysis analysis, File outputFile){
        try {
            doGenerate(analysis, outputFile);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    private void doGenerate(Analysis analysis, File outputFile) throws Exception {
        Document document = ReportService.createDocument();
        Element html = ReportService.createHtmlElement(document);
        // Head is appended before body, so the written file keeps that order inside the html
        // element.
        html.appendChild(createHeaderElement(document, analysis));
        html.appendChild(createBodyElement(document, analysis));
        document.appendChild(html);

        ReportService.writeToFile(document, outputFile);
    }
    
    private Element createHeaderElement(Document document, Analysis analysis) throws IOException {
        Element head = document.createElement("head");
        Element meta = document.createElement("meta");
        meta.setAttribute("charset", "utf-8");
        head.appendChild(meta);
        Element title = document.createElement("title");
        title.setTextContent("Analysis Report - " + analysis.getName());
        head.appendChild(title);
        Element style = document.createElement("style");
        style.setAttribute("type", "text/css");
        // The stylesheet text is read from a resource path and placed inline, so the written
        // report carries its own styling; a read failure surfaces as IOException and ends up
        // wrapped by generateReport.
        String styles = FileUtil.loadTextResourceFile("/html/styles.css");
        style.setTextContent(styles);
        head.appendChild(style);
        return head;
    }

    private Node createBodyElement(Document document, Analysis analysis) {
        Experiment experiment = analysis.getExperiment();
        // The analyte types are read once here and passed down; every block that switches labels
        // between probes and genes tests them for CNV.
        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);
        File target = FileUtil.getActualFile(analysis.getPathToDataCube());
        File initialTarget = FileUtil.getActualFile(analysis.getPathToInitialDataCube());
        // Both cubes are read before the branch. IDs present in the initial cube but absent from
        // this one are what the excluded-sample and excluded-feature blocks report.
        DataCube dataCube = DataCubeService.readDataCube(target, experiment, analysis.getExperimentType());
        DataCube initialDataCube = DataCubeService.readDataCube(initialTarget, experiment, analysis.getExperimentType());
        Element body = document.createElement("body");
        // The properties block comes first for every analysis type; the blocks after it depend on
        // the type.
        ReportService.addBlock(document, body, "Analysis Properties",
                createAnalysisPropertiesSection(document, analysis, analyteTypes));
        // Advanced analyses show only the annotation tables; every other type gets the five data
        // blocks below, in this order.
        if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS) {
            fillSampleAnnotationsBlock(document, body, analysis);
            fillGeneAnnotationsBlock(document, body, analysis);
        } else {
            fillSamplesBlock(document, body, analysis, dataCube);
            fillExcludedSamplesBlock(document, body, analysis, initialDataCube, dataCube);
            fillGenesBlock(document, body, analysis, analyteTypes, dataCube);
            fillExcludedFeaturesBlock(document, experiment, body, analyteTypes, initialDataCube, dataCube);
            fillTrendLinesBlock(document, analysis, dataCube, body);
        }


        return body;
    }

    private void fillTrendLinesBlock(Document document, Analysis analysis, DataCube dataCube, Element body) {
        // Only scatter-plot analyses add this section; for any other type the method appends
        // nothing, not even the header.
        if (analysis.getAnalysisType() == AnalysisType.SCATTER_PLOT){
            ReportService.addHeader(document, body, "Scatter Plot data", 3);
            TrendLinesTableGenerator generator = TableFactory.createTrendLineTableGenerator(getSessionProvider());
            body.appendChild(generator.createTable(document, analysis, dataCube).asElement());
        }
    }

    private void fillGenesBlock(Document document, Element body, Analysis analysis, List<AnalyteType> analyteTypes, DataCube dataCube) {
        // If any analyte type is CNV, the header reads Probes; otherwise it reads Genes.
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV)){
            ReportService.addHeader(document, body, "Probes", 3);
        } else {
            ReportService.addHeader(document, body, "Genes", 3);
        }
        // Bounds go through Double.toString, so a lower bound of 20 shows as 20.0, while the
        // percent is an int and shows with no decimals.
        Element property = HtmlTable.buildSimpleProperties(document)
                .row().labelCell("Lower Bound").cell(Double.toString(analysis.getGeneLowerBound())).build()
                .row().labelCell("Percent").cell(Integer.toString(analysis.getGenePercent())).build()
                .build().asElement();
        body.appendChild(property);
        // TableFactory picks the generator from the cube itself, so the columns shown can differ
        // between cubes of different kinds.
        GeneTableGenerator generator = TableFactory.createGeneTableGenerator(getSessionProvider(), dataCube);
        body.appendChild(generator.createTable(document, analysis.getExperiment(), dataCube, analyteTypes).asElement());
    }

    private void fillSamplesBlock(Document document, Element body, Analysis analysis, DataCube dataCube) {
        ReportService.addHeader(document, body, "Samples", 3);
        Element property = HtmlTable.buildSimpleProperties(document)
                .row().labelCell("Lower Bound").cell(Double.toString(analysis.getSampleLowerBound())).build()
                .row().labelCell("Upper Bound").cell(Double.toString(analysis.getSampleUpperBound())).build()
                .row().labelCell("Percent").cell(Integer.toString(analysis.getSamplePercent())).build()
                .build().asElement();
        body.appendChild(property);
        // The sample table generator is chosen by experiment type, and the same choice is reused
        // for the excluded-samples table.
        SampleTableGenerator generator = TableFactory.createSampleTableGenerator(getSessionProvider(), analysis.getExperimentType());
        body.appendChild(generator.createTable(document, analysis, dataCube).asElement());

    }
    
    private void fillExcludedSamplesBlock(Document document, Element body, Analysis analysis, DataCube initialDataCube, DataCube dataCube) {
        // The ID columns are cast to ArrayLongList, so the cube must return that list type for its
        // column IDs or this cast throws.
        ArrayLongList allSampleIDs = (ArrayLongList) initialDataCube.getColumnsInfo().getIdColumn();
        ArrayLongList filteredSampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        ArrayLongList excludedSampleIDs = new ArrayLongList();

        // An ID is excluded when the filtered cube lacks it. For example, initial IDs 10, 11, 12
        // and filtered IDs 10, 12 give excluded ID 11. The excluded list keeps the initial cube's
        // order.
        for (long id : allSampleIDs) {
            if (!filteredSampleIDs.contains(id)) {
                excludedSampleIDs.add(id);
            }
        }

        // With nothing excluded, neither the header nor the table is added.
        if (excludedSampleIDs.size() != 0) {
            ReportService.addHeader(document, body, "Excluded Samples", 3);

            // The table is built from a copy of the initial cube cut down to the excluded samples,
            // because the filtered cube no longer holds them.
            DataCube trimmedDataCube = DataCubeService.getDataCubeFilteredBySamples(initialDataCube, excludedSampleIDs);
            SampleTableGenerator generator = TableFactory.createSampleTableGenerator(getSessionProvider(), analysis.getExperimentType());
            body.appendChild(generator.createTable(document, analysis, trimmedDataCube).asElement());
        }
    }
    
    private void fillExcludedFeaturesBlock(Document document, Experiment experiment, Element body, List<AnalyteType> analyteTypes, DataCube initialDataCube, DataCube dataCube) {
        // This is the same comparison as for samples, but over row IDs; each row ID is a feature.
        ArrayLongList allFeatureIDs = (ArrayLongList) initialDataCube.getRowsInfo().getIdColumn();
        ArrayLongList filteredFeatureIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        ArrayLongList excludedFeatureIDs = new ArrayLongList();

        for (long id : allFeatureIDs) {
            if (!filteredFeatureIDs.contains(id)) {
                excludedFeatureIDs.add(id);
            }
        }

        if (excludedFeatureIDs.size() != 0) {
            // Like the genes block, the header says Probes when any analyte type is CNV.
            if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV)) {
                ReportService.addHeader(document, body, "Excluded Probes", 3);
            } else {
                ReportService.addHeader(document, body, "Excluded Genes", 3);
            }

            DataCube trimmedDataCube = DataCubeService.getDataCubeFilteredByFeatures(initialDataCube, excludedFeatureIDs);
            // The generator is picked from the trimmed cube, not the filtered one, so it matches
            // the data it lists.
            GeneTableGenerator generator = TableFactory.createGeneTableGenerator(getSessionProvider(), trimmedDataCube);
            body.appendChild(generator.createTable(document, experiment, trimmedDataCube, analyteTypes).asElement());
        }
    }

    private HtmlTable createAnalysisPropertiesSection(Document document, Analysis analysis, List<AnalyteType> analyteTypes) {
        // Rows appear in the order they are added. The four base rows come first, and every later
        // row depends on the analysis type. For an advanced analysis the type cell also carries
        // the plugin name, e.g. a type text X with plugin p reads X. Plugin name: 'p'.
        TableBuilder tableBuilder = HtmlTable.buildSimpleProperties(document)
                .row().labelCell("Analysis Name").cell(analysis.getName()).build()
                .row().labelCell("Description").cell(analysis.getDescription()).build()
                .row().labelCell("Experiment Name").cell(analysis.getExperiment().getName()).build()
                .row().labelCell("Analysis Type").cell(analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS
                                                               ? analysis.getAnalysisType().toString() + ". Plugin name: '" + analysis.getPluginName() + "'"
                                                               : analysis.getAnalysisType().toString())
                .build();

        // A separate plugin row is added only for advanced analyses whose plugin name is set.
        if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS && analysis.getPluginName() != null) {
            tableBuilder
                    .row().labelCell("Analysis Plugin").cell(analysis.getPluginName()).build();
        }

        // Data Level is shown for every analysis type and sits after the optional plugin row.
        tableBuilder
            .row().labelCell("Data Level").cell(analysis.getExperimentType().toString()).build();

        // The control and QC-flag exclusion settings are listed only for non-advanced analyses,
        // shown as true or false.
        if (analysis.getAnalysisType() != AnalysisType.ADVANCED_ANALYSIS) {
            tableBuilder
                    .row().labelCell("Exclude pos/neg controls").cell(Boolean.toString(analysis.isExcludeAllControls()))
                    .build()
                    .row().labelCell("Exclude samples by QC/normalization flags")
                    .cell(Boolean.toString(analysis.isExcludeSamplesByQCFlag())).build();
        }

        if (analysis.getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS) {
            // Cluster analyses keep their settings in a separate ClusteringParameters object; each
            // sorting flag becomes Cluster when true and Ordered Set when false.
            ClusteringParameters clusteringParameters = analysis.getClusteringParameters();
            String dataUseForSample = clusteringParameters.isUseClusterSortingForNormalizedData() ? "Cluster" : "Ordered Set";
            String dataUseForGene = clusteringParameters.isUseClusterSortingForGeneData() ? "Cluster" : "Ordered Set";

            // For RATIO experiments the z-score row is relabelled Ratios transformed to; the value
            // shown is still the z-score type's label.
            String zcoreType = analysis.getExperimentType() == ExperimentDataKind.RATIO ? "Ratios transformed to" : "z-Score Type";

            String featureAnnotationName = AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV) ? "Probe Annotation" : "Feature Annotation";

            // The seven clustering rows go after the exclusion rows, because a cluster analysis is
            // never advanced.
            tableBuilder
                    .row().labelCell(zcoreType).cell(clusteringParameters.getZScoreType().labelValue()).build()
                    .row().labelCell("Linkage Type").cell(clusteringParameters.getLinkageType().labelValue()).build()
                    .row().labelCell("Metric Type").cell(clusteringParameters.getMetricType().labelValue()).build()
                    .row().labelCell("Sample Data use").cell(dataUseForSample).build()
                    .row().labelCell("Gene Data use").cell(dataUseForGene).build()
                    .row().labelCell(featureAnnotationName).cell(clusteringParameters.getFeatureAnnotations()).build()
                    .row().labelCell("Sample Annotation").cell(clusteringParameters.getSampleAnnotations()).build();
        }

        return tableBuilder.build();
    }

    private void fillSampleAnnotationsBlock(Document document, Element body, Analysis analysis){
        if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS){
            ReportService.addHeader(document, body, "Sample Annotations to use in Analysis", 3);
            AnnotationsTableGenerator generator = new AnnotationsTableGenerator();
            // The CSV is looked for beside the cluster files. For example, a cluster path of
            // out/run1/result.csv leads to out/run1/SampleAnnotations.csv.
            File outDir = FileUtil.getActualFile(analysis.getPathToClusterFiles()).getParentFile();
            File annotationFile = new File(outDir, "SampleAnnotations.csv");
            // The header is added even when the file does not exist; in that case only the table
            // is left out.
            if (annotationFile.exists()){
                body.appendChild(generator.createTable(document, annotationFile).asElement());
            }
        }
    }
    /**
     * This mirrors the sample annotations block, but reads GeneAnnotations.csv from the same
     * directory.
     */
    private void fillGeneAnnotationsBlock(Document document, Element body, Analysis analysis){
        if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS){
            ReportService.addHeader(document, body, "Gene Annotations to use in Analysis", 3);
            AnnotationsTableGenerator generator = new AnnotationsTableGenerator();
            File outDir = FileUtil.getActualFile(analysis.getPathToClusterFiles()).getParentFile();
            File annotationFile = new File(outDir, "GeneAnnotations.csv");
            if (annotationFile.exists()){
                body.appendChild(generator.createTable(document, annotationFile).asElement());
            }
        }
    }
}
