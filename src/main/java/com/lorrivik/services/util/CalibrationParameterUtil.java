/*
 * Inspects calibration parameters and the lane samples they reference, mainly to find lanes whose
 * codeset is not among the codesets of the parameter's experiment. Lane collections are lazily
 * loaded, so both scanning methods go through getLaneSamples. That method may refresh the
 * parameter and initialise its lanes in a new transaction on each call. Other helpers filter
 * parameters by analyte type and find the baseline entry.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.DBService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;

public class CalibrationParameterUtil {

    private static final Logger LOGGER = Logger.getLogger(CalibrationParameterUtil.class);

    /**
     * Returns true at the first lane whose codeset pattern points to a codeset outside the
     * experiment's list. Lanes without a codeset pattern are skipped, and null or empty input
     * gives false. Matching uses List.contains, so it depends on Codeset equality.
     */
    public static boolean containsExternalRLF(List<CalibrationParameter> calibrationParameters) {
        if (calibrationParameters == null || calibrationParameters.isEmpty()) {
            return false;
        }
        for (CalibrationParameter calibrationParameter : calibrationParameters) {
            Experiment experiment = calibrationParameter.getExperiment();
            List<Codeset> codesets = experiment.getCodesets();
            List<LaneSample> laneSamples = getLaneSamples(calibrationParameter);
            for (LaneSample laneSample : laneSamples) {
                CodesetSamplePattern codesetSample = laneSample.getCodesetSample();
                if (codesetSample == null) {
                    continue;
                }
                if (!codesets.contains(codesetSample.getCodeset())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies the same test as containsExternalRLF but collects every matching lane. A lane
     * referenced by several parameters appears once per parameter. Null or empty input returns an
     * empty mutable list.
     */
    public static List<LaneSample> getExternalLaneSamples(List<CalibrationParameter> calibrationParameters) {
        List<LaneSample> externalLaneSamples = new ArrayList<>();
        if (calibrationParameters == null || calibrationParameters.isEmpty()) {
            return externalLaneSamples;
        }
        for (CalibrationParameter calibrationParameter : calibrationParameters) {
            Experiment experiment = calibrationParameter.getExperiment();
            List<Codeset> codesets = experiment.getCodesets();
            List<LaneSample> laneSamples = getLaneSamples(calibrationParameter);
            for (LaneSample laneSample : laneSamples) {
                CodesetSamplePattern codesetSample = laneSample.getCodesetSample();
                if (codesetSample == null) {
                    continue;
                }
                if (!codesets.contains(codesetSample.getCodeset())) {
                    externalLaneSamples.add(laneSample);
                }
            }
        }
        return externalLaneSamples;
    }

    /**
     * Preserves input order. With no analyte types given, nothing matches and the result is empty.
     */
    public static List<CalibrationParameter> filterByAnalyteType(List<CalibrationParameter> calibrationParameters, AnalyteType... analyteTypes) {
        List<CalibrationParameter> filteredCalibrationParameters = new ArrayList<>();
        for (CalibrationParameter calibrationParameter : calibrationParameters) {
            if (ArrayUtils.contains(analyteTypes, calibrationParameter.getAnalyteType())) {
                filteredCalibrationParameters.add(calibrationParameter);
            }
        }
        return filteredCalibrationParameters;
    }

    /** will return the index of the baseline calibration parameter,
     *  in case no baseline parameter will return -1
     */
    public static int getBaseSubcodeIndex(List<CalibrationParameter> calibrationParameters) {
        for (int i = 0; i < calibrationParameters.size(); i++) {
            if (calibrationParameters.get(i).isBaselineFlag()) {
                return i;
            }
        }

        return -1;
    }

    // initializes lazily loaded lanes within a new transaction if needed
    public static List<LaneSample> getLaneSamples(CalibrationParameter parameter) {
        long start = System.currentTimeMillis();
        // refresh reloads the parameter before Hibernate.initialize fetches the lanes, both inside
        // the new transaction, so the collection is loaded while a session is open.
        if(!Hibernate.isInitialized(parameter.getLanes())) {
            new DBService().wrapWithTransaction(session -> {
                session.refresh(parameter);
                Hibernate.initialize(parameter.getLanes());
            });
        }

        // Logs elapsed time at info level on every call, even when the lanes were already loaded.
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getLaneSamples(CalibrationParameter parameter)", start));
        return parameter.getLanes();
    }

    /**
     * Uses the caller's session and opens no transaction, so that session must be open and able to
     * refresh the parameter.
     */
    public static List<LaneSample> getLaneSamples(CalibrationParameter parameter, Session session) {
        long start = System.currentTimeMillis();

        if(!Hibernate.isInitialized(parameter.getLanes())) {
            session.refresh(parameter);
            Hibernate.initialize(parameter.getLanes());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getLaneSamples(CalibrationParameter parameter, Session session)", start));
        return parameter.getLanes();
    }

}
