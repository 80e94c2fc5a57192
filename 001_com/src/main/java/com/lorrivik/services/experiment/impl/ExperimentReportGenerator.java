/*
 * Builds an HTML report for one experiment as a DOM document and writes it to a file.
 * generateReport loads the experiment and its raw data cube, then picks a merged or a simple
 * layout. Both layouts build a head holding a title and an inline stylesheet, and a body made of
 * headed blocks. The fill* helpers append headers and tables straight onto a shared target
 * element, so the order of calls in the two body builders is the order of sections in the file.
 * The merged layout nests a full simple body for each constituent experiment and adds scaling
 * tables built from the intermediate merge results. Numbers go through renderNumber, which sets
 * the fraction-digit count on the static NumberUtil before it formats.
 */
package com.lorrivik.services.experiment.impl;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.annotation.old.LaneSampleColumnOld;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationFactor;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.model.entity.SubcodeNormalizationParameter;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.ExperimentReportService;
import com.lorrivik.services.merging.abstraction.MergingIndexer;
import com.lorrivik.services.merging.abstraction.Position;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.report.HtmlTable;
import com.lorrivik.services.report.ReportService;
import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.CodesetRecordByGeneNameComparator;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.IntermediateData;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.MergedData;
import com.lorrivik.services.util.NormalizationFactorValueUtil;
import com.lorrivik.services.util.NumberUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.descriptive.rank.Median;
import org.apache.log4j.Logger;
import org.joda.primitives.list.impl.ArrayLongList;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static com.lorrivik.services.report.ReportService.addBlock;
import static com.lorrivik.services.report.ReportService.addHeader;

/**
 * Report builder for single and merged experiments. It draws its data through inherited helpers
 * such as populateExperiment, fetchExperimentRawData, fetchNormalizedData, fetchBuiltRatioData,
 * fetchRatioParameters and calculateStatistic, and through the DataCubeService utilities. The
 * instance keeps no report state of its own: every builder method receives the Document and the
 * element it writes into.
 */
public class ExperimentReportGenerator extends AbstractExperimentService implements ExperimentReportService {
    private static final Logger LOGGER = Logger.getLogger(ExperimentReportGenerator.class);
    /**
     * Column titles shared by the three table layouts in fillNormalizedDataTable, so the same
     * header text appears wherever a layout uses that column.
     */
    private static final String NORMALIZED_DATA_NAME = "Normalized Data Name";
    private static final String TREATMENT_GROUP = "Treatment Group";
    private static final String QC_FLAG = "QC Flag";
    private static final String NORMALIZATION_FLAG = "Normalization Flag";
    private static final String PROTEIN_NORMALIZATION_FLAG = "Protein Normalization Flag";
    private static final String MIRNA_NORMALIZATION_FLAG = "miRNA Normalization Flag";
    private static final String GX_NORMALIZATION_FLAG = "GX Normalization Flag";
    private static final String POSITIVE_NORMALIZATION_FACTOR = "Positive Normalization Factor";
    private static final String MIRNA_POSITIVE_NORMALIZATION_FACTOR = "miRNA Positive Normalization Factor";
    private static final String GX_POSITIVE_NORMALIZATION_FACTOR = "GX Positive Normalization Factor";
    private static final String CONTENT_NORMALIZATION_FACTOR = "Content Normalization Factor";
    private static final String PROTEIN_CONTENT_NORMALIZATION_FACTOR = "Protein Content Normalization Factor";
    private static final String MIRNA_CONTENT_NORMALIZATION_FACTOR = "miRNA Content Normalization Factor";
    private static final String GX_CONTENT_NORMALIZATION_FACTOR = "GX Content Normalization Factor";

    /**
     * Hands the session provider to the base service, whose inherited fetch and populate helpers
     * the report methods use.
     */
    public ExperimentReportGenerator(SessionProvider sessionProvider) {

        super(sessionProvider);
    }

    @Override
    public void generateReport(Experiment experiment, File outputFile) {
        // Any failure, checked or unchecked, is logged and rethrown wrapped in a RuntimeException,
        // so callers only ever see unchecked exceptions. The document is written only after the
        // whole body is built, so a failure while building sections stops before writeToFile is
        // reached.
        try {
            // Runs before any experiment field is read for the data cube path or for the report
            // sections.
            populateExperiment(experiment);
            String pathToDataCube = DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.RAW);
            File target = FileUtil.getActualFile(pathToDataCube);
            DataCube rawDataCube = DataCubeService.readDataCube(target, experiment, ExperimentDataKind.RAW);
            // The merged flag alone picks the layout. Both layouts receive the same raw cube,
            // which they use for the control and record statistics tables.
            if (experiment.isMerged()) {
                generateMergedExperimentReport(experiment, rawDataCube, outputFile);
            } else {
                generateSimpleExperimentReport(experiment, rawDataCube, outputFile);
            }
        } catch (Exception e) {
            LOGGER.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Same skeleton as the simple layout: the head and body are built first, the html element is
     * attached to the document, and only then is the document written out.
     */
    private void generateMergedExperimentReport(Experiment experiment, DataCube rawDataCube, File outputFile) throws Exception {
        Document document = ReportService.createDocument();
        Element html = ReportService.createHtmlElement(document);
        html.appendChild(createHeaderElement(document, experiment));
        html.appendChild(createBodyElementForMergedExperiment(document, rawDataCube, experiment));
        document.appendChild(html);
        ReportService.writeToFile(document, outputFile);
    }

    private void generateSimpleExperimentReport(Experiment experiment, DataCube rawDataCube, File outputFile) throws Exception {
        Document document = ReportService.createDocument();
        Element html = ReportService.createHtmlElement(document);
        html.appendChild(createHeaderElement(document, experiment));
        html.appendChild(createBodyElementForSimpleExperiment(document, rawDataCube, experiment));
        document.appendChild(html);
        ReportService.writeToFile(document, outputFile);
    }


    /**
     * The stylesheet is read from the classpath resource and inlined as the text of a style
     * element, so the written file carries its own styles. An IOException from loading it
     * propagates to generateReport.
     */
    private Element createHeaderElement(Document document, Experiment experiment) throws IOException {
        Element head = document.createElement("head");
        Element title = document.createElement("title");
        title.setTextContent("Experiment Report - " + experiment.getName());
        head.appendChild(title);
        Element style = document.createElement("style");
        style.setAttribute("type", "text/css");
        
        String styles = FileUtil.loadTextResourceFile("/html/styles.css");
        style.setTextContent(styles);
        
        head.appendChild(style);
        return head;
    }

    /**
     * Body for a merged experiment: properties, a collapsible simple report for each constituent
     * experiment, the merged normalized data, scaling tables, optional ratio data, then positive
     * and negative controls taken from the merged raw cube.
     */
    private Node createBodyElementForMergedExperiment(Document document, DataCube rawDataCube, Experiment experiment){
        List<LaneSample> laneSamples = fetchExperimentRawData(experiment);
        List<NormalizedData> normalizedDataList = fetchNormalizedData(experiment);
        // Ratio data are sorted by name before rendering, so the table order does not depend on
        // fetch order.
        List<RatioData> ratioData = sortListRatioData(fetchBuiltRatioData(experiment));
        List<Lane> lanes = new ArrayList<Lane>();
        for (LaneSample laneSample : laneSamples) {
            if(!lanes.contains(laneSample.getLane())){
                lanes.add(laneSample.getLane());
            }
        }
        LaneUtil.sortListLine(lanes);
        Element body = document.createElement("body");
        addBlock(document, body, "Experiment Properties", createExperimentPropertiesSection(document, experiment));
        addBlock(document, body, "Experiments used for MultiRLF Experiment", createExperimentsElement(document, experiment));
        addBlock(document, body, "Normalized Data", createNormalizedDataSection(document, experiment, normalizedDataList));
        addBlock(document, body, "Scaling Parameters", createScalingSection(document, experiment));
        // fillRatioDataParameters always writes its own header and parameter rows. It returns true
        // only for an enabled first ratio parameter, and only then is the table of built ratio
        // data added.
        if (fillRatioDataParameters(document, body, experiment))
            addBlock(document, body, "Ratio Data", createBuildRatioData(document, ratioData));
        // Positive controls come before negative controls in the report. In the merged case both
        // pick their rows from this raw cube by class name.
        fillPositiveControls(document, body, experiment, rawDataCube, laneSamples);
        fillNegativeControls(document, body, experiment, rawDataCube, laneSamples);
        return body;
    }
    
    /**
     * Renders each constituent experiment in turn: it populates the experiment, reads that
     * experiment's own raw data cube, and builds a complete simple-experiment body for it. The
     * pieces are grouped under one div, so the report repeats the full simple layout once per
     * constituent.
     */
    private Element createExperimentsElement(Document document, Experiment experiment) {
        List<Experiment> mergedExperiments = experiment.getMergedExperiments();
        Element mainDiv = document.createElement("div");
        for (Experiment mergedExperiment : mergedExperiments) {
            populateExperiment(mergedExperiment);
            String pathToDataCube = DataCubeService.getPathToDataCube(mergedExperiment, ExperimentDataKind.RAW);
            File parentFolder = FileUtil.getActualFile(pathToDataCube);
            DataCube experiment_dataCube = DataCubeService.readDataCube(parentFolder, mergedExperiment, ExperimentDataKind.RAW);
            Node simpleExperimentBody = createBodyElementForSimpleExperiment(document, experiment_dataCube, mergedExperiment);

            // The checkbox and the label share the experiment name as id and for target, so
            // clicking the label toggles the checkbox. The toggle-box class gives the stylesheet a
            // hook to show or hide the content div that follows.
            Element input = document.createElement("input");
            input.setAttribute("class", "toggle-box");
            input.setAttribute("id", mergedExperiment.getName());
            input.setAttribute("type", "checkbox");
            Element label = document.createElement("label");
            label.setAttribute("for", mergedExperiment.getName());
            label.setTextContent("Click here to see more details about " + mergedExperiment.getName().toUpperCase() + " experiment");
            Element content = document.createElement("div");
            content.appendChild(simpleExperimentBody);

            mainDiv.appendChild(input);
            mainDiv.appendChild(label);
            mainDiv.appendChild(content);
        }
        return mainDiv;
    }

    /**
     * Adds one scaling section per intermediate merge step, in the order mergedData lists them.
     * scalingWasPerformed comes from the experiment flag and decides both the subheader text and
     * whether factors appear in the column titles.
     */
    private Element createScalingSection(Document document, Experiment experiment) {
        boolean scalingWasPerformed = experiment.isDoScalingEnabled();
        Element mainDiv = document.createElement("div");
        MergedData mergedData = DataCubeService.mergeDataCubes(experiment, ExperimentDataKind.NORMALIZED);
        List<IntermediateData> intermediateResults = mergedData.getIntermediateResults();
        for (int i = 0; i < intermediateResults.size(); i++) {
            IntermediateData intermediateData = intermediateResults.get(i);
            String title;
            List<Experiment> mergedExperiments = experiment.getMergedExperiments();
            // Titles name the experiments joined at each step. With A, B, C: step 0 gives "A - B"
            // and step 1 gives "(A - B) - C". With A, B, C, D, step 2 gives "(A - B - C) - D".
            // With exactly two experiments every step is titled "A - B".
            if (mergedExperiments.size() == 2 || (mergedExperiments.size() > 2 && i == 0)) {
                title = mergedExperiments.get(0).getExperimentName() + " - " + mergedExperiments.get(1).getExperimentName();
            } else {
                // Joins the names of experiments 0..i inside parentheses, then appends experiment
                // i + 1. This branch therefore relies on the merged list holding at least i + 2
                // entries.
                StringBuilder firstExperimentName = new StringBuilder("(");
                for (int j = 0; j < i + 1; j++) {
                    firstExperimentName.append(mergedExperiments.get(j).getExperimentName());
                    if (j != i) {
                        firstExperimentName.append(" - ");
                    }
                }
                firstExperimentName.append(")");
                title = firstExperimentName + " - " + mergedExperiments.get(i + 1).getExperimentName();
            }
            mainDiv.appendChild(createScalingSectionPerTwoExperiments(document, intermediateData, title, scalingWasPerformed));
        }
        return mainDiv;
    }

    /**
     * Shows the merged normalized values for the probes and samples shared by one merge step. The
     * merged cube is trimmed to the common row and column IDs and sorted for probe display. Each
     * cell of the trimmed sheet is then overwritten in place with the value taken from
     * commonValues, so the cube passed to createTable already holds these values.
     */
    private Node createScalingSectionPerTwoExperiments(Document document, IntermediateData intermediateData, String title, boolean scalingWasPerformed) {
        Element content = document.createElement("div");
        addHeader(document, content, title, 4);
        DataCube mergedDC = intermediateData.getMerged();
        Map<Long, MergingIndexer> commonRows = intermediateData.getCommonRows();
        Map<Long, MergingIndexer> commonCols = intermediateData.getCommonCols();
        // IDs are copied out of the key sets and sorted ascending, because map key order is
        // unspecified and trim receives them as lists.
        List<Long> rowIDs = new LinkedList<Long>();
        List<Long> colIDs = new LinkedList<Long>();
        rowIDs.addAll(commonRows.keySet());
        Collections.sort(rowIDs);
        colIDs.addAll(commonCols.keySet());
        Collections.sort(colIDs);
        // The row and column ID lists are read back from the trimmed and sorted cube, so the loop
        // indices below match the sheet's own row and column positions.
        DataCube trimmedDC = DataCubeService.sortProbeDataCubeForMergedExperiment(mergedDC.trim(rowIDs, colIDs));
        MatrixFloat trimmedMatrix = (MatrixFloat) trimmedDC.getSheet(MatrixName.DEFAULT_SHEET.getName());
        List<Long> orderedColIDs = trimmedDC.getColumnsInfo().getIdColumn();
        List<Long> orderedRowIDs = trimmedDC.getRowsInfo().getIdColumn();
        float value;
        for (int i = 0; i < orderedColIDs.size(); i++) {
            long colID = orderedColIDs.get(i);
            for (int j = 0; j < orderedRowIDs.size(); j++) {
                long rowID = orderedRowIDs.get(j);
                // Each position must have an entry in commonValues. Several values for one
                // position collapse to their median, and a single value is used as it is.
                List<Float> values = intermediateData.getCommonValues().get(new Position(rowID, colID));
                if (values.size() > 1) {
                    // The commons-math Median works on doubles and the result is narrowed back to
                    // float. For example, [10, 30, 20] gives 20, and the even pair [10, 20] gives
                    // 15 by interpolation.
                    value = (float) new Median().evaluate(ArrayUtil.unboxToPrimitive(values, double[].class));
                } else {
                    value = values.get(0);
                }
                // setItem takes the row index first, so j (row) and i (column) appear swapped
                // relative to the loop nesting.
                trimmedMatrix.setItem(j, i, value);
            }
        }

        // The table is shown only when both dimensions are non-empty. When both are zero the row
        // check wins and the message reports no common probes.
        if (trimmedDC.getRowCount() > 0 && trimmedDC.getColumnCount() > 0) {
            addHeader(document, content, (scalingWasPerformed) ? "Scaling was performed" : "Scaling was not performed", 5);
            content.appendChild(createTable(document, trimmedDC, intermediateData.getScalingFactors(), scalingWasPerformed));
        } else {
            addHeader(document, content, "Scaling was not performed", 5);
            if (trimmedDC.getRowCount() == 0) {
                addHeader(document, content, "There are no common Probes", 5);
            } else if (trimmedDC.getColumnCount() == 0) {
                addHeader(document, content, "There are no Merged Normalized Data", 5);
            }
        }
        return content;
    }

    /**
     * Renders a cube as a table: class name, gene name and accession number, then one column per
     * sample. Values are printed with Float.toString, for example 15.0, and skip the two-digit
     * rounding used in other tables.
     */
    private Node createTable(Document document, DataCube dataCube, Map<Long, Double> scalingFactors, boolean scalingWasPerformed) {
        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass("common");

        HtmlTable.Row head = builder.head();
        head.cell("Class Name").cell("Gene Name").cell("Accession #");
        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            String sampleName = columnAnnotation.getSampleName();
            // With scaling, each sample title carries its factor looked up by the column's primary
            // ID, for example "S1 (1.25)". An ID missing from the map is concatenated as "null".
            if (scalingWasPerformed) {
                head.cell(sampleName + " (" + scalingFactors.get(columnAnnotation.getPrimaryId()) + ")");
            } else {
                head.cell(sampleName);
            }
        }
        head.build();

        MatrixFloat matrix = (MatrixFloat) dataCube.getSheet(MatrixName.DEFAULT_SHEET.getName());

        // Row annotations are fetched by the same index as the sheet row, which holds because the
        // cube keeps annotations and sheet rows in one order.
        for (int i = 0; i < matrix.getRowCount(); i++) {
            RowAnnotation rowAnnotation = (RowAnnotation) dataCube.getRowsInfo().getEntity(i);
            HtmlTable.Row row = builder.row();
            row.cell(rowAnnotation.getClassName())
                    .cell(rowAnnotation.getGeneName())
                    .cell(rowAnnotation.getAccessionNumber());

            for (int j = 0; j < matrix.getColumnCount(); j++) {
                row.cell(matrix.getItem(i, j).toString());
            }
            row.build();
        }
        return builder.build().asElement();
    }

    /**
     * Body for a single experiment: properties, raw data files, QC results, background
     * subtraction, normalization, calibration settings for cross-RLF or multiplexed runs, ratio
     * data, then controls. Sections appear in exactly this call order.
     */
    private Node createBodyElementForSimpleExperiment(Document document, DataCube rawDataCube, Experiment experiment) {
        List<LaneSample> laneSamples = fetchExperimentRawData(experiment);
        List<RatioData> ratioData = sortListRatioData(fetchBuiltRatioData(experiment));
        // Lanes are de-duplicated by equals, since several lane samples can share one lane, and
        // then sorted, so the QC table has one row per lane while the raw data table has one row
        // per lane sample.
        List<Lane> lanes = new ArrayList<Lane>();
        for (LaneSample laneSample : laneSamples) {
            if(!lanes.contains(laneSample.getLane())){
                lanes.add(laneSample.getLane());
            }
        }
        LaneUtil.sortListLine(lanes);
        Element body = document.createElement("body");
        addBlock(document, body, "Experiment Properties", createExperimentPropertiesSection(document, experiment));
        addBlock(document, body, "Raw Data", createRawDataSection(document, experiment, laneSamples));
        addBlock(document, body, "QC Tests Performed", createQcInfo(document, experiment, lanes));
        fillBSOptions(document, body, experiment, rawDataCube, laneSamples);
        fillNormalizationOptions(document, body, experiment, rawDataCube, laneSamples);
        if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
            fillReferenceNormalizationOptions(document, body, experiment);
            // Only the first subcode parameter's enabled flag is checked, so the parameter list
            // must not be empty for cross-RLF or multiplexed experiments.
            if (experiment.getSubcodeParameters().get(0).isEnabled()) {
                HtmlTable lowExpressedGenesTable = createLowExpressedGenesTable(document, experiment);
                String title = "Genes with low count level";
                // A null table means no gene met the low-count rule. The title is still written,
                // followed by a message, so the section header appears either way.
                if (lowExpressedGenesTable != null) {
                    addBlock(document, body, title, lowExpressedGenesTable);
                } else{
                    addHeader(document, body, title, 3);
                    addHeader(document, body, "There are not Genes with low count level", 5);
                }
            }
        }
        if (fillRatioDataParameters(document, body, experiment))
            addBlock(document, body, "Ratio Data", createBuildRatioData(document, ratioData));
        fillPositiveControls(document, body, experiment, rawDataCube, laneSamples);
        fillNegativeControls(document, body, experiment, rawDataCube, laneSamples);
        return body;
    }

    /**
     * Sorts the given list in place by ratio name in String natural order, which is
     * case-sensitive, so "B" sorts before "a". The same list is returned for chaining.
     */
    private List<RatioData> sortListRatioData(List<RatioData> list) {
        Collections.sort(list, new Comparator<RatioData>() {
            @Override
            public int compare(RatioData ratioData1, RatioData ratioData2) {
                return ratioData1.getRatioName().compareTo(ratioData2.getRatioName());
            }
        });
        return list;
    }

    /**
     * Key-value table of general experiment properties. The RLF name joins all codeset names with
     * a trailing space, for example "CS1 CS2 ".
     */
    private HtmlTable createExperimentPropertiesSection(Document document, Experiment experiment) {
        List<Codeset> codeset = experiment.getCodeset();
        StringBuilder sb = new StringBuilder();
        for (Codeset currentCodeset : codeset) {
            sb.append(currentCodeset.getCodesetName()).append(" ");
        }
        // Merged experiments show the string form of their collection of codeset types, and simple
        // experiments show their single codeset type.
        String assayType = experiment.isMerged() ? experiment.getCodesetTypes().toString() : experiment.getCodesetType().toString();
        String rlfName = sb.toString();
        return HtmlTable.buildSimpleProperties(document)
                .row().labelCell("Assay Type").cell(assayType).build()
                .row().labelCell("RLF Name").cell(rlfName).build()
                .row().labelCell("Experiment Name").cell(experiment.getName()).build()
                .row().labelCell("Experiment Owner").cell(experiment.getOwner()).build()
                .row().labelCell("Experiment Protocol").cell(experiment.getProtocol()).build()
                .row().labelCell("Experiment Description").cell(experiment.getDescription()).build()
                .build();
    }

    /**
     * Table of the merged normalized data entries. An entry with k constituents produces k rows.
     * When k > 1 the first row opens a cell spanning k rows for the merged name and the later rows
     * omit it, which keeps the columns aligned. When k is 1 a plain cell is used, and when k is 0
     * no row is produced.
     */
    private HtmlTable createNormalizedDataSection(Document document, Experiment experiment, List<NormalizedData> normalizedDataList) {
        HtmlTable.TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document);
        tableBuilder.cssClass("common");
        HtmlTable.Row head = tableBuilder.head();
        head.cell().content("Merged NormalizedData Name").cssClass("grey").build()
                .cell().content("NormalizedData Name").cssClass("grey").build()
                .cell().content(TREATMENT_GROUP).cssClass("grey").build()
                .cell().content("Description").cssClass("grey").build().build();
        // Collects each entry's lane sample so treatment groups can be filled in before
        // getTreatmentGroup is read in the loop below.
        List<LaneSample> laneSamples = new ArrayList<>();
        for (NormalizedData normalizedData : normalizedDataList) {
            laneSamples.add(normalizedData.getLane());
        }
        LaneUtil.populateLanesWithTreatmentGroups(experiment.getConditions(), laneSamples);
        for (NormalizedData normalizedData : normalizedDataList) {
            int size = normalizedData.getMergedNormalizedData().size();
            boolean doRowSpan = size > 1;
            for (int i = 0; i < size; i++) {
                NormalizedData data = normalizedData.getMergedNormalizedData().get(i);
                HtmlTable.Row row = tableBuilder.row();
                if (doRowSpan) {
                    if (i == 0) {
                        HtmlTable.Cell cell = new HtmlTable.Cell(document, row, false);
                        cell.content(normalizedData.getNormalizedDataName()).align("left").rowSpan(size).build();
                    }
                } else {
                    row.cell(normalizedData.getNormalizedDataName());
                }
                // The treatment group and the description come from the outer entry, so they
                // repeat on every row of a spanned group.
                row.cell(data.getNormalizedDataName())
                        .cell(normalizedData.getLane().getTreatmentGroup().getConditionName())
                        .cell(normalizedData.getLane().getLane().getDescription())
                        .build();
            }
        }
        return tableBuilder.build();
    }

    /**
     * One row per lane sample, with file name, treatment group, description, an optional gender
     * and the sample name.
     */
    private HtmlTable createRawDataSection(Document document, Experiment experiment, List<LaneSample> laneSamples) {
        HtmlTable.TableBuilder rccInfoBuilder = HtmlTable.buildTableWithSugar(document);
        rccInfoBuilder.cssClass("common");
        HtmlTable.Row head = rccInfoBuilder.head();
        head.cell().content("File Name").cssClass("grey").build()
                .cell().content(TREATMENT_GROUP).cssClass("grey").build()
                .cell().content("Description").cssClass("grey").build();
        // Gender is added to both the header and the rows under the same CNV condition, so the
        // header and the cells stay in step.
        if (experiment.getCodesetType() == CodesetType.CNV) {
            head.cell().content("Gender").cssClass("grey").build();
        }
        head.cell().content("Sample Name").cssClass("grey").build().build();
        // Must run before getTreatmentGroup is read in the loop below. The same laneSamples list
        // is later handed to the normalization and control sections.
        LaneUtil.populateLanesWithTreatmentGroups(experiment.getConditions(), laneSamples);
        for (LaneSample laneSample : laneSamples) {
            HtmlTable.Row row = rccInfoBuilder.row();
            row.cell(laneSample.getLane().getRccFileName())
                    .cell(laneSample.getTreatmentGroup().getConditionName())
                    .cell(laneSample.getLane().getDescription());
            if (experiment.getCodesetType() == CodesetType.CNV) {
                row.cell(laneSample.getLane().getGender().name());
            }
            Sample sample = laneSample.getLane().getSample();
            // Lanes without a sample show an empty name instead of failing.
            row.cell((sample != null) ? sample.getSampleName() : "").build();
        }
        return rccInfoBuilder.build();
    }
    
    /**
     * Lists Endogenous or Housekeeping genes whose mean raw count falls below the reference
     * normalization threshold in at least one subcode parameter. There is one value column per
     * parameter, headed by codeset name for cross-RLF runs or "Set n" for multiplexed runs.
     * Returns null when no gene qualifies.
     */
    private HtmlTable createLowExpressedGenesTable(Document document, Experiment experiment) {
        float threshold = experiment.getReferenceNormalizationThreshold();
        String pathToDataCube = DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.RAW);
        File rawDataFile = FileUtil.getActualFile(pathToDataCube);
        // Re-reads the raw cube with both current and legacy annotation classes, so the row
        // annotations can be cast to RowAnnotation and the column IDs to ArrayLongList below.
        DataCube dataCube = DataCubeService.readDataCube(rawDataFile, experiment.getCodeset(), 
                ProbeRow.class, LaneSampleColumn.class, ProbeRowOld.class, LaneSampleColumnOld.class);
        float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.RAW_DATA_SHEET.getName());
        List<SubcodeNormalizationParameter> parameters = experiment.getSubcodeParameters();
        HtmlTable.TableBuilder rccInfoBuilder = HtmlTable.buildTableWithSugar(document);
        rccInfoBuilder.cssClass("common");
        HtmlTable.Row head = rccInfoBuilder.head();
        head.cell().content("Genes").cssClass("grey").build();
        for (SubcodeNormalizationParameter parameter : parameters) {
            if (experiment.isCrossRLF()) {
                head.cell().content(parameter.getLanes().get(0).getCodesetSample().getCodeset().getCodesetName()).cssClass("grey").build();
            } else if (experiment.isMultiplexed()) {
                head.cell().content("Set "+ (parameter.getLanes().get(0).getCodesetSample().getSetIndex() + 1)).cssClass("grey").build();
            }
        }
        head.build();
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        HashMap<String, List<Float>> genesMap = new HashMap<String, List<Float>>();
        // Row i of defaultData is matched with row annotation i, so both must come from the same
        // cube in the same order.
        for (int i = 0; i < rowAnnotations.size(); i++){
            boolean isRowWithLowCount = false;
            List<Float> values = new ArrayList<Float>();
            for (SubcodeNormalizationParameter parameter : parameters) {
                List<LaneSample> laneSamples = parameter.getLanes();
                float sum = 0;
                for (LaneSample laneSample : laneSamples) {
                    // indexOf returns -1 for an ID that is not a cube column, so every lane sample
                    // of every parameter must be present in the raw cube.
                    int columnIndex = sampleIDs.indexOf(laneSample.getId());
                    sum += defaultData[i][columnIndex];
                }
                // Example: threshold 20 and counts 10 and 20 give an average of 15, which marks
                // the row. A parameter with no lanes gives 0/0 = NaN, which never compares below
                // the threshold.
                float average = sum / laneSamples.size();
                values.add(average);
                if (average < threshold) {
                    isRowWithLowCount = true;
                }
            }
            // A gene needs both a low average somewhere and an Endogenous or Housekeeping class to
            // be listed.
            if (isRowWithLowCount && (rowAnnotations.get(i).getClassName().contains("Endogenous")  ||
                                      rowAnnotations.get(i).getClassName().contains("Housekeeping"))) {
                    // Keyed by gene name, so a later row with the same gene name replaces an
                    // earlier one. Output rows follow HashMap iteration order, not cube order.
                    genesMap.put(rowAnnotations.get(i).getGeneName(), values);
                }
        }
        if(!genesMap.isEmpty()){
            for (String key : genesMap.keySet()) {
                HtmlTable.Row row = rccInfoBuilder.row();
                row.cell(key);
                for (Float value : genesMap.get(key)) {
                    row.cell(Float.toString(value));
                }
                row.build();
            }
            return rccInfoBuilder.build();
        }
        return null;
    }

    /**
     * One row per distinct lane. Each QC test adds a flag, a value and a threshold column, and CNV
     * experiments add fragmentation and invariant tests. Cells follow the same test order as the
     * header, so any change must touch both places.
     */
    private HtmlTable createQcInfo(Document document, Experiment experiment, List<Lane> lanes) {
        HtmlTable.TableBuilder qcInfoBuilder = HtmlTable.buildTableWithSugar(document);
        qcInfoBuilder.cssClass("common");
        HtmlTable.Row head = qcInfoBuilder.head()
                .cell("File Name")
                .cell("Sample Name")
                .cell("Imaging QC Flag")
                .cell("Imaging QC")
                .cell("Imaging QC Threshold")
                .cell("Binding Density QC Flag")
                .cell("Binding Density QC")
                .cell("Binding Density QC Threshold")
                .cell("Positive Control QC Flag")
                .cell("Positive Control QC")
                .cell("Positive Control QC Threshold")
                .cell("fM Detection QC Flag")
                .cell("fM Detection QC")
                .cell("fM Detection QC Threshold");
        if (experiment.getCodesetType() == CodesetType.CNV) {
            head.cell("Fragmentation QC Flag")
                    .cell("Fragmentation QC")
                    .cell("Fragmentation QC Threshold")
                    .cell("Invariant QC Flag")
                    .cell("Invariant QC")
                    .cell("Invariant QC Threshold");
        }
        head.build();
        for (Lane lane : lanes) {
            HtmlTable.Row row = qcInfoBuilder.row();
            Sample sample = lane.getSample();
            row.cell(lane.getRccFileName())
                    .cell((sample != null) ? sample.getSampleName() : "");
            QCParameter qcParameter = lane.getQcParameter();
            // Without a QC parameter the threshold argument is null. For the density test a null
            // Number array reaches renderNumber, which then renders an empty string.
            fillQcColumns(row, lane.getFovQCFlag(), lane.getFovQC(), (qcParameter != null) ? qcParameter.getFovThreshold() : null);
            // The density threshold is a min and max pair, rendered as "min-max".
            fillQcColumns(row, lane.getSpotDensityQCFlag(), lane.getSpotDensityQC(), (qcParameter != null) ? new Number[]{qcParameter.getMinDensityRange(), qcParameter.getMaxDensityRange()} : null);
            fillQcColumns(row, lane.getPositiveControlQCFlag(), lane.getPositiveControlQC(), (qcParameter != null) ? qcParameter.getPosControlThreshold() : null);
            fillQcColumns(row, lane.getFmDetectionFlag(), lane.getFmDetectionQC(), (qcParameter != null) ? qcParameter.getDetectFmThreshold() : null);
            if (experiment.getCodesetType() == CodesetType.CNV) {
                fillQcColumns(row, lane.getFragmentationQCFlag(), lane.getFragmentationQC(), (qcParameter != null) ? qcParameter.getFragmentationThreshold() : null);
                fillQcColumns(row, lane.getInvQCFlag(), lane.getInvQC(), (qcParameter != null) ? qcParameter.getInvThreshold() : null);
            }
            row.build();
        }
        return qcInfoBuilder.build();
    }

    /**
     * The flag cell is always written. Value and threshold are shown only for Yes or No flags. Not
     * Performed, including a null flag, writes two empty cells instead, so every test always takes
     * three columns.
     */
    private void fillQcColumns(HtmlTable.Row row, QCFlag qcFlag, Number qc, Number... threshold) {
        RenderValue renderedQCValue = getRenderedQCValue(qcFlag);
        row.cell().content(renderedQCValue.value).align("center").build();
        if (renderedQCValue.rendered) {
            row.cell().content(renderNumber(2, qc)).align("right").build();
            row.cell().content(renderNumber(2, threshold)).align("right").build();
        } else {
            row.cell("").build();
            row.cell("").build();
        }
    }

    /**
     * Pairs the display text of a QC flag with whether its value and threshold columns should be
     * filled.
     */
    private static class RenderValue {
        public String value;
        public boolean rendered;

        public RenderValue(String value, boolean rendered) {
            this.value = value;
            this.rendered = rendered;
        }
    }

    private static RenderValue getRenderedQCValue(QCFlag qcFlag) {
        // A null flag is mapped to NOT_PERFORMED before the switch. Any other enum constant ends
        // in an AssertionError.
        qcFlag = (qcFlag == null) ? QCFlag.NOT_PERFORMED : qcFlag;
        switch (qcFlag) {
            case YES:
                return new RenderValue("Yes", true);
            case NO:
                return new RenderValue("No", true);
            case NOT_PERFORMED:
                return new RenderValue("Not Performed", false);
            default:
                throw new AssertionError("Unexpected flag value: " + qcFlag);
        }
    }

    /**
     * Formats one or more numbers joined by '-', for example a min and max pair becomes "min-max".
     * A null or empty array gives an empty string.
     */
    private static String renderNumber(int digitsAfterComa, Number... number) {
        StringBuilder value = new StringBuilder();
        if (number != null && number.length > 0) {
            // The digit count is stored on the static NumberUtil, so every call sets its own count
            // again right before formatting.
            NumberUtil.setMaximumFractionDigits(digitsAfterComa);
            value.append(NumberUtil.format(number[0]));
            for (int i = 1; i < number.length; i++) {
                value.append('-').append(NumberUtil.format(number[i]));
            }
        }
        return value.toString();
    }

    /**
     * Writes one block per background parameter. Enabled Negative parameters show calculation
     * settings and a record statistics table, enabled BlankLine parameters show their lanes, and
     * enabled UserDefinableValue parameters show their value. Every other parameter adds a "No
     * Background Subtraction Performed" header pair.
     */
    private void fillBSOptions(Document document, Element target, Experiment experiment, DataCube rawDataCube, List<LaneSample> laneSamples) {
        List<BackgroundParameter> parameters = experiment.getBackgroundParameters();
        // This flag is shared by all three enabled types, so only the first enabled parameter's
        // type writes a level-3 section header.
        boolean headerWasAdded = false;
        int count = 1;
        for (BackgroundParameter parameter : parameters) {
            if (parameter.getType() == BackgroundType.Negative && parameter.isEnabled()) {
                if (!headerWasAdded) {
                    addHeader(document, target, "Negative Background Subtraction Parameters", 3);
                    headerWasAdded = true;
                }
                // Subheaders appear only when there is more than one parameter. For GeneProtein
                // the first enabled Negative parameter is labelled Protein and later ones GX;
                // otherwise they read "Set 1", "Set 2" and so on. The counter advances only on
                // enabled Negative parameters.
                if (parameters.size()>1){
                    if (experiment.getCodesetType() == CodesetType.GeneProtein) {
                        if (count++ == 1) {
                            addHeader(document, target, "Protein", 4);
                        } else {
                            addHeader(document, target, "GX", 4);
                        }
                    } else {
                        addHeader(document, target, "Set " + count++, 4);
                    }
                }
                HtmlTable.TableBuilder builder = HtmlTable.builder(document);
                if(!parameter.getCodesetRecords().isEmpty()){
                    builder.row().labelCell("Calculation Type").cell(parameter.getCalculationType().toString()).build();
                    // Only the first record decides whether this is the protein set. It shows the
                    // user multiplier when its class is Protein_NEG, or the standard deviation for
                    // Mean calculation otherwise.
                    CodesetRecord negativeCodesetRecord = parameter.getCodesetRecords().iterator().next();
                    if (negativeCodesetRecord != null) {
                        String codeClassName = negativeCodesetRecord.getCodeClass().getName();
                        boolean isProteinSet = codeClassName.equals("Protein_NEG");
                        if (isProteinSet) {
                            Float userDefinableMultiplier = parameter.getUserDefinableMultiplier();
                            builder.row().labelCell("Multiply by").cell(renderNumber(2, userDefinableMultiplier)).build();
                        } else if (parameter.getCalculationType() == BackgroundCalculationType.Mean) {
                            builder.row().labelCell("Standard Deviation").cell(renderNumber(2, parameter.getUserDefinedStdv())).build();
                        }
                    }
                }
                target.appendChild(builder.build().asElement());
                List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();
                // Copies the records into a list for the table, which sorts them by gene name and
                // omits the CV column.
                codesetRecords.addAll(parameter.getCodesetRecords());
                fillCodesetRecordsTable(document, target, codesetRecords, laneSamples, rawDataCube, true, false);
            } else if (parameter.getType() == BackgroundType.BlankLine && parameter.isEnabled()) {
                if (!headerWasAdded) {
                    addHeader(document, target, "Blank Lane Background Subtraction Parameters", 3);
                    headerWasAdded = true;
                }
                addHeader(document, target, parameter.getCodeset().getCodesetName(), 5);
                fillLanesTable(document, target, parameter.getLanes());
            } else if (parameter.getType() == BackgroundType.UserDefinableValue && parameter.isEnabled()) {
                if (!headerWasAdded) {
                    addHeader(document, target, "User Definable Background Subtraction Parameters", 3);
                    headerWasAdded = true;
                }
                HtmlTable.TableBuilder builder = HtmlTable.builder(document);
                builder.row().labelCell("User Definable Value").cell(renderNumber(2, parameter.getUserDefinableValue())).build();
                target.appendChild(builder.build().asElement());
            } else {
                addHeader(document, target, "Background Subtraction Parameters", 3);
                addHeader(document, target, "No Background Subtraction Performed", 5);
            }
        }
    }

    /**
     * Groups the normalization parameters by set number, keeping list order within each group,
     * then renders each group's options. When any group rendered an enabled parameter, the
     * normalized data table follows; otherwise a "No Normalization Performed" message is written.
     */
    private void fillNormalizationOptions(Document document, Element target, Experiment experiment, DataCube rawDataCube, List<LaneSample> laneSamples) {
        List<NormalizationParameter> parameters = experiment.getNormalizationParameters();
        Map<Long, List<NormalizationParameter>> parametersPerSet = new HashMap<Long, List<NormalizationParameter>>();
        for (NormalizationParameter each : parameters) {
            Long setNumber = each.getSetNumber();
            if (!parametersPerSet.containsKey(setNumber)) {
                parametersPerSet.put(setNumber, new ArrayList<NormalizationParameter>());
            }
            parametersPerSet.get(setNumber).add(each);
        }
        addHeader(document, target, "Normalization Parameters", 3);
        boolean performed = false;
        // With a single group no set headers are written, every lane sample is used and setIndex
        // is 1.
        if (parametersPerSet.size() == 1) {
            List<NormalizationParameter> usedParameters = parametersPerSet.values().iterator().next();
            if (fillOptionsTable(document, target, usedParameters, laneSamples, rawDataCube, experiment, 1)) {
                performed = true;
            }
        } else {
            int count = 1;
            // Groups are visited in HashMap key order, not sorted by set number.
            for (Long setNumber : parametersPerSet.keySet()) {
                List<LaneSample> filteredLaneSamples = new ArrayList<>();
                if (experiment.isMultiplexed()) {
                    for (LaneSample laneSample : laneSamples) {
                        // Multiplexed runs keep the lane samples whose set index equals the
                        // group's set number.
                        if (laneSample.getCodesetSample().getSetIndex() == setNumber) {
                            filteredLaneSamples.add(laneSample);
                        }
                    }
                    addHeader(document, target, "Set " + count++, 4);
                } else if (experiment.isCrossRLF()) {
                    for (LaneSample laneSample : laneSamples) {
                        if (laneSample.getCodesetSample().getCodeset().getId() == setNumber) {
                            filteredLaneSamples.add(laneSample);
                        }
                    }
                    // Takes the header from the first filtered lane sample, so every cross-RLF
                    // group needs at least one lane sample of its codeset.
                    String codesetName = filteredLaneSamples.get(0).getCodesetSample().getCodeset().getCodesetName();
                    addHeader(document, target, codesetName, 4);
                } else {
                    filteredLaneSamples = laneSamples;
                    if (!(experiment.getCodesetType() == CodesetType.GeneProtein)) {
                        addHeader(document, target, "Set " + count++, 4);
                    }
                }
                // For GeneProtein, count is passed and then advanced, so groups get setIndex 1 and
                // 2, which fillOptionsTable reads as Protein and GX. For other types count was
                // already advanced at the header, so "Set 1" is passed 2; fillOptionsTable reads
                // setIndex only for GeneProtein.
                if (experiment.getCodesetType() == CodesetType.GeneProtein) {
                    if (fillOptionsTable(document, target, parametersPerSet.get(setNumber), filteredLaneSamples, rawDataCube, experiment, count++)) {
                        performed = true;
                    }
                } else {
                    if (fillOptionsTable(document, target, parametersPerSet.get(setNumber), filteredLaneSamples, rawDataCube, experiment, count)) {
                        performed = true;
                    }
                }
            }
        }
        if (!performed) {
            addHeader(document, target, "No Normalization Performed", 5);
        } else {
            fillNormalizedDataTable(document, target, experiment);
        }
    }

    /**
     * Table of normalized data whose columns depend on the codeset type. Every entry must carry
     * both a positive and a content factor, because the filtered factors are read without a null
     * check. An unlisted type produces a table with no header or rows.
     */
    private void fillNormalizedDataTable(Document document, Element target, Experiment experiment) {
        addHeader(document, target, "Normalized Data", 3);
        List<NormalizedData> normalizedData = experiment.getNormalizedDataList();
        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass("common");
        CodesetType codesetType = experiment.getCodesetType();
        switch (codesetType) {
            case GX:
            case CNV:
            case miRNA:
            case Protein:
            case Other:
                builder.head().cell(NORMALIZED_DATA_NAME)
                        .cell(TREATMENT_GROUP)
                        .cell(QC_FLAG)
                        .cell(NORMALIZATION_FLAG)
                        .cell(POSITIVE_NORMALIZATION_FACTOR)
                        .cell(CONTENT_NORMALIZATION_FACTOR)
                        .build();
                for (NormalizedData each : normalizedData) {
                    NormalizationFactorValue posFactor = NormalizationFactorValueUtil.filterFactors(each.getFactorValues(), NormalizationType.POSITIVE);
                    NormalizationFactorValue contFactor = NormalizationFactorValueUtil.filterFactors(each.getFactorValues(), NormalizationType.CONTENT);
                    builder.row().cell(each.getNormalizedDataName())
                            .cell(each.getLane().getTreatmentGroup().getConditionName())
                            .cell(getRenderedQCValue(each.getQCFlag()).value)
                            .cell(getRenderedQCValue(each.getNormQCFlag()).value)
                            .cell(Float.toString(posFactor.getValue()))
                            .cell(Float.toString((codesetType == CodesetType.Protein) ? contFactor.getAdvancedValue() : contFactor.getValue()))
                            .build();
                }
                break;
            case miRGE:
                builder.head().cell(NORMALIZED_DATA_NAME)
                        .cell(TREATMENT_GROUP)
                        .cell(QC_FLAG)
                        .cell(MIRNA_NORMALIZATION_FLAG)
                        .cell(GX_NORMALIZATION_FLAG)
                        .cell(MIRNA_POSITIVE_NORMALIZATION_FACTOR)
                        .cell(GX_POSITIVE_NORMALIZATION_FACTOR)
                        .cell(MIRNA_CONTENT_NORMALIZATION_FACTOR)
                        .cell(GX_CONTENT_NORMALIZATION_FACTOR)
                        .build();
                for (NormalizedData each : normalizedData) {
                    NormalizationFactorValue posFactor = NormalizationFactorValueUtil.filterFactors(each.getFactorValues(), NormalizationType.POSITIVE);
                    NormalizationFactorValue contFactor = NormalizationFactorValueUtil.filterFactors(each.getFactorValues(), NormalizationType.CONTENT);
                    builder.row().cell(each.getNormalizedDataName())
                            .cell(each.getLane().getTreatmentGroup().getConditionName())
                            .cell(getRenderedQCValue(each.getQCFlag()).value)
                            .cell(getRenderedQCValue(each.getProteinNormQCFlag()).value)
                            .cell(getRenderedQCValue(each.getNormQCFlag()).value)
                            .cell(Float.toString(posFactor.getAdvancedValue()))
                            .cell(Float.toString(posFactor.getValue()))
                            .cell(Float.toString(contFactor.getAdvancedValue()))
                            .cell(Float.toString(contFactor.getValue()))
                            .build();
                }
                break;
            case GeneProtein:
                builder.head().cell(NORMALIZED_DATA_NAME)
                        .cell(TREATMENT_GROUP)
                        .cell(QC_FLAG)
                        .cell(PROTEIN_NORMALIZATION_FLAG)
                        .cell(GX_NORMALIZATION_FLAG)
                        .cell(POSITIVE_NORMALIZATION_FACTOR)
                        .cell(PROTEIN_CONTENT_NORMALIZATION_FACTOR)
                        .cell(GX_CONTENT_NORMALIZATION_FACTOR)
                        .build();
                for (NormalizedData each : normalizedData) {
                    NormalizationFactorValue posFactor = NormalizationFactorValueUtil.filterFactors(each.getFactorValues(), NormalizationType.POSITIVE);
                    NormalizationFactorValue contFactor = NormalizationFactorValueUtil.filterFactors(each.getFactorValues(), NormalizationType.CONTENT);
                    builder.row().cell(each.getNormalizedDataName())
                            .cell(each.getLane().getTreatmentGroup().getConditionName())
                            .cell(getRenderedQCValue(each.getQCFlag()).value)
                            .cell(getRenderedQCValue(each.getProteinNormQCFlag()).value)
                            .cell(getRenderedQCValue(each.getNormQCFlag()).value)
                            .cell(Float.toString(posFactor.getValue()))
                            .cell(Float.toString(contFactor.getAdvancedValue()))
                            .cell(Float.toString(contFactor.getValue()))
                            .build();
                }
                break;
            default:
                break;
        }
        target.appendChild(builder.build().asElement());
    }

    /**
     * Lists the calibration (reference normalization) settings. The first parameter's enabled flag
     * decides the whole section. For each parameter, the reference flag and its lane samples are
     * shown.
     */
    private void fillReferenceNormalizationOptions(Document document, Element target, Experiment experiment) {
        List<SubcodeNormalizationParameter> parameters = experiment.getSubcodeParameters();
        addHeader(document, target, "Calibration Samples Parameters", 3);
        if (parameters.get(0).isEnabled()) {
            addHeader(document, target, "Calibration Samples Performed", 5);
            for (int i = 0; i < parameters.size(); i++) {
                if (experiment.isCrossRLF()) {
                    // Cross-RLF headers take the codeset at the same index, so the codeset list
                    // and the subcode parameter list must line up by position.
                    addHeader(document, target, experiment.getCodeset().get(i).getCodesetName(), 4);
                } else {
                    addHeader(document, target, "Set " + (i + 1), 4);
                }
                HtmlTable.TableBuilder builder = HtmlTable.builder(document);
                builder.row().labelCell("Use as Reference").cell((parameters.get(i).getBaselineFlag() ? "Yes" : "No")).build();

                target.appendChild(builder.build().asElement());
                fillLaneSamplesTable(document, target, parameters.get(i).getLanes());
            }
        } else {
            addHeader(document, target, "No Calibration Samples Performed", 3);
        }
    }

    /**
     * Renders each enabled parameter of one set and returns true when at least one was shown. The
     * caller uses that result to decide whether the normalized data table appears.
     */
    private boolean fillOptionsTable(Document document, Element target,
                                  List<NormalizationParameter> parameters, List<LaneSample> laneSamples, DataCube rawDataCube, Experiment experiment, int setIndex) {
        boolean result = false;
        for (NormalizationParameter each : parameters) {
            if (each.isEnabled()) {
                // For GeneProtein the positive parameter of set 2 is skipped, matching the single
                // positive factor column of the GeneProtein normalized data table.
                if (!((each.getNormalizationType() == NormalizationType.POSITIVE) && (setIndex == 2) && (experiment.getCodesetType() == CodesetType.GeneProtein))) {
                    result = true;
                    // Non-positive GeneProtein parameters get a Protein header for set 1 and a GX
                    // header otherwise.
                    if (!(each.getNormalizationType() == NormalizationType.POSITIVE) && experiment.getCodesetType() == CodesetType.GeneProtein) {
                        if (setIndex == 1) {
                            addHeader(document, target, "Protein", 4);
                        } else {
                            addHeader(document, target, "GX", 4);
                        }
                    }
                    HtmlTable.TableBuilder builder = HtmlTable.builder(document);
                    addHeader(document, target, each.getNormalizationType().toString(), 5);
                    // The settings table is shown only when no user-defined factors exist. It
                    // shows either the scaling target or the mean type, the gene option unless it
                    // is NA, and the threshold range.
                    if (each.getUserDefinedFactors().isEmpty()) {
                        if (each.getUseScaling()) {
                            builder.row().labelCell("Scale to").cell(renderNumber(2, each.getScalingAvgBrightness())).build();
                        } else {
                            builder.row().labelCell("Mean Type").cell(each.getMeanType().toString()).build();
                        }
                        NormalizationParameter.HousekeepingGenesOption housekeepingGenesOption = each.getHousekeepingGenesOption();
                        if (housekeepingGenesOption != NormalizationParameter.HousekeepingGenesOption.NA) {
                            builder.row().labelCell("Genes for normalization").cell(housekeepingGenesOption.toString()).build();
                        }
                        builder.row().labelCell("Threshold Min").cell(renderNumber(2, each.getNormRangeMin())).build();
                        builder.row().labelCell("Threshold Max").cell(renderNumber(2, each.getNormRangeMax())).build();
                        target.appendChild(builder.build().asElement());
                    }
                    // Positive parameters sort their records by gene name, and others use the
                    // comparator for the records' codeset type.
                    boolean useGeneNameComparator = each.getNormalizationType() == NormalizationType.POSITIVE;
                    if (useGeneNameComparator && experiment.isMultiplexed32()) {
                        // No factor or record table for positive normalization in 32-plex multiplexed experiments
                    } else {
                        // User-defined factors take precedence over codeset records; when both
                        // lists are empty no table is added.
                        if (!each.getUserDefinedFactors().isEmpty()) {
                            fillUserDefinedFactorsTable(document, target, each.getUserDefinedFactors(), laneSamples);
                        } else if (!each.getCodesetRecords().isEmpty()) {
                            fillCodesetRecordsTable(document, target, each.getCodesetRecords(), laneSamples, rawDataCube, useGeneNameComparator, false);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sorts a copy of the records, so the caller's collection keeps its order, then adds one row
     * of statistics per record over the given lane samples. An empty list writes a "There are no
     * Records" message instead of a table.
     */
    private void fillCodesetRecordsTable(Document document, Element target,
                                         List<CodesetRecord> codesetList, List<LaneSample> laneSamples, DataCube rawDataCube, boolean useGeneNameComparator, boolean showCV) {
        List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>(codesetList);
        if (codesetRecords.isEmpty()) {
            addHeader(document, target, "There are no Records", 5);
        } else {
            if (useGeneNameComparator) {
                Collections.sort(codesetRecords, new CodesetRecordByGeneNameComparator());
            } else {
                // The comparator is picked from the first record's codeset type, so all records
                // are ordered by that one type's rules.
                CodesetType codesetType = codesetRecords.get(0).getCodeset().getCodesetType();
                Collections.sort(codesetRecords, CodesetRecordComparator.create(codesetType));
            }
            // Per-record statistics come back as row annotations in record order; each row shows
            // its average, median, optional %CV and standard deviation.
            List<RowAnnotation> rowAnnotations = calculateStatistic(rawDataCube, codesetRecords, laneSamples);
            HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
            builder.cssClass("common");
            HtmlTable.Row head = builder.head();
            head.cell("Class Name").cell("Gene Name").cell("Accession #").cell("Average Count").cell("Median");
            // %CV is shown for positive controls only, and negative controls and normalization
            // records omit it.
            if (showCV) {
                head.cell("%CV");
            }
            head.cell("Standard Deviation").build();
            for (RowAnnotation rowAnnotation : rowAnnotations) {
                HtmlTable.Row row = builder.row();
                row.cell(rowAnnotation.getClassName()).cell(rowAnnotation.getGeneName()).cell(rowAnnotation.getAccessionNumber())
                   .cell().content(renderNumber(2, rowAnnotation.getAverageCount())).align("right").build()
                   .cell().content(renderNumber(2, rowAnnotation.getMedian())).align("right").build();
                if (showCV) {
                    row.cell().content(renderNumber(2, rowAnnotation.getCv())).align("right").build();
                }
                row.cell().content(renderNumber(2, rowAnnotation.getStDev())).align("right").build()
                   .build();
            }
            target.appendChild(builder.build().asElement());
        }
    }

    /**
     * Pairs factor i with lane sample i by position, so the lane sample list must be in the same
     * order as the factors and at least as long.
     */
    private void fillUserDefinedFactorsTable(Document document, Element target,
                                             List<NormalizationFactor> factorList, List<LaneSample> laneSamples) {
        List<NormalizationFactor> factors = new ArrayList<NormalizationFactor>(factorList);
        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass("common");
        builder.head().cell("File Name").cell("Lane Sample Name").cell("Description").cell("Sample input Calibrator").build();
        for (int i = 0; i < factors.size(); i++) {
            NormalizationFactor factor = factors.get(i);
            LaneSample laneSample = laneSamples.get(i);
            builder.row().cell(laneSample.getLane().getRccFileName())
                    .cell(laneSample.getName())
                    .cell(laneSample.getLane().getDescription())
                    .cell().content(renderNumber(2, factor.getFactorValue())).align("right").build().build();
        }
        target.appendChild(builder.build().asElement());
    }

    /**
     * Three-column table of lane samples in the collection's iteration order.
     */
    private void fillLaneSamplesTable(Document document, Element target,
                                      Collection<LaneSample> laneSamples) {
        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass("common");
        builder.head().cell("File Name").cell("Sample Name").cell("Description").build();
        for (LaneSample each : laneSamples) {
            builder.row().cell(each.getLane().getRccFileName()).cell(each.getName()).cell(each.getLane().getDescription()).build();
        }
        target.appendChild(builder.build().asElement());
    }

    /**
     * Table of blank lanes. Gender and QC flag are printed with toString, so both must be set on
     * every lane.
     */
    private void fillLanesTable(Document document, Element target,
                                      Collection<Lane> lanes) {
        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass("common");
        builder.head().cell("File Name").cell("Description").cell("Gender").cell("QC Flag").build();
        for (Lane each : lanes) {
            builder.row().cell(each.getRccFileName()).cell(each.getDescription()).cell(each.getGender().toString()).cell(each.getQCFlag().toString()).build();
        }
        target.appendChild(builder.build().asElement());
    }

    /**
     * Writes the ratio parameter header, then the method of the first ratio parameter when it is
     * enabled. It returns true in that case, which tells the caller to add the ratio data table.
     */
    private boolean fillRatioDataParameters(Document document, Element target, Experiment experiment) {
        List<RatioParameter> ratioParameters = fetchRatioParameters(experiment);
        addHeader(document, target, "Ratio Data Parameters", 3);
        if (!ratioParameters.isEmpty() && ratioParameters.iterator().next().isEnabled()) {
            RatioParameter parameter = ratioParameters.iterator().next();
            HtmlTable.TableBuilder builder = HtmlTable.builder(document);
            switch (parameter.getRatioType()) {
                case ALL:
                    builder.row().labelCell("Method").cell("All pairwise ratios").build();
                    target.appendChild(builder.build().asElement());
                    break;
                case PARTITIONING:
                    // Example output: "Partitioning by Tissue using <level>", with the factor name
                    // and the level's string form filled in.
                    builder.row().labelCell("Method").cell(String.format("Partitioning by %s using %s", parameter.getLevel().getFactor().getFactorName(), parameter.getLevel().toString())).build();
                    target.appendChild(builder.build().asElement());
                    break;
                case REFERENCE_LANES:
                    builder.row().labelCell("Method").cell("Using user selected reference samples").build();
                    target.appendChild(builder.build().asElement());
                    // The reference method also lists the selected reference lane samples.
                    fillLaneSamplesTable(document, target, parameter.getLanes());
                    break;
                default:
                    throw new AssertionError("Unexpected enum value: " + parameter.getRatioType());
            }
            return true;
        } else {
            addHeader(document, target, "Ratio data were not built", 5);
            return false;
        }
    }

    /**
     * One row per ratio data item, in the order given, which callers sort by name first.
     */
    private HtmlTable createBuildRatioData(Document document, List<RatioData> all) {
        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass("common");
        builder.head().cell("Ratio Data Name").cell("Ratio Data Description").build();
        for (RatioData ratioData : all) {
            builder.row().cell(ratioData.getRatioName()).cell(ratioData.getDescription()).build();
        }
        return builder.build();
    }

    /**
     * Multiplexed experiments show only set 0. Merged experiments pick every raw cube row whose
     * class name contains "Negative" and load those records by ID. Other experiments get one table
     * per set, and miRGE shows only the first set.
     */
    private void fillNegativeControls(Document document, Element target, Experiment experiment, DataCube rawDataCube, List<LaneSample> laneSamples) {
        addHeader(document, target, "Negative Controls", 3);
        if (experiment.isMultiplexed()) {
            List<CodesetRecord> negControls = getNegControls(experiment, 0);
            fillCodesetRecordsTable(document, target, negControls, laneSamples, rawDataCube, true, false);
        } else if (experiment.isMerged()) {
            List<RowAnnotation> rowAnnotations = rawDataCube.getRowsInfo().getEntities();
            ArrayLongList codesetRecordIDs = new ArrayLongList();
            for (RowAnnotation rowAnnotation : rowAnnotations) {
                if (rowAnnotation.getClassName().contains("Negative")) {
                    codesetRecordIDs.add(rowAnnotation.getCodesetRecordId());
                }
            }
            List<CodesetRecord> negControls = CodesetRecordUtil.findCodesetRecordsByIDs(codesetRecordIDs);
            fillCodesetRecordsTable(document, target, negControls, laneSamples, rawDataCube, true, false);
        } else {
            int numberOfSets = getNumberOfSets(experiment);
            for (int i = 0; i < numberOfSets; i++) {
                if (!(experiment.getCodesetType() == CodesetType.miRGE && i > 0)) {
                    if (numberOfSets > 1) {
                        // Set headers are written only when there is more than one set and read
                        // "Set1", "Set2" without a space.
                        addHeader(document, target, "Set" + (i + 1), 4);
                    }
                    List<CodesetRecord> negControls = getNegControls(experiment, i);
                    fillCodesetRecordsTable(document, target, negControls, laneSamples, rawDataCube, true, false);
                }
            }
        }
    }

    /**
     * Mirrors fillNegativeControls for rows whose class name contains "Positive", with the %CV
     * column added. Unlike negatives, miRGE experiments show every set.
     */
    private void fillPositiveControls(Document document, Element target, Experiment experiment, DataCube rawDataCube, List<LaneSample> laneSamples) {
        addHeader(document, target, "Positive Controls", 3);
        if (experiment.isMultiplexed()) {
            List<CodesetRecord> posControls = getPositiveControls(experiment, 0);
            fillCodesetRecordsTable(document, target, posControls, laneSamples, rawDataCube, true, true);
        } else if (experiment.isMerged()) {
            List<RowAnnotation> rowAnnotations = rawDataCube.getRowsInfo().getEntities();
            ArrayLongList codesetRecordIDs = new ArrayLongList();
            for (RowAnnotation rowAnnotation : rowAnnotations) {
                if (rowAnnotation.getClassName().contains("Positive")) {
                    codesetRecordIDs.add(rowAnnotation.getCodesetRecordId());
                }
            }
            List<CodesetRecord> negControls = CodesetRecordUtil.findCodesetRecordsByIDs(codesetRecordIDs);
            fillCodesetRecordsTable(document, target, negControls, laneSamples, rawDataCube, true, true);
        } else {
            // Set headers are written only when there is more than one set, using the same "Set1"
            // form as the negative controls.
            int numberOfSets = getNumberOfSets(experiment);
            for (int i = 0; i < numberOfSets; i++) {
                if (numberOfSets > 1) {
                    addHeader(document, target, "Set" + (i + 1), 4);
                }
                List<CodesetRecord> posControls = getPositiveControls(experiment, i);
                fillCodesetRecordsTable(document, target, posControls, laneSamples, rawDataCube, true, true);
            }
        }
    }
}
