package com.lorrivik.services;

import static com.lorrivik.services.ImportJobsTest.MONITOR;
import static com.lorrivik.services.ImportJobsTest.factory;
import static com.lorrivik.ui.ApplicationStartTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.RatioType;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationFactor;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDesignService;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.pipeline.algorithm.calibration.RegularCalibrator;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel.AbstractSubPanel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel.BSProteinSubPanel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel.BSSystemSubPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.AdvancedNormalizationTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Builds an experiment from the imported lanes as the experiment wizard does (negative background
 * subtraction, shared positive-control and content normalization) and reads its results back.
 */
class ExperimentJobsTest {

    static Experiment experiment;
    static Codeset codeset;

    static CodesetRecord record(AnalyteTypeDetails details, String geneName) {
        return AnalyteTypeDetailsUtil.getCodesetRecords(details).stream()
                .filter(r -> r.getGeneName().equals(geneName)).findFirst().get();
    }

    @BeforeAll
    static void buildExperiment() throws Exception {
        if (experiment != null) {
            return; // already built in this run (other job tests start from this experiment)
        }
        ImportJobsTest.importCodesetAndLanes();
        factory.createPipelineDataService().createDefaults(); // as the application does on start
        codeset = factory.createRawDataService().loadCodesetListWithLanes().get(0);
        Preferences preferences = Preferences.userRoot().node("lorrivik-test");

        ExperimentDesignService design = designOfAllLanes(new Experiment("E1", new Study("Study 1")));

        List<AnalyteTypeDetails> details = CodesetUtil.getAnalyteTypeDetailsList(codeset);
        AnalyteTypeDetails system = AnalyteTypeDetailsUtil.findAnyByAnalyteType(details, AnalyteType.SYSTEM);
        AnalyteTypeDetails mRNA = AnalyteTypeDetailsUtil.findAnyByAnalyteType(details, AnalyteType.mRNA);
        String sharedWithMRNA = AnalyteTypeUtil.toJSON(Collections.singletonList(AnalyteType.mRNA));

        // Negative-control background (mean of the negatives, no SD) on system and mRNA probes.
        BackgroundParameter background = new BackgroundParameter();
        background.setType(BackgroundType.Negative);
        background.setCalculationType(BackgroundCalculationType.Mean);
        background.setCodesetRecords(new HashSet<>(AnalyteTypeDetailsUtil.getNegativeCodesetRecords(system)));
        background.setAnalyteType(AnalyteType.SYSTEM);
        background.setSharedBetweenSomeAnalyteTypes(true);
        background.setAnalyteTypesAsString(sharedWithMRNA);
        background.setEnabled(true);
        design.setBackgroundParameters(Collections.singletonList(background));

        // Positive controls (defaults: geometric mean, range 0.3-3) shared with mRNA; content
        // normalization on GENEA chosen by the user.
        NormalizationParameter positive = design.getNormalizationParameter(system, NormalizationType.POSITIVE, preferences);
        positive.setSharedBetweenSomeAnalyteTypes(true);
        positive.setAnalyteTypesAsString(sharedWithMRNA);
        NormalizationParameter content = design.getNormalizationParameter(mRNA, NormalizationType.CONTENT, preferences);
        content.getCodesetRecords().clear();
        content.getCodesetRecords().add(record(mRNA, "GENEA"));
        design.setNormalizationParameters(Arrays.asList(positive, content));
        RatioParameter ratios = new RatioParameter(); // ratio page: "All pairwise ratios"
        ratios.setRatioType(RatioType.ALL);
        design.setRatioParameter(ratios);

        design.save(MONITOR);
        experiment = design.getExperiment();
    }

    /** The experiment wizard's first pages: the code set, all its lanes, no factors. */
    static ExperimentDesignService designOfAllLanes(Experiment newExperiment) {
        ExperimentDesignService design = factory.createExperimentDesignService(newExperiment);
        design.setCodesets(Collections.singletonList(codeset));
        List<LaneSample> samples = new ArrayList<>();
        for (Lane lane : CodesetUtil.getLanes(codeset)) {
            samples.addAll(lane.getLaneSamples());
        }
        design.setExperimentLaneSamples(samples);
        design.setFactorsAndValues(new ArrayList<>(), new ArrayList<>());
        return design;
    }

    static long laneId(String rccFileName) {
        return CodesetUtil.getLanes(codeset).stream().filter(l -> l.getRccFileName().equals(rccFileName)).findFirst().get().getId();
    }

    /** Value of a gene in the column with the given id of the experiment's cube of that kind. */
    static float value(ExperimentDataKind kind, String geneName, long columnId) {
        DataCube cube = factory.createAnalysisService().getDataCube(experiment, kind, new ArrayList<>());
        float[][] data = DataCubeService.getFloatMatrix(cube, MatrixName.DEFAULT_SHEET.getName());
        long recordId = record(AnalyteTypeDetailsUtil.findAnyByAnalyteType(CodesetUtil.getAnalyteTypeDetailsList(codeset),
                AnalyteType.mRNA), geneName).getId();
        return data[cube.getRowsInfo().getIdColumn().indexOf(recordId)][cube.getColumnsInfo().getIdColumn().indexOf(columnId)];
    }

    /** Normalized count of a gene in the lane of the given RCC file. */
    static float normalized(String geneName, String rccFileName) {
        DataCube cube = factory.createAnalysisService().getDataCube(experiment, ExperimentDataKind.NORMALIZED, new ArrayList<>());
        for (int col = 0; col < cube.getColumnCount(); col++) {
            if (((NormalizeColumn) cube.getColumnsInfo().getEntity(col)).getLaneId() == laneId(rccFileName)) {
                return value(ExperimentDataKind.NORMALIZED, geneName, (Long) cube.getColumnsInfo().getIdColumn().get(col));
            }
        }
        throw new AssertionError("no column for " + rccFileName);
    }

    @Test
    void normalizedCountsMatchHandComputation() {
        assertTrue(experiment.isBuild());
        // Background: S1 - 10, S2 - 20 -> POS 990/240 and 1980/480; geometric means 487.4 and
        // 974.9, mean 731.2 -> positive factors 1.5 and 0.75: GENEA 135 and 210, GENEB 585 and 585.
        // Content on GENEA (mean 172.5): factors 1.278 and 0.821 -> GENEA 172.5 in both lanes,
        // GENEB 747.5 and 480.54.
        assertEquals(172.5f, normalized("GENEA", "S1.RCC"), 0.05f);
        assertEquals(172.5f, normalized("GENEA", "S2.RCC"), 0.05f);
        assertEquals(747.5f, normalized("GENEB", "S1.RCC"), 0.05f);
        assertEquals(480.54f, normalized("GENEB", "S2.RCC"), 0.05f);
        // Both positive factors and both content factors lie inside 0.3-3: no lane is flagged.
        for (NormalizedData data : ExperimentUtil.getNormalizedDataList(experiment)) {
            assertEquals(QCFlag.NO, data.getNormQCFlag());
        }
    }

    /** Editing the experiment: the negative background sub panels step their spinners from the stored values. */
    @Test
    void negativeBackgroundSpinnersStepFromTheStoredValues() throws Exception {
        AnalyteTypeDetails system = AnalyteTypeDetailsUtil.findAnyByAnalyteType(CodesetUtil.getAnalyteTypeDetailsList(codeset), AnalyteType.SYSTEM);
        BackgroundParameter stored = new BackgroundParameter();
        stored.setUserDefinedStdv(2F);
        stored.setUserDefinableMultiplier(2F);
        List<Object> next = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (AbstractSubPanel panel : Arrays.asList(new BSSystemSubPanel(AnalyteType.SYSTEM), new BSProteinSubPanel(AnalyteType.PROTEIN))) {
                panel.initialize(system, stored, CodesetUtil.getLanes(codeset));
                next.add(((Number) find(panel, JSpinner.class).getNextValue()).doubleValue());
            }
        });
        assertEquals(Arrays.asList(3.0, 2.1), next);
    }

    @Test
    void scalingKeepsItsBrightnessTargetWhenOutOfRangeLanesAreRemoved() throws Exception {
        // Positive normalization by scaling to an average brightness of 2500, with "remove lanes
        // outside the range" ticked; no background, no content normalization. POS sums 1250 and
        // 2500 give factors 2 and 1 (both inside 0.3-3): GENEA 100 and 300 become 200 and 300.
        ExperimentDesignService design = designOfAllLanes(new Experiment("Scaled", new Study("Scaling Study")));
        BackgroundParameter background = new BackgroundParameter();
        background.setEnabled(false);
        design.setBackgroundParameters(Collections.singletonList(background));
        NormalizationParameter positive = design.getNormalizationParameter(AnalyteTypeDetailsUtil.findAnyByAnalyteType(
                CodesetUtil.getAnalyteTypeDetailsList(codeset), AnalyteType.SYSTEM), NormalizationType.POSITIVE,
                Preferences.userRoot().node("lorrivik-test"));
        positive.setSharedBetweenSomeAnalyteTypes(true);
        positive.setAnalyteTypesAsString(AnalyteTypeUtil.toJSON(Collections.singletonList(AnalyteType.mRNA)));
        positive.setUseScaling(true);
        positive.setScalingAvgBrightness(2500d);
        positive.setRemoveNotInRangeFlag(true);
        design.setNormalizationParameters(Collections.singletonList(positive));
        RatioParameter ratios = new RatioParameter();
        ratios.setEnabled(false);
        design.setRatioParameter(ratios);
        try {
            design.save(MONITOR);

            DataCube cube = factory.createAnalysisService().getDataCube(design.getExperiment(), ExperimentDataKind.NORMALIZED, new ArrayList<>());
            float[][] data = DataCubeService.getFloatMatrix(cube, MatrixName.DEFAULT_SHEET.getName());
            int row = cube.getRowsInfo().getIdColumn().indexOf(record(AnalyteTypeDetailsUtil.findAnyByAnalyteType(
                    CodesetUtil.getAnalyteTypeDetailsList(codeset), AnalyteType.mRNA), "GENEA").getId());
            assertEquals(2, cube.getColumnCount());
            for (int col = 0; col < cube.getColumnCount(); col++) {
                long laneId = ((NormalizeColumn) cube.getColumnsInfo().getEntity(col)).getLaneId();
                assertEquals(laneId == laneId("S1.RCC") ? 200f : 300f, data[row][col], 0.05f);
            }
        } finally { // the other job tests expect one experiment
            factory.createExperimentDataService().deleteExperiment(design.getExperiment());
            factory.createExperimentDataService().deleteStudy(factory.createExperimentDataService().findStudyByName("Scaling Study"));
        }
    }

    @Test
    void regularCalibrationWithoutAReferenceFlagUsesTheFirstSet() {
        // Cross-RLF layout: each lane's columns form the set of its code set (ids 7 and 8), one
        // reference lane per set, no set flagged as reference: the first set is the reference, so
        // the second lane's column becomes the first lane's values.
        DataCube cube = factory.createAnalysisService().getDataCube(experiment, ExperimentDataKind.NORMALIZED, new ArrayList<>());
        Experiment calibrated = new Experiment("Calibrated", new Study("Calibration Study"));
        for (int col = 0; col < cube.getColumnCount(); col++) {
            NormalizeColumn column = (NormalizeColumn) cube.getColumnsInfo().getEntity(col);
            column.setGroupIndex(column.getLaneId() == laneId("S1.RCC") ? 7 : 8);
            CalibrationParameter parameter = new CalibrationParameter();
            parameter.setSubcodeNumber(column.getGroupIndex());
            parameter.getLanes().add(CodesetUtil.getLanes(codeset).stream().flatMap(l -> l.getLaneSamples().stream())
                    .filter(s -> s.getId() == column.getLaneSampleId()).findFirst().get());
            calibrated.getCalibrationParameters().add(parameter);
        }
        calibrated.getCalibrationParameters().sort(Comparator.comparingLong(CalibrationParameter::getSubcodeNumber));
        float[][] before = DataCubeService.getFloatMatrix(factory.createAnalysisService().getDataCube(experiment,
                ExperimentDataKind.NORMALIZED, new ArrayList<>()), MatrixName.DEFAULT_SHEET.getName());
        float[][] after = new RegularCalibrator(calibrated).calibrate(cube);
        int first = ((NormalizeColumn) cube.getColumnsInfo().getEntity(0)).getGroupIndex() == 7 ? 0 : 1;
        for (int row = 0; row < after.length; row++) {
            assertEquals(before[row][first], after[row][0], 0.05f);
            assertEquals(before[row][first], after[row][1], 0.05f);
        }
    }

    @Test
    void sampleInputCalibratorsStayWithTheirLaneSamples() {
        // The normalization page's calibrator table with its lanes listed by descending id:
        // the factors typed in come back in row order, as setFactors and the report pair them.
        List<LaneSample> samples = new ArrayList<>();
        for (Lane lane : CodesetUtil.getLanes(codeset)) {
            samples.addAll(lane.getLaneSamples());
        }
        samples.sort(Comparator.comparingLong(LaneSample::getId).reversed());
        AdvancedNormalizationTableModel table = new AdvancedNormalizationTableModel(samples);
        table.setValueAt("2", 0, 3);
        table.setValueAt("3", 1, 3);
        List<NormalizationFactor> factors = table.getFactors();
        assertEquals(2.0, factors.get(0).getFactorValue());
        assertEquals(3.0, factors.get(1).getFactorValue());
    }
}
