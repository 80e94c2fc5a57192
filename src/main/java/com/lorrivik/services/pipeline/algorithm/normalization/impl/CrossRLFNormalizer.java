/*
 * Normalization for cross-RLF experiments, where features are identified by probe ID. Positive and
 * content normalization follow the same path: group sample columns into sets, drop blank lanes,
 * and for each enabled parameter build the list of probe rows to scale from the codesets' shared
 * analyte types. That list is passed to the inherited normalizeSetByParameter. Each call works on
 * the matrix left by the previous one, and factor records are merged into one row per enabled
 * parameter. The two paths differ only in the probe class codes chosen per analyte type.
 */
package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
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

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

import static com.lorrivik.model.ClassCode.*;

public class CrossRLFNormalizer extends AbstractNormalizer {

    public CrossRLFNormalizer(Experiment experiment, Session session) {
        super(experiment, session);
    }

    /**
     * Applies every enabled positive-control parameter to every set in turn; each parameter scales
     * the matrix produced by the parameters and sets before it.
     */
    @Override
    public NormalizationResult doPositiveNormalization(NormalizationParams params) {
        Map<Long, List<Long>> setIndexesToIDsMap = getSetIndexesToIDsMap(params.getColumnAnnotations());
        float[][] normalizedMatrix = params.getNormalizedMatrix();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getCommonAnalyteTypeDetails(experiment.getCodesets());
        Map<AnalyteType, NormalizationParameter> positiveMap = params.getPositiveMap();
        // One row of factor records per map entry, each as wide as the data, so a set only fills
        // the slots of its own sample columns.
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[positiveMap.size()][params.getNormalizedDataSize()];
        for (Long setIndex : setIndexesToIDsMap.keySet()) {
            List<Long> setElementIDs = new ArrayList<>(setIndexesToIDsMap.get(setIndex));
            // Blank lanes are neither used for averaging nor scaled.
            setElementIDs.removeAll(params.getBlankLaneIDs());
            // The row counter restarts for each set, so a given parameter writes to the same row
            // for every set, provided the map iterates in the same order each time.
            int index = 0;
            for (AnalyteType analyteType : positiveMap.keySet()) {
                NormalizationParameter parameter = positiveMap.get(analyteType);
                AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);
                List<Long> probeIDsToApply = getProbeIDsToApplyForPositiveNormalization(filteredAnalyteTypeDetailsList);
                // The row counter advances only for enabled parameters, so rows are packed by
                // enabled parameter and trailing rows can stay all null.
                if (parameter != null && parameter.isEnabled()) {
                    normalizedMatrix = compute(parameter, params, normalizedMatrix, setElementIDs,
                            probeIDsToApply, normalizationFactorValues[index++]);
                }
            }
        }
        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }

    /**
     * Same flow as positive normalization, using the content parameters and the content probe
     * selection.
     */
    @Override
    public NormalizationResult doContentNormalization(NormalizationParams params) {
        Map<Long, List<Long>> setIndexesToIDsMap = getSetIndexesToIDsMap(params.getColumnAnnotations());
        float[][] normalizedMatrix = params.getNormalizedMatrix();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getCommonAnalyteTypeDetails(experiment.getCodesets());
        Map<AnalyteType, NormalizationParameter> contentMap = params.getContentMap();
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[contentMap.size()][params.getNormalizedDataSize()];
        for (Long setIndex : setIndexesToIDsMap.keySet()) {
            List<Long> setElementIDs = new ArrayList<>(setIndexesToIDsMap.get(setIndex));
            setElementIDs.removeAll(params.getBlankLaneIDs());
            int index = 0;
            for (AnalyteType analyteType : contentMap.keySet()) {
                NormalizationParameter parameter = contentMap.get(analyteType);
                AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);
                List<Long> probeIDsToApply = getProbeIDsToApplyForContentNormalization(filteredAnalyteTypeDetailsList);
                if (parameter != null && parameter.isEnabled()) {
                    normalizedMatrix = compute(parameter, params, normalizedMatrix, setElementIDs, probeIDsToApply,
                            normalizationFactorValues[index++]);
                }
            }
        }
        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }

    /**
     * Maps set members to the filtered columns and the chosen probe IDs to the rows to scale;
     * sample IDs index matrix columns and feature IDs index matrix rows.
     */
    private float[][] compute(NormalizationParameter parameter, NormalizationParams params,
                              float[][] normalizedData, List<Long> setElementIDs, List<Long> rowIDs,
                              NormalizationFactorValue[] normalizationFactorValues) {
        // An empty per-column positive list is passed, so factor rows always come from the
        // parameter's own codeset records.
        IntermediateNormalizationResult intermediateNormalizationResult = normalizeSetByParameter(parameter, new ArrayList<>(),
                params.getSampleIDs(), params.getFeatureIDs(), normalizedData, setElementIDs, rowIDs);
        // Merges this set's records into the parameter's shared row without clearing slots set by
        // other sets.
        fillNormalizationFactorValues(intermediateNormalizationResult, normalizationFactorValues);
        return intermediateNormalizationResult.getData();
    }


    /**
     * Selects the probes that positive factors are applied to, by analyte type; FUSION is included
     * here, as are the SNV and SNP control classes.
     */
    private List<Long> getProbeIDsToApplyForPositiveNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        List<CodesetRecord> codesetRecords = new ArrayList<>();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            // Analyte types without a case add no probes, so their features are never scaled.
            switch (analyteType) {
                case mRNA:
                case CNV:
                case miRNA:
                case FUSION:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), ENDOGENOUS, HOUSEKEEPING, INVARIANT));
                    break;
                case PROTEIN:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), PROTEIN, PROTEIN_CELL_NORM, PROTEIN_NEG));
                    break;
                case SNV:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                            SNP_WT, SNP_MUT, SNP_PCR_CTL, SNP_SENS_CTL, SNP_SPEC_CTL, SNP_UDG_CTL, SNP_INPUT_CTL, SNP_NEG, SNP_POS,
                            SNV_WT, SNV_MUT, SNV_PCR_CTL, SNV_SENS_CTL, SNV_SPEC_CTL, SNV_UDG_CTL, SNV_INPUT_CTL, SNV_NEG, SNV_POS,
                            SNV_REF, SNV_VAR));
            }
        }
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            // Rows are identified by probe ID, matching the feature IDs used to index the matrix.
            ids.add(codesetRecord.getProbe().getId());
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Selects the probes that content factors are applied to; unlike positive normalization it
     * leaves out FUSION and limits SNV to wild-type, mutant, input-control, reference and variant
     * classes.
     */
    private List<Long> getProbeIDsToApplyForContentNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        List<CodesetRecord> codesetRecords = new ArrayList<>();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            switch (analyteType) {
                case mRNA:
                case CNV:
                case miRNA:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), ENDOGENOUS, HOUSEKEEPING, INVARIANT));
                    break;
                case PROTEIN:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session), PROTEIN, PROTEIN_CELL_NORM, PROTEIN_NEG));
                    break;
                case SNV:
                    codesetRecords.addAll(CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                            AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                            SNP_WT, SNP_MUT, SNP_INPUT_CTL, SNV_WT, SNV_MUT, SNV_INPUT_CTL, SNV_REF, SNV_VAR));
            }
        }
        // Probe IDs are sorted in ascending order, the same ordering getIDs uses.
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            ids.add(codesetRecord.getProbe().getId());
        }
        Collections.sort(ids);
        return ids;
    }
}
