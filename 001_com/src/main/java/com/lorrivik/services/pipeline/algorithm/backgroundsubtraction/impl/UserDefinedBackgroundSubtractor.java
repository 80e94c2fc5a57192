/*
 * Applies one constant background value, taken from the first enabled user-definable background
 * parameter, through the inherited doSubtraction to the default sheet. The set of group columns
 * depends on the codeset type: Protein and GeneProtein use every feature, and other types leave
 * out the Positive class. The method returns a new cube with the subtracted data, a background
 * sheet filled with the constant, and the original raw sheet. If no such parameter is enabled, the
 * input cube is returned unchanged.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.BaseAlgorithm;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;

import java.util.List;
import java.util.Set;

import org.joda.primitives.list.impl.ArrayLongList;

public class UserDefinedBackgroundSubtractor extends AbstractSubtractor {


    public UserDefinedBackgroundSubtractor(Experiment experiment) {
        super(experiment);
    }

    @Override
    public DataCube doBackgroundSubtraction(DataCube dataCube) {
        // Because the method returns inside the loop, only the first enabled user-definable
        // parameter is applied, and any later ones are ignored.
        for (BackgroundParameter backgroundParameter : experiment.getBackgroundParameters()) {
            if (isUserDefinalbeBSEnabled(backgroundParameter)) {
                Matrix<Float> inputMatrix = dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName());
                float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());

                // Every cell of the background matrix, including columns outside the group, holds
                // the same constant. Reading defaultData[0] requires at least one row.
                float[][] backgroundSubtractionMatrix = new float[defaultData.length][defaultData[0].length];
                float userDefinableValue = backgroundParameter.getUserDefinableValue();
                //fill matrix according to the subtraction value
                for (int i = 0; i < defaultData.length; i++) {
                    for (int j = 0; j < defaultData[i].length; j++) {
                        backgroundSubtractionMatrix[i][j] = userDefinableValue;
                    }
                }

                List<RowAnnotation> rowAnnotations = dataCube.getColumnsInfo().getEntities();
                ArrayLongList allIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
                // Null is passed for the negative records because this class's override selects
                // columns only by codeset type.
                ArrayLongList groupRecordIDs = getGroupRecordIDs(rowAnnotations, null, experiment.getCodesetType());


                doSubtraction(allIDs, groupRecordIDs, defaultData, backgroundSubtractionMatrix);

                // The new cube reuses the input's row and column info, and the raw sheet is copied
                // over unchanged.
                DataCube probeDataCube = new DataCube(Matrix.factory(defaultData), dataCube.getRowsInfo(), dataCube.getColumnsInfo());
                probeDataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), Matrix.factory(backgroundSubtractionMatrix));
                probeDataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), inputMatrix);
                DataCubeService.copyAttributes(dataCube, probeDataCube);

                return probeDataCube;
            }
        }
        return dataCube;
    }

    /**
     * The negativeRecords argument is ignored here. Only the codeset type and the class names of
     * the features decide which columns are included.
     */
    @Override
    protected ArrayLongList getGroupRecordIDs(List<RowAnnotation> rowAnnotations, Set<CodesetRecord> negativeRecords, CodesetType codesetType) {
        //Protein codesets subtract from all features; other codesets skip the Positive class.
        if (codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein) {
            return BaseAlgorithm.getFeatureIDsExceptClassName(rowAnnotations);
        } else {
            return BaseAlgorithm.getFeatureIDsExceptClassName(rowAnnotations, "Positive");
        }
    }

    private boolean isUserDefinalbeBSEnabled(BackgroundParameter backgroundParameter) {
        return backgroundParameter.getType() == BackgroundType.UserDefinableValue && backgroundParameter.isEnabled();
    }
}
