/*
 * Normalizes a float matrix batch by batch and, within each batch, set by set, applying each
 * enabled positive or content parameter in turn and returning the final matrix with its factor
 * values. Each unique batch ID from the experiment's lanes gets a BatchParameters holding that
 * batch's map from set index to column IDs. The matrix is then threaded through compute, which
 * wraps normalizeSetByParameter and fillNormalizationFactorValues, so each step reads the previous
 * step's output. Both modes pass an empty list of positive record IDs, so no positive rows are
 * ranked or selected here.
 */
package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.pipeline.algorithm.normalization.IntermediateNormalizationResult;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationParams;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationResult;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.LaneUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class MultiplexedLotToLotNormalizer extends AbstractNormalizer {

    public MultiplexedLotToLotNormalizer(Experiment experiment, Session session) {
        super(experiment, session);
    }

    /**
     * Batches are visited in HashMap key order, not in the order getUniqueBatchIds returned them.
     * index restarts at 0 for each set of each batch, so row i of the factor-value array receives
     * the i-th enabled parameter in map order, and every batch and set writes into those same
     * rows. Rows past the enabled count keep null elements.
     */
    @Override
    public NormalizationResult doPositiveNormalization(NormalizationParams params) {
        Map<String, BatchParameters> batchParametersMap = new HashMap<String, BatchParameters>();
        List<String> batchIds = LaneUtil.getUniqueBatchIds(ExperimentUtil.getLanes(experiment));
        for (String batchId : batchIds) {
            // Each batch gets its own set map, built from the column annotations through the
            // batch-aware overload of getSetIndexesToIDsMap.
            batchParametersMap.put(batchId, new BatchParameters(getSetIndexesToIDsMap(batchId, params.getColumnAnnotations())));
        }
        float[][] normalizedMatrix = params.getNormalizedMatrix();
        Codeset codeset = experiment.getSingleCodeset();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);
        Map<AnalyteType, NormalizationParameter> positiveMap = params.getPositiveMap();
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[positiveMap.size()][params.getNormalizedDataSize()];
        for (String batchId : batchParametersMap.keySet()) {
            BatchParameters batchParameters = batchParametersMap.get(batchId);
            Map<Long, List<Long>> setIndexesToIDsMap = batchParameters.getSetIndexesToIDsMap();
            for (Long setIndex : setIndexesToIDsMap.keySet()) {
                // Copied so that dropping blank lanes leaves the list held by BatchParameters
                // intact.
                List<Long> setElementIDs = new ArrayList<Long>(setIndexesToIDsMap.get(setIndex));
                setElementIDs.removeAll(params.getBlankLaneIDs());
                int index = 0;
                for (AnalyteType analyteType : positiveMap.keySet()) {
                    NormalizationParameter parameter = positiveMap.get(analyteType);
                    AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                    List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.
                            findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);
                    List<Long> probeIDsToApply = getProbeIDsToApplyForPositiveNormalization(filteredAnalyteTypeDetailsList);
                    if (parameter != null && parameter.isEnabled()) {
                        // The returned matrix replaces normalizedMatrix, so the next parameter,
                        // set and batch build on this result.
                        normalizedMatrix = compute(parameter, params, normalizedMatrix, setElementIDs,
                                probeIDsToApply, normalizationFactorValues[index++]);
                    }
                }
            }
        }
        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }

    /**
     * Mirrors positive normalization, batch loop and null check included. The only change is that
     * probe rows come from the content filter, which leaves out FUSION details.
     */
    @Override
    public NormalizationResult doContentNormalization(NormalizationParams params) {
        Map<String, BatchParameters> batchParametersMap = new HashMap<String, BatchParameters>();
        List<String> batchIds = LaneUtil.getUniqueBatchIds(ExperimentUtil.getLanes(experiment));
        for (String batchId : batchIds) {
            batchParametersMap.put(batchId, new BatchParameters(getSetIndexesToIDsMap(batchId, params.getColumnAnnotations())));
        }
        float[][] normalizedMatrix = params.getNormalizedMatrix();
        Codeset codeset = experiment.getSingleCodeset();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);
        Map<AnalyteType, NormalizationParameter> contentMap = params.getContentMap();
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[contentMap.size()][params.getNormalizedDataSize()];
        for (String batchId : batchParametersMap.keySet()) {
            BatchParameters batchParameters = batchParametersMap.get(batchId);
            Map<Long, List<Long>> setIndexesToIDsMap = batchParameters.getSetIndexesToIDsMap();
            for (Long setIndex : setIndexesToIDsMap.keySet()) {
                List<Long> setElementIDs = new ArrayList<Long>(setIndexesToIDsMap.get(setIndex));
                setElementIDs.removeAll(params.getBlankLaneIDs());
                int index = 0;
                for (AnalyteType analyteType : contentMap.keySet()) {
                    NormalizationParameter parameter = contentMap.get(analyteType);
                    AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                    List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(
                            analyteTypeDetailsList, analyteTypesArray);
                    List<Long> probeIDsToApply = getProbeIDsToApplyForContentNormalization(filteredAnalyteTypeDetailsList);
                    if (parameter != null && parameter.isEnabled()) {
                        normalizedMatrix = compute(parameter, params, normalizedMatrix, setElementIDs,
                                probeIDsToApply, normalizationFactorValues[index++]);
                    }
                }
            }
        }
        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }

    /**
     * Runs one parameter over one set's columns and the given probe rows. It writes the resulting
     * factors into the supplied row of the factor-value array and returns the new matrix. A fresh
     * empty list is passed as the positive record IDs in both modes.
     */
    private float[][] compute(NormalizationParameter parameter, NormalizationParams params, float[][] normalizedData,
                              List<Long> setElementIDs, List<Long> rowIDs, NormalizationFactorValue[] normalizationFactorValues) {
        IntermediateNormalizationResult intermediateNormalizationResult = normalizeSetByParameter(parameter,
                new ArrayList<List<Long>>(), params.getSampleIDs(), params.getFeatureIDs(), normalizedData,
                setElementIDs, rowIDs);
        fillNormalizationFactorValues(intermediateNormalizationResult, normalizationFactorValues);
        return intermediateNormalizationResult.getData();
    }

    /**
     * Gathers ENDOGENOUS, HOUSEKEEPING and INVARIANT records from mRNA, FUSION and CNV details
     * only, and other analyte types add nothing. Duplicate probe IDs are removed by a linear
     * contains check, and the rest are sorted ascending; probes 8, 4, 8 give [4, 8].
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
     * Like the positive variant, but FUSION details are skipped, so only mRNA and CNV records
     * supply probe IDs.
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

    /**
     * Holds one batch's map from set index to column IDs. Lombok generates both constructors, the
     * getter that the normalization loops use, and a setter. As a non-static inner class, each
     * instance is bound to its enclosing normalizer.
     */
    @AllArgsConstructor
    @Getter
    @Setter
    @NoArgsConstructor
    private class BatchParameters {
        private Map<Long, List<Long>> setIndexesToIDsMap;
    }
}
