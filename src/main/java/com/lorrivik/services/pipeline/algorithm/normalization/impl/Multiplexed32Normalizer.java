/*
 * Normalizes a float matrix set by set, applying each enabled positive or content parameter in
 * turn and returning the final matrix together with per-parameter factor values. For each set of
 * column IDs, blank lanes are dropped. The codeset's analyte details are filtered to the
 * parameter's analyte types, and the probe rows to adjust are collected from them.
 * normalizeSetByParameter then returns new data, which becomes the input for the next parameter
 * and the next set, so the adjustments build up. Positive normalization also ranks each sample's
 * POSITIVE-class rows by their value to build the positive record IDs, keeping either all of them
 * or the first three after sorting.
 */
package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.pipeline.algorithm.IndexContainer;
import com.lorrivik.services.pipeline.algorithm.normalization.IntermediateNormalizationResult;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationParams;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationResult;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class Multiplexed32Normalizer extends AbstractNormalizer {

    public Multiplexed32Normalizer(Experiment experiment, Session session) {
        super(experiment, session);
    }

    /**
     * Row i of the factor-value array receives the i-th enabled parameter in the map's iteration
     * order. index advances only for enabled parameters and restarts at 0 for every set, so every
     * set writes into those same rows. The array has one row per map entry, so rows past the
     * number of enabled parameters never reach fillNormalizationFactorValues and keep null
     * elements.
     */
    @Override
    public NormalizationResult doPositiveNormalization(NormalizationParams params) {
        Map<Long, List<Long>> setIndexesToIDsMap = getSetIndexesToIDsMap(params.getColumnAnnotations());
        float[][] normalizedMatrix = params.getNormalizedMatrix();
        Codeset codeset = experiment.getSingleCodeset();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset, session);
        Map<AnalyteType, NormalizationParameter> positiveMap = params.getPositiveMap();
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[positiveMap.size()][params.getNormalizedDataSize()];
      for (Long setIndex : setIndexesToIDsMap.keySet()) {
        // Copied so that removing blank lane IDs leaves the list stored in the set map unchanged
        // for later use.
        List<Long> setElementIDs = new ArrayList<Long>(setIndexesToIDsMap.get(setIndex));
        setElementIDs.removeAll(params.getBlankLaneIDs());
        int index = 0;
        for (AnalyteType analyteType : positiveMap.keySet()) {
          NormalizationParameter parameter = positiveMap.get(analyteType);
          AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
          List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList,
                      analyteTypesArray);
          List<Long> probeIDsToApply = getProbeIDsToApplyForPositiveNormalization(filteredAnalyteTypeDetailsList);
          List<List<Long>> positiveRecordIDs = getPositiveRecordIDs(parameter, params.getRowAnnotations(), params.getMatrix(),
                    params.getSampleIDs(), setElementIDs);
          if (parameter != null && parameter.isEnabled()) {
            IntermediateNormalizationResult intermediateNormalizationResult = normalizeSetByParameter(parameter,
                      positiveRecordIDs, params.getSampleIDs(), params.getFeatureIDs(), normalizedMatrix, setElementIDs, probeIDsToApply);
            // Reassigning the matrix chains the steps: each parameter, and each later set, works
            // on the output of the previous normalizeSetByParameter call instead of the original
            // input.
            normalizedMatrix = intermediateNormalizationResult.getData();
            fillNormalizationFactorValues(intermediateNormalizationResult, normalizationFactorValues[index++]);
          }
        }
      }
        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }

    /**
     * Runs the same loop as positive normalization, with three differences. The analyte details
     * are fetched without the session. Probe rows come only from mRNA and CNV details. Null is
     * passed in place of positive record IDs, because no ranking of positive rows is done for
     * content normalization.
     */
    @Override
    public NormalizationResult doContentNormalization(NormalizationParams params) {
        Map<Long, List<Long>> setIndexesToIDsMap = getSetIndexesToIDsMap(params.getColumnAnnotations());
        float[][] normalizedMatrix = params.getNormalizedMatrix();
        Codeset codeset = experiment.getSingleCodeset();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);
        Map<AnalyteType, NormalizationParameter> contentMap = params.getContentMap();
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[contentMap.size()][params.getNormalizedDataSize()];
      for (Long set : setIndexesToIDsMap.keySet()) {
        List<Long> setElementIDs = new ArrayList<Long>(setIndexesToIDsMap.get(set));
        setElementIDs.removeAll(params.getBlankLaneIDs());
        int index = 0;
        for (AnalyteType analyteType : contentMap.keySet()) {
          NormalizationParameter parameter = contentMap.get(analyteType);
          AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
          List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList,
                      analyteTypesArray);
          List<Long> probeIDsToApply = getProbeIDsToApplyForContentNormalization(filteredAnalyteTypeDetailsList);
          if (parameter.isEnabled()) {
            IntermediateNormalizationResult intermediateNormalizationResult = normalizeSetByParameter(parameter,
                      null, params.getSampleIDs(), params.getFeatureIDs(), normalizedMatrix, setElementIDs, probeIDsToApply);
            normalizedMatrix = intermediateNormalizationResult.getData();
            fillNormalizationFactorValues(intermediateNormalizationResult, normalizationFactorValues[index++]);
          }
        }
      }
        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }

    /**
     * Returns one ID list per entry of groupElementIDs, in the same order, with the rows chosen by
     * the parameter's housekeeping-genes option.
     */
    public List<List<Long>> getPositiveRecordIDs(NormalizationParameter parameter, List<RowAnnotation> rowAnnotations,
                                                 MatrixFloat matrix, List<Long> sampleIDs, List<Long> groupElementIDs) {
        return getAllIDsForPlex32(rowAnnotations, matrix, parameter.getHousekeepingGenesOption(), sampleIDs, groupElementIDs);
    }

  /**
   * Each selected ID is looked up in allSampleIDs, and its position there is the matrix column
   * that gets sliced. indexOf yields -1 for an ID absent from that list, so every selected ID is
   * expected to appear in allSampleIDs.
   */
  private List<List<Long>> getAllIDsForPlex32(List<RowAnnotation> rowAnnotations, MatrixFloat matrix, NormalizationParameter.HousekeepingGenesOption type, List<Long> allSampleIDs, List<Long> selectedSampleIDs) {
    List<List<Long>> result = new LinkedList<List<Long>>();
    for (Long selectedSampleID : selectedSampleIDs) {
      int index = allSampleIDs.indexOf(selectedSampleID);
      float[] primitiveSlice = matrix.getPrimitiveColumnSlice(index);
      result.add(getIDsForPlex32(rowAnnotations, primitiveSlice, type));
    }
    return result;
  }

  /**
   * Pairs each POSITIVE row, matched on class name ignoring case, with its value in this column.
   * rowAnnotations and the column slice must line up index by index, because matrix[i] is read for
   * annotation i.
   */
  private List<Long> getIDsForPlex32(List<RowAnnotation> rowAnnotations, float[] matrix, NormalizationParameter.HousekeepingGenesOption type) {
    List<Long> ids = new ArrayLongList();
    List<IndexContainer> indexContainers = new LinkedList<IndexContainer>();
    for (int i = 0; i < rowAnnotations.size(); i++) {
      RowAnnotation rowAnnotation = rowAnnotations.get(i);
      if (rowAnnotation.getClassName().equalsIgnoreCase(ClassCode.POSITIVE.getLabel())) {
        indexContainers.add(new IndexContainer(matrix[i], rowAnnotation.getPrimaryId()));
      }
    }
    // The ranking order comes from IndexContainer's own comparison. With any option other than
    // All, the first three containers after sorting are taken, so a column with fewer than three
    // POSITIVE rows makes get(i) throw IndexOutOfBoundsException.
    Collections.sort(indexContainers);
    if (type == NormalizationParameter.HousekeepingGenesOption.All) {
      for (IndexContainer indexContainer : indexContainers) {
        ids.add(indexContainer.getId());
      }
    } else {
      for (int i = 0; i < 3; i++) {
        ids.add(indexContainers.get(i).getId());
      }
    }
    // Sorting by ID discards the ranking order. For example, if the ranking yields IDs 9, 3, 7, 5,
    // the three-row case returns [3, 7, 9].
    Collections.sort(ids);
    return ids;
  }

    /**
     * Gathers ENDOGENOUS, HOUSEKEEPING and INVARIANT records only from mRNA, FUSION and CNV
     * details; every other analyte type falls through the switch and adds nothing. Probe IDs are
     * deduplicated with a linear contains check and then sorted ascending, so records whose probes
     * are 5, 2, 5 give [2, 5].
     */
    private List<Long> getProbeIDsToApplyForPositiveNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            switch (analyteType) {
                case mRNA:
                case FUSION:
                case CNV:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                            ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.INVARIANT));
                    break;
            }
        }
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            long id = codesetRecord.getProbe().getId();
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Same as the positive variant, except that FUSION details are skipped, so only mRNA and CNV
     * records contribute probe IDs.
     */
    private List<Long> getProbeIDsToApplyForContentNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            switch (analyteType) {
                case mRNA:
                case CNV:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                            ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.INVARIANT));
                    break;
            }
        }
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            long id = codesetRecord.getProbe().getId();
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        return ids;
    }
}
