/*
 * Helpers for setting up an analysis: one picks a name that no existing analysis already uses, and
 * the other chooses the data cube an analysis wizard works on. The name search keeps no state. The
 * cube choice reads the wizard model's experiment, the analysis data kind and the experiment's
 * calibration parameters. From these it returns either the model's initial cube or a cube extended
 * with external lane samples.
 */
package com.lorrivik.ui.analysis;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.analysis.wizzard.AnalysisWizardModel;
import com.lorrivik.ui.analysis.wizzard.LaneSampleColumnBuilder;
import com.lorrivik.ui.analysis.wizzard.NormalizeColumnBuilder;

import java.util.List;

/**
 * Util methods for analysis.
 */
public class AnalysisUtil {

    /**
     * Generates new name for analysis based on existing analyzes.
     */
    public static String generateNewName(List<Analysis> analyzes, String baseName) {
	// Candidates start at 1, where the bare base name is tried; later candidates append a space
	// and the counter. With "Run" and "run 2" already present, count 1 and count 2 both clash, so
	// the result is "Run 3".
	int count = 1;
	// The loop ends at the first free candidate; a finite list can block only finitely many names,
	// so one is always reached.
	while (true) {
	    String name = baseName;
	    if (count > 1) {
		name += " " + count;
	    }
	    boolean exists = false;
	    for (Analysis analysis : analyzes) {
		// The comparison ignores case, so an existing "run" blocks the candidate "Run".
		if (analysis.getName().equalsIgnoreCase(name)) {
		    exists = true;
		    break;
		}
	    }
	    if (!exists) {
		return name;
	    }
	    count++;
	}
    }

    /**
     * Returns the unextended initial cube unless all three hold: extended is true, the data kind
     * is NORMALIZED or RAW, and the calibration parameters contain an external RLF. Only then are
     * the external lane samples added through DataCubeUtil, using the column builder for that
     * kind.
     */
    public static DataCube getDataCube(AnalysisWizardModel model, boolean extended) {
	Experiment experiment = model.getExperiment();
	ExperimentDataKind dataKind = model.getAnalysis().getExperimentType();
	DataCubeUtil.ColumnAnnotationBuilder columnAnnotationBuilder = null;
	// Any other data kind leaves the builder null, which forces the else branch below.
	if (dataKind == ExperimentDataKind.NORMALIZED) {
	    columnAnnotationBuilder = new NormalizeColumnBuilder();
	} else if (dataKind == ExperimentDataKind.RAW) {
	    columnAnnotationBuilder = new LaneSampleColumnBuilder();
	}
	List<CalibrationParameter> calibrationParameters = ExperimentUtil.getCalibrationParameters(experiment);
	DataCube dataCube;
	if (CalibrationParameterUtil.containsExternalRLF(calibrationParameters) && columnAnnotationBuilder != null && extended) {
	    List<LaneSample> externalLaneSamples = CalibrationParameterUtil.getExternalLaneSamples(calibrationParameters);
	    dataCube = DataCubeUtil.extendDataCubeByAdditionalSamples(model.getInitialData().getDataCube(), externalLaneSamples, experiment, columnAnnotationBuilder, true);
	} else {
	    dataCube = model.getInitialData().getDataCube();
	}
	return dataCube;
    }
}
