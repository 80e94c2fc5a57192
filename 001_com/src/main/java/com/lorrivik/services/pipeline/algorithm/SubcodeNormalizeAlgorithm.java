/*
 * Rescales a multiplexed or cross-RLF data cube so that each subcode group sits on the baseline
 * subcode's scale. For every subcode parameter it averages, per row, the default-sheet values of
 * that parameter's lanes, and keys the averages by subcode number. The columns of each
 * non-baseline group are then divided by their group's row average and multiplied by the
 * baseline's row average. The scaled values go into a new cube that also carries the input's raw
 * and background-subtracted sheets and its attributes.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.SubcodeNormalizationParameter;
import com.lorrivik.services.util.DataCubeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

public class SubcodeNormalizeAlgorithm extends BaseAlgorithm {

  public static final String ID = "subcodeNormalize";

  private static final Logger logger = Logger.getLogger(SubcodeNormalizeAlgorithm.class);

  @Override
  public String getId() {
    return ID;
  }

  /**
   * Holds one subcode's per-row averages as produced by avg, one entry per matrix row.
   */
  class SubcodeResult {
    float[] result;

    SubcodeResult(float[] result) {
      this.result = result;
    }

    public float[] getResult() {
      return result;
    }
  }

  /**
   * Only the first subcode parameter's enabled flag is read, so that one flag switches the step on
   * or off for every subcode.
   */
  private boolean isExecuteAlgorithm() {
    return (experiment.isMultiplexed() || experiment.isCrossRLF()) &&
        experiment.getSubcodeParameters().get(0).isEnabled();
  }

  public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
    // Merged experiments, and those that fail the gate below, get the input cube back as it is,
    // with no new sheet added.
    if (experiment.isMerged()) {
      return dataCube;
    }

    if (!isExecuteAlgorithm()) {
      return dataCube;
    }

    final long startTime = System.currentTimeMillis();
    final DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();
    final DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();

    // normalizedMatrix starts as a copy of the default sheet's values; columns of the baseline
    // group are never rewritten and keep these values.
    float[][] normalizedMatrix = DataCubeService.getFloatMatrix(
        dataCube, MatrixName.DEFAULT_SHEET.getName()
    );
    Map<Long, SubcodeResult> sampleResults = new HashMap<>();
    // Stays 0 when no parameter is flagged as baseline; if several are flagged, the last one in
    // the list wins.
    long baseIndex = 0;
    for (final SubcodeNormalizationParameter subcodeNormalizationParameter : experiment.getSubcodeParameters()) {
      int[] laneIndexes = getLaneSampleIndexes(
          subcodeNormalizationParameter.getLanes(), columnsInfo.getEntities()
      );
      sampleResults.put(
          subcodeNormalizationParameter.getSubcodeNumber(),
          new SubcodeResult(avg(getDataCubeData(dataCube, laneIndexes, MatrixName.DEFAULT_SHEET.getName())))
      );
      if (subcodeNormalizationParameter.getBaselineFlag()) {
        baseIndex = subcodeNormalizationParameter.getSubcodeNumber();
      }
    }

    // Group indexes read from the columns are used as keys into sampleResults, so each group index
    // must equal some parameter's subcode number.
    SubcodeResult base = sampleResults.get(baseIndex);

    long[] groupsIndexes = getGroupIndexes(columnsInfo.getEntities());
    for (long groupIndex : groupsIndexes) {
      if (groupIndex != baseIndex) {
        int[] normIndexes = getGroupElementIndexes(groupIndex, columnsInfo.getEntities());
        float[][] groupMatrix = getDataCubeData(
            dataCube,
            normIndexes,
            MatrixName.DEFAULT_SHEET.getName()
        );
        float[] baseForRatio = sampleResults.get(groupIndex).getResult();
        // Worked example: a cell of 2 in a group whose row average is 4, with a baseline row
        // average of 8, becomes 2 / 4 * 8 = 4.
        for (int i = 0; i < groupMatrix.length; i++) {
          for (int j = 0; j < groupMatrix[i].length; j++) {
            groupMatrix[i][j] = groupMatrix[i][j] / baseForRatio[i];
          }
        }
        float[] baseForNormalize = base.getResult();
        // count walks groupMatrix's columns in step with normIndexes, so the group matrix's
        // columns must come in the same order as normIndexes.
        for (int i = 0; i < normalizedMatrix.length; i++) {
          int count = 0;
          for (int index : normIndexes) {
            normalizedMatrix[i][index] = groupMatrix[i][count] * baseForNormalize[i];
            count++;
          }
        }
      }
    }

    // The new cube reuses the input's row and column containers; only the default sheet holds new
    // values.
    DataCube probeDataCube = new DataCube(Matrix.factory(normalizedMatrix), rowsInfo, columnsInfo);
    probeDataCube.addSheet(
        MatrixName.RAW_DATA_SHEET.getName(), dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName())
    );
    probeDataCube.addSheet(
        MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), dataCube.getSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName()));
    DataCubeService.copyAttributes(dataCube, probeDataCube);
    probeDataCube.setRowsDataType(LineDataType.Features);
    probeDataCube.setColumnsDataType(LineDataType.Samples);

    final long endTime = System.currentTimeMillis();
    logger.info("---Time--- Subcode normalize algorithm: " + (endTime - startTime) + "ms");
    return probeDataCube;
  }

  /**
   * Collects distinct group indexes in first-seen column order, e.g. column groups 2, 1, 2, 3 give
   * [2, 1, 3]; the list lookup makes this quadratic in the column count.
   */
  private long[] getGroupIndexes(final List<ColumnAnnotation> columnAnnotations) {
    List<Long> indexes = new ArrayList<>();
    for (ColumnAnnotation columnAnnotation : columnAnnotations) {
      if (!indexes.contains((long) columnAnnotation.getGroupIndex())) {
        indexes.add((long) columnAnnotation.getGroupIndex());
      }
    }
    return ArrayUtils.toPrimitive(indexes.toArray(new Long[indexes.size()]));

  }

  /**
   * Infinite cells are left out of both the sum and the divisor. Example: {2, Inf, 4} averages
   * to 3. An empty row gives NaN.
   */
  private float[] avg(float[][] data) {
    float[] result = new float[data.length];
    for (int i = 0; i < data.length; i++) {
      float[] row = data[i];
      float avg = 0f;
      int finiteCount = 0;
      for (float col : row) {
        if (!Float.isInfinite(col)) {
          avg += col;
          finiteCount++;
        }
      }
      // A row whose cells are all infinite also has finiteCount 0 and gives NaN; NaN cells pass
      // the isInfinite check, so one NaN cell makes the row's average NaN.
      result[i] = (avg / finiteCount);
    }
    return result;
  }
}
