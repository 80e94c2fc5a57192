/*
 * Checks what the program derives from the one experiment that ExperimentJobsTest.buildExperiment
 * creates before any test here: grouped and ratio counts, clustered CDT files and stored cube
 * sheets, HTML reports, expression table models and their headers, histogram bins, and two lane
 * exporters. The experiment, the service factory and the progress monitor are static state
 * imported from the other job tests, so every test reads the same data. The helpers
 * clusterAnalysis, labelledCube and featureIds build inputs the way the dialogs do. labelledCube
 * also saves the analysis with its cube path, and the tests read that file back after
 * executeCluster.
 */
package com.lorrivik.services;

import static com.lorrivik.services.ExperimentJobsTest.experiment;
import static com.lorrivik.services.ExperimentJobsTest.value;
import static com.lorrivik.services.ImportJobsTest.MONITOR;
import static com.lorrivik.services.ImportJobsTest.factory;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteno.analysis.algorithm.clustering.PreprocessingType;
import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.metric.MetricType;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.ScaleType;
import com.lorrivik.model.annotation.ClusterAnnotation;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.ClusteringParameters;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.analysis.AnalysisService;
import com.lorrivik.services.analysis.impl.PathGenerator;
import com.lorrivik.services.export.impl.LanesCsvExporter;
import com.lorrivik.services.export.impl.LanesPartekExporter;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.TableModelUtil;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModelFactory;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector.RccCollectorTableModelFactory;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads the grouped and ratio data of the built experiment, runs a cluster analysis as the analysis
 * wizard does, writes the experiment and analysis reports as the report actions do, exports
 * lanes to CSV and Partek files, and shows the data tables and the RCC Collector table of ratios.
 */
class ResultJobsTest {

    /**
     * JUnit injects a new temporary directory for each test, so the report and export files of one
     * test never meet those of another.
     */
    @TempDir
    Path out;

    /**
     * Runs once before all tests. Every test reads the static experiment this leaves, and none of
     * them rebuilds it.
     */
    @BeforeAll
    static void buildExperiment() throws Exception {
        ExperimentJobsTest.buildExperiment();
    }

    /**
     * Returns true when any sample in the list belongs to a lane whose RCC file name equals the
     * given name exactly. The tests use it to tell which group they hold, or which way a ratio
     * runs.
     */
    static boolean hasLane(List<LaneSample> samples, String rccFileName) {
        return samples.stream().anyMatch(s -> s.getLane().getRccFileName().equals(rccFileName));
    }

    @Test
    void groupedAndRatioData() {
        // One group per lane (no factors): grouped counts are the lanes' normalized counts.
        List<CombinedData> combined = ExperimentUtil.getCombinedDataList(experiment);
        // Two groups are expected: one holds S1.RCC and the other holds the second lane.
        assertEquals(2, combined.size());
        for (CombinedData data : combined) {
            // The group with S1.RCC must show GENEB at 747.5 and the other group 480.54, each
            // within 0.05. Neither group may be QC-flagged.
            float expected = hasLane(data.getCondition().getLanes(), "S1.RCC") ? 747.5f : 480.54f;
            assertEquals(expected, value(ExperimentDataKind.COMBINED, "GENEB", data.getId()), 0.05f);
            assertEquals(QCFlag.NO, data.getQcFlag());
        }
        // All pairwise ratios of two groups: one ratio, GENEB 747.5 / 480.54 one way or the other.
        List<RatioData> ratios = ExperimentUtil.getRatioDataList(experiment);
        // Two groups make a single pair, so there is exactly one ratio record.
        assertEquals(1, ratios.size());
        RatioData ratio = ratios.get(0);
        // Which group is the numerator is not fixed, so the expected value follows the ratio's
        // condition. With S1.RCC in it the ratio is 747.5 / 480.54 ≈ 1.5556; otherwise it is the
        // inverse, ≈ 0.6428.
        float expected = hasLane(ratio.getCondition().getLanes(), "S1.RCC") ? 747.5f / 480.54f : 480.54f / 747.5f;
        assertEquals(expected, value(ExperimentDataKind.RATIO, "GENEB", ratio.getId()), 0.001f);
        // GENEA is 172.5 in both lanes, so its ratio is 1 whichever way the ratio runs.
        assertEquals(1f, value(ExperimentDataKind.RATIO, "GENEA", ratio.getId()), 0.001f);
        assertEquals(QCFlag.NO, ratio.getQcFlag());
    }

    /** A cluster analysis of the normalized data as the wizard sets it: Euclidean, average linkage. */
    static Analysis clusterAnalysis(String name, boolean geneClusterSorting) {
        Analysis analysis = new Analysis(ExperimentDataKind.NORMALIZED, name, experiment);
        analysis.setAnalysisType(AnalysisType.CLUSTER_ANALYSIS);
        ClusteringParameters parameters = new ClusteringParameters();
        parameters.setZScoreType(PreprocessingType.NONE);
        parameters.setMetricType(MetricType.EUCLIDEAN_DISTANCE);
        parameters.setLinkageType(LinkageType.AVERAGE);
        // Cluster sorting of the normalized data is always on. The flag sets only whether the gene
        // data are reordered by the clustering as well.
        parameters.setUseClusterSortingForNormalizedData(true);
        parameters.setUseClusterSortingForGeneData(geneClusterSorting);
        analysis.setClusteringParameters(parameters);
        return analysis;
    }

    @Test
    void clusterAnalysisAndReports() throws Exception {
        // As the analysis wizard: the initial cube and the cube without controls are saved with the
        // analysis, then clustered (Euclidean, average linkage) into CDT/ATR/GTR files.
        AnalysisService analysisService = factory.createAnalysisService();
        Analysis analysis = clusterAnalysis("New Analysis", true);
        // The cube comes from the histogram plot data call, with an empty list. excludeAllControls
        // then gives the cube that is labelled and clustered; the initial cube is only stored with
        // the analysis.
        DataCube initial = analysisService.getHistogramPlotData(experiment, ExperimentDataKind.NORMALIZED, new ArrayList<>(), false, 15).getDataCube();
        DataCube trimmed = analysisService.excludeAllControls(initial);
        // The parameters page labels samples and genes with the annotations ticked (name, gene name).
        for (Object column : trimmed.getColumnsInfo().getEntities()) {
            ((ClusterAnnotation) column).setClusterAnnotation(((ColumnAnnotation) column).getName());
        }
        // Each row is labelled with its gene name and each column with its name, so the CDT file
        // checked below names GENEA and GENEB.
        for (Object row : trimmed.getRowsInfo().getEntities()) {
            ((ClusterAnnotation) row).setClusterAnnotation(((RowAnnotation) row).getGeneName());
        }
        // The analysis is saved before PathGenerator derives its two cube paths from it. It is
        // then saved again so that the stored record carries both paths.
        analysisService.save(analysis);
        analysis.setPathToDataCube(PathGenerator.getPathToDataCube(analysis));
        analysis.setPathToInitialDataCube(PathGenerator.getPathToInitialDataCube(analysis));
        // The cube without controls goes under the data-cube path, and the unfiltered cube goes
        // under the initial path.
        DataCubeService.saveDataCube(trimmed, analysis.getPathToDataCube());
        DataCubeService.saveDataCube(initial, analysis.getPathToInitialDataCube());
        analysisService.save(analysis);

        // The last two arguments are the sample order and the gene order; the sorting test below
        // passes its user gene order in the last place. Here both are the identity order 0, 1.
        File cdt = factory.createClusterService().executeCluster(MONITOR, trimmed, analysis, new int[] {0, 1}, new int[] {0, 1});
        String clustered = Files.readString(cdt.toPath());
        assertTrue(clustered.contains("GENEA") && clustered.contains("GENEB"), clustered);
        // With gene cluster sorting on, a GTR file named after the analysis's cluster name must
        // sit in the same folder as the CDT file.
        assertTrue(new File(cdt.getParentFile(), analysis.getClusterName() + ".gtr").isFile());

        File analysisReport = out.resolve("analysis.html").toFile();
        // The analysis report, written into the temporary directory, must carry the analysis name.
        factory.createAnalysisReportService().generateReport(analysis, analysisReport);
        assertTrue(Files.readString(analysisReport.toPath()).contains("New Analysis"));

        File experimentReport = out.resolve("experiment.html").toFile();
        factory.createExperimentReportService().generateReport(experiment, experimentReport);
        String report = Files.readString(experimentReport.toPath());
        // The experiment report must name the experiment E1 and its lane file S1.RCC.
        assertTrue(report.contains("E1") && report.contains("S1.RCC"), report);
    }

    @Test
    void clusteredSheetKeepsEachGeneInItsRowWhenTheUserSortedTheGenes() throws Exception {
        // As the wizard with gene cluster sorting off: the genes come in the user's sort order (the
        // first three rotated) and the clustered values are stored back in the cube's own rows.
        Analysis analysis = clusterAnalysis("Sorted Analysis", false);
        DataCube cube = labelledCube(analysis);
        // The default sheet is copied row by row before clustering, so nothing that writes into
        // the cube's arrays can change the expected values.
        float[][] values = DataCubeService.getFloatMatrix(cube, MatrixName.DEFAULT_SHEET.getName());
        float[][] expected = new float[values.length][];
        for (int row = 0; row < values.length; row++) {
            expected[row] = values[row].clone();
        }
        // The rotation below needs at least three gene rows.
        assertTrue(cube.getRowCount() >= 3, "genes: " + cube.getRowCount());
        int[] userOrder = new int[cube.getRowCount()];
        for (int row = 0; row < userOrder.length; row++) {
            // Rows 0, 1 and 2 become 1, 2 and 0, and all other rows keep their place. For five
            // rows the user order is [1, 2, 0, 3, 4].
            userOrder[row] = row < 3 ? (row + 1) % 3 : row;
        }

        factory.createClusterService().executeCluster(MONITOR, cube, analysis, new int[] {0, 1}, userOrder);
        // The cube saved at the analysis's path is read back. Row by row it must equal the values
        // from before clustering, so no gene's values may land in another gene's row despite the
        // rotated order.
        DataCube saved = DataCubeService.readDataCube(FileUtil.getActualFile(analysis.getPathToDataCube()).getPath());
        float[][] stored = DataCubeService.getFloatMatrix(saved, MatrixName.DEFAULT_SHEET.getName());
        for (int row = 0; row < expected.length; row++) {
            assertArrayEquals(expected[row], stored[row], "row " + row);
        }
    }

    /** The normalized cube with the CDT labels set, and the analysis saved with its cube path, as the wizard leaves them. */
    static DataCube labelledCube(Analysis analysis) {
        AnalysisService analysisService = factory.createAnalysisService();
        // Same cube source as the cluster test, but the controls are kept here.
        DataCube cube = analysisService.getHistogramPlotData(experiment, ExperimentDataKind.NORMALIZED, new ArrayList<>(), false, 15).getDataCube();
        for (Object column : cube.getColumnsInfo().getEntities()) {
            ((ClusterAnnotation) column).setClusterAnnotation(((ColumnAnnotation) column).getName());
        }
        for (Object row : cube.getRowsInfo().getEntities()) {
            ((ClusterAnnotation) row).setClusterAnnotation(((RowAnnotation) row).getProbeName());
        }
        // Saved, given its cube path, then saved again. No cube file is written here; the callers
        // read the file at this path after executeCluster.
        analysisService.save(analysis);
        analysis.setPathToDataCube(PathGenerator.getPathToDataCube(analysis));
        analysisService.save(analysis);
        return cube;
    }

    @Test
    void clusteringACubeWithSamplesAsRowsWritesWhatTheCubeWithGenesAsRowsWrites() throws Exception {
        // The same cube once with genes as rows and once turned around: the CDT file and the stored
        // sheet must be the same.
        Analysis analysis = clusterAnalysis("Samples As Rows", true);
        DataCube cube = labelledCube(analysis);
        // The transposed cube holds samples as rows, and its row type is marked as Samples to say
        // so.
        DataCube samplesAsRows = cube.transpose();
        samplesAsRows.setRowsDataType(LineDataType.Samples);
        // Both runs use the same analysis, and so the same cube file, so its path is resolved
        // once.
        String path = FileUtil.getActualFile(analysis.getPathToDataCube()).getPath();

        File cdt = factory.createClusterService().executeCluster(MONITOR, cube, analysis, new int[] {0, 1}, new int[] {0, 1});
        String expected = Files.readString(cdt.toPath());
        // The stored sheet is read after the first run and before the second run writes the file
        // again. The second run must then give identical CDT text and an identical sheet.
        float[][] stored = DataCubeService.getFloatMatrix(DataCubeService.readDataCube(path), MatrixName.DEFAULT_SHEET.getName());
        cdt = factory.createClusterService().executeCluster(MONITOR, samplesAsRows, analysis, new int[] {0, 1}, new int[] {0, 1});
        assertEquals(expected, Files.readString(cdt.toPath()));
        assertArrayEquals(stored, DataCubeService.getFloatMatrix(DataCubeService.readDataCube(path), MatrixName.DEFAULT_SHEET.getName()));
    }

    @Test
    void dataTableHeadsEachColumnWithItsNameWhenColumnsAreHidden() throws Exception {
        // As the Normalized Data table joins the model: row-number table, default-hidden columns.
        NormalizedData[] data = ExperimentUtil.getNormalizedDataList(experiment).toArray(new NormalizedData[0]);
        // Built the way the Normalized Data table builds it: the normalized records, the
        // experiment's data container, and an empty list.
        ExpressionTableModel model = new ExpressionTableModelFactory().createModel(ExpressionDataKind.RECORD_NORMALIZED,
                new ExperimentData(experiment, ExperimentDataKind.NORMALIZED).getExperimentDataContainer(), data, new ArrayList<>());
        JTable table = new WithRowNumberTable(null, model).getTable();
        // The hidden set is read from the table properties kept in a test preferences node under
        // the user root, and those columns are removed from the view.
        TableModelUtil.hideColumns(table, model.getHiddenColumns(model.getTableProperty(Preferences.userRoot().node("lorrivik-test"))));
        // At least one column must be hidden, so that view indexes and model indexes stop
        // matching.
        assertNotEquals(model.getColumnCount(), table.getColumnCount());
        for (int column = 0; column < table.getColumnCount(); column++) {
            // For each view column, the header's default renderer is asked for its label at row
            // -1. The label must read the name the table gives that view column.
            JLabel label = (JLabel) table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table,
                    table.getColumnModel().getColumn(column).getHeaderValue(), false, false, -1, column);
            assertEquals(table.getColumnName(column), label.getText());
        }
    }

    @Test
    void dataTableHeaderRepaintsRegisterNoNewColumnListeners() throws Exception {
        // Each repaint of the Normalized Data table's header draws every column label again.
        NormalizedData[] data = ExperimentUtil.getNormalizedDataList(experiment).toArray(new NormalizedData[0]);
        ExpressionTableModel model = new ExpressionTableModelFactory().createModel(ExpressionDataKind.RECORD_NORMALIZED,
                new ExperimentData(experiment, ExperimentDataKind.NORMALIZED).getExperimentDataContainer(), data, new ArrayList<>());
        JTable table = new WithRowNumberTable(null, model).getTable();
        DefaultTableColumnModel columns = (DefaultTableColumnModel) table.getColumnModel();
        // The value -1 means no count has been taken yet. The count is taken after the first pass,
        // so any listeners the first paint adds form the baseline, and the two later passes must
        // add none.
        int listeners = -1;
        for (int paint = 0; paint < 3; paint++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                // Rendering every header cell once stands for one repaint of the header.
                table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table,
                        columns.getColumn(column).getHeaderValue(), false, false, -1, column);
            }
            if (listeners < 0) {
                listeners = columns.getColumnModelListeners().length;
            }
        }
        assertEquals(listeners, columns.getColumnModelListeners().length);
    }

    @Test
    void rawLanesTableShowsTheGeneNamesByDefault() {
        // As Raw Data's View Table joins the model of the selected lanes, with no saved preferences.
        Lane[] lanes = CodesetUtil.getLanes(ExperimentJobsTest.codeset).toArray(new Lane[0]);
        // Raw lanes are modelled with no data container.
        ExpressionTableModel model = new ExpressionTableModelFactory().createModel(ExpressionDataKind.RAW_LANES, null, lanes, new ArrayList<>());
        // The probe-name column is read over every data row.
        int probe = model.getColumnIndexByName("Probe Name");
        List<Object> names = new ArrayList<>();
        for (int row = 0; row < model.getDataRowCount(); row++) {
            names.add(model.getValueAt(row, probe));
        }
        assertTrue(names.containsAll(Arrays.asList("GENEA", "GENEB")), names.toString());
        // The column must also not be hidden by default.
        assertFalse(model.getHiddenColumnsByDefault().contains("Probe Name"));
    }

    @Test
    void rccCollectorExportOfRatioDataTakesTheRatioValues() {
        // As the RCC Collector export builds its table of ratio data and sets the dialog's scale.
        RatioData ratio = ExperimentUtil.getRatioDataList(experiment).get(0);
        ExpressionTableModel model = new RccCollectorTableModelFactory().createModel(ExpressionDataKind.RECORD_RATIO,
                new ExperimentData(experiment, ExperimentDataKind.RATIO).getExperimentDataContainer(), new RatioData[] {ratio});
        // The fold-change scale is set the way the export dialog sets it.
        model.setScaleType(ScaleDataType.FOLD_CHANGE);
        int gene = model.getColumnIndexByName(ColumnNames.GENE_NAME.getColumnName());
        int value = -1;
        // The loop keeps the last column whose matrix is the default sheet. value stays -1 if no
        // column matches.
        for (int column = 0; column < model.getColumnCount(); column++) {
            if (model.getColumnMatrixName(column).equals(MatrixName.DEFAULT_SHEET.getName())) {
                value = column;
            }
        }
        // Same direction rule as in groupedAndRatioData: with S1.RCC in the condition, 747.5 /
        // 480.54; otherwise the inverse.
        float up = hasLane(ratio.getCondition().getLanes(), "S1.RCC") ? 747.5f / 480.54f : 480.54f / 747.5f;
        for (int row = 0; row < model.getDataRowCount(); row++) {
            // GENEB rows must carry the ratio, and every other row must show 1, within 0.001.
            float expected = "GENEB".equals(model.getValueAt(row, gene)) ? up : 1f;
            assertEquals(expected, ((Number) model.getValueAt(row, value)).floatValue(), 0.001f);
        }
    }

    /** Ids of the mRNA records of the given genes: the features ticked in the histogram dialog. */
    static List<Long> featureIds(String... geneNames) {
        // Takes one mRNA analyte-type entry of the shared code set and looks up each gene's record
        // under it. The ids come back in argument order.
        AnalyteTypeDetails mRNA = AnalyteTypeDetailsUtil.findAnyByAnalyteType(
                CodesetUtil.getAnalyteTypeDetailsList(ExperimentJobsTest.codeset), AnalyteType.mRNA);
        List<Long> ids = new ArrayList<>();
        for (String geneName : geneNames) {
            ids.add(ExperimentJobsTest.record(mRNA, geneName).getId());
        }
        return ids;
    }

    @Test
    void histogramBinsHoldEachValueOnce() {
        // As the histogram dialog. GENEA ticked and 4 bins: GENEA is 172.5 in both lanes, so the two
        // values are counted once each, in the bin around 172.5. GENEA and GENEB ticked (172.5,
        // 172.5, 480.54, 747.5) and a bin width of 300, which does not divide the range: bins from
        // 172.5 to 772.5 hold all four.
        AnalysisService analysisService = factory.createAnalysisService();
        // The normalized cube with an empty list, shared by both histogram calls below.
        DataCube cube = analysisService.getDataCube(experiment, ExperimentDataKind.NORMALIZED, new ArrayList<>());
        // Four bins for GENEA alone. The frequencies must sum to 2, one value per lane, with
        // nothing counted twice.
        int[] byCount = analysisService.getHistogramPlotData(cube, ExperimentDataKind.NORMALIZED, ScaleType.LINEAR,
                featureIds("GENEA"), 4).getFrequencies();
        assertEquals(2, Arrays.stream(byCount).sum(), Arrays.toString(byCount));
        // A width of 300 over 172.5 to 747.5 (575 wide) needs two bins, 172.5–472.5 and
        // 472.5–772.5. Both 172.5 values fall in the first bin, and 480.54 and 747.5 in the
        // second, giving [2, 2].
        int[] byWidth = analysisService.getHistogramPlotData(cube, ExperimentDataKind.NORMALIZED, ScaleType.LINEAR,
                featureIds("GENEA", "GENEB"), 300f).getFrequencies();
        assertEquals("[2, 2]", Arrays.toString(byWidth));
    }

    @Test
    void lanesExportToCsvAndPartek() throws Exception {
        // Gathers the samples of every lane in the shared code set.
        List<LaneSample> samples = new ArrayList<>();
        for (Lane lane : CodesetUtil.getLanes(ExperimentJobsTest.codeset)) {
            samples.addAll(lane.getLaneSamples());
        }
        // Sorting by RCC file name gives the lanes a fixed order, with S1.RCC first.
        samples.sort(Comparator.comparing(s -> s.getLane().getRccFileName()));
        LaneSample[] lanes = samples.toArray(new LaneSample[0]);

        // CSV as the export dialog writes it: lane attribute rows over the table's rows (class,
        // name, accession, one count per lane).
        Object[][] table = {{"Endogenous", "GENEB", "NM_0002.1", 400, 800}};
        File csv = out.resolve("lanes.csv").toFile();
        try (Writer writer = new FileWriter(csv)) {
            // The exporter writes the lane attribute rows first and the given table rows after
            // them.
            new LanesCsvExporter(lanes, table).writeTo(writer);
        }
        List<String> csvLines = Files.readAllLines(csv.toPath());
        // One line must start with File Name and list S1.RCC. The table row must appear as its
        // cells joined by commas.
        assertTrue(csvLines.stream().anyMatch(l -> l.startsWith("File Name") && l.contains("S1.RCC")), csvLines.toString());
        assertTrue(csvLines.contains("Endogenous,GENEB,NM_0002.1,400,800"), csvLines.toString());

        File partek = out.resolve("lanes_partek.csv").toFile();
        try (Writer writer = new FileWriter(partek)) {
            // The exporter is given the lanes' expression data as read by the expression data
            // service.
            new LanesPartekExporter(experiment, lanes, factory.createExpressionDataService().getExpressionData(lanes), 0).writeTo(writer);
        }
        // Partek: one row per lane (attributes, then one count per gene), genes as columns.
        List<String> partekLines = Files.readAllLines(partek.toPath());
        // GENEB's index in the header row locates the count in S2.RCC's row, which must be 800.
        List<String> header = Arrays.asList(partekLines.get(0).split(","));
        String[] s2 = partekLines.stream().filter(l -> l.startsWith("S2.RCC")).findFirst().get().split(",");
        assertEquals("800", s2[header.indexOf("GENEB")], partekLines.toString());
    }

    @Test
    void partekExportKeepsEachCountUnderItsOwnGene() throws Exception {
        // Keeps only the samples whose lane file is S1.RCC.
        LaneSample[] s1 = CodesetUtil.getLanes(ExperimentJobsTest.codeset).stream().flatMap(lane -> lane.getLaneSamples().stream())
                .filter(s -> s.getLane().getRccFileName().equals("S1.RCC")).toArray(LaneSample[]::new);
        File partek = out.resolve("s1_partek.csv").toFile();
        try (Writer writer = new FileWriter(partek)) {
            new LanesPartekExporter(experiment, s1, factory.createExpressionDataService().getExpressionData(s1), 0).writeTo(writer);
        }
        // Gene columns sort by class, then name (GENEA, GENEB, NEG_A, POS_A, POS_B); S1.RCC's counts follow them.
        List<String> lines = Files.readAllLines(partek.toPath());
        // Counts are read from the first gene column of S1.RCC's row onward. They must run GENEA
        // 100, GENEB 400, NEG_A 10, POS_A 1000, POS_B 250.
        int first = Arrays.asList(lines.get(0).split(",")).indexOf("GENEA");
        List<String> counts = Arrays.asList(lines.get(1).split(","));
        assertEquals(Arrays.asList("100", "400", "10", "1000", "250"), counts.subList(first, counts.size()), lines.toString());
    }
}
