/*
 * Applies positive-control and content normalization one batch at a time. Column annotations are
 * grouped by batch id, and blank lanes are dropped from each batch. Every enabled parameter in the
 * positive or content map is then applied to that batch's columns, over codeset record IDs picked
 * by analyte type and class code. The float matrix is passed through every call, so each step
 * works on the output of the step before it. SNV parameters go to a new SNVNormalizer that shares
 * this experiment and session; all other parameters use the inherited normalizeSetByParameter.
 * Factor values are collected in one row per map entry and returned with the final matrix.
 */
package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.annotation.ColumnAnnotation;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class LotToLotNormalizer extends AbstractNormalizer {


    public LotToLotNormalizer(Experiment experiment, Session session) {
        super(experiment, session);
    }


    @Override
    public NormalizationResult doPositiveNormalization(NormalizationParams params) {
        // The map is a TreeMap, so batches are processed in sorted batch-id order. Within a batch,
        // column IDs keep the order of the annotations.
        Map<String, List<Long>> batchIdToIDsMap = getBatchIdToIDsMap(params.getColumnAnnotations());
        float[][] normalizedMatrix = params.getNormalizedMatrix();

        final Codeset codeset = experiment.getSingleCodeset();
        final List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);
        Map<AnalyteType, NormalizationParameter> positiveMap = params.getPositiveMap();
        // There is one row per positive-map entry, and each row is as wide as the normalized data.
        // Rows are taken in the order of enabled parameters only. For example, with two entries
        // where only the second is enabled, row 0 gets its factors and row 1 is never written, so
        // its elements stay null.
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[positiveMap.size()][params.getNormalizedDataSize()];
        for (String batchId : batchIdToIDsMap.keySet()) {
            // The batch's list is copied so that removing blank lanes does not change the lists
            // held in the map.
            List<Long> setElementIDs = new ArrayList<>(batchIdToIDsMap.get(batchId));
            setElementIDs.removeAll(params.getBlankLaneIDs());
            // The row index starts at zero again for each batch, so every batch writes its factors
            // into the same row arrays.
            int index = 0;
            for (AnalyteType analyteType : positiveMap.keySet()) {

                NormalizationParameter parameter = positiveMap.get(analyteType);
                AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);
                List<Long> probeIDsToApply = getCodesetRecordIDsToApplyForPositiveNormalization(filteredAnalyteTypeDetailsList);
                if (parameter != null && parameter.isEnabled()) {
                    // The returned matrix replaces normalizedMatrix, so the next parameter or
                    // batch starts from this result rather than from the input matrix.
                    normalizedMatrix = compute(parameter, params, normalizedMatrix, setElementIDs, probeIDsToApply, normalizationFactorValues[index++]);
                }
            }
        }
        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }


    @Override
    public NormalizationResult doContentNormalization(final NormalizationParams params) {
        // Follows the same flow as the positive path, except that it uses the content map and a
        // record picker that leaves out FUSION records.
        Map<String, List<Long>> batchIdToIDsMap = getBatchIdToIDsMap(params.getColumnAnnotations());
        float[][] normalizedMatrix = params.getNormalizedMatrix();

        final Codeset codeset = experiment.getSingleCodeset();
        final List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);
        Map<AnalyteType, NormalizationParameter> contentMap = params.getContentMap();
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[contentMap.size()][params.getNormalizedDataSize()];
        for (String batchId : batchIdToIDsMap.keySet()) {
            List<Long> setElementIDs = new ArrayList<>(batchIdToIDsMap.get(batchId));
            setElementIDs.removeAll(params.getBlankLaneIDs());

            int index = 0;
            for (AnalyteType analyteType : contentMap.keySet()) {

                NormalizationParameter parameter = contentMap.get(analyteType);
                AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);
                List<Long> probeIDsToApply = getCodesetRecordIDsToApplyForContentNormalization(filteredAnalyteTypeDetailsList);
                if (parameter != null && parameter.isEnabled()) {
                    normalizedMatrix = compute(parameter, params, normalizedMatrix, setElementIDs, probeIDsToApply, normalizationFactorValues[index++]);
                }
            }
        }
        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }


    /**
     * Runs one parameter over one set of columns and one set of rows, then copies the factors into
     * the given row. SNV parameters are sent to a new SNVNormalizer, and all others go to the
     * inherited method. Both receive an empty list in the second argument.
     */
    private float[][] compute(NormalizationParameter parameter, NormalizationParams params, float[][] normalizedData, List<Long> setElementIDs, List<Long> rowIDs, NormalizationFactorValue[] normalizationFactorValues) {
        IntermediateNormalizationResult intermediateNormalizationResult;
        if (parameter.getAnalyteType() == AnalyteType.SNV) {
            intermediateNormalizationResult = new SNVNormalizer(experiment, session).normalizeSetByParameter(parameter, new ArrayList<>(), params.getSampleIDs(), params.getFeatureIDs(), normalizedData, setElementIDs, rowIDs);
        } else {
            intermediateNormalizationResult = normalizeSetByParameter(parameter, new ArrayList<>(), params.getSampleIDs(), params.getFeatureIDs(), normalizedData, setElementIDs, rowIDs);
        }
        // The factor row is filled from the intermediate result before its data is returned, so
        // the caller sees the factors and the matrix from the same run.
        fillNormalizationFactorValues(intermediateNormalizationResult, normalizationFactorValues);
        return intermediateNormalizationResult.getData();
    }


    /**
     * Collects record IDs for positive normalization. CNV, mRNA, miRNA and FUSION details add
     * their endogenous, housekeeping, invariant, ligation and spike-in records. PROTEIN details
     * add their three protein class codes. Any other analyte type adds nothing, because the switch
     * has no default.
     */
    private List<Long> getCodesetRecordIDsToApplyForPositiveNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        List<CodesetRecord> codesetRecords = new ArrayList<>();
        for (final AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            switch (analyteType) {
                case CNV:
                case mRNA:
                case miRNA:
                case FUSION: {
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.INVARIANT, ClassCode.LIGATION, ClassCode.SPIKEIN));
                    break;
                }
                case PROTEIN: {
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), ClassCode.PROTEIN, ClassCode.PROTEIN_CELL_NORM, ClassCode.PROTEIN_NEG));
                    break;
                }
            }
        }
        // Duplicates are skipped with a linear contains check, and the result is sorted ascending.
        // For example, IDs 7, 3, 7 become [3, 7].
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            final long id = codesetRecord.getId();
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        return ids;
    }


    /**
     * Differs from the positive picker only in leaving out FUSION, so FUSION details contribute no
     * rows to content normalization.
     */
    private List<Long> getCodesetRecordIDsToApplyForContentNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        List<CodesetRecord> codesetRecords = new ArrayList<>();
        for (final AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            switch (analyteType) {
                case CNV:
                case mRNA:
                case miRNA: {
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.INVARIANT, ClassCode.LIGATION, ClassCode.SPIKEIN));
                    break;
                }
                case PROTEIN: {
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), ClassCode.PROTEIN, ClassCode.PROTEIN_CELL_NORM, ClassCode.PROTEIN_NEG));
                    break;
                }
            }
        }
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            final long id = codesetRecord.getId();
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        return ids;
    }


    /**
     * Groups each annotation's primary ID under its batch id, creating the list on first sight.
     * For example, annotations (A,1), (B,2), (A,3) give {A:[1,3], B:[2]}. A null batch id makes
     * the TreeMap throw.
     */
    private Map<String, List<Long>> getBatchIdToIDsMap(List<ColumnAnnotation> columnAnnotations) {
        Map<String, List<Long>> batchIdToIDsMap = new TreeMap<>();
        for (final ColumnAnnotation columnAnnotation : columnAnnotations) {
            final String setIndex = columnAnnotation.getBatchId();
            batchIdToIDsMap.putIfAbsent(setIndex, new ArrayList<Long>());
            batchIdToIDsMap.get(setIndex).add(columnAnnotation.getPrimaryId());
        }
        return batchIdToIDsMap;
    }


}
