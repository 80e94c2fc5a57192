/*
 * Builds an HTML report of an experiment as a DOM document and writes it to a file. generateReport
 * loads the experiment's details and raw data cube, then picks a merged or a simple layout; both
 * layouts share the same head and build their body from section methods that append headers and
 * tables to a target element through ReportService and HtmlTable builders. The merged layout nests
 * a full simple-experiment body for each merged experiment and adds scaling tables taken from the
 * intermediate merge results. Sections are appended in call order, so the order of calls in the
 * two body builders fixes the order of the report.
 */
package com.lorrivik.services.experiment.impl;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationFactor;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.ExperimentReportService;
import com.lorrivik.services.merging.abstraction.MergingIndexer;
import com.lorrivik.services.merging.abstraction.Position;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.report.HtmlTable;
import com.lorrivik.services.report.ReportService;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.IntermediateData;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.MergedData;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.services.util.NormalizedDataUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.comparator.CodesetRecordByGeneNameComparator;
import com.lorrivik.services.util.comparator.CodesetRecordComparator;
import com.lorrivik.services.util.comparator.NormalizationParameterComparator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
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

/**
 * Report builder that relies on populateExperiment, fetchExperimentRawData and calculateStatistic
 * from its base type; the single public entry is generateReport and every other method builds one
 * part of the DOM tree.
 */
public class ExperimentReportGenerator extends AbstractExperimentService implements ExperimentReportService {

    /**
     * CSS class names put on tables (COMMON) and on header cells (GREY); they are package-visible,
     * not private, so other classes in the package can share them.
     */
    static final String COMMON = "common";
    static final String GREY = "grey";

    private static final Logger LOGGER = Logger.getLogger(ExperimentReportGenerator.class);

    /**
     * Column header labels used by the normalized data tables in both the merged and the simple
     * layout.
     */
    private static final String NORMALIZED_DATA_NAME = "Normalized Data Name";
    private static final String TREATMENT_GROUP = "Treatment Group";

    /**
     * Suffixes for the pair of columns each enabled normalization parameter adds;
     * fillNormalizationColumnHead prefixes them with an analyte label or a panel name, giving
     * headers such as "<label> Positive Normalization Flag".
     */
    private static final String POSITIVE_NORMALIZATION_FACTOR = "Positive Normalization Factor";
    private static final String CONTENT_NORMALIZATION_FACTOR = "Content Normalization Factor";
    private static final String POSITIVE_NORMALIZATION_FLAG = "Positive Normalization Flag";
    private static final String CONTENT_NORMALIZATION_FLAG = "Content Normalization Flag";

    public ExperimentReportGenerator(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    /**
     * Pairs the text for a QC flag with whether the numeric value and threshold cells beside it
     * should be filled; fillQcColumns reads rendered to choose between formatted numbers and two
     * empty cells.
     */
    private static class RenderValue {

        /**
         * Public mutable fields: the class is private and is only read inside fillQcColumns.
         */
        public String value;
        public boolean rendered;

        public RenderValue(String value, boolean rendered) {

            this.value = value;
            this.rendered = rendered;
        }
    }

    /**
     * Maps a QC flag to its display text. YES and NO are rendered with numbers, while
     * NOT_PERFORMED is rendered without them.
     */
    private static RenderValue getRenderedQCValue(QCFlag qcFlag) {

        RenderValue ret;

        // A null flag counts as NOT_PERFORMED, so lanes without a QC result show "Not Performed"
        // and two blank cells instead of failing.
        qcFlag = qcFlag == null ? QCFlag.NOT_PERFORMED : qcFlag;

        switch (qcFlag) {
            case YES:
                ret = new RenderValue("Yes", true);
                break;
            case NO:
                ret = new RenderValue("No", true);
                break;
            case NOT_PERFORMED:
                ret = new RenderValue("Not Performed", false);
                break;
            // Reached only if QCFlag gains a constant not handled above; the report then fails
            // with an AssertionError instead of printing a wrong value.
            default:
                throw new AssertionError("Unexpected flag value: " + qcFlag);
        }

        return ret;
    }

    /**
     * Formats one or more numbers with at most digitsAfterComa fraction digits and joins them with
     * '-', so a density range given as {min, max} prints as "min-max". A null or empty array gives
     * an empty string. Because the parameter is varargs, a single Number argument is always
     * wrapped in a one-element array, while a Number[] variable that is null reaches this method
     * as a null array.
     */
    private static String renderNumber(int digitsAfterComa, Number... number) {

        StringBuilder value = new StringBuilder();

        if (number != null && number.length > 0) {

            // The digit limit is set on NumberUtil before each formatting, and every number in
            // this call is formatted with that limit.
            NumberUtil.setMaximumFractionDigitsForReport(digitsAfterComa);
            value.append(NumberUtil.exportReportFormat(number[0]));

            // Numbers after the first get a '-' separator, e.g. two values 100 and 2000 render as
            // their two formatted forms around one hyphen.
            for (int i = 1; i < number.length; i++) {
                value.append('-').append(NumberUtil.exportReportFormat(number[i]));
            }
        }

        return value.toString();
    }

    /**
     * Entry point: any exception from loading, building or writing is logged and rethrown wrapped
     * in a RuntimeException, so callers only ever see unchecked failures.
     */
    @Override
    public void generateReport(final Experiment experiment, File outputFile) {

        try {
            // Loads the experiment's related data first; the path lookup, the raw cube read and
            // every section below read from the populated experiment.
            populateExperiment(experiment);
            // Let's load raw data first
            String pathToDataCube = DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.RAW);
            // The stored cube path is resolved to an actual file before the raw cube is read from
            // it.
            File target = FileUtil.getActualFile(pathToDataCube);
            DataCube rawDataCube = DataCubeService.readDataCube(target, experiment, ExperimentDataKind.RAW);
            // Merged experiments get the scaling and per-experiment sections; all others get the
            // single-experiment layout with raw data, QC and calibration sections.
            if (ExperimentUtil.isMerged(experiment)) {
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
     * Same steps as the simple generator except for the body: the head is appended before the
     * body, html is attached to the document, then the whole document is written to outputFile.
     */
    private void generateMergedExperimentReport(Experiment experiment, DataCube rawDataCube, File outputFile)
            throws Exception {

        Document document = ReportService.createDocument();
        Element html = ReportService.createHtmlElement(document);

        html.appendChild(createHeaderElement(document, experiment));
        html.appendChild(createBodyElementForMergedExperiment(document, rawDataCube, experiment));
        document.appendChild(html);

        ReportService.writeToFile(document, outputFile);
    }

    /**
     * Single-experiment counterpart of generateMergedExperimentReport; only the body builder
     * differs.
     */
    private void generateSimpleExperimentReport(Experiment experiment, DataCube rawDataCube, File outputFile)
            throws Exception {

        Document document = ReportService.createDocument();
        Element html = ReportService.createHtmlElement(document);

        html.appendChild(createHeaderElement(document, experiment));
        html.appendChild(createBodyElementForSimpleExperiment(document, rawDataCube, experiment));
        document.appendChild(html);

        ReportService.writeToFile(document, outputFile);
    }

    /**
     * The head holds the title with the experiment name, a UTF-8 charset meta tag and a style
     * element. A failure to load the stylesheet propagates as IOException up to generateReport.
     */
    private Element createHeaderElement(Document document, Experiment experiment) throws IOException {

        Element head = document.createElement("head");

        Element title = document.createElement("title");
        title.setTextContent("Experiment Report - " + experiment.getName());
        head.appendChild(title);

        Element meta = document.createElement("meta");
        meta.setAttribute("charset", "UTF-8");
        head.appendChild(meta);

        // The stylesheet text is copied from the classpath resource /html/styles.css into the
        // page, so the output file carries its own styles, including the rules for the toggle-box
        // checkboxes used in the merged layout.
        Element style = document.createElement("style");
        style.setAttribute("type", "text/css");
        String styles = FileUtil.loadTextResourceFile("/html/styles.css");
        style.setTextContent(styles);
        head.appendChild(style);

        return head;
    }

    /**
     * Body for a merged experiment. Raw lane samples, normalized data and ratio data sorted by
     * name are fetched first, then sections are appended in the order properties, per-experiment
     * details, normalized data, scaling, ratio parameters, optional ratio list, positive and
     * negative controls.
     */
    private Node createBodyElementForMergedExperiment(Document document, DataCube rawDataCube, Experiment experiment) {
        
        List<LaneSample> laneSamples = fetchExperimentRawData(experiment);
        List<NormalizedData> normalizedDataList = ExperimentUtil.getNormalizedDataList(experiment);
        // sortListRatioData sorts the list returned by ExperimentUtil in place and hands back that
        // same list.
        List<RatioData> ratioData = sortListRatioData(ExperimentUtil.getRatioDataList(experiment));
        List<Lane> lanes = new ArrayList<>();
        for (LaneSample laneSample : laneSamples) {
            if (!lanes.contains(laneSample.getLane())) {
                lanes.add(laneSample.getLane());
            }
        }
        Collections.sort(lanes);

        // Every section below is appended to this one body element, so the order of these calls is
        // the order of the report.
        Element body = document.createElement("body");
        ReportService.addBlock(document, body, "Experiment Properties", createExperimentPropertiesSection(document, experiment));
        ReportService.addBlock(document, body, "Experiments used for MultiRLF Experiment", createExperimentsElement(document, experiment));
        ReportService.addBlock(document, body, "Normalized Data", createNormalizedDataSection(document, experiment, normalizedDataList));
        ReportService.addBlock(document, body, "Scaling Parameters", createScalingSection(document, experiment));
        // fillRatioDataParameters always writes its own header and returns true only when the
        // first ratio parameter is enabled; only then is the list of ratio data added.
        if (fillRatioDataParameters(document, body, experiment)) {
            ReportService.addBlock(document, body, "Ratio Data", createBuildRatioData(document, ratioData));
        }
        // Control statistics use the merged experiment's raw cube and lane samples, not those of
        // the experiments it was built from.
        fillPositiveControls(document, body, experiment, rawDataCube, laneSamples);
        fillNegativeControls(document, body, experiment, rawDataCube, laneSamples);

        return body;
    }

    /**
     * For each merged experiment, loads its details and its own raw cube and renders a complete
     * simple-experiment body inside one div. Each body is preceded by a toggle-box checkbox and a
     * label whose for attribute matches the checkbox id, the experiment name, so clicking the
     * label ticks the checkbox, per HTML label rules.
     */
    private Element createExperimentsElement(Document document, Experiment experiment) {

        Element mainDiv = document.createElement("div");

        for (Experiment mergedExperiment : ExperimentUtil.getMergedExperiments(experiment)) {
            // Each merged experiment must be populated before its cube path and its sections are
            // read, just as generateReport does for the top-level experiment.
            populateExperiment(mergedExperiment);
            String pathToDataCube = DataCubeService.getPathToDataCube(mergedExperiment, ExperimentDataKind.RAW);
            File parentFolder = FileUtil.getActualFile(pathToDataCube);
            DataCube experimentDataCube = DataCubeService.readDataCube(parentFolder, mergedExperiment, ExperimentDataKind.RAW);

            // The nested body carries the merged experiment's own raw data, QC, background and
            // normalization sections.
            Node simpleExperimentBody = createBodyElementForSimpleExperiment(document, experimentDataCube, mergedExperiment);

            // The checkbox is placed before its label and content so that the stylesheet rules
            // keyed on toggle-box can find the content that follows it.
            Element input = document.createElement("input");
            input.setAttribute("class", "toggle-box");
            input.setAttribute("id", mergedExperiment.getName());
            input.setAttribute("type", "checkbox");
            Element label = document.createElement("label");
            // Label text uses the experiment name in upper case, while the for and id attributes
            // use it as stored.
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
     * Renders one scaling block per intermediate result of merging the normalized cubes. Each
     * block's title names the experiments merged at that step. The code reads
     * mergedExperiments.get(i + 1), so there must be at most one fewer intermediate result than
     * merged experiments.
     */
    private Element createScalingSection(Document document, Experiment experiment) {

        // The scaling flag comes from the experiment setting, not from the merge results, and
        // decides both the header text and whether factors appear in the column headers.
        boolean scalingWasPerformed = experiment.isDoScalingEnabled();

        Element mainDiv = document.createElement("div");

        // Merging the normalized cubes yields the per-step intermediate results used below; each
        // carries a merged cube, its common rows and columns, the common values and the scaling
        // factors.
        MergedData mergedData = DataCubeService.mergeDataCubes(experiment, ExperimentDataKind.NORMALIZED);

        List<IntermediateData> intermediateResults = mergedData.getIntermediateResults();
        // Title example with experiments A, B, C, D: step 0 is "A - B", step 1 is "(A - B) - C",
        // step 2 is "(A - B - C) - D". With exactly two experiments every step is titled "A - B".
        for (int i = 0; i < intermediateResults.size(); i++) {
            IntermediateData intermediateData = intermediateResults.get(i);
            String title;
            List<Experiment> mergedExperiments = ExperimentUtil.getMergedExperiments(experiment);

            // The first step, and every step when only two experiments are merged, pairs the first
            // two experiments directly.
            if ((mergedExperiments.size() == 2) || (mergedExperiments.size() > 2 && i == 0)) {

                title = mergedExperiments.get(0).getName()
                          + " - " + mergedExperiments.get(1).getName();
            } else {
                // Builds "(" plus the names of experiments 0..i joined by " - " plus ")", i.e. all
                // experiments merged so far, before adding the next one.
                StringBuilder firstExperimentName = new StringBuilder("(");

                for (int j = 0; j < (i + 1); j++) {
                    firstExperimentName.append(mergedExperiments.get(j).getName());
                    if (j != i) {
                        firstExperimentName.append(" - ");
                    }
                }
                firstExperimentName.append(")");

                // StringBuilder is turned into text by string concatenation, then the experiment
                // added at this step is appended.
                title = firstExperimentName + " - " + mergedExperiments.get(i + 1).getName();
            }

            // Analyte types decide the probe order in the trimmed cube.
            List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);
            mainDiv.appendChild
                  (createScalingSectionPerTwoExperiments(document, intermediateData, title, scalingWasPerformed, analyteTypes));
        }

        return mainDiv;
    }

    /**
     * Builds one scaling block: a level-4 title, then the merged cube cut down to the common rows
     * and columns, filled with the common values and shown as a table. When either dimension is
     * empty, a "not performed" header and a reason are shown instead.
     */
    private Node createScalingSectionPerTwoExperiments(Document document, IntermediateData intermediateData, String title, boolean scalingWasPerformed, List<AnalyteType> analyteTypes) {

        Element content = document.createElement("div");

        ReportService.addHeader(document, content, title, 4);

        DataCube mergedDC = intermediateData.getMerged();
        Map<Long, MergingIndexer> commonRows = intermediateData.getCommonRows();
        Map<Long, MergingIndexer> commonCols = intermediateData.getCommonCols();
        // Row and column ids are copied into lists and sorted ascending before trimming, so the
        // trimmed cube starts in id order before sortProbeDataCubeForMergedExperiment reorders its
        // probes.
        List<Long> rowIDs = new LinkedList<>();
        List<Long> colIDs = new LinkedList<>();
        rowIDs.addAll(commonRows.keySet());
        Collections.sort(rowIDs);
        colIDs.addAll(commonCols.keySet());
        Collections.sort(colIDs);
        // Trimming keeps only probes and columns present in both merged sides; the sort then
        // orders rows by the experiment's analyte types.
        DataCube trimmedDC = DataCubeService.sortProbeDataCubeForMergedExperiment(mergedDC.trim(rowIDs, colIDs), analyteTypes);

        // The sheet is overwritten in place below, so the ids are read from the sorted cube to map
        // matrix indexes back to positions.
        MatrixFloat trimmedMatrix = (MatrixFloat) trimmedDC.getSheet(MatrixName.DEFAULT_SHEET.getName());
        List<Long> orderedColIDs = trimmedDC.getColumnsInfo().getIdColumn();
        List<Long> orderedRowIDs = trimmedDC.getRowsInfo().getIdColumn();

        // Outer loop over columns, inner over rows; setItem takes (row j, column i). Each (row id,
        // column id) pair must have an entry with at least one value in getCommonValues, otherwise
        // get(0) or a null list fails.
        for (int i = 0; i < orderedColIDs.size(); i++) {
            long colID = orderedColIDs.get(i);
            for (int j = 0; j < orderedRowIDs.size(); j++) {
                long rowID = orderedRowIDs.get(j);
                List<Float> values = intermediateData.getCommonValues().get(new Position(rowID, colID));
                float value;
                // When several values share a position, their median is stored: for values 10, 20
                // and 40 the cell becomes 20. A single value is stored as is.
                if (values.size() > 1) {
                    value = (float) new Median().evaluate(ArrayUtil.unboxToPrimitive(values, double[].class));
                } else {
                    value = values.get(0);
                }
                // Writes into the trimmed cube's default sheet, which createTable reads back
                // below.
                trimmedMatrix.setItem(j, i, value);
            }
        }

        // A table is only built when the trimmed cube has both rows and columns; otherwise the
        // reason is reported. With zero rows and zero columns only "There are no common Probes" is
        // shown, since rows are checked first.
        if (trimmedDC.getRowCount() > 0 && trimmedDC.getColumnCount() > 0) {

            ReportService.addHeader(document,
                  content,
                  scalingWasPerformed ? "Scaling was performed" : "Scaling was not performed",
                  5);
            content.appendChild(createTable(document, trimmedDC, intermediateData.getScalingFactors(), scalingWasPerformed));
        } else {

            ReportService.addHeader(document, content, "Scaling was not performed", 5);
            if (trimmedDC.getRowCount() == 0) {
                ReportService.addHeader(document, content, "There are no common Probes", 5);
            } else if (trimmedDC.getColumnCount() == 0) {
                ReportService.addHeader(document, content, "There are no Merged Normalized Data", 5);
            }
        }
        return content;
    }


    /**
     * Renders a cube as a table: class name, gene name and accession number for each row, then one
     * column per column annotation. When scaling was performed each sample header carries its
     * factor, looked up by the column's primary id, e.g. "S1 (1.25)".
     */
    private Node createTable(Document document, DataCube dataCube, Map<Long, Double> scalingFactors, boolean scalingWasPerformed) {
        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass(COMMON);
        HtmlTable.Row head = builder.head();
        head.cell("Class Name").cell("Gene Name").cell("Accession #");
        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            String sampleName = columnAnnotation.getSampleName();
            // A sample whose primary id has no entry in scalingFactors gets the text "null" in
            // parentheses, by Java string concatenation.
            if (scalingWasPerformed) {
                head.cell(sampleName + " (" + scalingFactors.get(columnAnnotation.getPrimaryId()) + ")");
            } else {
                head.cell(sampleName);
            }
        }
        head.build();
        // Row i of the matrix is matched to row annotation i, so the cube's row info and sheet
        // must be in the same order.
        MatrixFloat matrix = (MatrixFloat) dataCube.getSheet(MatrixName.DEFAULT_SHEET.getName());
        for (int i = 0; i < matrix.getRowCount(); i++) {
            RowAnnotation rowAnnotation = (RowAnnotation) dataCube.getRowsInfo().getEntity(i);
            HtmlTable.Row row = builder.row();
            row.cell(rowAnnotation.getClassName())
              .cell(rowAnnotation.getGeneName())
              .cell(rowAnnotation.getAccessionNumber());
            for (int j = 0; j < matrix.getColumnCount(); j++) {
                // Cell values use the Float's own toString, not renderNumber, so they are not
                // rounded to two digits as other tables are.
                row.cell(matrix.getItem(i, j).toString());
            }
            row.build();
        }

        return builder.build().asElement();
    }

    /**
     * Body for a single experiment: properties, raw data, QC, background subtraction,
     * normalization, optional calibration and low-count genes, ratio data, then positive and
     * negative controls. The deduplicated, sorted lane list feeds the QC table, which needs at
     * least one lane.
     */
    private Node createBodyElementForSimpleExperiment(Document document, DataCube rawDataCube, Experiment experiment) {

        List<LaneSample> laneSamples = fetchExperimentRawData(experiment);
        List<RatioData> ratioData = sortListRatioData(ExperimentUtil.getRatioDataList(experiment));
        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);
        // Lanes are deduplicated with contains, which uses Lane.equals, then sorted by Lane's
        // natural order, so the QC table has one row per lane in that order.
        List<Lane> lanes = new ArrayList<>();
        for (LaneSample laneSample : laneSamples) {
            if (!lanes.contains(laneSample.getLane())) {
                lanes.add(laneSample.getLane());
            }
        }
        Collections.sort(lanes);

        Element body = document.createElement("body");

        // The raw data call also sets treatment groups on the lane samples, which later tables may
        // read.
        ReportService.addBlock(document, body, "Experiment Properties", createExperimentPropertiesSection(document, experiment));
        ReportService.addBlock(document, body, "Raw Data", createRawDataSection(document, experiment, laneSamples));
        ReportService.addBlock(document, body, "QC Tests Performed", createQcInfo(document, experiment, lanes));
        fillBSOptions(document, body, experiment, rawDataCube, laneSamples);
        fillNormalizationOptions(document, body, experiment, rawDataCube, laneSamples);

        // Calibration is shown only when parameters exist and the experiment is cross-RLF,
        // multiplexed or SNV, or the first parameter is lot-to-lot. Only the first parameter
        // decides the type and the enabled state.
        List<CalibrationParameter> calibrationParameters = ExperimentUtil.getCalibrationParameters(experiment);
        if (!calibrationParameters.isEmpty()) {
            CalibrationParameter calibrationParameter = calibrationParameters.get(0);
            // The lot-to-lot check is made on the first calibration parameter only, even when
            // there are several.
            if (experiment.isCrossRLF() || experiment.isMultiplexed() || analyteTypes.contains(AnalyteType.SNV)
                  || calibrationParameter.getCalibrationType() == CalibrationType.LOT_TO_LOT) {
                fillReferenceNormalizationOptions(document, body, experiment);
                // The low-count table needs the first calibration parameter to be enabled and is
                // never shown for SNV experiments.
                if (calibrationParameter.isEnabled() && !analyteTypes.contains(AnalyteType.SNV)) {
                    HtmlTable lowExpressedGenesTable = createLowExpressedGenesTable(document, experiment);
                    String title = "Genes with low count level";
                    // createLowExpressedGenesTable returns null when no endogenous or housekeeping
                    // gene falls below the threshold; a title and a "none" message are written in
                    // its place.
                    if (lowExpressedGenesTable != null) {
                        ReportService.addBlock(document, body, title, lowExpressedGenesTable);
                    } else {
                        ReportService.addHeader(document, body, title, 3);
                        ReportService.addHeader(document, body, "There are not Genes with low count level", 5);
                    }
                }
            }
        }
        // Same ratio and control sequence as the merged body, here using this experiment's own raw
        // cube.
        if (fillRatioDataParameters(document, body, experiment)) {
            ReportService.addBlock(document, body, "Ratio Data", createBuildRatioData(document, ratioData));
        }
        fillPositiveControls(document, body, experiment, rawDataCube, laneSamples);
        fillNegativeControls(document, body, experiment, rawDataCube, laneSamples);

        return body;
    }

    /**
     * Sorts the given list in place by ratio name and returns the same list, so callers and
     * ExperimentUtil's list see the new order.
     */
    private List<RatioData> sortListRatioData(List<RatioData> list) {

        // Compared with String.compareTo, so names sort by character code: upper case before lower
        // case.
        Collections.sort(list, (ratioData1, ratioData2) -> ratioData1.getRatioName().compareTo(ratioData2.getRatioName()));

        return list;
    }

    /**
     * Key/value table of general properties. The RLF name is every codeset name followed by a
     * space, so two codesets CS1 and CS2 give "CS1 CS2 " with a trailing space.
     */
    private HtmlTable createExperimentPropertiesSection(Document document, Experiment experiment) {

        List<Codeset> codeset = experiment.getCodesets();
        StringBuilder sb = new StringBuilder();
        // Codesets are listed in the order the experiment returns them.
        for (Codeset currentCodeset : codeset) {
            sb.append(currentCodeset.getCodesetName()).append(" ");
        }
        // Analyte types are turned into JSON and then into display text, using the same
        // AnalyteTypeUtil formatting as the parameter headers elsewhere.
        String analyteTypes = AnalyteTypeUtil.stringFromJSON(AnalyteTypeUtil.toJSON(ExperimentUtil.getAnalyteTypes(experiment)));
        String rlfName = sb.toString();

        return HtmlTable.buildSimpleProperties(document)
              .row().labelCell("Analyte Types").cell(analyteTypes).build()
              .row().labelCell("RLF Name").cell(rlfName).build()
              .row().labelCell("Experiment Name").cell(experiment.getName()).build()
              .row().labelCell("Experiment Owner").cell(experiment.getOwner()).build()
              .row().labelCell("Experiment Protocol").cell(experiment.getProtocol()).build()
              .row().labelCell("Experiment Description").cell(experiment.getDescription()).build()
              .build();
    }

    /**
     * Table for merged normalized data: each merged entry spans as many rows as it has component
     * entries, each row naming one component alongside the entry's treatment group and lane
     * description.
     */
    private HtmlTable createNormalizedDataSection(Document document, Experiment experiment, List<NormalizedData> normalizedDataList) {

        HtmlTable.TableBuilder tableBuilder = HtmlTable.buildTableWithSugar(document);
        tableBuilder.cssClass(COMMON);

        HtmlTable.Row head = tableBuilder.head();
        head.cell().content("Merged NormalizedData Name").cssClass(GREY).build().cell().content("NormalizedData Name").cssClass(GREY).
              build().cell().content(TREATMENT_GROUP).cssClass(GREY).build().cell().content("Description").cssClass(GREY).
              build();
        head.build();

        // Treatment groups are set on the lane samples of the merged entries before any row reads
        // getTreatmentGroup below.
        List<LaneSample> laneSamples = new ArrayList<>();

        for (NormalizedData normalizedData : normalizedDataList) {
            laneSamples.add(normalizedData.getLane());
        }

        // Sets the treatment group on each collected lane sample; the objects are shared with
        // normalizedDataList, so the rows below see the values.
        LaneUtil.populateLanesWithTreatmentGroups(ExperimentUtil.getConditions(experiment), laneSamples);

        for (NormalizedData normalizedData : normalizedDataList) {

            // size is the number of component entries; with zero components the merged entry adds
            // no rows at all.
            int size = normalizedData.getMergedNormalizedData().size();
            boolean doRowSpan = size > 1;

            for (int i = 0; i < size; i++) {
                NormalizedData data = normalizedData.getMergedNormalizedData().get(i);
                HtmlTable.Row row = tableBuilder.row();

                // With several components the merged name is written once, on the first row, with
                // rowSpan equal to size; later rows leave it out so their remaining cells line up
                // under the span.
                if (doRowSpan) {

                    if (i == 0) {
                        HtmlTable.Cell cell = new HtmlTable.Cell(document, row, false);
                        cell.content(normalizedData.getNormalizedDataName()).align("left").rowSpan(size).build();
                    }
                } else {
                    // A single component needs no span, so the merged name is an ordinary first
                    // cell.
                    row.cell(normalizedData.getNormalizedDataName());
                }

                // Treatment group and description come from the merged entry's lane, not from the
                // component's, so every row of one span shows the same two values.
                row.cell(data.getNormalizedDataName()).cell(normalizedData.getLane().getTreatmentGroup().getConditionName()).
                      cell(normalizedData.getLane().getLane().getDescription()).build();
            }
        }

        return tableBuilder.build();
    }

    /**
     * Raw data table with one row per lane sample: file name, treatment group, description, batch
     * id, an optional gender column and the sample name.
     */
    private HtmlTable createRawDataSection(Document document, Experiment experiment, List<LaneSample> laneSamples) {

        HtmlTable.TableBuilder rccInfoBuilder = HtmlTable.buildTableWithSugar(document);
        rccInfoBuilder.cssClass(COMMON);
        HtmlTable.Row head = rccInfoBuilder.head();
        head.cell().content("File Name").cssClass(GREY).build().cell().
              content("Treatment Group").cssClass(GREY).
              build().cell().
              content("Description").cssClass(GREY).
              build().cell()
              .content("Batch ID").cssClass(GREY)
              .build();

        // The Gender column is added only for experiments with CNV; each row below repeats the
        // same test so header and row cell counts match.
        if (ExperimentUtil.getAnalyteTypes(experiment).contains(AnalyteType.CNV)) {
            head.cell()
                  .content("Gender").cssClass(GREY)
                  .build();
        }

        head.cell()
              .content("Sample Name").cssClass(GREY)
              .build();

        head.build();

        // Treatment groups must be set on the lane samples before their rows read
        // getTreatmentGroup.
        LaneUtil.populateLanesWithTreatmentGroups(ExperimentUtil.getConditions(experiment), laneSamples);

        for (LaneSample laneSample : laneSamples) {
            HtmlTable.Row row = rccInfoBuilder.row();
            row.cell(laneSample.getLane().getRccFileName())
                  .cell(laneSample.getTreatmentGroup().getConditionName())
                  .cell(laneSample.getLane().getDescription())
                  .cell(laneSample.getLane().getBatchId());
            // Gender is printed by enum name only in CNV experiments.
            if (ExperimentUtil.getAnalyteTypes(experiment).contains(AnalyteType.CNV)) {
                row.cell(laneSample.getLane().getGender().name());
            }
            Sample sample = laneSample.getLane().getSample();
            // With no sample the sample cell is left empty.
            row.cell(sample != null ? sample.getSampleName() : "").
                  build();
        }

        return rccInfoBuilder.build();
    }

    /**
     * Lists endogenous and housekeeping genes whose mean raw count, over the lanes of any
     * calibration parameter, falls below the experiment's reference normalization threshold. There
     * is one column per calibration parameter holding that mean. Returns null when no gene
     * qualifies.
     */
    private HtmlTable createLowExpressedGenesTable(Document document, Experiment experiment) {

        // Genes below this threshold in at least one parameter's lane group are reported.
        float threshold = experiment.getReferenceNormalizationThreshold();
        String pathToDataCube = DataCubeService.getPathToDataCube(experiment, ExperimentDataKind.RAW);
        File target = FileUtil.getActualFile(pathToDataCube);
        DataCube dataCube = DataCubeService.readDataCube(target, experiment, ExperimentDataKind.RAW);
        // Counts come from the raw data sheet; rows follow the cube's row annotations and columns
        // its column ids.
        float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.RAW_DATA_SHEET.getName());
        List<CalibrationParameter> parameters = ExperimentUtil.getCalibrationParameters(experiment);

        HtmlTable.TableBuilder rccInfoBuilder = HtmlTable.buildTableWithSugar(document);
        rccInfoBuilder.cssClass(COMMON);
        HtmlTable.Row head = rccInfoBuilder.head();
        head.cell().
              content("Genes").cssClass(GREY).
              build();

        // Each parameter's header is chosen by the first matching case: lot-to-lot multiplexed
        // gives "<batch> Set n" (subcode 0 becomes Set 1), lot-to-lot gives the batch id, SNV and
        // cross-RLF give the codeset name of the first lane sample, multiplexed gives "Set n" from
        // its set index.
        for (CalibrationParameter parameter : parameters) {
            boolean lotToLot = parameter.getCalibrationType() == CalibrationType.LOT_TO_LOT;
            boolean multiplexed = experiment.isMultiplexed();
            if (lotToLot && multiplexed) {
                head.cell()
                      .content(parameter.getBatchId() + " Set " + (parameter.getSubcodeNumber() + 1))
                      .cssClass(GREY)
                      .build();
            } else if (lotToLot) {
                head.cell()
                      .content(parameter.getBatchId())
                      .cssClass(GREY)
                      .build();
            } else if (ExperimentUtil.getAnalyteTypes(experiment).contains(AnalyteType.SNV)) {
                head.cell()
                      .content(CalibrationParameterUtil.getLaneSamples(parameter).get(0).getCodesetSample().
                            getCodeset().getCodesetName())
                      .cssClass(GREY)
                      .build();
            } else if (experiment.isCrossRLF()) {
                head.cell()
                      .content(CalibrationParameterUtil.getLaneSamples(parameter).get(0).getCodesetSample().
                            getCodeset().getCodesetName())
                      .cssClass(GREY)
                      .build();
            } else if (multiplexed) {
                head.cell()
                      .content("Set " + (CalibrationParameterUtil.getLaneSamples(parameter).get(0).getCodesetSample().getSetIndex() + 1))
                      .cssClass(GREY)
                      .build();
            }
        }
        head.build();

        // Row index i addresses both the annotation list and defaultData, so the sheet rows must
        // be in annotation order.
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        // The column id list is cast to ArrayLongList so that indexOf can find a lane sample's
        // column by its id.
        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        // Keyed by gene name: two rows with the same gene name keep only the values of the later
        // row. A HashMap also leaves the output row order unrelated to the cube order.
        HashMap<String, List<Float>> genesMap = new HashMap<>();

        // values holds one average per parameter, in the same order as the header cells.
        for (int i = 0; i < rowAnnotations.size(); i++) {
            boolean isRowWithLowCount = false;
            List<Float> values = new ArrayList<>();
            for (CalibrationParameter parameter : parameters) {
                List<LaneSample> laneSamples = parameter.getLanes();
                float sum = 0;
                for (LaneSample laneSample : laneSamples) {
                    // Each lane sample id must be one of the cube's column ids; indexOf gives -1
                    // otherwise and the array access fails.
                    int columnIndex = sampleIDs.indexOf(laneSample.getId());
                    sum += defaultData[i][columnIndex];
                }
                // Mean of the parameter's lanes, e.g. counts 10 and 24 give 17, below a threshold
                // of 20. A parameter with no lanes gives 0/0, which is NaN in float arithmetic,
                // and NaN < threshold is false.
                float average = sum / laneSamples.size();
                values.add(average);
                // One average below the threshold is enough to report the gene, and all its
                // averages are still shown.
                if (average < threshold) {
                    isRowWithLowCount = true;
                }
            }
            // The class name is passed through NumberUtil.removeSFromStringEnd and
            // getStringWithoutEndingNumber before ClassCode.getClassCode resolves it, and only the
            // two classes below are kept.
            if (isRowWithLowCount) {
                String className = NumberUtil.getStringWithoutEndingNumber(NumberUtil.removeSFromStringEnd(rowAnnotations.get(i).
                      getClassName()));
                ClassCode classCode = ClassCode.getClassCode(className);
                if (classCode == ClassCode.ENDOGENOUS || classCode == ClassCode.HOUSEKEEPING) {
                    genesMap.put(rowAnnotations.get(i).getGeneName(), values);
                }
            }
        }

        // Rows are built only after all averages are known; with none qualifying the builder is
        // dropped and null tells the caller to print a message.
        if (!genesMap.isEmpty()) {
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
     * QC table with one row per lane: file and sample name, then three cells (flag, value,
     * threshold) per QC check. Headers come from QCHeaders, system checks first and then checks
     * for the other analyte types of the first lane, so every lane is assumed to carry the same
     * analyte types in the same order.
     */
    private HtmlTable createQcInfo(Document document, Experiment experiment, List<Lane> lanes) {

        HtmlTable.TableBuilder qcInfoBuilder = HtmlTable.buildTableWithSugar(document);
        qcInfoBuilder.cssClass(COMMON);
        // Header and rows are built from one builder; the head row is finished with build before
        // any data rows are added.
        HtmlTable.Row head = qcInfoBuilder.head().cell("File Name").cell("Sample Name");

        // Header layout is taken from the first lane only; lanes must be non-empty.
        List<QCDetails> qcDetailsListHead = LaneUtil.getQCDetailsList(lanes.get(0));
        // System headers are always written first, and system details are skipped in the loop
        // below so they are not repeated.
        Arrays.stream(QCHeaders.QC_HEADERS.get(AnalyteType.SYSTEM)).forEach(head::cell);
        for (QCDetails qcDetails : qcDetailsListHead) {
            if (qcDetails.getAnalyteType() == AnalyteType.SYSTEM) {
                continue;
            }
            Arrays.stream(QCHeaders.QC_HEADERS.get(qcDetails.getAnalyteType())).forEach(head::cell);
        }
        head.build();

        // Two passes over each lane's details keep cell order equal to header order: first the
        // system checks, then those of the other analyte types.
        for (Lane lane : lanes) {
            List<QCDetails> qcDetailsList = LaneUtil.getQCDetailsList(lane);
            HtmlTable.Row row = qcInfoBuilder.row();

            // Without a sample, the sample name cell is left empty so the QC cells stay under
            // their headers.
            Sample sample = lane.getSample();
            row.cell(lane.getRccFileName()).cell(sample != null ? sample.getSampleName() : "");

            // First pass: FOV, spot density and positive control. Spot density reads its value
            // from the lane, not from the QC details, and a missing QC parameter gives empty
            // threshold cells.
            for (QCDetails qcDetails : qcDetailsList) {
                QCParameter qcParameter = qcDetails.getQcParameter();

                // Only system details add cells in this pass.
                if (checkAnalyteTypes(qcDetails, AnalyteType.SYSTEM)) {
                    fillQcColumns(row, qcDetails.getFovQCFlag(), qcDetails.getFovQC(),
                          qcParameter != null ? qcParameter.getFovThreshold() : null);
                    // The density threshold is the min and max range pair, rendered as "min-max"
                    // by renderNumber.
                    fillQcColumns(row, qcDetails.getSpotDensityQCFlag(), lane.getSpotDensityQC(),
                          qcParameter != null ? new Number[]{qcParameter.getMinDensityRange(), qcParameter.getMaxDensityRange()} :
                                null);
                    fillQcColumns(row, qcDetails.getPositiveControlQCFlag(), qcDetails.getPositiveControlQC(),
                          qcParameter != null ? qcParameter.getPosControlThreshold() : null);
                }
            }

            // Second pass: non-system details, in the lane's own order, matching the header loop
            // above.
            for (QCDetails qcDetails : qcDetailsList) {
                QCParameter qcParameter = qcDetails.getQcParameter();

                // FM detection columns come first for mRNA, fusion, CNV, miRNA and protein, with
                // the threshold taken from the details rather than from the QC parameter.
                if (checkAnalyteTypes(qcDetails, AnalyteType.mRNA, AnalyteType.FUSION, AnalyteType.CNV,
                      AnalyteType.miRNA, AnalyteType.PROTEIN)) {
                    fillQcColumns(row, qcDetails.getFmDetectionFlag(), qcDetails.getFmDetectionQC(),
                          qcDetails.getFmDetectionThreshold());
                }
                // Then the type-specific checks: CNV gets fragmentation and inv, SNV gets
                // carry-over, amp control, sample amp and lane temperature, and miRNA gets
                // ligation.
                if (checkAnalyteTypes(qcDetails, AnalyteType.CNV)) {
                    fillQcColumns(row, qcDetails.getFragmentationQCFlag(), qcDetails.getFragmentationQC(),
                          qcParameter != null ? qcParameter.getFragmentationThreshold() : null);
                    fillQcColumns(row, qcDetails.getInvQCFlag(), qcDetails.getInvQC(),
                          qcParameter != null ? qcParameter.getInvThreshold() : null);
                } else if (checkAnalyteTypes(qcDetails, AnalyteType.SNV)) {
                    // For each SNV threshold the NEG variant is preferred, and the other variant
                    // is used only when NEG is null; both null leaves the threshold cell empty.
                    Double carryOverThreshold = null;
                    if (qcParameter != null && qcParameter.getCarryOverNEGThreshold() != null) {
                        carryOverThreshold = qcParameter.getCarryOverNEGThreshold();
                    } else if (qcParameter != null && qcParameter.getCarryOverUDGThreshold() != null) {
                        carryOverThreshold = qcParameter.getCarryOverUDGThreshold();
                    }
                    Double AmpControlThreshold = null;
                    if (qcParameter != null && qcParameter.getAmpControlNEGThreshold() != null) {
                        AmpControlThreshold = qcParameter.getAmpControlNEGThreshold();
                    } else if (qcParameter != null && qcParameter.getAmpControlPCRThreshold() != null) {
                        AmpControlThreshold = qcParameter.getAmpControlPCRThreshold();
                    }
                    Double sampleAmpThreshold = null;
                    if (qcParameter != null && qcParameter.getSampleAmpNEGThreshold() != null) {
                        sampleAmpThreshold = qcParameter.getSampleAmpNEGThreshold();
                    } else if (qcParameter != null && qcParameter.getSampleAmpINPUTThreshold() != null) {
                        sampleAmpThreshold = qcParameter.getSampleAmpINPUTThreshold();
                    }

                    // The lane temperature comes from position A when present, else position D;
                    // e.g. A null and D 21.5 shows 21.5.
                    Double laneTemperatureQC = null;
                    if (qcDetails.getLaneTemperaturePosAQC() != null) {
                        laneTemperatureQC = qcDetails.getLaneTemperaturePosAQC();
                    } else if (qcDetails.getLaneTemperaturePosDQC() != null) {
                        laneTemperatureQC = qcDetails.getLaneTemperaturePosDQC();
                    }
                    // The min/max threshold pair is taken from the same position that supplied the
                    // value, so value and range always refer to one position.
                    Number[] numbers = null;
                    if (qcParameter != null && qcDetails.getLaneTemperaturePosAQC() != null) {
                        numbers = new Number[]{qcParameter.getLaneTemperaturePosAMinThreshold(),
                                               qcParameter.getLaneTemperaturePosAMaxThreshold()};
                    } else if (qcParameter != null && qcDetails.getLaneTemperaturePosDQC() != null) {
                        numbers = new Number[]{qcParameter.getLaneTemperaturePosDMinThreshold(),
                                               qcParameter.getLaneTemperaturePosDMaxThreshold()};
                    }

                    // Four SNV checks, each adding three cells, in the order of the SNV headers.
                    fillQcColumns(row, qcDetails.getCarryOverQCFlag(), qcDetails.getCarryOverQC(),
                          carryOverThreshold);
                    fillQcColumns(row, qcDetails.getAmpControlQCFlag(), qcDetails.getAmpControlQC(),
                          AmpControlThreshold);
                    fillQcColumns(row, qcDetails.getSampleAmpQCFlag(), qcDetails.getSampleAmpQC(),
                          sampleAmpThreshold);
                    fillQcColumns(row, qcDetails.getLaneTemperatureQCFlag(), laneTemperatureQC,
                          numbers);
                } else if (checkAnalyteTypes(qcDetails, AnalyteType.miRNA)) {
                    fillQcColumns(row, qcDetails.getLigationQCFlag(), qcDetails.getLigationQC(),
                          qcParameter != null ? qcParameter.getLigationThreshold() : null);
                }
            }
            // The row is finished only after both passes have added their cells.
            row.build();
        }

        return qcInfoBuilder.build();
    }

    /**
     * True when the details' analyte type is one of the given types.
     */
    private boolean checkAnalyteTypes(QCDetails qcDetails, AnalyteType... analyteTypes) {
        return checkAnalyteTypes(qcDetails.getAnalyteType(), analyteTypes);
    }

    /**
     * Enum constants are compared by identity; with no types given the result is false.
     */
    private boolean checkAnalyteTypes(AnalyteType analyteTypeToComapre, AnalyteType... analyteTypes) {
        for (AnalyteType analyteType : analyteTypes) {
            if (analyteTypeToComapre == analyteType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds exactly three cells for one QC check: flag text, value, threshold. When the flag is not
     * rendered, two empty cells keep the count at three so later checks stay under their headers.
     */
    private void fillQcColumns(HtmlTable.Row row, QCFlag qcFlag, Number qc, Number... threshold) {

        // A null flag is shown as "Not Performed" by getRenderedQCValue.
        RenderValue renderedQCValue = getRenderedQCValue(qcFlag);
        row.cell().content(renderedQCValue.value).align("center").build();
        // Value and threshold are right-aligned with two fraction digits; a null threshold array
        // gives an empty cell.
        if (renderedQCValue.rendered) {
            row.cell()
                  .content(renderNumber(2, qc))
                  .align("right")
                  .build();
            row.cell()
                  .content(renderNumber(2, threshold))
                  .align("right")
                  .build();
        } else {
            // Placeholders for the value and threshold columns of a check that was not performed.
            row.cell("").build();
            row.cell("").build();
        }

    }

    /**
     * Background subtraction section, one block per background parameter. Enabled Negative and
     * NegativeControlCount parameters get calculation details and a statistics table of their
     * codeset records. Enabled blank lane, user-definable and threshold parameters get a lane
     * table or a value row. Every other parameter prints a "No Background Subtraction Performed"
     * notice.
     */
    private void fillBSOptions(Document document, Element target, Experiment experiment, DataCube rawDataCube,
                               List<LaneSample> laneSamples) {

        List<BackgroundParameter> parameters = ExperimentUtil.getBackgroundParameters(experiment);
        // Shared by every parameter: after the first typed heading, later parameters add no
        // heading of their own type, even when their type differs.
        boolean headerWasAdded = false;

        for (BackgroundParameter parameter : parameters) {

            // This branch takes every parameter that is not Negative or NegativeControlCount, and
            // also disabled parameters of those two types.
            if ((parameter.getType() != BackgroundType.NegativeControlCount) && (parameter.getType() != BackgroundType.Negative) ||
                  !parameter.isEnabled()) {

                // Blank-lane parameters list their lanes under a level-5 header with the codeset
                // name.
                if ((parameter.getType() == BackgroundType.BlankLine) && parameter.isEnabled()) {

                    if (!headerWasAdded) {
                        ReportService.addHeader(document, target, "Blank Lane Background Subtraction Parameters", 3);
                        headerWasAdded = true;
                    }
                    // The codeset name separates blank-lane blocks when several codesets have one.
                    ReportService.addHeader(document, target, parameter.getCodeset().getCodesetName(), 5);
                    fillLanesTable(document, target, parameter.getLanes());
                } else if (parameter.getType() == BackgroundType.UserDefinableValue && parameter.isEnabled()) {

                    if (!headerWasAdded) {
                        ReportService.addHeader(document, target, "User Definable Background Subtraction Parameters", 3);
                        headerWasAdded = true;
                    }

                    // User-definable subtraction value, rendered with two fraction digits.
                    HtmlTable.TableBuilder builder = HtmlTable.builder(document);
                    builder.row()
                          .labelCell("User Definable Value")
                          .cell(renderNumber(2, parameter.getUserDefinableValue()))
                          .build();

                    target.appendChild(builder.build().asElement());
                } else if (parameter.getType() == BackgroundType.ThresholdCountValue && parameter.isEnabled()) {

                    if (!headerWasAdded) {
                        ReportService.addHeader(document, target, "User Definable Background Threshold Parameters", 3);
                        headerWasAdded = true;
                    }
                    HtmlTable.TableBuilder builder = HtmlTable.builder(document);
                    builder.row()
                          .labelCell("User Definable Value")
                          .cell(renderNumber(2, parameter.getUserDefinableValue()))
                          .build();

                    target.appendChild(builder.build().asElement());
                } else {
                    // Disabled parameters and types not handled above print this pair of headers
                    // each time, regardless of headerWasAdded.
                    ReportService.addHeader(document, target, "Background Subtraction Parameters", 3);
                    ReportService.addHeader(document, target, "No Background Subtraction Performed", 5);
                }
            } else {
                // Enabled Negative or NegativeControlCount: the first one fixes the section
                // heading for all that follow.
                if (!headerWasAdded && parameter.getType() == BackgroundType.Negative) {
                    ReportService.addHeader(document, target, "Negative Background Subtraction Parameters", 3);
                    headerWasAdded = true;
                } else if (!headerWasAdded && parameter.getType() == BackgroundType.NegativeControlCount) {
                    ReportService.addHeader(document, target, "Negative Background Threshold Parameters", 3);
                    headerWasAdded = true;
                }

                // With more than one background parameter, each block gets a level-4 heading: the
                // list of analyte types for a shared parameter, else its own analyte label.
                if (parameters.size() > 1) {
                    if (parameter.isSharedBetweenSomeAnalyteTypes()) {
                        ReportService.addHeader(document, target, AnalyteTypeUtil.stringFromJSON(parameter.getAnalyteTypesAsString())
                              , 4);
                    } else {
                        ReportService.addHeader(document, target, parameter.getAnalyteType().getLabel(), 4);
                    }
                }

                // The settings table is appended even when no rows are added, so parameters
                // without codeset records still produce an empty table before the "There are no
                // Records" notice.
                HtmlTable.TableBuilder builder = HtmlTable.builder(document);

                // Calculation details are shown only when the parameter has codeset records, since
                // the first record decides which extra row applies.
                if (!parameter.getCodesetRecords().isEmpty()) {

                    builder.row()
                          .labelCell("Calculation Type")
                          .cell(parameter.getCalculationType().toString())
                          .build();

                    // The first record of the collection decides whether this is a protein
                    // negative set.
                    CodesetRecord negativeCodesetRecord = parameter.getCodesetRecords().iterator().next();

                    if (negativeCodesetRecord != null) {

                        String codeClassName = negativeCodesetRecord.getCodeClass().getName();

                        // Protein negative sets show the multiplier; other sets show the standard
                        // deviation only with the Mean calculation, and no extra row otherwise.
                        boolean isProteinSet = codeClassName.equals(ClassCode.PROTEIN_NEG.getLabel());

                        if (isProteinSet) {
                            Float userDefinableMultiplier = parameter.getUserDefinableMultiplier();
                            builder.row()
                                  .labelCell("Multiply by")
                                  .cell(renderNumber(2, userDefinableMultiplier))
                                  .build();
                        } else if (parameter.getCalculationType() == BackgroundCalculationType.Mean) {

                            builder.row()
                                  .labelCell("Standard Deviation")
                                  .cell(renderNumber(2, parameter.getUserDefinedStdv()))
                                  .build();
                        }
                    }

                }

                // Settings go before the statistics table of the parameter's records.
                target.appendChild(builder.build().asElement());
                // The records are copied into a list because fillCodesetRecordsTable takes a List;
                // they are sorted by gene name and shown without the %CV column.
                List<CodesetRecord> codesetRecords = new ArrayList<>();
                codesetRecords.addAll(parameter.getCodesetRecords());
                fillCodesetRecordsTable(document, target, codesetRecords, laneSamples, rawDataCube, true, false);
            }
        }
    }

    /**
     * Normalization section: one heading, the per-parameter option tables, then the table of
     * factors per normalized data entry.
     */
    private void fillNormalizationOptions(Document document, Element target, Experiment experiment, DataCube rawDataCube,
                                          List<LaneSample> laneSamples) {

        List<NormalizationParameter> parameters = ExperimentUtil.getNormalizationParameters(experiment);

        ReportService.addHeader(document, target, "Normalization Parameters", 3);

        // Positive-control parameters are listed before the other types, whatever their order in
        // the list.
        fillOptionsTable(document, target, parameters, laneSamples, rawDataCube, experiment);

        // The factor table reads the parameters again and sorts them itself.
        fillNormalizedDataTable(document, target, experiment);

    }

    /**
     * Table of normalized data with name, treatment group and batch, then a flag and factor column
     * pair for each enabled normalization parameter. It is only appended when at least one
     * parameter is enabled; otherwise only a "No Normalization Performed" header is written.
     */
    private void fillNormalizedDataTable(Document document, Element target, Experiment experiment) {

        boolean performed = false;

        // The list from ExperimentUtil gets its treatment groups set next, before rows read them.
        List<NormalizedData> normalizedDataList = ExperimentUtil.getNormalizedDataList(experiment);

        // Without this step getTreatmentGroup below would read an unset group.
        NormalizedDataUtil.populateNormalizedDataWithTreatmentGroups(ExperimentUtil.getConditions(experiment), normalizedDataList);

        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass(COMMON);
        List<NormalizationParameter> parameters = ExperimentUtil.getNormalizationParameters(experiment);

        // Sorted in place with NormalizationParameterComparator; header and row loops both walk
        // this sorted list, so their column pairs line up.
        Collections.sort(parameters, new NormalizationParameterComparator());

        HtmlTable.Row head = builder.head();
        head.cell(NORMALIZED_DATA_NAME);
        head.cell(TREATMENT_GROUP);
        head.cell("Batch ID");

        // Only enabled parameters add columns; one enabled parameter is enough to show the table.
        for (NormalizationParameter parameter : parameters) {

            if (parameter.isEnabled()) {

                performed = true;

                fillNormalizationColumnHead
                      (parameter.getNormalizationType(),
                            parameter.getAnalyteType(),
                            parameter.isSharedBetweenSomeAnalyteTypes(),
                            AnalyteTypeUtil.fromJSON(parameter.getAnalyteTypesAsString()),
                            head);
            }
        }

        head.build();

        // Rows are built even when nothing was performed; the builder is then just not appended.
        for (NormalizedData data : normalizedDataList) {

            HtmlTable.Row row = builder.row();
            row.cell(data.getNormalizedDataName());
            row.cell(data.getLane().getTreatmentGroup().getConditionName());
            row.cell(data.getLane().getLane().getBatchId());

            // Same filter and order as the header loop, adding two cells per enabled parameter.
            for (NormalizationParameter parameter : parameters) {
                if (parameter.isEnabled()) {
                    fillNormalizationColumn(data, parameter.getNormalizationType(), parameter.getAnalyteType(), row);
                }
            }
            row.build();
        }

        // Heading and table are added together at the end so that the heading reflects whether any
        // parameter was enabled.
        if (performed) {
            ReportService.addHeader(document, target, "Normalized Data", 3);
            target.appendChild(builder.build().asElement());
        } else {
            ReportService.addHeader(document, target, "No Normalization Performed", 5);
        }
    }

    /**
     * Adds the flag and factor header pair for one parameter: POSITIVE uses the positive suffixes
     * and every other type the content suffixes. A shared parameter is named by the panel name of
     * its related analyte types, others by their own label.
     */
    private void fillNormalizationColumnHead
          (NormalizationType normalizationType,
           AnalyteType analyteType,
           boolean sharedBetweenSomeAnalyteTypes,
           List<AnalyteType> relatedAnalyteTypes,
           HtmlTable.Row head) {

        // Any type other than POSITIVE is labelled as content normalization.
        String suffixFlag = normalizationType == NormalizationType.POSITIVE ?
              POSITIVE_NORMALIZATION_FLAG : CONTENT_NORMALIZATION_FLAG;
        String suffixFactor = normalizationType == NormalizationType.POSITIVE ?
              POSITIVE_NORMALIZATION_FACTOR : CONTENT_NORMALIZATION_FACTOR;

        // For shared parameters the panel name comes from getPanelNameExceptControl over the
        // related types.
        if (sharedBetweenSomeAnalyteTypes) {
            head.cell(AnalyteTypeUtil.getPanelNameExceptControl(relatedAnalyteTypes) + " " + suffixFlag);
            head.cell(AnalyteTypeUtil.getPanelNameExceptControl(relatedAnalyteTypes) + " " + suffixFactor);
        } else {
            head.cell(analyteType.getLabel() + " " + suffixFlag);
            head.cell(analyteType.getLabel() + " " + suffixFactor);
        }
    }

    /**
     * Adds the flag and factor cells of one entry for one normalization type and analyte type.
     * With no matching factor value the flag cell gets null and the factor shows "1.0", i.e.
     * String.valueOf(1.0).
     */
    private void fillNormalizationColumn
          (NormalizedData data,
           NormalizationType normalizationType,
           AnalyteType analyteType,
           HtmlTable.Row row) {

        // The lookup uses the parameter's single analyte type, even for shared parameters.
        NormalizationFactorValue normalizationFactorValue = data.getNormalizationFactorValue(normalizationType, analyteType);

        // The flag is shown by enum name, e.g. YES.
        row.cell(normalizationFactorValue != null ? normalizationFactorValue.getQcFlag().name() : null);
        row.cell(normalizationFactorValue != null ? String.valueOf(normalizationFactorValue.getValue()) : String.valueOf(1.0));
    }

    /**
     * Calibration section: SNV experiments use probe-calibration wording. When the first parameter
     * is enabled, each parameter gets a heading, a settings table and a table of its lane samples;
     * otherwise one "No Calibration Samples Performed" header. The caller has already checked that
     * the list is not empty.
     */
    private void fillReferenceNormalizationOptions(Document document, Element target, Experiment experiment) {

        List<CalibrationParameter> parameters = ExperimentUtil.getCalibrationParameters(experiment);

        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);

        // SNV experiments use different section and sub-section titles from the others.
        if (analyteTypes.contains(AnalyteType.SNV)) {
            ReportService.addHeader(document, target, "Probe Calibration and variant detection", 3);
        } else {
            ReportService.addHeader(document, target, "Calibration Samples Parameters", 3);
        }

        // Only the first parameter's enabled flag decides whether any parameter is listed.
        if (parameters.get(0).isEnabled()) {

            if (analyteTypes.contains(AnalyteType.SNV)) {
                ReportService.addHeader(document, target, "Sample Reference Normalization", 5);
            } else {
                ReportService.addHeader(document, target, "Calibration Samples Performed", 5);
            }

            // Index i is also used to pick the codeset name for cross-RLF experiments, so those
            // need at least as many codesets as parameters.
            for (int i = 0; i < parameters.size(); i++) {

                CalibrationParameter parameter = parameters.get(i);

                boolean lotToLot = parameter.getCalibrationType() == CalibrationType.LOT_TO_LOT;
                boolean multiplexed = experiment.isMultiplexed();
                boolean multiplexed32 = experiment.isMultiplexed32();
                int setCount = experiment.getSetCount();

                // Heading chosen by the first match. 32-plex cases are tested before plain
                // multiplexed ones, so when both flags are set the NameUtil set name wins.
                // Example: batch "B1", multiplexed, lot-to-lot, subcode 1 gives "B1 Set 2". A
                // parameter matching no case gets no heading.
                if (multiplexed32 && lotToLot) {
                    ReportService.addHeader(document, target, parameter.getBatchId() + " " + NameUtil
                          .getSetNameForGinsu(setCount, (int) parameter.getSubcodeNumber()), 4);
                } else if (multiplexed && lotToLot) {
                    ReportService.addHeader(document, target, parameter.getBatchId() + " Set " + (parameter.getSubcodeNumber() + 1),
                          4);
                } else if (lotToLot) {
                    ReportService.addHeader(document, target, parameter.getBatchId(), 4);
                } else if (experiment.isCrossRLF()) {
                    // Cross-RLF headings name the codeset at the same index as the parameter.
                    ReportService.addHeader(document, target, experiment.getCodesets().get(i).getCodesetName(), 4);
                } else if (multiplexed32) {
                    ReportService.addHeader(document, target, NameUtil.getSetNameForGinsu(setCount, (int) parameter.getSubcodeNumber())
                          , 4);
                } else if (multiplexed) {
                    ReportService.addHeader(document, target, "Set " + (parameter.getSubcodeNumber() + 1), 4);
                }

                HtmlTable.TableBuilder builder = HtmlTable.builder(document);

                // In 32-plex experiments the reference is shown as a set name derived from the
                // baseline number; otherwise as Yes or No from the baseline flag.
                if (multiplexed32) {
                    builder.row().labelCell("Use as Reference").cell(NameUtil.getSetNameForGinsu(setCount, (int) parameter
                          .getBaselineNumber())).build();
                } else {
                    builder.row().labelCell("Use as Reference").cell(parameter.isBaselineFlag() ? "Yes" : "No").build();
                }

                // The batch reference row exists only for multiplexed lot-to-lot calibration.
                if (lotToLot && multiplexed) {
                    builder.row().labelCell("Use as Batch Reference").cell(parameter.isBatchBaselineFlag() ? "Yes" : "No").build();
                }

                // SNV parameters add rows for the detected and undetected thresholds, each with
                // its p-value, then the two modelling switches as true or false.
                if (parameter.getAnalyteType() == AnalyteType.SNV) {
                    builder.row().cell("log2(FC) threshold for \"Detected\" ≥").cell(Float.toString(parameter.getDetectedLogThreshold()))
                          .labelCell("p-value").cell(Float.toString(parameter.getDetectedPValueThreshold())).build();
                    builder.row().cell("log2(FC) threshold for \"Undetected\" <").cell(Float.toString(parameter.getUndetectedLogThreshold
                    ())).labelCell("p-value").cell(Float.toString(parameter.getUndetectedPValueThreshold())).build();
                    builder.row().labelCell("Perform expectation maximization").cell(Boolean.toString(parameter.isPerformErrorModelling()))
                          .build();
                    builder.row().labelCell("Perform debiasing").cell(Boolean.toString(parameter.isPerformDebiasing())).build();
                    // Adds a row with no cells after the SNV settings.
                    builder.row().build();
                }

                // Settings table first, then the lane samples of this parameter.
                target.appendChild(builder.build().asElement());

                // Lane samples come from CalibrationParameterUtil rather than from the parameter
                // directly.
                fillLaneSamplesTable(document, target, CalibrationParameterUtil.getLaneSamples(parameter));

            }
        } else {
            // This header is level 3, one level above the "Performed" header of the enabled
            // branch.
            ReportService.addHeader(document, target, "No Calibration Samples Performed", 3);
        }
    }

    /**
     * Splits the parameters into POSITIVE and everything else and renders the positive group
     * first, so the output order does not depend on the input order.
     */
    private void fillOptionsTable
          (Document document,
           Element target,
           List<NormalizationParameter> parameters,
           List<LaneSample> laneSamples,
           DataCube rawDataCube,
           Experiment experiment) {

        // Each list keeps the relative order of the parameters in the input.
        List<NormalizationParameter> positiveControlType = new ArrayList<>();
        List<NormalizationParameter> codeSetContentType = new ArrayList<>();

        for (NormalizationParameter parameter : parameters) {
            if (parameter.getNormalizationType() == NormalizationType.POSITIVE) {
                positiveControlType.add(parameter);
            } else {
                codeSetContentType.add(parameter);
            }
        }

        // Positive options first, then content options.
        fillOptionsTableForType(document, target, positiveControlType, laneSamples, rawDataCube, experiment);
        fillOptionsTableForType(document, target, codeSetContentType, laneSamples, rawDataCube, experiment);
    }

    /**
     * For each enabled parameter, adds an analyte heading (level 4), a normalization type heading
     * (level 5) and either an options table or, when user-defined factors exist, a factor table.
     * Positive parameters in 32-plex experiments stop after the options table and get no record
     * table.
     */
    private void fillOptionsTableForType
          (Document document,
           Element target,
           List<NormalizationParameter> parameters,
           List<LaneSample> laneSamples,
           DataCube rawDataCube,
           Experiment experiment) {

        for (NormalizationParameter each : parameters) {

            // Disabled parameters produce nothing at all.
            if (each.isEnabled()) {
                if (each.isSharedBetweenSomeAnalyteTypes()) {
                    ReportService.addHeader(document, target, AnalyteTypeUtil.stringFromJSON(each.getAnalyteTypesAsString()), 4);
                } else {
                    ReportService.addHeader(document, target, each.getAnalyteType().getLabel(), 4);
                }

                // The builder is created before the level-5 heading, but the table is appended
                // only after it, so the heading comes first.
                HtmlTable.TableBuilder builder = HtmlTable.builder(document);

                ReportService.addHeader(document, target, each.getNormalizationType().toString(), 5);

                // The options table only applies without user-defined factors: scaling target or
                // mean type, housekeeping genes option unless NA, and the min/max thresholds.
                if (each.getUserDefinedFactors().isEmpty()) {
                    if (each.isUseScaling()) {

                        builder.row()
                              .labelCell("Scale to")
                              .cell(renderNumber(2, each.getScalingAvgBrightness()))
                              .build();
                    } else {
                        builder.row()
                              .labelCell("Mean Type")
                              .cell(each.getMeanType().toString())
                              .build();
                    }

                    NormalizationParameter.HousekeepingGenesOption housekeepingGenesOption = each.getHousekeepingGenesOption();

                    // NA means no housekeeping choice applies, so its row is left out.
                    if (housekeepingGenesOption != NormalizationParameter.HousekeepingGenesOption.NA) {

                        builder.row()
                              .labelCell("Genes for normalization")
                              .cell(housekeepingGenesOption.toString())
                              .build();
                    }

                    builder.row()
                          .labelCell("Threshold Min")
                          .cell(renderNumber(2, each.getNormRangeMin()))
                          .build();

                    builder.row()
                          .labelCell("Threshold Max")
                          .cell(renderNumber(2, each.getNormRangeMax()))
                          .build();

                    target.appendChild(builder.build().asElement());
                }

                // Positive parameters sort their records by gene name; others use the
                // analyte-aware record comparator.
                boolean useGeneNameComparator = each.getNormalizationType() == NormalizationType.POSITIVE;
                if (useGeneNameComparator && experiment.isMultiplexed32()) {
                    continue;
                }
                // User-defined factors take priority over codeset records; with neither, only the
                // headings and options are shown.
                if (!each.getUserDefinedFactors().isEmpty()) {
                    fillUserDefinedFactorsTable(document, target, each.getUserDefinedFactors(), laneSamples);
                } else if (!each.getCodesetRecords().isEmpty()) {
                    fillCodesetRecordsTable(document, target, each.getCodesetRecords(), laneSamples, rawDataCube, useGeneNameComparator
                          , false);
                }
            }
        }
    }

    /**
     * Statistics table for codeset records: sorts a copy by gene name or by the analyte-aware
     * comparator, lets calculateStatistic compute average, median, optional %CV and standard
     * deviation over the lane samples in the raw cube, and renders one row per returned
     * annotation. An empty list gives a "There are no Records" header instead.
     */
    private void fillCodesetRecordsTable
          (Document document, Element target, List<CodesetRecord> codesetList,
           List<LaneSample> laneSamples, DataCube rawDataCube, boolean useGeneNameComparator, boolean showCV) {

        // The records are copied so the caller's list keeps its order.
        List<CodesetRecord> codesetRecords = new ArrayList<>(codesetList);

        if (codesetRecords.isEmpty()) {
            ReportService.addHeader(document, target, "There are no Records", 5);
        } else {
            // The analyte-aware comparator is built from the codeset of the first record and used
            // to sort all the records.
            if (useGeneNameComparator) {
                Collections.sort(codesetRecords, new CodesetRecordByGeneNameComparator());
            } else {
                // CodesetRecordComparator.create takes the analyte type details of that codeset.
                CodesetRecordComparator comparator = CodesetRecordComparator.create(
                      CodesetUtil.getAnalyteTypeDetailsList(codesetRecords.get(0).getCodeset()));
                Collections.sort(codesetRecords, comparator);
            }

            // Rows follow the annotations returned by calculateStatistic, not the sorted record
            // list directly.
            List<RowAnnotation> rowAnnotations = calculateStatistic(rawDataCube, codesetRecords, laneSamples);

            HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
            builder.cssClass(COMMON);

            HtmlTable.Row head = builder.head();
            head.cell("Class Name")
                  .cell("Gene Name")
                  .cell("Accession #")
                  .cell("Average Count")
                  .cell("Median");

            // The %CV column is optional; the same flag adds the matching cell in each row, so
            // columns stay aligned.
            if (showCV) {
                head.cell("%CV");
            }

            head.cell("Standard Deviation").build();

            for (RowAnnotation rowAnnotation : rowAnnotations) {

                HtmlTable.Row row = builder.row();
                row.cell(rowAnnotation.getClassName())
                      .cell(rowAnnotation.getGeneName())
                      .cell(rowAnnotation.getAccessionNumber())
                      .cell()
                      .content(renderNumber(2, rowAnnotation.getAverageCount()))
                      .align("right")
                      .build()
                      .cell()
                      .content(renderNumber(2, rowAnnotation.getMedian()))
                      .align("right")
                      .build();

                // Every number uses two fraction digits through renderNumber.
                if (showCV) {
                    row.cell()
                          .content(renderNumber(2, rowAnnotation.getCv())).align("right")
                          .build();
                }

                row.cell()
                      .content(renderNumber(2, rowAnnotation.getStDev()))
                      .align("right")
                      .build()
                      .build();
            }
            // The table is appended only when there are records.
            target.appendChild(builder.build().asElement());
        }
    }

    /**
     * Factor table: factor i is paired with lane sample i by position, so laneSamples must be at
     * least as long as the factor list and in the same order.
     */
    private void fillUserDefinedFactorsTable
          (Document document, Element target, List<NormalizationFactor> factorList, List<LaneSample> laneSamples) {

        // The copy makes indexed access possible whatever list type the parameter returns.
        List<NormalizationFactor> factors = new ArrayList<>(factorList);
        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass(COMMON);
        builder.head().cell("File Name").cell("Lane Sample Name").cell("Description").cell("Batch ID")
              .cell("Sample input Calibrator").build();
        // Each row shows the lane's file, name, description and batch, then the factor
        // right-aligned with two digits.
        for (int i = 0; i < factors.size(); i++) {
            NormalizationFactor factor = factors.get(i);
            LaneSample laneSample = laneSamples.get(i);

            builder.row().cell(laneSample.getLane().getRccFileName()).cell(laneSample.getName()).
                  cell(laneSample.getLane().getDescription()).cell(laneSample.getLane().getBatchId()).cell()
                  .content(renderNumber(2, factor.getFactorValue())).align("right").build().build();
        }
        target.appendChild(builder.build().asElement());
    }

    /**
     * One row per lane sample: file name, sample name, description, batch id and the codeset of
     * its lane.
     */
    private void fillLaneSamplesTable(Document document, Element target, Collection<LaneSample> laneSamples) {

        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass(COMMON);
        builder.head().cell("File Name").cell("Sample Name").cell("Description").cell("Batch ID").cell("Codeset Name")
              .build();
        for (LaneSample each : laneSamples) {
            builder.row().cell(each.getLane().getRccFileName()).cell(each.getName()).cell(each.getLane().getDescription()).
                  cell(each.getLane().getBatchId())
                  .cell(each.getLane().getCodeset().getCodesetName()).build();
        }
        target.appendChild(builder.build().asElement());
    }

    /**
     * One row per lane: file, description, batch, gender and QC flag, both shown with toString.
     */
    private void fillLanesTable(Document document, Element target, Collection<Lane> lanes) {
        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass(COMMON);
        builder.head().cell("File Name").cell("Description").cell("Batch ID").cell("Gender").cell("QC Flag").
              build();
        for (Lane each : lanes) {
            builder.row().cell(each.getRccFileName()).cell(each.getDescription()).cell(each.getBatchId()).cell(each.getGender().
                  toString()).cell(each.getQcFlag().toString()).build();
        }
        target.appendChild(builder.build().asElement());
    }

    /**
     * Writes the ratio parameter section and returns whether ratio data were built. Only the first
     * ratio parameter is read; when it is enabled its method is described, and reference lanes are
     * listed for REFERENCE_LANES. With no parameters, or a disabled first one, it adds "Ratio data
     * were not built" and returns false.
     */
    private boolean fillRatioDataParameters(Document document, Element target, Experiment experiment) {

        List<RatioParameter> ratioParameters = ExperimentUtil.getRatioParameters(experiment);

        // The section heading is written before the check, so it appears in both outcomes.
        ReportService.addHeader(document, target, "Ratio Data Parameters", 3);

        // An empty list or a disabled first parameter both count as not built.
        if (!ratioParameters.isEmpty() && ratioParameters.iterator().next().isEnabled()) {

            RatioParameter parameter = ratioParameters.iterator().next();

            HtmlTable.TableBuilder builder = HtmlTable.builder(document);

            // Each known ratio type appends a one-row method table; an unknown type throws
            // AssertionError.
            switch (parameter.getRatioType()) {
                case ALL:
                    builder.row().labelCell("Method").cell("All pairwise ratios").build();
                    target.appendChild(builder.build().asElement());
                    break;
                case PARTITIONING:
                    // Text reads "Partitioning by <factor name> using <level>", with the level
                    // shown by its toString.
                    builder.row().labelCell("Method")
                          .cell(String.format("Partitioning by %s using %s", parameter.getLevel().getFactor().getFactorName(),
                                parameter.getLevel().toString())).build();
                    target.appendChild(builder.build().asElement());
                    break;
                case REFERENCE_LANES:
                    builder.row().labelCell("Method").cell("Using user selected reference samples").build();
                    target.appendChild(builder.build().asElement());
                    // The reference lane samples are listed after the method row.
                    fillLaneSamplesTable(document, target, parameter.getLanes());
                    break;
                default:
                    throw new AssertionError("Unexpected enum value: " + parameter.getRatioType());
            }

            // true tells the caller to add the ratio data table.
            return true;
        } else {
            // false makes the caller skip the ratio data table.
            ReportService.addHeader(document, target, "Ratio data were not built", 5);
            return false;
        }
    }

    /**
     * Two-column table of ratio data names and descriptions, in the order given; callers pass the
     * list already sorted by name.
     */
    private HtmlTable createBuildRatioData(Document document, List<RatioData> all) {

        HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
        builder.cssClass(COMMON);
        builder.head().cell("Ratio Data Name").cell("Ratio Data Description").build();

        for (RatioData ratioData : all) {
            builder.row().cell(ratioData.getRatioName()).cell(ratioData.getDescription()).build();
        }

        return builder.build();
    }

    /**
     * Negative controls: collects the codeset record ids of raw cube rows whose class name
     * contains the NEGATIVE label, loads those records and shows their statistics, sorted by gene
     * name, without %CV.
     */
    private void fillNegativeControls(Document document, Element target, Experiment experiment, DataCube rawDataCube,
                                      List<LaneSample> laneSamples) {

        ReportService.addHeader(document, target, "Negative Controls", 3);
        List<RowAnnotation> rowAnnotations = rawDataCube.getRowsInfo().getEntities();
        // Ids are kept in raw cube row order; duplicates are not removed here.
        ArrayLongList codesetRecordIDs = new ArrayLongList();

        for (RowAnnotation rowAnnotation : rowAnnotations) {
            // contains matches the label anywhere in the class name, not just an exact match.
            if (rowAnnotation.getClassName().contains(ClassCode.NEGATIVE.getLabel())) {
                codesetRecordIDs.add(rowAnnotation.getCodesetRecordId());
            }
        }

        // With no matching rows the lookup gets an empty id list, and the table method prints
        // "There are no Records" when it returns no records.
        List<CodesetRecord> negControls = CodesetRecordUtil.findCodesetRecordsByIDs(codesetRecordIDs);
        fillCodesetRecordsTable(document, target, negControls, laneSamples, rawDataCube, true, false);

    }

    /**
     * Positive controls: same collection as for negative controls with the POSITIVE label, but the
     * statistics table includes the %CV column.
     */
    private void fillPositiveControls(Document document, Element target, Experiment experiment, DataCube rawDataCube,
                                      List<LaneSample> laneSamples) {

        ReportService.addHeader(document, target, "Positive Controls", 3);
        List<RowAnnotation> rowAnnotations = rawDataCube.getRowsInfo().getEntities();
        ArrayLongList codesetRecordIDs = new ArrayLongList();

        for (RowAnnotation rowAnnotation : rowAnnotations) {
            if (rowAnnotation.getClassName().contains(ClassCode.POSITIVE.getLabel())) {
                codesetRecordIDs.add(rowAnnotation.getCodesetRecordId());
            }
        }

        List<CodesetRecord> positiveControls = CodesetRecordUtil.findCodesetRecordsByIDs(codesetRecordIDs);
        // true sorts by gene name and true adds the %CV column.
        fillCodesetRecordsTable(document, target, positiveControls, laneSamples, rawDataCube, true, true);
    }

}
