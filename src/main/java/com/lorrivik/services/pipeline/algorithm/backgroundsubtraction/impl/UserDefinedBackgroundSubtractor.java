/*
 * Subtracts one constant, taken from the first enabled user-definable background parameter, from
 * the default sheet for all non-SNV records that are not positive controls.
 * doBackgroundSubtraction fills a background matrix with that constant and passes it to the
 * inherited doSubtraction together with the column IDs and the record IDs to apply. It returns a
 * new cube carrying the default, background and raw sheets, or the input cube when no such
 * parameter exists.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.List;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class UserDefinedBackgroundSubtractor extends AbstractSubtractor {


    public UserDefinedBackgroundSubtractor(Experiment experiment, Session session) {
        super(experiment, session);
    }

    @Override
    public DataCube doBackgroundSubtraction(DataCube dataCube) {
        List<BackgroundParameter> parameters = ExperimentUtil.getBackgroundParameters(experiment, session);
        // Runs when there is at least one parameter; the loop below looks for an enabled
        // user-definable one.
        if (!parameters.isEmpty()) {
            Codeset codeset = experiment.getSingleCodeset();
            List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset, session);

            for (BackgroundParameter parameter : parameters) { // only the first parameter of user definalbe type is applied
                if (isUserDefinalbeBSEnabled(parameter)) {

                    // Raw data is carried over unchanged to the new cube.
                    Matrix<Float> inputMatrix = dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName());
                    float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
                    float[][] backgroundSubtractionMatrix = new float[defaultData.length][defaultData[0].length];
                    float userDefinableValue = parameter.getUserDefinableValue();

                    // Every cell gets the constant, including columns not in the IDs to apply, so
                    // the background sheet shows the same value everywhere; a value of 20 fills
                    // the whole matrix with 20.
                    for (int i = 0; i < defaultData.length; i++) {
                        for (int j = 0; j < defaultData[i].length; j++) {
                            backgroundSubtractionMatrix[i][j] = userDefinableValue;
                        }
                    }

                    List<Long> allIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
                    // All analyte types of the codeset are used, not just those named on the
                    // parameter; the cross-RLF flag keeps these IDs at the same level as the
                    // column IDs.
                    List<Long> recordIDsToApply = getRecordIDsToApply(analyteTypeDetailsList, experiment.isCrossRLF());
                    doSubtraction(allIDs, recordIDsToApply, defaultData, backgroundSubtractionMatrix);

                    DataCube probeDataCube = new DataCube(Matrix.factory(defaultData), dataCube.getRowsInfo(), dataCube.getColumnsInfo());
                    probeDataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractionMatrix));
                    probeDataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), inputMatrix);
                    DataCubeService.copyAttributes(dataCube, probeDataCube);
                    // Returning inside the loop means any later user-definable parameters are
                    // ignored.
                    return probeDataCube;
                }
            }
        }
        // Reached when there are no parameters or none is an enabled user-definable one; the input
        // cube is returned as is.
        return dataCube;
    }

    @Override
    protected List<Long> getRecordIDsToApply(List<AnalyteTypeDetails> analyteTypeDetailsList, boolean probeLevel) {
        // Like the negative variant, SNV entries are skipped, and records whose class code is
        // POSITIVE are dropped as well, leaving negative controls, housekeeping and other records.
        List<Long> filteredIDs = new ArrayLongList();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            if (analyteTypeDetails.getAnalyteType() != AnalyteType.SNV) {

                // positive control records are excluded from background subtraction
                List<CodesetRecord> ncsAndHousekeepingRecords = CodesetRecordUtil.filterCodesetRecordsExceptClassCodes(
                        AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), ClassCode.POSITIVE);
                for (CodesetRecord codesetRecord : ncsAndHousekeepingRecords) {
                    if (probeLevel) {
                        filteredIDs.add(codesetRecord.getProbe().getId());
                    } else {
                        filteredIDs.add(codesetRecord.getId());
                    }
                }
            }
        }
        return filteredIDs;
    }

    private boolean isUserDefinalbeBSEnabled(BackgroundParameter backgroundParameter) {
        // Both the UserDefinableValue type and the enabled flag must hold.
        return backgroundParameter.getType() == BackgroundType.UserDefinableValue && backgroundParameter.isEnabled();
    }


}
