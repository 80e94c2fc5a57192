/*
 * Builds a two-lane experiment from the lanes imported by ImportJobsTest, with one string factor
 * "Group" set to control and treated and no background, normalization or ratio step. It then
 * checks the advanced analysis wizard's pieces on that experiment. buildAnnotatedExperiment saves
 * the experiment into a static field that every test and helper reads. wizardCube turns the
 * selected ids into the starting cube, which the tests pass to annotation preparation, table
 * conversion, the Swing annotations editor, R home setup and a full plug-in run through R. Swing
 * checks run on the event thread through invokeAndWait, and the plug-in test polls for a report
 * written by a separate R process.
 */
package com.lorrivik.services;

import static com.lorrivik.services.ImportJobsTest.MONITOR;
import static com.lorrivik.services.ImportJobsTest.factory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteno.common.utils.columnset.BasicDataTable;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisDataTransferService;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisIntegrationService;
import com.lorrivik.services.experiment.ExperimentDesignService;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.ui.component.AnnotationsEditor;
import com.lorrivik.ui.expressionData.tableModel.mscloud.ConvertionType;
import com.lorrivik.ui.expressionData.tableModel.mscloud.DataTableConverter;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An experiment annotated control (S1) / treated (S2) as the experiment wizard's annotation page
 * gives it, and the advanced analysis wizard's data of its Raw or Normalized Data, both lanes selected.
 */
class AdvancedAnalysisJobsTest {

    /**
     * Assigned only in buildAnnotatedExperiment, which must run before any test or helper reads
     * it.
     */
    static Experiment experiment;

    /**
     * Drives ExperimentDesignService in wizard order (code set, lane samples, factors, background,
     * normalization, ratio) and then saves, using the factory and monitor shared with
     * ImportJobsTest.
     */
    @BeforeAll
    static void buildAnnotatedExperiment() throws Exception {
        ImportJobsTest.importCodesetAndLanes();
        factory.createPipelineDataService().createDefaults();
        Codeset codeset = factory.createRawDataService().loadCodesetListWithLanes().get(0);
        ExperimentDesignService design = factory.createExperimentDesignService(new Experiment("E2", new Study("Study 2")));
        design.setCodesets(Collections.singletonList(codeset));
        List<LaneSample> samples = new ArrayList<>();
        List<Lane> lanes = new ArrayList<>(CodesetUtil.getLanes(codeset));
        // Sorting by RCC file name puts S1.RCC's samples before S2.RCC's, so the order handed to
        // the design does not depend on the order CodesetUtil.getLanes returns.
        lanes.sort(Comparator.comparing(Lane::getRccFileName));
        for (Lane lane : lanes) {
            samples.addAll(lane.getLaneSamples());
        }
        design.setExperimentLaneSamples(samples);
        // One factor with one value array; the level test later expects S1.RCC=control and
        // S2.RCC=treated.
        design.setFactorsAndValues(Collections.singletonList(new Factor("Group", FactorType.String)),
                Collections.singletonList(new Object[]{"control", "treated"}));
        BackgroundParameter background = new BackgroundParameter(); // background, normalization and
        background.setEnabled(false);                                // ratio pages left off
        design.setBackgroundParameters(Collections.singletonList(background));
        // An empty list, not null, so no normalization parameter is passed at all.
        design.setNormalizationParameters(new ArrayList<>());
        RatioParameter ratios = new RatioParameter();
        ratios.setEnabled(false);
        design.setRatioParameter(ratios);
        design.save(MONITOR);
        // Read back after save so the tests work with the stored experiment.
        experiment = design.getExperiment();
    }

    /**
     * The cube the advanced analysis wizard starts from (AnalysisWizardModel.initMainData) for the
     * selected lanes' samples (Raw Data) or normalized data (Normalized Data), ids sorted.
     */
    static DataCube wizardCube(ExperimentDataKind kind, List<Long> ids) {
        // Sorts the caller's list in place, so the caller sees its own list reordered.
        Collections.sort(ids);
        // Only the plot data's cube is kept, and extended and reserved rows are dropped before any
        // test sees it.
        return DataCubeService.excludeExtendedAndReservedRows(factory.createAnalysisService()
                .getHistogramPlotData(experiment, kind, ids, false, 10).getDataCube());
    }

    /** The ids of the experiment's lane samples, as Raw Data with all lanes selected gives them. */
    static List<Long> laneSampleIds() {
        // Collects every lane sample id in lane order; wizardCube sorts them afterwards anyway.
        List<Long> sampleIds = new ArrayList<>();
        for (Lane lane : ExperimentUtil.getLanes(experiment)) {
            lane.getLaneSamples().forEach(sample -> sampleIds.add(sample.getId()));
        }
        return sampleIds;
    }

    /**
     * Expects exactly one factor, Group. Pairing each column's name with the factor value at the
     * same index must give S1.RCC=control and S2.RCC=treated.
     */
    @Test
    void sampleFactorsAnnotationsGiveTheLanesLevels() {
        DataCube cube = wizardCube(ExperimentDataKind.RAW, laneSampleIds());
        List<DataColumn> factors = AnnotationUtil.getSampleFactorsAnnotations(cube.getColumnsInfo(), new ArrayList<>());
        assertEquals(1, factors.size());
        assertEquals("Group", factors.get(0).getName());
        // Keeps insertion order, so the expected string also requires S1.RCC's column to come
        // before S2.RCC's.
        Map<Object, Object> levels = new LinkedHashMap<>();
        // Indexes the name column and the factor column with the same i, so both must hold one
        // entry per cube column.
        for (int i = 0; i < cube.getColumnCount(); i++) {
            levels.put(cube.getColumnsInfo().getColumn("name").getData().get(i), factors.get(0).getData().get(i));
        }
        assertEquals("{S1.RCC=control, S2.RCC=treated}", levels.toString());
    }

    /** The Raw Data cube flattened into one table: each column, annotations first, holds one value per gene. */
    @Test
    void convertedTableHasOneLinePerGene() {
        DataCube cube = wizardCube(ExperimentDataKind.RAW, laneSampleIds());
        // Passes every sheet of the cube, in the cube's order, to the converter.
        BasicDataTable table = new DataTableConverter().convert(cube, new LinkedHashSet<>(cube.getSheetNames()), ConvertionType.APPEND);
        for (DataColumn column : table.getDataColumns()) {
            // The column name is the failure message, so a column of the wrong length is named in
            // the report.
            assertEquals(cube.getRowCount(), column.size(), column.getName());
        }
    }

    /**
     * The wizard's sample annotation page (SampleAnnotationsPage): a named group row per kind of
     * annotation, RCC annotations collapsed until their group row is clicked.
     */
    @Test
    void sampleAnnotationPageShowsNamedGroups() throws Exception {
        DataCube cube = wizardCube(ExperimentDataKind.RAW, laneSampleIds());
        List<DataColumn> samples = AnnotationUtil.prepareNSolverSampleAnnotations(cube.getColumnsInfo(), experiment, ExperimentDataKind.RAW);
        // If an assertion inside fails, invokeAndWait rethrows it wrapped in an
        // InvocationTargetException, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            AnnotationsEditor editor = new AnnotationsEditor(samples, AnnotationUtil.SAMPLE_ANNOTATION_INFO_LIST, "v", "t", "r", true);
            // Takes the editor's first child as a scroll pane whose view is the table; any other
            // layout makes these casts throw.
            JTable table = (JTable) ((JScrollPane) editor.getComponent(0)).getViewport().getView();
            Map<String, Integer> groups = new LinkedHashMap<>();
            // Column 0 is rendered for each row, and a row counts as a group row when it renders
            // as a JLabel with non-empty text.
            for (int row = 0; row < table.getRowCount(); row++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
                if (cell instanceof JLabel && !((JLabel) cell).getText().isEmpty()) {
                    groups.put(((JLabel) cell).getText(), row);
                }
            }
            // Exactly two group rows, in this order.
            assertEquals("[Identifiers, RCC annotations]", groups.keySet().toString());
            // Row count taken before the click, so the check below can show expansion.
            int rows = table.getRowCount();
            Rectangle cell = table.getCellRect(groups.get("RCC annotations"), 2, false);
            // Clicks one pixel inside column 2 of the RCC annotations group row, dispatched
            // straight to the table. Expanding that group must add rows.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 1, false));
            assertTrue(table.getRowCount() > rows);
        });
    }

    /**
     * The wizard's gene annotation page (GeneAnnotationsPage) of a plug-in that hides the type and
     * reference columns: the user sorts the table by name, then imports a column.
     */
    @Test
    void geneAnnotationImportIntoSortedTableKeepsHiddenColumnsHidden() throws Exception {
        List<Long> normalizedIds = new ArrayList<>();
        ExperimentUtil.getNormalizedDataList(experiment).forEach(data -> normalizedIds.add(data.getId()));
        List<DataColumn> genes = AnnotationUtil.prepareNSolverGeneAnnotations(
                wizardCube(ExperimentDataKind.NORMALIZED, normalizedIds).getRowsInfo(), experiment);
        SwingUtilities.invokeAndWait(() -> {
            AnnotationsEditor editor = new AnnotationsEditor(genes, AnnotationUtil.GENE_ANNOTATION_INFO_LIST, "v", "t", "r");
            // Both columns are hidden before the sort and the import, so the width checks at the
            // end show the hiding survives both.
            editor.hideAnnotationTypeColumn();
            editor.hideCategoricalReferenceColumn();
            SortableTable table = (SortableTable) ((JScrollPane) editor.getComponent(0)).getViewport().getView();
            table.sortColumn(2, true, false);
            // If the first sort still leaves model row 0 on top, the column is sorted again with
            // the last argument flipped. The assertion then requires another row to be on top.
            if (table.getActualRowAt(0) == 0) {
                table.sortColumn(2, true, true);
            }
            assertTrue(table.getActualRowAt(0) != 0);
            // The new column copies the first gene column's data, so its length matches. The
            // editor receives the old columns plus the new one.
            List<DataColumn> imported = new ArrayList<>(genes);
            imported.add(new DataColumn<>("Imported", genes.get(0).getData()));
            editor.addExternalAnnotations(imported);
            // The table has one row per annotation column, so the import adds exactly one row.
            assertEquals(genes.size() + 1, table.getRowCount());
            // A maximum width of 0 on columns 3 and 4 means they are still hidden after the
            // import.
            assertEquals(0, table.getColumnModel().getColumn(3).getMaxWidth());
            assertEquals(0, table.getColumnModel().getColumn(4).getMaxWidth());
        });
    }

    /** The R Settings dialog's OK with the default R home; the next Advanced Analysis finds it saved (r.properties removed after). */
    @Test
    void preparedRHomeIsSaved() {
        AdvancedAnalysisIntegrationService r = factory.createRIntegrationService();
        try {
            // checkSavedRHome can only succeed once prepareRToWork has accepted the default home.
            assertTrue(r.prepareRToWork(r.getDefaultRHome()));
            assertTrue(r.checkSavedRHome());
        } finally {
            // Deleted in finally, so a failed assertion still leaves no saved R home behind for
            // later runs.
            new File(ApplicationInfo.getAppRootDirectory(), "r.properties").delete();
        }
    }

    /**
     * The shipped plug-in, as the wizard's Finish runs it (AnalysisWizardModel.saveAdvancedAnalysis,
     * AdvancedAnalysisWizard.RFinishAction) with the plug-ins folder copied as on start, and R.
     */
    @Test
    void shippedPluginReportsGroupMeans() throws Exception {
        // Places the pipelines folder under the application root, where the plug-in lookup below
        // expects it.
        FileUtil.copyDirectory(new File("pipelines"), new File(ApplicationInfo.getAppRootDirectory(), "pipelines"), false);
        // The first pipeline offered for TESTSET on normalized data must be the shipped Group
        // Means plug-in.
        PluginInfo plugin = factory.createAdvancedAnalysisService(false).getAvailablePipelines("TESTSET", null, ExperimentDataKind.NORMALIZED).get(0);
        assertEquals("Group Means", plugin.getName());
        List<Long> normalizedIds = new ArrayList<>();
        ExperimentUtil.getNormalizedDataList(experiment).forEach(data -> normalizedIds.add(data.getId()));
        DataCube cube = wizardCube(ExperimentDataKind.NORMALIZED, normalizedIds);
        List<DataColumn> samples = AnnotationUtil.prepareNSolverSampleAnnotations(cube.getColumnsInfo(), experiment, ExperimentDataKind.NORMALIZED);
        List<DataColumn> genes = AnnotationUtil.prepareNSolverGeneAnnotations(cube.getRowsInfo(), experiment);
        // The extra gene data is merged into the row annotations before renaming, and is also
        // saved on its own after saveAll.
        List<DataColumn> additional = AdvancedAnalysisDataTransferService.prepareAdditionalGeneData(cube);
        genes.addAll(additional);
        cube.setRowsInfo(DataCubeService.renameDataColumns(genes));
        cube.setColumnsInfo(DataCubeService.renameDataColumns(samples));
        // The default sheet is renamed ProcessedData.
        DataCubeService.renameSheets(cube, Collections.singletonMap(MatrixName.DEFAULT_SHEET.getName(), "ProcessedData"));
        File results = Files.createTempDirectory("results").toFile();
        Map<String, Object> parameters = new LinkedHashMap<>();
        // Values are R expressions: strings carry their own quotes, and the variable list is an R
        // c() call.
        parameters.put("advanced.analysis.name", "\"A1\"");
        parameters.put("data.type", "\"normalized\"");
        parameters.put("path.results.copy", "\"" + results.getAbsolutePath() + "\"");
        parameters.put("sample.annotation.id.column", "\"File.Name\"");
        parameters.put("gene.annotation.id.column", "\"Gene.Name\"");
        parameters.put("sampleannot.variables", "c(\"Group\", \"Cartridge.Id\")"); // sample annotation page
        String outDir = "A1/R_FILES";
        // Writes the data to the relative folder A1/R_FILES, taking the plug-in folder from the R
        // file's parent.
        AdvancedAnalysisDataTransferService.saveAll(outDir, cube, genes, samples, "Gene Name", "File Name",
                new File(plugin.getPathToRFile()).getParent(), parameters, new ArrayList<>());
        AdvancedAnalysisDataTransferService.saveAdditionalGeneInfo(outDir, additional);
        // copyFile returns the copy's path, which getActualFile resolves before R is started on
        // it.
        String script = FileUtil.copyFile(new File(plugin.getPathToRFile()), outDir);
        factory.createRIntegrationService().runRScriptFromCMD(FileUtil.getActualFile(script).getAbsolutePath(),
                FileUtil.getActualFile(outDir).getAbsolutePath());

        // The report file name comes from advanced.analysis.name ("A1"), in the folder passed as
        // path.results.copy.
        File report = new File(results, "A1.html");
        String html = "";
        // Polls up to 300 times at 200 ms, about 60 seconds, until the closing tag shows,
        // re-reading a partly written file each time. On timeout the assertions fail and print
        // whatever was read.
        for (int i = 0; i < 300 && !html.contains("</html>"); i++) {
            Thread.sleep(200); // R runs as a process of its own
            html = report.exists() ? new String(Files.readAllBytes(report.toPath())) : "";
        }
        // Nothing subtracted or normalized, so the counts: S1 (control) GENEA 100, GENEB 400;
        // S2 (treated) GENEA 300, GENEB 800; both on cartridge CART1.
        assertTrue(html.contains("<th>control (n=1)</th><th>treated (n=1)</th>"), html);
        // One lane per group, so each GENEA mean is that lane's count: 100 and 300.
        assertTrue(html.contains("<tr><td>GENEA</td><td>100.00</td><td>300.00</td></tr>"), html);
        assertTrue(html.contains("<th>CART1 (n=2)</th>"), html);
        // Both lanes share CART1, so GENEB's mean is (400 + 800) / 2 = 600.
        assertTrue(html.contains("<tr><td>GENEB</td><td>600.00</td></tr>"), html);
    }
}
