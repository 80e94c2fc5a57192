/*
 * Turns a background-subtracted probe cube into a normalized probe cube and stores per-sample
 * normalization records. It runs positive normalization and feeds its matrix into content
 * normalization. It then creates or reuses one NormalizedData record per lane sample, attaches
 * that sample's factor values from both steps, and saves the records in the cube's column order.
 * Each saved record becomes one NormalizeColumn, so output column i describes matrix column i. The
 * result keeps the input rows, raises values below 1 to 1, carries over the raw and
 * background-subtracted sheets, and stores the SNV content factors as a JSON attribute; merged
 * experiments instead get a cube merged from stored normalized data.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.google.gson.Gson;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.pipeline.algorithm.normalization.Normalizable;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationParams;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationResult;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizerFactory;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizerType;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.NormalizedDataUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NormalizeAlgorithm extends BaseAlgorithm {
  private final static Logger LOGGER = Logger.getLogger(NormalizeAlgorithm.class);
  public static final String ID = "probeNormalize";

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
    long startTime = System.currentTimeMillis();
    // The merged path runs outside the transaction and ignores the incoming cube, returning one
    // built from the experiment's stored normalized data.
    if (ExperimentUtil.isMerged(experiment)) {
      return DataCubeService.mergeDataCubes(experiment, ExperimentDataKind.NORMALIZED).getMergedDataCube();
    }
    return wrapExecutionWithTransaction(session -> {
      session.refresh(experiment);
      final NormalizationParams normalizationParams = new NormalizationParams(experiment, dataCube);
      final Normalizable normalizer = new NormalizerFactory().getNormalizer(experiment, session, NormalizerType.getType(experiment));
      final NormalizationResult positiveResult = normalizer.doPositiveNormalization(normalizationParams);
      // Content normalization reads the matrix set here, so it works on the positively normalized
      // values rather than the input sheet; the positive step must run first.
      normalizationParams.setNormalizedMatrix(positiveResult.getData());
      final NormalizationResult contentResult = normalizer.doContentNormalization(normalizationParams);
      final NormalizationFactorValue[][] positiveNormFactorValues = positiveResult.getNormalizationFactorValues();
      final NormalizationFactorValue[][] contentNormFactorValues = contentResult.getNormalizationFactorValues();
      final float[][] normalizedMatrix = contentResult.getData();

      final DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();
      final DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
      final DataContainer<NormalizeColumn> resultColumnsInfo = new IdentityDataContainer<>();
      final List<LaneSample> laneSamples = ExperimentUtil.getLaneSamples(experiment, session);
      // The sorted order fixes the order in which NormalizedData records are prepared.
      laneSamples.sort(new EntityComparator());
      final ArrayList<NormalizedData> dataList = new ArrayList<>();
      final List<NormalizedData> normalizedDataList = ExperimentUtil.getNormalizedDataList(experiment, session);
      // Keyed by lane sample id, so a rerun reuses each sample's stored record instead of creating
      // a second one; if two records share a lane, the later one in the list wins.
      final Map<Long, NormalizedData> laneSampleIdToNorDataMap = new HashMap<>();
      for (final NormalizedData normalizedData: normalizedDataList) {
        laneSampleIdToNorDataMap.put(normalizedData.getLane().getId(), normalizedData);
      }
      for (final LaneSample laneSample : laneSamples) {
        // Position of this sample's column in the cube; it selects the column slice of both factor
        // arrays here and sets the record order below.
        final int index = getLaneSampleIndex(laneSample.getId(), columnsInfo.getEntities());
        NormalizedData normalizedData = laneSampleIdToNorDataMap.get(laneSample.getId());
        if (normalizedData == null){
          normalizedData = new NormalizedData();
        }
        normalizedData.setExperiment(experiment);
        normalizedData.setLane(laneSample);
        normalizedData.setNormalizedDataName(laneSample.getFullName());
        // Factor values from an earlier run are dropped before the new ones are gathered into the
        // temporary list.
        normalizedData.getFactorValues().clear();
        addNormalizationFactors(MatrixUtil.getColumnSlice(NormalizationFactorValue.class,
                positiveNormFactorValues, index), normalizedData);
        addNormalizationFactors(MatrixUtil.getColumnSlice(NormalizationFactorValue.class,
                contentNormFactorValues, index), normalizedData);
        dataList.add(normalizedData);
      }
      // Records are put in cube column order so result column i matches columnsInfo entity i and
      // the matrix data columns.
      dataList.sort(Comparator.comparingInt(
          data -> getLaneSampleIndex(data.getLane().getId(), columnsInfo.getEntities())));
      for (int i = 0; i < dataList.size(); i++) {
        final NormalizedData normalizedData = dataList.get(i);
        // Clearing again before copying means only factors with a valuable value, each saved
        // first, end up linked to the record; the rest stay out of the persisted set.
        normalizedData.getFactorValues().clear();
        final List<NormalizationFactorValue> factorValues = normalizedData.getTempFactorValues();
        for (final NormalizationFactorValue next : factorValues) {
          if (NumberUtil.isValuable(next.getValue())) {
            session.save(next);
            normalizedData.getFactorValues().add(next);
          }
        }
        session.save(normalizedData);
        // Pairs record i with column entity i, which holds only if the lane samples map to
        // distinct indexes from 0 upward; each column entity must be a LaneSampleColumn for these
        // casts.
        final NormalizeColumn normalizeColumn = new NormalizeColumn(normalizedData.getId(),
            normalizedData.getLane().getLane().getId(),
            normalizedData.getLane().getId(),
            columnsInfo.getEntity(i).getConditionId(),
            ((LaneSampleColumn)columnsInfo.getEntity(i)).getCodesetSamplePatternId());
        normalizeColumn.setAllFields(normalizedData,
                ((LaneSampleColumn)columnsInfo.getEntity(i)),
                NormalizedDataUtil.allSamplesWereMerged(normalizedData, session));
        resultColumnsInfo.addEntity(normalizeColumn);
      }
      for (int i = 0; i < normalizedMatrix.length; i++) {
        for (int j = 0; j < normalizedMatrix[i].length; j++) {
          // Floors every normalized value at 1, e.g. 0.4 or -3 become 1 while 1.7 stays.
          if (normalizedMatrix[i][j] < 1) {
            normalizedMatrix[i][j] = 1;
          }
        }
      }
      final float[] snvContentNormalizationFactors = new float[laneSamples.size()];
      Arrays.fill(snvContentNormalizationFactors, 1.0f);
      // The inner index is the column. Each column keeps the SNV factor from the last row that has
      // one, and a column with none keeps 1.0; e.g. with two samples where only the second has
      // factor 0.8, Gson writes [1.0,0.8]. Rows must not be longer than the lane sample count, or
      // the write throws ArrayIndexOutOfBoundsException.
      for (NormalizationFactorValue[] contentNormFactorValue : contentNormFactorValues) {
        for (int i = 0; i < contentNormFactorValue.length; i++) {
          NormalizationFactorValue factorValue = contentNormFactorValue[i];
          if (factorValue != null && factorValue.getAnalyteType() == AnalyteType.SNV) {
            snvContentNormalizationFactors[i] = factorValue.getValue();
          }
        }
      }
      DataCube probeDataCube = new DataCube(Matrix.factory(normalizedMatrix),
          rowsInfo, resultColumnsInfo);
      // Only the raw and background-subtracted sheets are copied; the default sheet of the new
      // cube is the normalized matrix.
      probeDataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(),
                             dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName()));
      probeDataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(),
              dataCube.getSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName()));
      DataCubeService.copyAttributes(dataCube, probeDataCube);
      probeDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.NORMALIZE);
      probeDataCube.setAttribute(DataCubeAttribute.SNV_CONTENT_NORMALIZATION_FACTORS.toString(),
                                 new Gson().toJson(snvContentNormalizationFactors));
      probeDataCube.setRowsDataType(LineDataType.Features);
      probeDataCube.setColumnsDataType(LineDataType.Samples);
      LOGGER.info(TimeMeasuringUtil.measureAndGet("NormalizeAlgorithm.execute(DataCube dataCube)", startTime));
      return probeDataCube;
    });
  }

  /**
   * Links each non-null factor to the record and appends it to the record's temporary list,
   * skipping nulls. The QC flag and the exclusion are only ever raised here, so one flagged or
   * excluded factor marks the whole record and a later clean factor does not reset it.
   */
  private void addNormalizationFactors(final NormalizationFactorValue[] normalizationFactorValues,
                                       final NormalizedData normalizedData) {
    for (final NormalizationFactorValue normalizationFactorValue: normalizationFactorValues) {
      if (normalizationFactorValue != null) {
        normalizationFactorValue.setNormalizedData(normalizedData);
        final QCFlag qcFlag = normalizationFactorValue.getQcFlag();
        if (QCFlag.isFlagUp(qcFlag)) {
          normalizedData.setNormQCFlag(qcFlag);
        }
        final boolean excluded = normalizationFactorValue.isExcluded();
        if (excluded) {
          normalizedData.setExcluded(excluded);
        }
        normalizedData.getTempFactorValues().add(normalizationFactorValue);
      }
    }
  }


}
