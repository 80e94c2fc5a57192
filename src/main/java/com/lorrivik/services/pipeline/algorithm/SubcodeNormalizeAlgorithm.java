/*
 * Calibrates the cube's data and stores the result as its default sheet, unless the experiment is
 * merged or subcode normalization is turned off. The calibrator is chosen from the experiment,
 * which is inherited from BaseAlgorithm. For experiments that include the SNV analyte type, a
 * second pass marks some columns as calibration references. A column is marked when its lane
 * sample is a reference lane sample of an enabled sample-reference or lot-to-lot calibration
 * parameter. The mark is set both on the NormalizeColumn entity and in the cube's
 * "calibrationReferenceFlag" column, at the same index. The same cube instance is returned in
 * every case.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.pipeline.algorithm.calibration.Calibrated;
import com.lorrivik.services.pipeline.algorithm.calibration.CalibratorFactory;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Algorithm for subcode normalization.
 * Puts the calibrated matrix into the data cube as the default sheet.
 *
 */
public class SubcodeNormalizeAlgorithm extends BaseAlgorithm {
    public static final String ID = "subcodeNormalize";
    private static final Logger LOGGER = Logger.getLogger(SubcodeNormalizeAlgorithm.class);

    @Override
    public String getId() {
        return ID;
    }

    public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
        long startTime = System.currentTimeMillis();
        // This early return comes before the timing log, so skipped runs log nothing.
        if (ExperimentUtil.isMerged(experiment) || !isSubcodeNormalizationEnabled()) {
            return dataCube;
        }
        Calibrated calibrator = new CalibratorFactory().getCalibrator(experiment);
        float[][] defaultSubcodes = calibrator.calibrate(dataCube);
        // The calibrated matrix is stored under the default sheet name of the cube that is
        // returned, not of a copy.
        dataCube.addSheet(MatrixName.DEFAULT_SHEET.getName(), Matrix.factory(defaultSubcodes));
        if(AnalyteTypeUtil.containsAnyAnalyteType(ExperimentUtil.getAnalyteTypes(experiment), AnalyteType.SNV)){
            DataContainer<NormalizeColumn> columnsInfo = dataCube.getColumnsInfo();
            List<NormalizeColumn> normalizeColumns = columnsInfo.getEntities();
            // The ids are collected in the same order as the entities, so an index found here
            // addresses both the NormalizeColumn list and the flag column data.
            List<Long> columnIDs = new ArrayLongList();
            for(NormalizeColumn normalizeColumn : normalizeColumns){
                columnIDs.add(normalizeColumn.getLaneSampleId());
            }
            // The flag is kept in two places, the entity and this column data, and both are set
            // together below so they agree.
            PrimitiveList<Boolean> calibrationReferenceFlagData = (PrimitiveList<Boolean>) columnsInfo.getColumn("calibrationReferenceFlag").getData();
                List<CalibrationParameter> calibrationParameters = ExperimentUtil.getCalibrationParameters(experiment);
                for(CalibrationParameter parameter : calibrationParameters){
                    CalibrationType calibrationType = parameter.getCalibrationType();
                    // Every calibration parameter is examined here, not only the first one checked
                    // in isSubcodeNormalizationEnabled; disabled parameters and other calibration
                    // types mark nothing.
                    if(parameter.isEnabled() && (calibrationType == CalibrationType.SAMPLE_REFERENCE_CALIBRATION ||
                            (calibrationType == CalibrationType.LOT_TO_LOT))){
                    List<LaneSample> referenceLaneSamples = CalibrationParameterUtil.getLaneSamples(parameter);
                    for(LaneSample referenceLaneSample : referenceLaneSamples){
                        // The lookup is a linear scan. Reference lane samples that have no column
                        // in the cube return -1 and are skipped; a lane sample id that appears in
                        // several columns marks only the first.
                        int index = columnIDs.indexOf(referenceLaneSample.getId());
                        if(index != -1){
                            NormalizeColumn normalizeColumn = normalizeColumns.get(index);
                            normalizeColumn.setCalibrationReferenceFlag(true);
                            calibrationReferenceFlagData.set(index, true);
                        }
                    }
                }
            }
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("SubcodeNormalizeAlgorithm.execute(DataCube dataCube)", startTime));
        return dataCube;
    }

    /**
     * Checks whether the first calibration parameter of the experiment is enabled.
     * @return State of pipeline SubcodeNormalization
     */
    private boolean isSubcodeNormalizationEnabled() {
        // A null or empty parameter list counts as disabled.
        List<CalibrationParameter> calibrationParameters = ExperimentUtil.getCalibrationParameters(experiment);
        return calibrationParameters != null
                && !calibrationParameters.isEmpty()
                && calibrationParameters.get(0).isEnabled();
    }
}
