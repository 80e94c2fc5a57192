package com.lorrivik.services;

import static com.lorrivik.services.ImportJobsTest.MONITOR;
import static com.lorrivik.services.ImportJobsTest.data;
import static com.lorrivik.services.ImportJobsTest.factory;
import static com.lorrivik.services.ImportJobsTest.preview;
import static com.lorrivik.services.ImportJobsTest.rlf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDesignService;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModelFactory;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Builds an experiment of an SNV code set as the experiment wizard does and opens its normalized
 * data table; removes the experiment, lanes and code set again (the other job tests expect one).
 */
class SnvJobsTest {

    @Test
    void normalizedTableOfAnSnvExperimentShowsNothing() throws Exception {
        // Also brings in the TESTSET code set, which the last check below compares against.
        ImportJobsTest.importCodesetAndLanes();
        factory.createPipelineDataService().createDefaults(); // as the application does on start
        // The SNVTEST code set goes in before its RCC files are previewed and imported; an RLF
        // import that does not complete stops the test here.
        assertTrue(factory.createRlfImportService().importFiles(MONITOR, rlf("SNVTEST.rlf")).isCompleted());
        RccFilePreviewObject[] files = preview.findRccFiles(data("SNV1.RCC"), data("SNV2.RCC")).toArray(new RccFilePreviewObject[0]);
        preview.setupCodesetAlreadyLoaded(files);
        // QC settings keyed by the code-set name: defaults for the SNV probes and for the system
        // controls.
        factory.createRccImportService().importFiles(MONITOR, Collections.singletonMap("SNVTEST", Arrays.asList(
                new QCDetails(new QCParameter(), AnalyteType.SNV), new QCDetails(new QCParameter(), AnalyteType.SYSTEM))), files);
        // Looked up by name, since TESTSET is loaded too; get() fails the test if the import left
        // no SNVTEST.
        Codeset codeset = factory.createRawDataService().loadCodesetListWithLanes().stream()
                .filter(c -> c.getCodesetName().equals("SNVTEST")).findFirst().get();
        // Made before the try so the finally block can delete its experiment.
        ExperimentDesignService design = factory.createExperimentDesignService(new Experiment("SNV", new Study("SNV Study")));
        try {
            design.setCodesets(Collections.singletonList(codeset));
            List<LaneSample> samples = new ArrayList<>();
            // Every sample of every lane of the code set goes into the experiment.
            for (Lane lane : CodesetUtil.getLanes(codeset)) {
                samples.addAll(lane.getLaneSamples());
            }
            design.setExperimentLaneSamples(samples);
            design.setFactorsAndValues(new ArrayList<>(), new ArrayList<>());
            // SNV only: the wizard skips background, normalization and ratio pages (a default
            // background setting, ratios off); on the calibration page the second lane is the reference.
            design.setBackgroundParameters(Collections.singletonList(new BackgroundParameter()));
            CalibrationParameter calibration = design.getCalibrationParameter(AnalyteType.SNV, (int) codeset.getId());
            // The reference lane is chosen by its RCC file name, not by its position in the sample
            // list.
            calibration.getLanes().add(samples.stream().filter(s -> s.getLane().getRccFileName().equals("SNV2.RCC")).findFirst().get());
            design.setCalibrationParameters(Collections.singletonList(calibration));
            RatioParameter ratios = new RatioParameter();
            ratios.setEnabled(false);
            design.setRatioParameter(ratios);
            design.save(MONITOR);

            // Normalized Data -> Table: every row is an SNV probe, which the normalized table leaves
            // out, so the dialog gets a model with no rows (and says there is nothing to show).
            Experiment experiment = design.getExperiment();
            NormalizedData[] data = ExperimentUtil.getNormalizedDataList(experiment).toArray(new NormalizedData[0]);
            ExpressionTableModel model = new ExpressionTableModelFactory().createModel(ExpressionDataKind.RECORD_NORMALIZED,
                    new ExperimentData(experiment, ExperimentDataKind.NORMALIZED).getExperimentDataContainer(), data, new ArrayList<>());
            assertEquals(0, model.getDataRowCount());

            // Lanes of this and the other code set are not one table: Export Lanes and View Table stay off.
            Codeset other = factory.createRawDataService().loadCodesetListWithLanes().stream()
                    .filter(c -> c.getCodesetName().equals("TESTSET")).findFirst().get();
            assertFalse(LaneUtil.isSameCodeset(Arrays.asList(CodesetUtil.getLanes(codeset).get(0), CodesetUtil.getLanes(other).get(0))));
        } finally {
            // Deleted in this order: the experiment, its study, the lanes, then the code set the
            // lanes belong to. This leaves TESTSET as the only code set.
            factory.createExperimentDataService().deleteExperiment(design.getExperiment());
            factory.createExperimentDataService().deleteStudy(factory.createExperimentDataService().findStudyByName("SNV Study"));
            factory.createRawDataService().deleteLanes(CodesetUtil.getLanes(codeset).toArray(new Lane[0]));
            factory.createRawDataService().deleteCodeset(codeset);
        }
    }
}
