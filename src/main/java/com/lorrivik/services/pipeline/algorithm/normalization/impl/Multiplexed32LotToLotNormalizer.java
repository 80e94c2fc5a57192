/*
 * Performs lot-to-lot normalization for 32-plex runs, working at a finer level than whole batches.
 * Each batch id found on the experiment's lanes is split by getSetIndexesToIDsMap into sets of
 * column IDs. Every enabled positive or content parameter is then applied to each set, with blank
 * lanes removed. The float matrix is passed through each call, so later sets see the results of
 * earlier ones. For positive normalization, each sample in a set also gets its own list of
 * positive-control row IDs, read from that sample's column of the source matrix; content
 * normalization passes null in that slot. Target rows are probe IDs of endogenous, housekeeping
 * and invariant records, and factor values are gathered in one row per map entry.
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
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.LaneUtil;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class Multiplexed32LotToLotNormalizer extends AbstractNormalizer {


    public Multiplexed32LotToLotNormalizer(Experiment experiment, Session session) {
        super(experiment, session);
    }


    @Override
    public NormalizationResult doPositiveNormalization(NormalizationParams params) {
        // A HashMap holds the batches, so the order in which batches are processed is not defined
        // and may differ from the order of the lanes.
        Map<String, BatchParameters> batchParametersMap = new HashMap<>();

        final List<String> batchIds = LaneUtil.getUniqueBatchIds(ExperimentUtil.getLanes(experiment));
        for (final String batchId : batchIds) {

            batchParametersMap.put(batchId, new BatchParameters(getSetIndexesToIDsMap(batchId, params.getColumnAnnotations())));
        }
        float[][] normalizedMatrix = params.getNormalizedMatrix();

        final Codeset codeset = experiment.getSingleCodeset();
        final List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset, session);
        Map<AnalyteType, NormalizationParameter> positiveMap = params.getPositiveMap();
        // There is one factor row per positive-map entry, and each row spans the full normalized
        // data width.
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[positiveMap.size()][params.getNormalizedDataSize()];
        for (final String batchId : batchParametersMap.keySet()) {

            BatchParameters batchParameters = batchParametersMap.get(batchId);
            Map<Long, List<Long>> setIndexesToIDsMap = batchParameters.getSetIndexesToIDsMap();
            for (final Long setIndex : setIndexesToIDsMap.keySet()) {

                List<Long> setElementIDs = new ArrayList<>(setIndexesToIDsMap.get(setIndex));
                setElementIDs.removeAll(params.getBlankLaneIDs());

                // The index starts at zero again for every set of every batch, and only enabled
                // parameters advance it. As a result, all sets write into the same rows, in the
                // order of the enabled parameters.
                int index = 0;
                for (AnalyteType analyteType : positiveMap.keySet()) {

                    NormalizationParameter parameter = positiveMap.get(analyteType);
                    AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                    List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);
                    List<Long> probeIDsToApply = getProbeIDsToApplyForPositiveNormalization(filteredAnalyteTypeDetailsList);

                    // Positive controls are ranked from params.getMatrix(), not from the threaded
                    // normalizedMatrix, so earlier normalization steps do not affect which
                    // controls are chosen. This call runs before the enabled check.
                    List<List<Long>> positiveRecordIDs = getPositiveRecordIDs(parameter, params.getRowAnnotations(), params.getMatrix(), params.getSampleIDs(), setElementIDs);

                    if (parameter != null && parameter.isEnabled()) {
                        // The per-sample positive record IDs are passed in the second argument,
                        // lined up with setElementIDs in order.
                        IntermediateNormalizationResult intermediateNormalizationResult = normalizeSetByParameter(parameter, positiveRecordIDs, params.getSampleIDs(), params.getFeatureIDs(), normalizedMatrix, setElementIDs, probeIDsToApply);
                        normalizedMatrix = intermediateNormalizationResult.getData();
                        fillNormalizationFactorValues(intermediateNormalizationResult, normalizationFactorValues[index++]);
                    }
                }
            }
        }
        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }


    @Override
    public NormalizationResult doContentNormalization(NormalizationParams params) {
        Map<String, BatchParameters> batchParametersMap = new HashMap<>();

        final List<String> batchIds = LaneUtil.getUniqueBatchIds(ExperimentUtil.getLanes(experiment));
        for (final String batchId : batchIds) {

            batchParametersMap.put(batchId, new BatchParameters(getSetIndexesToIDsMap(batchId, params.getColumnAnnotations())));
        }
        float[][] normalizedMatrix = params.getNormalizedMatrix();

        final Codeset codeset = experiment.getSingleCodeset();
        final List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);
        Map<AnalyteType, NormalizationParameter> contentMap = params.getContentMap();
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[contentMap.size()][params.getNormalizedDataSize()];
        for (final String batchId : batchParametersMap.keySet()) {

            BatchParameters batchParameters = batchParametersMap.get(batchId);
            Map<Long, List<Long>> setIndexesToIDsMap = batchParameters.getSetIndexesToIDsMap();
            for (final Long setIndex : setIndexesToIDsMap.keySet()) {

                List<Long> setElementIDs = new ArrayList<>(setIndexesToIDsMap.get(setIndex));
                setElementIDs.removeAll(params.getBlankLaneIDs());

                int index = 0;
                for (AnalyteType analyteType : contentMap.keySet()) {

                    NormalizationParameter parameter = contentMap.get(analyteType);
                    AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                    List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);
                    List<Long> probeIDsToApply = getProbeIDsToApplyForContentNormalization(filteredAnalyteTypeDetailsList);
                    // Unlike the positive path, there is no null check here, so every content-map
                    // value must be non-null.
                    if (parameter.isEnabled()) {
                        // Content normalization uses no per-sample positive controls, so null is
                        // passed where the positive path passes its record lists.
                        IntermediateNormalizationResult intermediateNormalizationResult = normalizeSetByParameter(parameter, null, params.getSampleIDs(), params.getFeatureIDs(), normalizedMatrix, setElementIDs, probeIDsToApply);
                        normalizedMatrix = intermediateNormalizationResult.getData();
                        fillNormalizationFactorValues(intermediateNormalizationResult, normalizationFactorValues[index++]);
                    }
                }
            }
        }
        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }


    /**
     * Picks positive-control row IDs for each column in groupElementIDs, using the parameter's
     * housekeeping genes option to decide between all controls and the first three.
     */
    public List<List<Long>> getPositiveRecordIDs(NormalizationParameter parameter, List<RowAnnotation> rowAnnotations, MatrixFloat matrix, List<Long> sampleIDs, List<Long> groupElementIDs) {
        return getAllIDsForPlex32(rowAnnotations, matrix, parameter.getHousekeepingGenesOption(), sampleIDs, groupElementIDs);
    }


    /**
     * Builds one ID list per selected sample, in the order of selectedSampleIDs. Each sample's
     * column is found by its position in allSampleIDs, so both lists must use the same IDs as the
     * matrix columns.
     */
    private List<List<Long>> getAllIDsForPlex32(List<RowAnnotation> rowAnnotations, MatrixFloat matrix, NormalizationParameter.HousekeepingGenesOption type, List<Long> allSampleIDs, List<Long> selectedSampleIDs) {
        final List<List<Long>> result = new LinkedList<>();
        for (Long selectedSampleID : selectedSampleIDs) {
            // indexOf returns -1 when the selected sample is not in allSampleIDs.
            final int index = allSampleIDs.indexOf(selectedSampleID);
            float[] primitiveSlice = matrix.getPrimitiveColumnSlice(index);
            result.add(getIDsForPlex32(rowAnnotations, primitiveSlice, type));
        }
        return result;
    }


    /**
     * Row i of rowAnnotations is paired with matrix[i], so the slice must be in row-annotation
     * order. Only rows whose class name matches the POSITIVE label, ignoring case, are kept.
     */
    private List<Long> getIDsForPlex32(List<RowAnnotation> rowAnnotations, float[] matrix, NormalizationParameter.HousekeepingGenesOption type) {
        List<Long> ids = new ArrayLongList();
        List<IndexContainer> indexContainers = new LinkedList<>();
        for (int i = 0; i < rowAnnotations.size(); i++) {
            RowAnnotation rowAnnotation = rowAnnotations.get(i);
            if (rowAnnotation.getClassName().equalsIgnoreCase(ClassCode.POSITIVE.getLabel())) {
                indexContainers.add(new IndexContainer(matrix[i], rowAnnotation.getPrimaryId()));
            }
        }
        // Sorting uses IndexContainer's natural order, which pairs each value with its primary ID.
        // This order decides which controls count as the first three below.
        Collections.sort(indexContainers);
        if (type == NormalizationParameter.HousekeepingGenesOption.All) {
            for (IndexContainer indexContainer : indexContainers) {
                ids.add(indexContainer.getId());
            }
        } else {
            // only the first three positive controls after sorting
            for (int i = 0; i < 3; i++) {
                ids.add(indexContainers.get(i).getId());
            }
        }
        // The chosen IDs are re-sorted ascending by ID. For example, if the ranked controls are
        // 12, 10, 13, 11, the three-control option keeps 12, 10, 13 and returns [10, 12, 13].
        Collections.sort(ids);
        return ids;
    }


    /**
     * Collects probe IDs rather than record IDs, so records that share a probe give one ID. Only
     * CNV, mRNA and FUSION details contribute, using their endogenous, housekeeping and invariant
     * records. Duplicates are dropped and the result is sorted ascending.
     */
    private List<Long> getProbeIDsToApplyForPositiveNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        List<CodesetRecord> codesetRecords = new ArrayList<>();
        for (final AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            switch (analyteType) {
                case CNV:
                case mRNA:
                case FUSION: {
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.INVARIANT));
                    break;
                }
            }
        }
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            final long id = codesetRecord.getProbe().getId();
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        return ids;
    }


    /**
     * Matches the positive probe picker except that FUSION is left out, so only CNV and mRNA
     * records give target rows for content normalization.
     */
    private List<Long> getProbeIDsToApplyForContentNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        List<CodesetRecord> codesetRecords = new ArrayList<>();
        for (final AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {

            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            switch (analyteType) {
                case CNV:
                case mRNA: {
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.INVARIANT));
                    break;
                }
            }
        }
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            final long id = codesetRecord.getProbe().getId();
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        return ids;
    }


    /**
     * Holds one batch's map from set index to the column IDs in that set. The positive and content
     * paths each build one per batch id and read back only the map.
     */
    private class BatchParameters {

        private Map<Long, List<Long>> setIndexesToIDsMap;

        public Map<Long, List<Long>> getSetIndexesToIDsMap() {
            return setIndexesToIDsMap;
        }

        public void setSetIndexesToIDsMap(Map<Long, List<Long>> setIndexesToIDsMap) {
            this.setIndexesToIDsMap = setIndexesToIDsMap;
        }


        public BatchParameters() {
        }

        /**
         * This annotation names the constructor argument as the setIndexesToIDsMap property, so
         * java.beans tools can rebuild an instance through this constructor.
         */
        @ConstructorProperties({"setIndexesToIDsMap"})
        public BatchParameters(Map<Long, List<Long>> setIndexesToIDsMap) {
            this.setIndexesToIDsMap = setIndexesToIDsMap;
        }

    }


}
