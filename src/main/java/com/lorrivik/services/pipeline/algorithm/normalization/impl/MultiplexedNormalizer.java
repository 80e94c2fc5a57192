/*
 * Normalizes a data matrix separately within each column set taken from the column annotations,
 * for both positive and content normalization. Each public method reads the experiment's single
 * codeset, removes blank-lane IDs from every set, and for each enabled parameter picks the sorted,
 * de-duplicated probe IDs of qualifying codeset records. It then hands the set, those rows and the
 * matrix to compute, which runs the inherited normalizeSetByParameter and copies its factors into
 * one row of the factor array. The matrix returned by each call feeds the next, so all sets and
 * parameters act in sequence on one evolving matrix. The Hibernate session given to the
 * constructor is passed along when codeset records are loaded.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class MultiplexedNormalizer extends AbstractNormalizer {

    public MultiplexedNormalizer(Experiment experiment, Session session) {
        super(experiment, session);
    }

    @Override
    public NormalizationResult doPositiveNormalization(NormalizationParams params) {
        // Each key is a set index and its list holds the column IDs in that set, e.g. {0: [11, 12,
        // 13], 1: [21, 22]}; every set is normalized on its own.
        Map<Long, List<Long>> setIndexesToIDsMap = getSetIndexesToIDsMap(params.getColumnAnnotations());
        float[][] normalizedMatrix = params.getNormalizedMatrix();

        Codeset codeset = experiment.getSingleCodeset();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);

        Map<AnalyteType, NormalizationParameter> positiveMap = params.getPositiveMap();

        // One row per map entry, each as wide as the normalized data. Rows are taken only by
        // enabled parameters, so with three entries where the second is disabled, rows 0 and 1 are
        // filled and row 2 keeps only null entries.
        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[positiveMap.size()][params.getNormalizedDataSize()];

        for (Long setIndex : setIndexesToIDsMap.keySet()) {
            // The list is copied before removeAll so that the map's own lists are left untouched;
            // with blank lanes [12], set 0 above is normalized over [11, 13] only.
            List<Long> setElementIDs = new ArrayList<>(setIndexesToIDsMap.get(setIndex));
            setElementIDs.removeAll(params.getBlankLaneIDs()); // Don't involve blank lanes data

            // The index restarts for every set, so the first enabled parameter of set 0 and of set
            // 1 both write into row 0 of the factor array.
            int index = 0;
            for (AnalyteType analyteType : positiveMap.keySet()) {
                NormalizationParameter parameter = positiveMap.get(analyteType);

                AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);

                List<Long> probeIDsToApply = getProbeIDsToApplyForPositiveNormalization(filteredAnalyteTypeDetailsList);

                if (parameter != null && parameter.isEnabled()) {
                    // The result replaces normalizedMatrix, so the next parameter, and the next
                    // set, work on the already normalized values, in the map's key iteration
                    // order.
                    normalizedMatrix = compute(parameter, params, normalizedMatrix, setElementIDs, probeIDsToApply, normalizationFactorValues[index++]);
                }
            }
        }

        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }

    @Override
    public NormalizationResult doContentNormalization(NormalizationParams params) {
        Map<Long, List<Long>> setIndexesToIDsMap = getSetIndexesToIDsMap(params.getColumnAnnotations());
        float[][] normalizedMatrix = params.getNormalizedMatrix();

        Codeset codeset = experiment.getSingleCodeset();
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);

        Map<AnalyteType, NormalizationParameter> contentMap = params.getContentMap();

        NormalizationFactorValue[][] normalizationFactorValues = new NormalizationFactorValue[contentMap.size()][params.getNormalizedDataSize()];

        for (Long setIndex : setIndexesToIDsMap.keySet()) {
            List<Long> setElementIDs = new ArrayList<>(setIndexesToIDsMap.get(setIndex));
            setElementIDs.removeAll(params.getBlankLaneIDs()); // Don't involve blank lanes data

            int index = 0;
            for (AnalyteType analyteType : contentMap.keySet()) {
                NormalizationParameter parameter = contentMap.get(analyteType);

                AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
                List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);

                List<Long> probeIDsToApply = getProbeIDsToApplyForContentNormalization(filteredAnalyteTypeDetailsList);

                if (parameter != null && parameter.isEnabled()) {
                    normalizedMatrix = compute(parameter, params, normalizedMatrix, setElementIDs, probeIDsToApply, normalizationFactorValues[index++]);
                }
            }
        }

        return new NormalizationResult(normalizedMatrix, normalizationFactorValues);
    }

    /**
     * Passes a fresh empty list as the second argument on every call, normalizes only the given
     * set columns over the given row IDs, writes the resulting factors into the supplied row, and
     * returns the new matrix.
     */
    private float[][] compute(NormalizationParameter parameter, NormalizationParams params,
                              float[][] normalizedData, List<Long> setElementIDs, List<Long> rowIDs,
                              NormalizationFactorValue[] normalizationFactorValues) {
        IntermediateNormalizationResult intermediateNormalizationResult =
                normalizeSetByParameter(parameter, new ArrayList<>(), params.getSampleIDs(),
                        params.getFeatureIDs(), normalizedData, setElementIDs, rowIDs);
        fillNormalizationFactorValues(intermediateNormalizationResult, normalizationFactorValues);
        return intermediateNormalizationResult.getData();
    }

    /**
     * Only mRNA, FUSION and CNV details contribute records, restricted to endogenous, housekeeping
     * and invariant class codes; any other analyte type adds nothing, and an empty input yields an
     * empty list.
     */
    private List<Long> getProbeIDsToApplyForPositiveNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        List<CodesetRecord> codesetRecords = new ArrayList<>();

        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();

            switch (analyteType) {
                case mRNA:
                case FUSION:
                case CNV:
                    codesetRecords.addAll(
                            CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                                    ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.INVARIANT));
                    break;
                default:
                    break;
            }
        }

        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            long id = codesetRecord.getProbe().getId();
            // Records are matched by probe, and several records may share one, so duplicates are
            // skipped: probes 7, 3, 7 give [3, 7] after the sort. The contains check scans the
            // list, so cost grows with the square of the record count.
            if (!ids.contains(id))
                ids.add(id);
        }
        Collections.sort(ids);

        return ids;
    }

    /**
     * Same as the positive selection except that FUSION records are left out.
     */
    private List<Long> getProbeIDsToApplyForContentNormalization(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        List<CodesetRecord> codesetRecords = new ArrayList<>();

        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            switch (analyteType) {
                case mRNA:
                case CNV:
                    codesetRecords.addAll(
                            CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                                    ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.INVARIANT));
                    break;
                default:
                    break;
            }
        }

        List<Long> ids = new ArrayLongList();
        for (CodesetRecord codesetRecord : codesetRecords) {
            long id = codesetRecord.getProbe().getId();
            if (!ids.contains(id))
                ids.add(id);
        }
        Collections.sort(ids);

        return ids;
    }

}
