/*
 * Normalizes a data matrix across all data-cube columns as one set, for both positive and content
 * normalization. Each public method reads the experiment's single codeset, removes blank-lane IDs
 * once, and for each enabled parameter selects the codeset records whose class codes suit the
 * parameter's analyte types. Those records yield probe IDs in cross-RLF experiments and codeset
 * record IDs otherwise, and they are passed with the matrix to compute, which runs the inherited
 * normalizeSetByParameter and stores its factors in one row of the factor array. Each parameter
 * works on the matrix the previous one returned. Analyte types come from an override that can add
 * types shared through a JSON string, and protein and SNV records are included alongside
 * nucleic-acid ones.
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
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class RegularNormalizer extends AbstractNormalizer {

    public RegularNormalizer(Experiment experiment, Session session) {
        super(experiment, session);
    }

    @Override
    public NormalizationResult doPositiveNormalization(NormalizationParams params) {
        float[][] normalizedMatrix = params.getNormalizedMatrix();

        Codeset codeset = experiment.getSingleCodeset();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);

        Map<AnalyteType, NormalizationParameter> positiveMap = params.getPositiveMap();

        // One row per map entry; rows are consumed only by enabled parameters, so with two entries
        // of which only the second is enabled, row 0 holds its factors and row 1 keeps only null
        // entries.
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[positiveMap.size()][params.getNormalizedDataSize()];

        // All columns of the data cube form a single set, copied so that removing blank lanes
        // leaves the cube's ID column unchanged; e.g. columns [1, 2, 3] with blank lane [2] give
        // [1, 3].
        List<Long> setElementIDs = new ArrayList<>(params.getDataCube().getColumnsInfo().getIdColumn());
        setElementIDs.removeAll(params.getBlankLaneIDs()); // Don't involve blank lanes data

        // Advanced only after an enabled parameter is computed, so factor rows stay packed in the
        // order enabled parameters occur.
        int index = 0;
        for (AnalyteType analyteType : positiveMap.keySet()) {
            NormalizationParameter parameter = positiveMap.get(analyteType);

            AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
            List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);

            // The cross-RLF flag decides whether the returned IDs are probe IDs or codeset record
            // IDs, which must match the kind of row ID held by the matrix.
            List<Long> recordIDsToApply = getRecordIDsToApplyForPositiveNormalization(filteredAnalyteTypeDetailsList, experiment.isCrossRLF());

            if (parameter != null && parameter.isEnabled()) {
                // Each enabled parameter replaces normalizedMatrix, so later parameters build on
                // earlier results in the map's key iteration order.
                normalizedMatrix = compute(parameter, params, normalizedMatrix, setElementIDs, recordIDsToApply, normalizationFactorValues[index++]);
            }
        }

        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }

    @Override
    public NormalizationResult doContentNormalization(NormalizationParams params) {
        float[][] normalizedData = params.getNormalizedMatrix();

        Codeset codeset = experiment.getSingleCodeset();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);

        Map<AnalyteType, NormalizationParameter> contentMap = params.getContentMap();

        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[contentMap.size()][params.getNormalizedDataSize()];

        List<Long> setElementIDs = new ArrayList<>(params.getDataCube().getColumnsInfo().getIdColumn());
        setElementIDs.removeAll(params.getBlankLaneIDs()); // Don't involve blank lanes data

        int index = 0;
        for (AnalyteType analyteType : contentMap.keySet()) {
            NormalizationParameter parameter = contentMap.get(analyteType);

            AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
            List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);

            List<Long> recordIDsToApply = getRecordIDsToApplyForContentNormalization(filteredAnalyteTypeDetailsList, experiment.isCrossRLF());

            if (parameter != null && parameter.isEnabled()) {
                normalizedData = compute(parameter, params, normalizedData, setElementIDs, recordIDsToApply, normalizationFactorValues[index++]);
            }
        }

        return new NormalizationResult(normalizedData, normalizationFactorValues);
    }

    /**
     * Normalizes the all-columns set over the chosen row IDs, passing a fresh empty list each
     * time, then copies the factors into the given row and returns the updated matrix.
     */
    private float[][] compute(NormalizationParameter parameter, NormalizationParams params,
                              float[][] normalizedMatrix, List<Long> setElementIDs, List<Long> rowIDs,
                              NormalizationFactorValue[] normalizationFactorValues) {
        IntermediateNormalizationResult intermediateNormalizationResult =
                normalizeSetByParameter(parameter, new ArrayList<>(), params.getSampleIDs(),
                        params.getFeatureIDs(), normalizedMatrix, setElementIDs, rowIDs);
        fillNormalizationFactorValues(intermediateNormalizationResult, normalizationFactorValues);
        return intermediateNormalizationResult.getData();
    }

    /**
     * Starts with the parameter's own analyte type and, when the parameter is shared, appends the
     * types parsed from its JSON string, so a parameter for mRNA shared with CNV selects details
     * of both types.
     */
    @Override
    protected AnalyteType[] getAnalyteTypes(NormalizationParameter parameter) {
        List<AnalyteType> analyteTypes = new ArrayList<>();
        analyteTypes.add(parameter.getAnalyteType());
        if (parameter.isSharedBetweenSomeAnalyteTypes()) {
            analyteTypes.addAll(AnalyteTypeUtil.fromJSON(parameter.getAnalyteTypesAsString()));
        }
        return analyteTypes.toArray(new AnalyteType[analyteTypes.size()]);
    }

    /**
     * Picks records by analyte type: proteins keep protein, cell-norm and negative protein codes;
     * mRNA, CNV, miRNA and FUSION keep endogenous, housekeeping, invariant, ligation and spike-in
     * codes; SNV keeps its full range of SNP and SNV codes; other types add nothing.
     */
    private List<Long> getRecordIDsToApplyForPositiveNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList, boolean probeLevel) {
        List<CodesetRecord> codesetRecords = new ArrayList<>();

        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();

            switch (analyteType) {
                case PROTEIN:
                    codesetRecords.addAll(
                            CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                                    ClassCode.PROTEIN, ClassCode.PROTEIN_CELL_NORM, ClassCode.PROTEIN_NEG));
                    break;
                case mRNA:
                case CNV:
                case miRNA:
                case FUSION:
                    codesetRecords.addAll(
                            CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                                    ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.INVARIANT,
                                    ClassCode.LIGATION, ClassCode.SPIKEIN));
                    break;
                case SNV:
                    // Positive normalization takes every SNP and SNV class, including the PCR,
                    // sensitivity, specificity, UDG, input, negative and positive controls.
                    codesetRecords.addAll(
                            CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                                    ClassCode.SNP_WT, ClassCode.SNP_MUT, ClassCode.SNP_PCR_CTL,
                                    ClassCode.SNP_SENS_CTL, ClassCode.SNP_SPEC_CTL, ClassCode.SNP_UDG_CTL,
                                    ClassCode.SNP_INPUT_CTL, ClassCode.SNP_NEG, ClassCode.SNP_POS,
                                    ClassCode.SNV_WT, ClassCode.SNV_MUT, ClassCode.SNV_PCR_CTL,
                                    ClassCode.SNV_SENS_CTL, ClassCode.SNV_SPEC_CTL, ClassCode.SNV_UDG_CTL,
                                    ClassCode.SNV_INPUT_CTL, ClassCode.SNV_NEG, ClassCode.SNV_POS,
                                    ClassCode.SNV_REF, ClassCode.SNV_VAR));
                    break;
                default:
                    break;
            }
        }

        // Cross-RLF experiments are matched by probe ID, others by codeset record ID
        List<Long> ids = new ArrayLongList();
        // Unlike the multiplexed selection there is no de-duplication, so at probe level two
        // records sharing probe 7 yield [7, 7]; record IDs are distinct per record.
        for (CodesetRecord codesetRecord : codesetRecords) {
            if (probeLevel) {
                ids.add(codesetRecord.getProbe().getId());
            } else {
                ids.add(codesetRecord.getId());
            }
        }
        // IDs are returned in ascending order whichever kind was collected.
        Collections.sort(ids);

        return ids;
    }

    /**
     * Same as the positive selection except that FUSION records are left out and SNV keeps fewer
     * class codes.
     */
    private List<Long> getRecordIDsToApplyForContentNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList, boolean probeLevel) {
        List<CodesetRecord> codesetRecords = new ArrayList<>();

        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            switch (analyteType) {
                case PROTEIN:
                    codesetRecords.addAll(
                            CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                                    ClassCode.PROTEIN, ClassCode.PROTEIN_CELL_NORM, ClassCode.PROTEIN_NEG));
                    break;
                case mRNA:
                case CNV:
                case miRNA:
                    codesetRecords.addAll(
                            CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                                    ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.INVARIANT,
                                    ClassCode.LIGATION, ClassCode.SPIKEIN));
                    break;
                case SNV:
                    // Content normalization keeps only wild-type, mutant and input-control SNP and
                    // SNV codes plus SNV reference and variant, dropping the PCR, sensitivity,
                    // specificity, UDG, negative and positive controls used for positive
                    // normalization.
                    codesetRecords.addAll(
                            CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                                    ClassCode.SNP_WT, ClassCode.SNP_MUT, ClassCode.SNP_INPUT_CTL,
                                    ClassCode.SNV_WT, ClassCode.SNV_MUT, ClassCode.SNV_INPUT_CTL,
                                    ClassCode.SNV_REF, ClassCode.SNV_VAR));
                    break;
                default:
                    break;
            }
        }

        // Cross-RLF experiments are matched by probe ID, others by codeset record ID
        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            if (probeLevel) {
                ids.add(codesetRecord.getProbe().getId());
            } else {
                ids.add(codesetRecord.getId());
            }
        }
        // Sorted so that both selections return their IDs in the same ascending order regardless
        // of record load order.
        Collections.sort(ids);

        return ids;
    }

}
