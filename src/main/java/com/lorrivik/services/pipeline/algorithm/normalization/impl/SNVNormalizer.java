package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.google.common.collect.Lists;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.QCFlag;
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
import com.lorrivik.services.util.MatrixUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * @see AbstractNormalizer
 * Extended functionality to perform content normalization per single SNV analyte type parameter.
 * Content normalization is done as follows:
 * per each column we multiply each row value by the ratio of the global geometric mean
 * to the column geometric mean
 */
public class SNVNormalizer extends AbstractNormalizer {

    /**
     * Keeps the experiment and session in the base class; the session is later used to load
     * codeset records for SNV analyte type details.
     */
    public SNVNormalizer(final Experiment experiment, final Session session) {
        super(experiment, session);
    }

    /**
     * Positive normalization changes nothing here: the input matrix is returned unchanged, with an
     * all-null factor table of one row per content parameter and one column per data column.
     */
    @Override
    public NormalizationResult doPositiveNormalization(final NormalizationParams params) {
        return new NormalizationResult(params.getNormalizedMatrix(),
                new NormalizationFactorValue[params.getContentMap().size()][params.getNormalizedDataSize()]);
    }

    /**
     * Parameters run in the map's key order, but a factor row is used only for an enabled
     * parameter. Rows for disabled or null parameters stay null at the end of the table.
     */
    @Override
    public NormalizationResult doContentNormalization(final NormalizationParams params) {
        // normalized data
        float[][] normalizedData = params.getNormalizedMatrix();
        // codeset
        final Codeset codeset = this.experiment.getSingleCodeset();
        // codeset analyte type details list
        final List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);
        // normalization parameters by analyte type
        final Map<AnalyteType, NormalizationParameter> contentMap = params.getContentMap();
        // normalization factor values
        final NormalizationFactorValue[][] normalizationFactorValues =
                new NormalizationFactorValue[contentMap.size()][params.getNormalizedDataSize()];
        // filtered column IDs : it is all columns IDs except Blank Lanes
        final List<Long> setElementIDs = new ArrayList<Long>(params.getDataCube().getColumnsInfo().getIdColumn());
        // Blank lanes are left out of the geometric means and are never scaled. Their factor
        // entries stay null.
        setElementIDs.removeAll(params.getBlankLaneIDs());
        // counter
        int index = 0;
        // iterate on normalization parameters
        for (final AnalyteType analyteType : contentMap.keySet()) {
            // normalization parameter
            final NormalizationParameter parameter = contentMap.get(analyteType);
            if (parameter == null) {
                continue;
            }
            // analyte type array for content normalization
            final AnalyteType[] analyteTypesArray = getAnalyteTypes(parameter);
            // analyte type details list for content normalization
            final List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList =
                    AnalyteTypeDetailsUtil.findAllByAnalyteType(analyteTypeDetailsList, analyteTypesArray);
            // record IDs for content normalization
            final List<Long> recordIDsToApply =
                    getRecordIDsToApplyForContentNormalization(filteredAnalyteTypeDetailsList, this.experiment.isCrossRLF());
            // normalize
            if (parameter != null && parameter.isEnabled()) {
                // The matrix returned by each parameter feeds the next, so later parameters work
                // on data already scaled by earlier ones.
                normalizedData = compute(parameter, params, normalizedData,
                        setElementIDs, recordIDsToApply, normalizationFactorValues[index++]);
            }
        }
        // return result
        return new NormalizationResult(normalizedData, normalizationFactorValues);
    }

    /**
     * Compute normalization for the given parameter.
     * @param parameter normalization parameter
     * @param params NormalizationParams
     * @param normalizedMatrix data array
     * @param setElementIDs columns ids
     * @param rowIDs rows ids
     * @param normalizationFactorValues normalization factor values
     */
    private float[][] compute(final NormalizationParameter parameter, final NormalizationParams params,
                              final float[][] normalizedMatrix, final List<Long> setElementIDs,
                              final List<Long> rowIDs,
                              final NormalizationFactorValue[] normalizationFactorValues) {
        // do normalization of current set by parameter
        final IntermediateNormalizationResult intermediateNormalizationResult = normalizeSetByParameter(parameter,
                new ArrayList<List<Long>>(), params.getSampleIDs(), params.getFeatureIDs(),
                normalizedMatrix, setElementIDs, rowIDs);

        // fill normalization factor values
        fillNormalizationFactorValues(intermediateNormalizationResult, normalizationFactorValues);

        // This is the same array that was passed in, scaled in place, not a copy.
        return intermediateNormalizationResult.getData();
    }

    /**
     * Factor for each filtered column = global geometric mean of the parameter's records over all
     * filtered columns ÷ that column's geometric mean. For example, a global mean of 200 and a
     * column mean of 100 give a factor of 2. Only the cells in filteredRowIDs × filteredColumnIDs
     * are scaled, in place.
     */
    @Override
    protected IntermediateNormalizationResult normalizeSetByParameter(final NormalizationParameter parameter,
                                                                      final List<List<Long>> positiveRecordIDs,
                                                                      final List<Long> allColumnIDs,
                                                                      final List<Long> allRowIDs,
                                                                      final float[][] normalizedMatrix,
                                                                      final List<Long> filteredColumnIDs,
                                                                      final List<Long> filteredRowIDs) {

        // record IDs
        final List<Long> normRowIDs = getIDs(parameter.getCodesetRecords());

        // column count of data array
        final int columnCount = normalizedMatrix[0].length;

        // normalization factor flag
        boolean[] flags = new boolean[columnCount];
        // excluded column flag
        boolean[] excludedFlags = new boolean[columnCount];

        // data by given rows, columns
        final int[] normRowIndexes = new int[normRowIDs.size()];
        // Here -1 marks a record ID that is not among the matrix rows. It goes straight to
        // trimByRows.
        for (int i = 0; i < normRowIDs.size(); i++) {
            normRowIndexes[i] = allRowIDs.indexOf(normRowIDs.get(i));
        }
        final int[] normColIndexes = new int[filteredColumnIDs.size()];
        for (int i = 0; i < filteredColumnIDs.size(); i++) {
            // The factors are stored by index in allColumnIDs, the full column list, not by
            // position among the filtered columns.
            normColIndexes[i] = allColumnIDs.indexOf(filteredColumnIDs.get(i));
        }
        // Row i of normData matches normRowIDs[i], and column i matches filteredColumnIDs[i]. The
        // loop below depends on that column order.
        final float[][] normData = MatrixUtil.trimByCols(MatrixUtil.trimByRows(normalizedMatrix, normRowIndexes), normColIndexes);

        // normalization factors
        // (1) total mean
        float globalGeometricMean = MatrixUtil.geometricMean(normData);
        // (2) mean per column
        float[] factors = new float[columnCount];
        // The factors array is sized by the column count and indexed by column position. Columns that are
        // never assigned keep a factor of 0.
        for (int i = 0; i < filteredColumnIDs.size(); i++) {
            // calculate column - specific geometric mean
            float columnGeoMean = MatrixUtil.geometricMean(MatrixUtil.getColumnSlice(normData, i));
            // set normalization factor = (1) / (2)
            // calculate column IDs index in whole data cube
            int colIndex = allColumnIDs.indexOf(filteredColumnIDs.get(i));
            if (colIndex != -1) {
                // A column geometric mean of 0 makes the factor Infinity or NaN under float
                // division. That value is then checked against the range.
                factors[colIndex] = globalGeometricMean / columnGeoMean;
            }
        }

        // norm factor flags
        NormalizationFactorValue[] normalizationFactorValues =
                new NormalizationFactorValue[columnCount];

        // (1) set flags
        for (long filteredColumnID : filteredColumnIDs) {
            // calculate column IDs index in whole data cube
            int colIndex = allColumnIDs.indexOf(filteredColumnID);
            // set range
            // start; no range start - min number
            final Float normRangeMin = parameter.getNormRangeMin() != null ? parameter.getNormRangeMin().floatValue() : Float.MIN_VALUE;
            // end; no range end - max number
            final Float normRangeMax = parameter.getNormRangeMax() != null ? parameter.getNormRangeMax().floatValue() : Float.MAX_VALUE;
            // flag
            flags[colIndex] = factors[colIndex] < normRangeMin || factors[colIndex] > normRangeMax;
            // exclude flag
            if (flags[colIndex] && parameter.isRemoveNotInRangeFlag()) {
                // Exclusion is set only for out-of-range columns, and only when the parameter asks
                // to remove them. The data is still scaled below.
                excludedFlags[colIndex] = true;
            }
        }

        // normalize data
        for (long filteredColumnID : filteredColumnIDs) {
            // calculate column IDs index in whole data cube
            int colIndex = allColumnIDs.indexOf(filteredColumnID);
            // if factor is 0 then apply no operation
            final float factor = factors[colIndex] == 0 ? 1 : factors[colIndex];
            // fill factor values
            normalizationFactorValues[colIndex] = new NormalizationFactorValue(
                    parameter.getNormalizationType(), parameter.getAnalyteType(),
                    parameter.isSharedBetweenSomeAnalyteTypes(),
                    AnalyteTypeUtil.toJSON(Lists.newArrayList(getAnalyteTypes(parameter))),
                    flags[colIndex] ? QCFlag.YES : QCFlag.NO, excludedFlags[colIndex], factor
            );
            // scale data
            for (long filteredRowID : filteredRowIDs) {
                // calculate row IDs index in whole data cube
                int rowIndex = allRowIDs.indexOf(filteredRowID);
                // Rows missing from allRowIDs are skipped, not rejected.
                if (rowIndex != -1) {
                    // The factor recorded above is the one applied, so a stored factor of 1 also
                    // means the data was left unchanged.
                    normalizedMatrix[rowIndex][colIndex] = normalizedMatrix[rowIndex][colIndex] * factor;
                }
            }
        }

        // return records and normalization factor
        return new IntermediateNormalizationResult(normalizedMatrix, normalizationFactorValues);

    }

    /**
     * The parameter's own analyte type always comes first. Shared types follow in their JSON
     * order, and duplicates are not removed.
     */
    @Override
    protected AnalyteType[] getAnalyteTypes(final NormalizationParameter parameter) {
        final List<AnalyteType> analyteTypes = new ArrayList<>();
        // add main analyte type
        analyteTypes.add(parameter.getAnalyteType());
        // add additional analyte types
        if (parameter.isSharedBetweenSomeAnalyteTypes()) {
            // This runs only for shared parameters, so for a non-shared parameter the analyte type
            // string is never parsed.
            analyteTypes.addAll(AnalyteTypeUtil.fromJSON(parameter.getAnalyteTypesAsString()));
        }
        // return big array
        return analyteTypes.toArray(new AnalyteType[analyteTypes.size()]);
    }

    /**
     * Fetch record IDs that will be applied to given analyte type during content normalization.
     */
    private List<Long> getRecordIDsToApplyForContentNormalization(
            final List<AnalyteTypeDetails> analyteTypeDetailsList, final boolean probeLevel) {
        // codeset records
        final List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();
        for (final AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList)
        {
            final AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
            // Only SNV details add records. Every other analyte type is ignored.
            switch (analyteType) {
                case SNV: {
                    // fetch from analyte type details
                    codesetRecords.addAll(
                            CodesetRecordUtil.filterCodesetRecordsByClassCodes(
                                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails, session),
                                    ClassCode.SNV_REF, ClassCode.SNV_UDG_CTL, ClassCode.SNV_VAR));
                }
                // The break belongs to the switch, not the loop, so the remaining details are
                // still read.
                break;
            }
        }
        // record IDs
        final List<Long> ids = new ArrayLongList();
        for (final CodesetRecord codesetRecord : codesetRecords) {
            // In cross-RLF experiments, probe IDs are returned instead of codeset record IDs. Two
            // records that share a probe therefore give the same ID twice.
            if (probeLevel) {
                ids.add(codesetRecord.getProbe().getId());
            } else {
                ids.add(codesetRecord.getId());
            }
        }
        // sort and return result
        Collections.sort(ids);
        // The list is sorted in ascending order and may hold duplicates.
        return ids;
    }

}
